/*
 * Covers seven write-off plugins, one test each, all run through OperationRunner with stored rows
 * and bills as JSON. Most tests check for duplicates: a bill that shares its key fields with an
 * enabled stored row, or with an earlier bill in the batch, is refused. The other bills must raise
 * no line of their own. The message level differs by plugin, so each assertion names both the
 * level and the text.
 */
package kd.taxc.tctb.opplugin.writeoff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class WriteOffOpTest {

    /**
     * Both schemeEnable and schemeSave expect this exact text when a scheme repeats an enabled
     * scheme's write-off type and match rule.
     */
    private static final String SAME_SCHEME = "已存在相同核销类别和匹配规则的核销方案，请重新维护。";

    @Test
    void matchRuleSave() throws Exception {
        // R1 has no match relation rows. In R2, row 2 repeats row 1's source and target, row 3
        // uses a as both source and target, and row 4 has no match condition subentries.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.MatchRuleSaveOp", "entity": "tctb_wf_matchrule", "operation": "save",
             "stored": {"bos_entityobject": [{"id": "a", "falias": "A"}, {"id": "b", "falias": "B"}]},
             "bills": [{"number": "R1"},
                       {"number": "R2", "matchrelateentry": [
                         {"seq": 1, "srcbilltype": {"id": "a"}, "targetbilltype": {"id": "b"}, "matchcditsubentry": [{}]},
                         {"seq": 2, "srcbilltype": {"id": "a"}, "targetbilltype": {"id": "b"}, "matchcditsubentry": [{}]},
                         {"seq": 3, "srcbilltype": {"id": "a"}, "targetbilltype": {"id": "a"}, "matchcditsubentry": [{}]},
                         {"seq": 4, "srcbilltype": {"id": "b"}, "targetbilltype": {"id": "a"}}]}]}
            """);
        assertTrue(out.contains("R1: Error: 匹配关系不能为空。"));
        assertTrue(out.contains("R2: Error: “匹配规则”的“匹配关系”分录第2行数据重复，请检查并修改。"));
        assertTrue(out.contains("R2: Error: 匹配关系第3行源单据和目标单据不能相同。"));
        assertTrue(out.contains("R2: Error: 匹配关系第4行对应匹配条件不能为空。"));
        // Row 1, the first of the repeated pair, gets no message, and neither rule appears in the
        // output.
        assertFalse(out.contains("第1行"));
        assertFalse(out.contains("tctb_wf_matchrule "));
    }

    @Test
    void schemeEnable() throws Exception {
        // Stored S1 is enabled with type 5 and rule 6, so enabling S2 or S5 with the same pair is
        // refused. S3 is itself stored enabled with rule 7, and the only other rule 7 scheme, S4,
        // is disabled. S3 raises nothing, so a scheme is not counted against its own stored row.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.SchemeEnableOp", "entity": "tctb_wf_scheme", "operation": "enable",
             "stored": {"tctb_wf_scheme": [
               {"id": 71, "number": "S1", "writeofftype": {"id": 5}, "matchrule": {"id": 6}, "enable": true},
               {"id": 72, "number": "S2", "writeofftype": {"id": 5}, "matchrule": {"id": 6}, "enable": true},
               {"id": 73, "number": "S3", "writeofftype": {"id": 5}, "matchrule": {"id": 7}, "enable": true},
               {"id": 74, "number": "S4", "writeofftype": {"id": 5}, "matchrule": {"id": 7}, "enable": false},
               {"id": 75, "number": "S5", "writeofftype": {"id": 5}, "matchrule": {"id": 6}, "enable": false}]},
             "bills": [{"id": 72}, {"id": 73}, {"id": 75}]}
            """);
        assertTrue(out.contains("S2: FatalError: " + SAME_SCHEME));
        assertTrue(out.contains("S5: FatalError: " + SAME_SCHEME));
        assertFalse(out.contains("S3:"));
    }

    @Test
    void schemeSave() throws Exception {
        // N1 repeats stored scheme 71's type 5 and rule 6, so it is refused and absent from the
        // output. N2 uses rule 7 and is written.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.SchemeSaveOp", "entity": "tctb_wf_scheme", "operation": "save",
             "stored": {"tctb_wf_scheme": [{"id": 71, "writeofftype": {"id": 5}, "matchrule": {"id": 6}, "enable": true}]},
             "bills": [{"number": "N1", "writeofftype": {"id": 5}, "matchrule": {"id": 6}, "enable": true},
                       {"number": "N2", "writeofftype": {"id": 5}, "matchrule": {"id": 7}, "enable": true}]}
            """);
        assertTrue(out.contains("N1: FatalError: " + SAME_SCHEME));
        assertFalse(out.contains("N2:"));
        assertTrue(out.contains("\"number\":\"N2\""));
        assertFalse(out.contains("\"number\":\"N1\""));
    }

    @Test
    void recordConfigEnable() throws Exception {
        // C1 is enabled for target t and source s, so enabling C2 with that pair is refused. C3
        // and C4 share t and u, but both are stored disabled and only C3 is in the batch, so C3
        // passes.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.WfRecordConfigEnableOp", "entity": "tctb_wfrecord_conf", "operation": "enable",
             "stored": {"tctb_wfrecord_conf": [
               {"id": 81, "number": "C1", "targetobj": {"id": "t"}, "sourcebill": {"id": "s"}, "enable": "1"},
               {"id": 82, "number": "C2", "targetobj": {"id": "t"}, "sourcebill": {"id": "s"}, "enable": "0"},
               {"id": 83, "number": "C3", "targetobj": {"id": "t"}, "sourcebill": {"id": "u"}, "enable": "0"},
               {"id": 84, "number": "C4", "targetobj": {"id": "t"}, "sourcebill": {"id": "u"}, "enable": "0"}]},
             "bills": [{"id": 82}, {"id": 83}]}
            """);
        // This plugin reports at Error level, not FatalError.
        assertTrue(out.contains("C2: Error: 已存在相同核销记录存储和来源单据的数据，请重新配置。"));
        assertFalse(out.contains("C3:"));
    }

    @Test
    void recordGroupSave() throws Exception {
        // Stored group G0 is enabled for scheme SA (51), and group 92 for SB (52) is disabled. G1
        // names both schemes, and the expected message names SA. Bill 91 is G0 itself and raises
        // nothing.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.WfRecordGroupSaveOp", "entity": "tctb_wf_recordfieldgroup", "operation": "save",
             "stored": {"tctb_wf_scheme": [{"id": 51, "name": "SA"}, {"id": 52, "name": "SB"}],
                        "tctb_wf_recordfieldgroup": [{"id": 91, "number": "G0", "enable": true, "wfscheme": [{"fbasedataid": {"id": 51}}]},
                                                     {"id": 92, "enable": false, "wfscheme": [{"fbasedataid": {"id": 52}}]}]},
             "bills": [{"number": "G1", "enable": true, "wfscheme": [{"fbasedataid": {"id": 51}}, {"fbasedataid": {"id": 52}}]},
                       {"id": 91}]}
            """);
        assertTrue(out.contains("G1: FatalError: 核销方案SA存在已启用的核销记录分组，请重新维护。"));
        assertFalse(out.contains("G0:"));
    }

    @Test
    void reverseRuleEnable() throws Exception {
        // Stored row 111 is enabled for type 5, so W2 is refused. W3 and W4 both have type 6 and
        // are enabled in one batch. Only the later W4 is expected to be refused, and W3 raises
        // nothing.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.WfRecordRuleEnableOp", "entity": "tctb_wf_reverserule", "operation": "enable",
             "stored": {"tctb_wf_reverserule": [{"id": 111, "writeofftype": {"id": 5}, "enable": "1"},
               {"id": 112, "number": "W2", "writeofftype": {"id": 5}, "enable": "0"},
               {"id": 113, "number": "W3", "writeofftype": {"id": 6}, "enable": "0"},
               {"id": 114, "number": "W4", "writeofftype": {"id": 6}, "enable": "0"}]},
             "bills": [{"id": 112}, {"id": 113}, {"id": 114}]}
            """);
        String msg = ": Error: 已有相同核销类别的反写规则，请重新维护。";
        assertTrue(out.contains("W2" + msg));
        assertTrue(out.contains("W4" + msg));
        assertFalse(out.contains("W3:"));
    }

    @Test
    void sceneSave() throws Exception {
        // Schemes 61 and 62 store records for targets A and B. Schemes 61 and 63 share target A
        // but differ in nomatchcondition. E1 therefore mixes targets, and E2 mixes the
        // no-condition flag.
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.writeoff.WfSceneSaveOp", "entity": "tctb_wf_scene", "operation": "save",
             "stored": {"tctb_wf_scheme": [
               {"id": 61, "writeofftype": {"targetobj": {"number": "A"}}, "nomatchcondition": true},
               {"id": 62, "writeofftype": {"targetobj": {"number": "B"}}, "nomatchcondition": true},
               {"id": 63, "writeofftype": {"targetobj": {"number": "A"}}, "nomatchcondition": false}]},
             "bills": [{"number": "E1", "wfsceneentry": [{"wfscheme": {"id": 61}}, {"wfscheme": {"id": 62}}]},
                       {"number": "E2", "wfsceneentry": [{"wfscheme": {"id": 61}}, {"wfscheme": {"id": 63}}]}]}
            """);
        assertTrue(out.contains("E1: Error: 所选核销方案的核销记录存储不一致，请重新维护。"));
        assertTrue(out.contains("E2: FatalError: 不能同时选择开启“无条件匹配”和关闭“无条件匹配”的核销方案，请重新选择。"));
        // E1 must get only an Error and E2 only a FatalError. Each check is thus expected to fire
        // only on its own case, at its own level.
        assertFalse(out.contains("E1: FatalError"));
        assertFalse(out.contains("E2: Error"));
    }
}
