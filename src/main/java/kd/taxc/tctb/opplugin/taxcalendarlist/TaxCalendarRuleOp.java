package kd.taxc.tctb.opplugin.taxcalendarlist;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 税务日历规则操作插件
 *
 */
public class TaxCalendarRuleOp extends AbstractOperationServicePlugIn {

    /**
     * Adds TaxCalendarRuleValidator after the validators the base class registers.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new TaxCalendarRuleValidator());
    }
}
