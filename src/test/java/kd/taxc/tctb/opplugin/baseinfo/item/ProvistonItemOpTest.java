/*
 * Runs the item save operation over six bills against stored tax systems, tax types and one preset
 * item, then searches the text the runner returns. A refused bill shows as a "number: Error:
 * message" line, and a written row as an "entity id json" line.
 */
package kd.taxc.tctb.opplugin.baseinfo.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class ProvistonItemOpTest {

    @Test
    void checksTaxSystemTaxTypeAndPresetItems() throws Exception {
        // Tax system 2 has enable "0" and tax type 12 belongs to it, so I1 and I4 fail different
        // lookups. Stored item 30 has systemset "1" and shares I3's number under importtype
        // override, and I3 is expected to be refused as preset data.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.baseinfo.item.ProvistonItemOp", "entity": "itp_proviston_item",
             "operation": "save", "variables": {"importtype": "override"},
             "stored": {"bastax_taxationsys": [{"id": 1, "name": "CN", "enable": "1"}, {"id": 2, "name": "XX", "enable": "0"}],
                        "bastax_taxtype": [{"id": 11, "name": "VAT", "taxsystem": {"id": 1}, "enable": "1"},
                                           {"id": 12, "name": "CIT", "taxsystem": {"id": 2}, "enable": "1"}],
                        "itp_proviston_item": [{"id": 30, "number": "I3", "systemset": "1"}]},
             "bills": [{"number": "I1", "taxsystem": {"id": 2}, "taxtype": {"id": 12}},
                       {"number": "I2", "taxsystem": {"id": 1}},
                       {"number": "I3", "taxsystem": {"id": 1}, "taxtype": {"id": 11}},
                       {"number": "I4", "taxsystem": {"id": 1}, "taxtype": {"id": 12}},
                       {"number": "I5", "taxsystem": {"id": 1}, "taxtype": {"id": 11}},
                       {"number": "I6", "taxtype": {"id": 11}}]}
            """);
        assertTrue(out.contains("I1: Error: 不存在可用的税收制度：XX。\n"));
        assertTrue(out.contains("I2: Error: 税种不能为空。\n"));
        assertTrue(out.contains("I3: Error: 系统预设的数据不允许修改。\n"));
        assertTrue(out.contains("I6: Error: 税收制度不能为空。\n"));
        assertTrue(out.contains("I4: Error: 税收制度“CN”下不存在可用的税种“CIT”。\n"));
        // Only I5 passes every check. It is expected as row 31, and no row 32 appears.
        assertTrue(out.contains("itp_proviston_item 31 {\"number\":\"I5\""));
        assertFalse(out.contains("itp_proviston_item 32"));
    }
}
