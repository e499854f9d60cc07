/*
 * Deletes two org mapping relations that each have a change record, one numbered 1 and one
 * numbered 0. Only the first relation is expected to be refused and kept.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class OrgMapRelationDeleteOpTest {

    @Test
    void billWithChangeRecordIsKeptOtherIsDeleted() throws Exception {
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.org.mapping.OrgMapRelationDeleteOp", "entity": "tctb_orgmaprelation", "operation": "delete",
             "stored": {"tctb_orgmaprelation": [{"id": 1, "number": "M1"}, {"id": 2, "number": "M2"}],
                        "bdtaxr_changeresume": [{"id": 9, "srcbillid": 1, "currentchangenumber": 1},
                                                {"id": 8, "srcbillid": 2, "currentchangenumber": 0}]},
             "bills": [{"id": 1}, {"id": 2}]}
            """);
        // "entity id " lines list the rows that remain, so M1 (id 1) must still appear and M2 (id
        // 2) must not.
        assertTrue(out.contains("M1: Error: 存在变更单，不允许删除。"));
        assertTrue(out.contains("tctb_orgmaprelation 1 "));
        assertFalse(out.contains("M2:"));
        assertFalse(out.contains("tctb_orgmaprelation 2 "));
    }
}
