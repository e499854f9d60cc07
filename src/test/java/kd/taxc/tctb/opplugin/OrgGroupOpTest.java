/*
 * Runs the save, audit and enable plugins for summary plans through OperationRunner. Each call
 * passes one JSON document holding the stored records and a batch of bills. The tests then search
 * the printed output for the expected per-bill error messages and saved field values.
 */
package kd.taxc.tctb.opplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class OrgGroupOpTest {

    /**
     * Ends with a comma so it can sit before other stored entities in the %s slot; only org 2 has
     * a tax main record, with tax type zzs.
     */
    private static final String ORGS = """
            "bos_org": [{"id": 1, "number": "O1", "name": "Org 1"}, {"id": 2, "number": "O2", "name": "Org 2"}],
            "tctb_tax_main": [{"id": 12, "orgid": {"id": 2}, "categoryentryentity": [{"taxtype": "zzs", "taxpayertype": "ybnsr"}]}],
            """;

    @Test
    void planSaveChecksFieldRulesAndUniqueness() throws Exception {
        // Each bill is built to hit one rule. P1's ratios add up to 0.9. P2 is a qysds plan whose
        // level-1 org 1 has a tax org with istaxpayer "0". E1 reuses stored plan 100's number, and
        // P4 reuses its name "Plan E". P5 puts org 1 into a tax type that stored, enabled plan E1
        // already covers for org 1. P6 breaks no rule.
        String out = OperationRunner.run("""
                {"plugin": "kd.taxc.tctb.opplugin.OrgGroupSaveOp", "entity": "tctb_org_group", "operation": "save",
                 "stored": {%s
                  "bastax_taxorg": [{"id": 31, "org": {"id": 1}, "istaxpayer": "0"}],
                  "tctb_org_group": [{"id": 100, "number": "E1", "name": "Plan E", "enable": "1", "taxtype": "sljsjj",
                    "effectdate": "2025-01-01", "orgrow": [{"orgid": {"id": 1}, "orgname": "Org 1"}]}]},
                 "bills": [
                  {"number": "P1", "name": "N1", "taxtype": "zzs", "effectdate": "2026-01-01", "summarydeclaration": false,
                   "summaryorgtype": "5", "summaryway": "2", "fpxssrfw": "2", "ybtsehffs": "2", "zfjgsefpfs": "2",
                   "orgrow": [{"orgid": {"id": 2}, "level": 1}],
                   "entryentity": [{"org": {"id": 2}, "ybxmhwbl": 0.9, "jzjthwbl": 0, "ybxmysbl": 0, "jzjtysbl": 0}]},
                  {"number": "P2", "name": "N2", "taxtype": "qysds", "effectdate": "2026-01-01", "summarydeclaration": false,
                   "orgrow": [{"orgid": {"id": 1}, "level": 1, "declaration": "2", "kdqjyqylx": "200"},
                              {"level": 2, "declaration": "3", "kdqjyqylx": "311"}]},
                  {"number": "E1", "name": "N3", "taxtype": "sljsjj", "effectdate": "2026-01-01", "summarydeclaration": false,
                   "orgrow": [{"orgid": {"id": 2}, "level": 1}]},
                  {"number": "P4", "name": "Plan E", "taxtype": "sljsjj", "effectdate": "2026-01-01", "summarydeclaration": false,
                   "orgrow": [{"orgid": {"id": 2}, "level": 1}]},
                  {"number": "P5", "name": "N5", "taxtype": "sljsjj", "effectdate": "2026-01-01", "invaliddate": "2026-12-31",
                   "summarydeclaration": false, "orgrow": [{"orgid": {"id": 1}, "level": 1}]},
                  {"number": "P6", "name": "N6", "taxtype": "zzs", "effectdate": "2026-01-01", "summarydeclaration": false,
                   "orgrow": [{"orgid": {"id": 2}, "level": 1}]}]}
                """.formatted(ORGS));
        // The only entry row carries 0.9 plus zeros for the other ratios, so the total falls short
        // of 1.
        assertTrue(out.contains("P1: FatalError: 一般项目货物及劳务分配比例合计需等于1。"), out);
        assertTrue(out.contains("P2: FatalError: 保存失败，汇总组织不是纳税主体。"), out);
        assertTrue(out.contains("E1: FatalError: 方案编码不能重复。"), out);
        assertTrue(out.contains("P4: FatalError: 方案名称不能重复。"), out);
        // The stored E1 has no invalid date, so its open period covers all of P5's period, which
        // appears in the message.
        assertTrue(out.contains("P5: FatalError: 当前汇总方案有效期2026-01-01至2026-12-31内，组织“Org 1”在方案“E1”中已被配置，请勿重复配置。"), out);
        // P6 must raise no message at all and must show up in the saved output by its number.
        assertFalse(out.contains("P6: "), out);
        assertTrue(out.contains("\"number\":\"P6\""), out);
    }

    @Test
    void changeBillSaveNeedsReasonSkipsDeletedRowsAndIsJudgedAsItsSource() throws Exception {
        // This time the entity is the change bill. X1 names a source but gives no change reason.
        // E1 changes stored plan 100 and gives a reason. Its entry row for org 1, with ratio 0.5,
        // is marked D in entrychangetype1, which leaves only the row for org 2 with ratio 1.0.
        String out = OperationRunner.run("""
                {"plugin": "kd.taxc.tctb.opplugin.OrgGroupSaveOp", "entity": "tctb_xorg_group", "operation": "save",
                 "stored": {%s
                  "tctb_org_group": [{"id": 100, "number": "E1", "name": "Plan E", "enable": "1", "taxtype": "zzs",
                    "effectdate": "2025-01-01", "orgrow": [{"orgid": {"id": 2}}]}]},
                 "bills": [
                  {"number": "X1", "name": "N1", "sourcebillid": 101, "summarydeclaration": false},
                  {"number": "E1", "name": "Plan E", "sourcebillid": 100, "changereason": "r", "taxtype": "zzs",
                   "effectdate": "2026-01-01", "summarydeclaration": false,
                   "summaryorgtype": "5", "summaryway": "2", "fpxssrfw": "2", "ybtsehffs": "2", "zfjgsefpfs": "2",
                   "orgrow": [{"orgid": {"id": 2}, "level": 1}],
                   "entryentity": [
                    {"org": {"id": 1}, "ybxmhwbl": 0.5, "jzjthwbl": 0, "ybxmysbl": 0, "jzjtysbl": 0, "entrychangetype1": "D"},
                    {"org": {"id": 2}, "ybxmhwbl": 1.0, "jzjthwbl": 0, "ybxmysbl": 0, "jzjtysbl": 0}]}]}
                """.formatted(ORGS));
        assertTrue(out.contains("X1: FatalError: 请输入变更原因。"), out);
        // E1 is expected to pass. The deleted row's 0.5 is not counted, and E1 reuses plan 100's
        // number and name, but plan 100 is its own source.
        assertFalse(out.contains("E1: "), out);
    }

    @Test
    void changeBillAuditStopsWhenSourceClashes() throws Exception {
        // A1 adds org 1 under tax type zzs, which stored, enabled plan E1 already covers with no
        // end date. A2 also lists org 1, but that row is marked D and only org 2 remains.
        String out = OperationRunner.run("""
                {"plugin": "kd.taxc.tctb.opplugin.XOrgGroupAuditOp", "entity": "tctb_xorg_group", "operation": "audit",
                 "stored": {"tctb_org_group": [{"id": 100, "number": "E1", "name": "Plan E", "enable": "1", "taxtype": "zzs",
                   "effectdate": "2025-01-01", "orgrow": [{"orgid": {"id": 1}, "orgname": "Org 1"}]}]},
                 "bills": [
                  {"number": "A1", "name": "N1", "sourcebillid": 101, "taxtype": "zzs", "effectdate": "2026-01-01",
                   "orgrow": [{"orgid": {"id": 1}}]},
                  {"number": "A2", "name": "N2", "sourcebillid": 102, "taxtype": "zzs", "effectdate": "2026-01-01",
                   "orgrow": [{"orgid": {"id": 1}, "entrychangetype": "D"}, {"orgid": {"id": 2}}]}]}
                """);
        assertTrue(out.contains("A1: FatalError: 在当前汇总方案的有效期内，“Org 1”已在方案“E1”中被配置，请勿重复配置。"), out);
        // A2 must raise no message, because its only clashing row is the deleted one.
        assertFalse(out.contains("A2: "), out);
    }

    @Test
    void enableStopsPlanOverlappingAnEnabledPlan() throws Exception {
        // Stored E1 is enabled for org 1 over a closed period. P1 is disabled and its period lies
        // inside E1's. P2 is disabled and starts after E1 ends. Both P1 and P2 are enabled in one
        // batch.
        String out = OperationRunner.run("""
                {"plugin": "kd.taxc.tctb.opplugin.OrgGroupEnableOp", "entity": "tctb_org_group", "operation": "enable",
                 "stored": {"bos_org": [{"id": 1, "number": "O1", "name": "Org 1"}],
                  "tctb_org_group": [
                   {"id": 100, "number": "E1", "enable": "1", "taxtype": "zzs", "effectdate": "2025-01-01",
                    "invaliddate": "2025-12-31", "orgrow": [{"orgid": {"id": 1}}]},
                   {"id": 101, "number": "P1", "enable": "0", "taxtype": "zzs", "effectdate": "2025-07-01",
                    "invaliddate": "2025-09-30", "orgrow": [{"orgid": {"id": 1}}]},
                   {"id": 102, "number": "P2", "enable": "0", "taxtype": "zzs", "effectdate": "2026-01-01",
                    "orgrow": [{"orgid": {"id": 1}}]}]},
                 "bills": [{"id": 101}, {"id": 102}]}
                """);
        assertTrue(out.contains("P1: FatalError: 当前汇总方案有效期内，组织“Org 1”在方案“E1”中已被配置，请勿重复配置。"), out);
        assertFalse(out.contains("P2: "), out);
        // P1 must keep enable "0" after being rejected, while P2 is saved with enable "1".
        assertTrue(out.contains("\"number\":\"P2\",\"enable\":\"1\""), out);
        assertTrue(out.contains("\"number\":\"P1\",\"enable\":\"0\""), out);
    }

    @Test
    void enableStopsOverlapWithinTheBatchWhenNoPlanIsEnabled() throws Exception {
        // No stored plan is enabled. P1 has a closed period, and P2 starts inside it with no end.
        // Both are enabled in the same batch, so any clash must be found between the two bills
        // themselves.
        String out = OperationRunner.run("""
                {"plugin": "kd.taxc.tctb.opplugin.OrgGroupEnableOp", "entity": "tctb_org_group", "operation": "enable",
                 "stored": {"bos_org": [{"id": 1, "number": "O1", "name": "Org 1"}],
                  "tctb_org_group": [
                   {"id": 101, "number": "P1", "enable": "0", "taxtype": "zzs", "effectdate": "2025-01-01",
                    "invaliddate": "2025-12-31", "orgrow": [{"orgid": {"id": 1}}]},
                   {"id": 102, "number": "P2", "enable": "0", "taxtype": "zzs", "effectdate": "2025-07-01",
                    "orgrow": [{"orgid": {"id": 1}}]}]},
                 "bills": [{"id": 101}, {"id": 102}]}
                """);
        // P1, the first bill in the batch, passes, and P2 is the one reported against it.
        assertTrue(out.contains("P2: FatalError: 当前汇总方案有效期内，组织“Org 1”在方案“P1”中已被配置，请勿重复配置。"), out);
        assertFalse(out.contains("P1: "), out);
    }
}
