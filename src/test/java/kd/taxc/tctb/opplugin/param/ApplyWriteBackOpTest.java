/*
 * Saves one parameter bill for org 7 whose two entries each name an app, a key and a value. It
 * checks the parameter record written for each entry.
 */
package kd.taxc.tctb.opplugin.param;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class ApplyWriteBackOpTest {

    @Test
    void eachEntryIsSavedUnderItsAppForTheBillsOrg() throws Exception {
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.param.ApplyWriteBackOp", "entity": "tctb_apply_param", "operation": "save",
             "bills": [{"number": "A1", "org": {"id": 7},
                        "entryentity": [{"app": {"id": "appa"}, "paramkey": "ka", "paramvalue": "va"},
                                        {"app": {"id": "appb"}, "paramkey": "kb", "paramvalue": "vb"}]}]}
            """);
        // Each expected record holds the entry's app id, view type "15", the bill's org id,
        // account book 0 and the entry's key set to its value. The two keys therefore land in
        // separate records, one per app.
        assertTrue(out.contains("{\"appid\":\"appa\",\"viewtype\":\"15\",\"orgid\":7,\"acctbookid\":0,\"ka\":\"va\""), out);
        assertTrue(out.contains("{\"appid\":\"appb\",\"viewtype\":\"15\",\"orgid\":7,\"acctbookid\":0,\"kb\":\"vb\""), out);
    }
}
