/*
 * Operation plugin for the tax provision share plan. It lists the header, rule-entry and org-entry
 * fields to load, including each rule's provision dimension and enable flag, and registers
 * ProvisionSharePlanValidator so the loaded plans are checked before the operation goes ahead.
 */
package kd.taxc.tctb.opplugin.shareplan;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description 税金计提共享方案操作
 */
public class ProvisionSharePlanOp extends AbstractOperationServicePlugIn {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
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
    keys.add("ruleentity.seq");
    keys.add("ruleentity.rule");
    keys.add("ruleentity.rule.provisiondimension");
    keys.add("ruleentity.rule.enable");
    keys.add("orgentity.seq");
    keys.add("orgentity.org");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {

    super.onAddValidators(e);

    // The validator reads the ruleentity and orgentity rows, which is why those entries are added
    // to the loaded fields above.
    e.getValidators().add(new ProvisionSharePlanValidator());
  }
}
