/*
 * Operation plugin that adds MatchRuleSaveValidator, so every match rule in the operation is
 * checked by it before the operation goes on.
 */
package kd.taxc.tctb.opplugin.writeoff;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @Description 匹配规则保存前校验:至少录入一行数据（目标单据、源单据与匹配条件行）
 */
public class MatchRuleSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MatchRuleSaveValidator());
    }

}
