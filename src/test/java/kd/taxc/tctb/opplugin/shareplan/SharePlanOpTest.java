/*
 * Runs two share plan save plugins against the same stored orgs, tax orgs, provision plans and
 * share plans. The helper puts the plugin class name and the bill list into one template, so each
 * test supplies only those two. The second test expects TaxSharePlanOp to report the same message
 * as ProvisionSharePlanOp for the same first bill.
 */
package kd.taxc.tctb.opplugin.shareplan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class SharePlanOpTest {

    /**
     * In the stored data, org 2 has no tax org row and plan P2 has enable "0". P1 and P3 share tax
     * type zzs. Share plan S0 already gives org 3 plan P1, and S9 gives org 1 plan P4.
     */
    private static String run(String op, String bills) throws Exception {
        return OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.shareplan.%s", "entity": "tctb_jtfa_shareplan", "operation": "save",
             "stored": {"bos_org": [{"id": 1, "name": "Org 1"}, {"id": 2, "name": "Org 2"}, {"id": 3, "name": "Org 3"}, {"id": 4, "name": "Org 4"}],
                        "bastax_taxorg": [{"id": 11, "org": {"id": 1}, "istaxpayer": "1"}, {"id": 13, "org": {"id": 3}, "istaxpayer": "1"},
                                          {"id": 14, "org": {"id": 4}, "istaxpayer": "1"}],
                        "itp_proviston_plan": [{"id": 31, "number": "P1", "enable": "1", "taxtype": "zzs"}, {"id": 32, "number": "P2", "enable": "0"},
                                               {"id": 33, "number": "P3", "enable": "1", "taxtype": "zzs"}, {"id": 34, "number": "P4", "enable": "1", "taxtype": "qysds"}],
                        "tctb_jtfa_shareplan": [
                          {"id": 50, "number": "S0", "name": "Share 0", "orgentity": [{"org": {"id": 3}}], "ruleentity": [{"rule": {"id": 31}}]},
                          {"id": 51, "number": "S9", "orgentity": [{"org": {"id": 1}}], "ruleentity": [{"rule": {"id": 34}}]}]},
             "bills": [%s]}
            """.formatted(op, bills));
    }

    @Test
    void provisionSharePlanChecks() throws Exception {
        // B1 uses P2 and B2 uses org 2. B3 lists org 1 twice. B4 holds P1 and P3, which the
        // message treats as one dimension. B5 and B6 both give org 4 plan P4 in the same batch,
        // and a message is expected for B6. B7 gives org 3 plan P3 while S0 holds P1 for it.
        String out = run("ProvisionSharePlanOp", """
            {"number": "B1", "ruleentity": [{"rule": {"id": 32}}]},
            {"number": "B2", "orgentity": [{"org": {"id": 2}}]},
            {"number": "B3", "orgentity": [{"org": {"id": 1}}, {"org": {"id": 1}}]},
            {"number": "B4", "ruleentity": [{"rule": {"id": 31}}, {"rule": {"id": 33}}]},
            {"number": "B5", "orgentity": [{"org": {"id": 4}}], "ruleentity": [{"rule": {"id": 34}}]},
            {"number": "B6", "orgentity": [{"org": {"id": 4}}], "ruleentity": [{"rule": {"id": 34}}]},
            {"number": "B7", "orgentity": [{"org": {"id": 3}}], "ruleentity": [{"rule": {"id": 33}}]},
            {"id": 51, "status": "C"}""");
        assertTrue(out.contains("B1: FatalError: 不存在可用的计税方案：P2。"), out);
        assertTrue(out.contains("B2: FatalError: 不存在可用的组织：Org 2。"), out);
        assertTrue(out.contains("B3: FatalError: 共享方案中存在重复的组织：Org 1。"), out);
        assertTrue(out.contains("B4: FatalError: “共享方案范围”中不能存在相同维度的数据（方案用途、税收制度、税种、税收辖区、账簿类型相同，有效期起止时间段存在交集），请修改。"), out);
        assertTrue(out.contains("B6: FatalError: 税务组织“Org 4”已存在计税方案“P4”，不能重复分配。"), out);
        assertTrue(out.contains("B7: FatalError: 计税方案“P3”分配失败，税务组织“Org 3”已分配相同维度（方案用途、税收制度、税种、税收辖区、账簿类型相同，有效期起止时间段存在交集）的计税方案“ P1”，请前往共享方案“Share 0”检查。"), out);
        // The last bill is stored plan S9 sent with status C. It is expected to raise nothing and
        // to appear with that status.
        assertFalse(out.contains("S9:"), out);
        assertTrue(out.contains("\"status\":\"C\""), out);
    }

    @Test
    void taxSharePlanOpRunsTheSameValidator() throws Exception {
        String out = run("TaxSharePlanOp", "{\"number\": \"B1\", \"ruleentity\": [{\"rule\": {\"id\": 32}}]}");
        assertTrue(out.contains("B1: FatalError: 不存在可用的计税方案：P2。"), out);
    }
}
