/*
 * Runs the tax calendar rule plugin for save and for enable against one stored enabled rule. Save
 * checks the deadline fields, and enable checks for an enabled rule with the same dimensions.
 */
package kd.taxc.tctb.opplugin.taxcalendarlist;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class TaxCalendarRuleOpTest {

    /**
     * op fills the operation name, so one template serves both tests. Stored rule 9 is enabled
     * with group 1, area group 2, category 3 and cycle month.
     */
    private static String run(String op, String bills) throws Exception {
        return OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.taxcalendarlist.TaxCalendarRuleOp", "entity": "tctb_taxcalendar_rule", "operation": "%s",
             "stored": {"tctb_taxcalendar_rule": [{"id": 9, "group": {"id": 1}, "taxareagroup": {"id": 2}, "taxcategory": {"id": 3}, "taxcycle": "month", "enable": "1"}]},
             "bills": [%s]}
            """.formatted(op, bills));
    }

    @Test
    void saveNeedsADeadlineWithAnOffset() throws Exception {
        // R1 gives no deadline at all. R2 picks a before-end-day payment deadline with month and
        // day both 0. R3 uses an after-end-day filing deadline of 0 months and 5 days, so it
        // passes and is written out.
        String out = run("save", """
            {"number": "R1"},
            {"number": "R2", "jkjzrnssdlx": "beforeendday", "jkjzry": 0, "jkjzrt": 0},
            {"number": "R3", "sbjzrnssdlx": "afterendday", "sbjzry": 0, "sbjzrt": 5}""");
        assertTrue(out.contains("R1: Error: 请按要求填写“申报截止日期”或“缴款截止日期”。"), out);
        assertTrue(out.contains("R2: Error: 当纳税时点为“终了日前”或“终了日后”，截止日期的“月”与“天”值不能同时为“0”。"), out);
        assertFalse(out.contains("R3:"), out);
        assertTrue(out.contains("\"number\":\"R3\""), out);
    }

    @Test
    void enableIsStoppedByAnEnabledTwin() throws Exception {
        // R4 matches rule 9 on group, area group, category and cycle, and is refused. R5 differs
        // only in cycle (season) and passes.
        String out = run("enable", """
            {"number": "R4", "group": {"id": 1}, "taxareagroup": {"id": 2}, "taxcategory": {"id": 3}, "taxcycle": "month", "enable": "0"},
            {"number": "R5", "group": {"id": 1}, "taxareagroup": {"id": 2}, "taxcategory": {"id": 3}, "taxcycle": "season", "enable": "0"}""");
        assertTrue(out.contains("R4: FatalError: 已存在相同维度可用状态的税务日历规则(税制、税收辖区、税种、纳税周期都相同)。"), out);
        assertFalse(out.contains("R5:"), out);
    }
}
