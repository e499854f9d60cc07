/*
 * Deletes provision sheets and checks the declaration rows tied to them, where a sheet's
 * entitynumber matches a declaration's billno. A declaration is expected to lose its business
 * document only when every stored sheet for it is deleted.
 */
package kd.taxc.tctb.opplugin.provision;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class TaxprovisionListDeleteOpTest {

    @Test
    void draftResetOnlyWhenAllSheetsGoAndSheetsOfUnstoredDraftKept() throws Exception {
        // D1 has one sheet (101), which is deleted. D2 has two sheets (103 and 104), and only 103
        // is in the batch. D3's sheet 105 has no stored declaration row.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp", "entity": "itp_proviston_taxes", "operation": "delete",
             "stored": {"itp_proviston_taxes": [{"id": 101, "entitynumber": "D1"}, {"id": 103, "entitynumber": "D2"},
                                                {"id": 104, "entitynumber": "D2"}, {"id": 105, "entitynumber": "D3"}],
                        "tpo_declare_main_tsd": [{"id": 201, "billno": "D1", "generatebusinessdoc": true, "businessdocno": "X1"},
                                                 {"id": 202, "billno": "D2", "generatebusinessdoc": true, "businessdocno": "X2"}]},
             "bills": [{"id": 101}, {"id": 103}, {"id": 105}]}
            """);
        // 201 comes back with generatebusinessdoc false and businessdocno a single space, while
        // 202 is unchanged. Sheet 105 was in the batch but is still expected in the output.
        assertTrue(out.contains("tpo_declare_main_tsd 201 {\"id\":201,\"billno\":\"D1\",\"generatebusinessdoc\":false,\"businessdocno\":\" \"}"));
        assertTrue(out.contains("tpo_declare_main_tsd 202 {\"id\":202,\"billno\":\"D2\",\"generatebusinessdoc\":true,\"businessdocno\":\"X2\"}"));
        assertFalse(out.contains("itp_proviston_taxes 101 "));
        assertFalse(out.contains("itp_proviston_taxes 103 "));
        assertTrue(out.contains("itp_proviston_taxes 104 "));
        assertTrue(out.contains("itp_proviston_taxes 105 "));
    }
}
