/*
 * Enables reverse-write rules: adds writeofftype.id to the fields loaded for the operation so that
 * WfRecordRuleEnableValidator can read each rule's write-off category, then registers that
 * validator.
 */
package kd.taxc.tctb.opplugin.writeoff;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description 核销反写规则启用操作插件
 */
public class WfRecordRuleEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("writeofftype.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new WfRecordRuleEnableValidator());
    }

}
