/*
 * Operation plugin that keeps the base validators and adds HzspRuleValidator to check for repeated
 * organization–rule pairs.
 */
package kd.taxc.tctb.opplugin.hzsp;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 汇总审批规则操作插件
 *
 */
public class HzspRuleOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new HzspRuleValidator());
    }
}
