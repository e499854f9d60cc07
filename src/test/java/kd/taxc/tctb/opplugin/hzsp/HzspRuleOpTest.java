/*
 * Saves summary approval share plans against stored orgs, a rule and two stored share plans. It
 * checks that an org already given a rule by a stored plan can't be given it again, while other
 * bills pass.
 */
package kd.taxc.tctb.opplugin.hzsp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class HzspRuleOpTest {

    @Test
    void orgWithSameRuleOnStoredBillIsStopped() throws Exception {
        // Stored plans 21 and 22 both carry rule 5, for org 1 and org 3. H1 repeats org 1 with
        // rule 5. H2 uses org 2, which no stored plan holds. The third bill is plan 22 itself,
        // with a new number and status C.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.hzsp.HzspRuleOp", "entity": "tctb_hzsp_rule_shareplan", "operation": "save",
             "stored": {"bos_org": [{"id": 1, "name": "Org 1"}, {"id": 2, "name": "Org 2"}, {"id": 3, "name": "Org 3"}],
                        "tctb_hzsp_rule": [{"id": 5, "name": "R1"}],
                        "tctb_hzsp_rule_shareplan": [
                          {"id": 21, "number": "S1", "ruleentity": [{"rule": {"id": 5}}], "orgentity": [{"org": {"id": 1}}]},
                          {"id": 22, "number": "S2", "ruleentity": [{"rule": {"id": 5}}], "orgentity": [{"org": {"id": 3}}]}]},
             "bills": [{"number": "H1", "ruleentity": [{"rule": {"id": 5}}], "orgentity": [{"org": {"id": 1}}]},
                       {"number": "H2", "ruleentity": [{"rule": {"id": 5}}], "orgentity": [{"org": {"id": 2}}]},
                       {"id": 22, "number": "S2X", "status": "C"}]}
            """);
        assertTrue(out.contains("H1: FatalError: 税务组织“Org 1”不能同时分配汇总审批规则“R1”。"), out);
        // Bill 22 matches its own stored row for org 3 and rule 5, yet no message is expected for
        // it. Both H2 and the status C bill appear in the output.
        assertFalse(out.contains("H2:") || out.contains("S2X:"), out);
        assertTrue(out.contains("\"number\":\"H2\"") && out.contains("\"status\":\"C\""), out);
    }
}
