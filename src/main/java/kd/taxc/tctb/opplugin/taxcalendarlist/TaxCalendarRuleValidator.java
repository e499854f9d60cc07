/*
 * Validates tax calendar rules for two operation keys. On save, each rule must set at least one of
 * the filing and payment deadline time types. A deadline whose time type is before or after the
 * period end may not have both its month and day offsets at zero. On enable, a rule is rejected if
 * another enabled rule has the same group, tax area group, tax category and tax cycle. validate
 * chooses the check by operation key, and any other key runs no check.
 */
package kd.taxc.tctb.opplugin.taxcalendarlist;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.enums.TaxCalendarEndDayEnum;

/**
 * @description 税务日历规则保存、启用校验
 */
public class TaxCalendarRuleValidator extends AbstractValidator {
    /**
     * Field keys come in two triples, one for the filing deadline and one for the payment
     * deadline: a time-type enum, a month count and a day count. Each triple is passed to the
     * shared helpers below.
     */
    private static final String ENUM_SBJZRNSSDLX = "sbjzrnssdlx";
    private static final String INT_SBJZRY = "sbjzry";
    private static final String INT_SBJZRT = "sbjzrt";
    private static final String ENUM_JKJZRNSSDLX = "jkjzrnssdlx";
    private static final String INT_JKJZRY = "jkjzry";
    private static final String INT_JKJZRT = "jkjzrt";

    @Override
    public void validate() {
        if ("save".equalsIgnoreCase(this.getOperateKey())) {
            //保存校验
            doSaveValidators();
        } else if ("enable".equalsIgnoreCase(this.getOperateKey())) {
            doEnableValidators();
        }
    }

    protected void doSaveValidators() {
        DynamicObject currentObj = null;
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            currentObj = dataEntity.getDataEntity();
            // The error is raised only when both deadlines have an empty time type; a rule with
            // either one filled passes this check.
            if (isEndDayEmpty(currentObj, ENUM_SBJZRNSSDLX, INT_SBJZRY, INT_SBJZRT)
                    && isEndDayEmpty(currentObj, ENUM_JKJZRNSSDLX, INT_JKJZRY, INT_JKJZRT)) {
                // 保存校验,至少填写一个截止日期字段
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“申报截止日期”或“缴款截止日期”。", "TaxCalendarRuleValidator_0", "taxc-tctb-opplugin"));
            }

            // This check runs even after the first error was added, so one rule can receive both
            // messages.
            if(!checkDateType(currentObj)){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当纳税时点为“终了日前”或“终了日后”，截止日期的“月”与“天”值不能同时为“0”。", "TaxCalendarRuleValidator_1", "taxc-tctb-opplugin"));
            }
        }
    }

    /**
     * Emptiness is decided by the time-type field alone; a set time type counts as filled whatever
     * its month and day hold.
     */
    protected boolean isEndDayEmpty(DynamicObject ruleObject, String sdlxField, String monthField, String dayField) {
        String sdlx = ruleObject.getString(sdlxField);
        if (StringUtils.isEmpty(sdlx)) {
            return true;
        }
        return false;
    }

    protected boolean checkDateType(DynamicObject ruleObject){
        // Both deadlines must pass. If either fails, the rule gets a single message, not one per
        // deadline.
        return doCheckDateType(ruleObject,ENUM_SBJZRNSSDLX,INT_SBJZRY,INT_SBJZRT)
                && doCheckDateType(ruleObject,ENUM_JKJZRNSSDLX,INT_JKJZRY,INT_JKJZRT);
    }

    protected boolean doCheckDateType(DynamicObject ruleObject, String sdlxField, String monthField, String dayField){
        String sdlx = ruleObject.getString(sdlxField);
        // Other time types, including an empty one, pass without reading month or day. For
        // example, before end day with month 0 and day 5 passes, while month 0 and day 0 fails.
        if(TaxCalendarEndDayEnum.BEFOREENDDAY.getCode().equals(sdlx) || TaxCalendarEndDayEnum.AFTERENDDAY.getCode().equals(sdlx)){
            int month = ruleObject.getInt(monthField);
            int day = ruleObject.getInt(dayField);
            if (month == 0 && day == 0) {
                return false;
            }
        }
        return true;
    }

    protected void doEnableValidators() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject taxCalendarRule = dataEntity.getDataEntity();
            // A rule whose enable value is already "1" is skipped, so only rules not yet enabled
            // are compared against stored rules.
            if ("1".equals(taxCalendarRule.getString("enable"))) {
                continue;
            }
            QFilter[] filters = new QFilter[]{
                    new QFilter("group.id", QCP.equals, taxCalendarRule.getLong("group.id")),
                    new QFilter("taxareagroup.id", QCP.equals, taxCalendarRule.getLong("taxareagroup.id")),
                    new QFilter("taxcategory.id", QCP.equals, taxCalendarRule.getLong("taxcategory.id")),
                    new QFilter("taxcycle", QCP.equals, taxCalendarRule.getString("taxcycle")),
                    new QFilter("enable", "=", "1")};
            // The filter has no id condition, so the rule's own stored row matches only if its
            // stored enable is already "1".
            boolean exists = QueryServiceHelper.exists("tctb_taxcalendar_rule", filters);
            if (exists) {
                // This is a fatal error, unlike the plain errors the save checks add.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("已存在相同维度可用状态的税务日历规则(税制、税收辖区、税种、纳税周期都相同)。", "TaxCalendarRuleValidator_2", "taxc-tctb-opplugin"));
            }
        }
    }
}
