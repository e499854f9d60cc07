/*
 * Drives the plan save operation through one helper that fixes the plugin, the entity, the
 * operation and two stored lookup tables. The tests cover a valid plan with business dimensions,
 * declaration plans under another tax system, and a batch of plans each refused for its own
 * reason. Each test passes the rest of the stored block and the bills as text, where $OK stands
 * for the fields of a valid plan.
 */
package kd.taxc.tctb.opplugin.baseinfo.plan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class ProvistonPlanOpTest {

    /** Fields of a plan of use 1 under tax system 1 (area accepted), VAT: all rules pass once a start date is given. */
    private static final String OK = "\"planuse\": \"1\", \"taxsystem\": {\"id\": 1}, \"taxarea\": {\"id\": 1708040530098667520}, \"taxtype\": {\"id\": 11}";

    /**
     * The caller's text must carry on the stored object and close it itself, because the template
     * stops after the tax type list and a comma. The helper then appends the closing brace of the
     * whole spec. Each $OK is replaced by the OK field list before the call.
     */
    private static String run(String rest) throws Exception {
        return OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.baseinfo.plan.ProvistonPlanOp", "entity": "itp_proviston_plan", "operation": "save",
             "stored": {"bastax_taxationsys": [{"id": 1, "number": "001", "name": "CN"}, {"id": 2, "number": "002", "name": "XX"}],
                        "bastax_taxtype": [{"id": 11, "number": "001", "name": "VAT"}, {"id": 17, "number": "007", "name": "T7"}],
            """ + rest.replace("$OK", OK) + "}");
    }

    @Test
    void savesPlanWithBusinessDimensionsSortedAndEntryRebuilt() throws Exception {
        // The business dimension rows arrive as org 82 then org 81, and the entry holds one
        // earlier row, id 9, for org 82.
        String out = run("""
                        "tctb_orgmap": [{"id": 81, "number": "A"}, {"id": 82, "number": "B"}]},
             "bills": [{"number": "P7", $OK, "startdate": "2026-01-01", "isdimprovision": true, "provisiondimension": "businessdimension",
                        "businessdimension": [{"pkid": 1, "fbasedataid": {"id": 82}}, {"pkid": 2, "fbasedataid": {"id": 81}}],
                        "entryentity": [{"id": 9, "orgmap": {"id": 82}}]}]
            """);
        // The expected output lists the dimension orgs as 81 then 82 with the pkids left in place.
        // The entry is replaced by rows 83 and 84, one per dimension org in that order, and the
        // plan itself is row 85.
        assertTrue(out.contains("itp_proviston_plan 85 "));
        assertTrue(out.contains("\"businessdimension\":[{\"pkid\":1,\"fbasedataid\":{\"id\":81}},{\"pkid\":2,\"fbasedataid\":{\"id\":82}}],"
                + "\"entryentity\":[{\"id\":83,\"orgmap\":{\"id\":81}},{\"id\":84,\"orgmap\":{\"id\":82}}]"));
    }

    @Test
    void declarationPlanUnderOtherTaxSystemKeepsFixedDimensionSingleBusinessDimensionAndMonthCycle() throws Exception {
        // Each bill uses $D, a declaration plan (planuse 2) under tax system 2 with tax type 17.
        // The replace at the end of the text block fills it in, so run's own $OK replace finds
        // nothing to change.
        String out = run("""
                        "tctb_orgmap": [{"id": 81, "number": "A"}, {"id": 82, "number": "B"}]},
             "bills": [{"number": "D2", $D, "startdate": "2026-01-01", "isdimprovision": false},
                       {"number": "D3", $D, "startdate": "2026-01-01", "isdimprovision": true, "provisiondimension": "businessdimension",
                        "businessdimension": [{"pkid": 1, "fbasedataid": {"id": 81}}, {"pkid": 2, "fbasedataid": {"id": 82}}]},
                       {"number": "D4", $D, "startdate": "2026-01-15", "isdimprovision": true, "provisiondimension": "org", "cycle": "month"},
                       {"number": "D5", $D, "startdate": "2026-01-01", "enddate": "2026-03-15", "isdimprovision": true, "provisiondimension": "org", "cycle": "month"},
                       {"number": "D6", $D, "startdate": "2026-01-01", "enddate": "2026-03-31", "isdimprovision": true, "provisiondimension": "org", "cycle": "month"}]
            """.replace("$D", "\"planuse\": \"2\", \"taxsystem\": {\"id\": 2}, \"taxarea\": {\"id\": 5}, \"taxtype\": {\"id\": 17}"));
        // D2 turns dimension provision off and D3 lists two business dimensions, and both are
        // refused for T7. Under a monthly cycle, D4 starts on the 15th and D5 ends on the 15th. D6
        // runs from the 1st to 31 March, so it raises no message and is written out.
        assertTrue(out.contains("D2: FatalError: 方案用途纳税申报下税种T7下分维度计税录入值不正确。\n"), out);
        assertTrue(out.contains("D3: FatalError: 方案用途纳税申报下税种T7下业务维度只能录入一项。\n"), out);
        assertTrue(out.contains("D4: FatalError: “计税周期”为月，有效期起只能选择月初1号。\n"), out);
        assertTrue(out.contains("D5: FatalError: “计税周期”为月，有效期止只能选择月末最后1天。\n"), out);
        assertFalse(out.contains("D6:"), out);
        assertTrue(out.contains("{\"number\":\"D6\""), out);
    }

    @Test
    void rejectsBadPlans() throws Exception {
        // Stored plan 40 is preset, 50 already holds number P5, and 60 is referred to by stored
        // taxes row 70. The bills for 40 and 60 give only an id that matches those stored plans.
        String out = run("""
                        "itp_proviston_plan": [{"id": 40, "number": "P4", "systemset": "1", $OK, "startdate": "2026-01-01"},
                                               {"id": 50, "number": "P5"},
                                               {"id": 60, "number": "P6", $OK, "startdate": "2026-01-01"}],
                        "itp_proviston_taxes": [{"id": 70, "plan": {"id": 60}}]},
             "variables": {"importtype": "override"},
             "bills": [{"number": "P1", "planuse": "1", "taxsystem": {"id": 2}},
                       {"number": "P2", $OK, "startdate": "2026-01-01", "cycle": "month"},
                       {"number": "P3", $OK, "startdate": "2026-01-15"},
                       {"id": 40, "name": "X"},
                       {"number": "P5", $OK, "startdate": "2026-01-01"},
                       {"id": 60, "name": "X", "enddate": "2026-12-31"}]
            """);
        // P1 uses tax system 2 and is refused for having no usable tax system. P2 sets a cycle
        // that a VAT plan of use 1 may not carry. P3 starts on the 15th, not the 1st.
        assertTrue(out.contains("P1: FatalError: 方案用途税金计提下不存在可用的税收制度：XX。\n"));
        assertTrue(out.contains("P2: FatalError: 方案用途税金计提下税种VAT下不允许录入计税周期。\n"));
        assertTrue(out.contains("P3: FatalError: 有效期起需为月初1号。\n"));
        // P4 changes preset plan 40, P5 repeats the stored number P5, and P6 changes fields of
        // plan 60, which taxes row 70 refers to.
        assertTrue(out.contains("P4: FatalError: 系统预设的数据不允许修改。\n"));
        assertTrue(out.contains("P5: FatalError: 编码“P5”已存在。\n"));
        assertTrue(out.contains("P6: FatalError: 数据被引用，不允许修改字段：name。\n"));
        // P6 changes both name and enddate, and only name is reported. No plan row 71 appears in
        // the output.
        assertFalse(out.contains("字段：enddate"));
        assertFalse(out.contains("itp_proviston_plan 71"));
    }
}
