/*
 * Runs the license apply plugin for submit and for audit. Submit of a row in apply status A is
 * expected to fail for the whole run, and a bill with no entries gets its own error. Audit of rows
 * in status X is expected to copy each row's org and status onto the license its licenseid names,
 * and to set those orgs' tax org status to C.
 */
package kd.taxc.tctb.opplugin.taxlicense;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

class LicenseApplyOpTest {

    @Test
    void submitOfApplyingRowIsRefusedAndEmptyBillFailsValidation() throws Exception {
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.taxlicense.LicenseApplyOp", "entity": "tctb_licenseapply", "operation": "submit",
             "bills": [{"billno": "L1", "entryentity": [{"org": {"id": 1}, "applystatus": "A"}]},
                       {"billno": "L2"}]}
            """);
        // The license shortage message is keyed "operation", not a bill number, so it belongs to
        // the run as a whole. Together with L2's empty-entry error, no tctb_licenseapply row
        // appears in the output.
        assertTrue(out.contains("operation: FatalError: 可用许可数量不足，请联系管理员增加许可。"));
        assertTrue(out.contains("L2: Error: 申领明细不能为空。"));
        assertFalse(out.contains("tctb_licenseapply "));
    }

    @Test
    void auditOfCancellingRowsRecordsLicencesAndSetsOrgStatusC() throws Exception {
        String out = OperationRunner.run("""
            {"plugin": "kd.taxc.tctb.opplugin.taxlicense.LicenseApplyOp", "entity": "tctb_licenseapply", "operation": "audit",
             "stored": {"tctb_taxclicense": [{"id": 41}, {"id": 42}],
                        "bastax_taxorg": [{"id": 31, "org": {"id": 1}, "status": "B"}, {"id": 32, "org": {"id": 2}, "status": "B"},
                                          {"id": 33, "org": {"id": 3}, "status": "B"}]},
             "bills": [{"billno": "L3", "entryentity": [{"org": {"id": 1}, "applystatus": "X", "licenseid": 41},
                                                       {"org": {"id": 2}, "applystatus": "X", "licenseid": 42}]}]}
            """);
        // Licenses 41 and 42 are expected to take the org and apply status of the entry that names
        // them. Tax orgs 31 and 32 belong to the orgs in the entries and move from B to C. Tax org
        // 33 belongs to org 3, which is not in the bill, and stays B.
        assertFalse(out.contains("Error"));
        assertTrue(out.contains("tctb_taxclicense 41 {\"id\":41,\"org\":{\"id\":1},\"applystatus\":\"X\"}"));
        assertTrue(out.contains("tctb_taxclicense 42 {\"id\":42,\"org\":{\"id\":2},\"applystatus\":\"X\"}"));
        assertTrue(out.contains("bastax_taxorg 31 {\"id\":31,\"org\":{\"id\":1},\"status\":\"C\"}"));
        assertTrue(out.contains("bastax_taxorg 32 {\"id\":32,\"org\":{\"id\":2},\"status\":\"C\"}"));
        assertTrue(out.contains("bastax_taxorg 33 {\"id\":33,\"org\":{\"id\":3},\"status\":\"B\"}"));
    }
}
