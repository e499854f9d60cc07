/*
 * Operation plugin for the share plan. Before data is loaded it adds the plan's header fields to
 * the platform's field list, along with the ruleentity and orgentity entries and their sub-fields,
 * so these values are present during the operation. It also registers ProvisionSharePlanValidator,
 * which runs on every entity in the operation.
 */
package kd.taxc.tctb.opplugin.shareplan;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description 共享方案操作插件：加载字段并注册校验器
 */
public class TaxSharePlanOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The keys are added straight into the event's own list, which is the list the platform
        // uses for this operation's data load.
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    private void addKeys(List<String> keys) {
        keys.add("id");
        keys.add("number");
        keys.add("name");
        keys.add("status");
        keys.add("creator");
        keys.add("modifier");
        keys.add("enable");
        keys.add("createtime");
        keys.add("modifytime");
        keys.add("masterid");
        keys.add("ruleentity");
        keys.add("orgentity");
        // Entry sub-fields use the entry key, a dot and the field key, and they sit next to the
        // entry keys themselves.
        keys.add("ruleentity.seq");
        keys.add("ruleentity.rule");
        keys.add("ruleentity.enable");
        keys.add("orgentity.seq");
        keys.add("orgentity.org");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new ProvisionSharePlanValidator());
    }
}
