/*
 * Blocks enabling a reverse-write rule when its write-off category already has an enabled rule, or
 * when an earlier rule in the same batch has the same category. It first gathers every category in
 * the batch and runs one query for enabled rules of those categories. It maps each category id to
 * a rule id, then walks the batch again, flagging matches and adding each accepted rule to the
 * map.
 */
package kd.taxc.tctb.opplugin.writeoff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;

/**
 * @Description 核销反写规则启用校验器
 */
public class WfRecordRuleEnableValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 类别集合
        List<Long> typeIdList = new ArrayList<>(12);
        // 校验当前核销类别是否已有启用的规则
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            typeIdList.add(obj.getLong("writeofftype.id"));
        }
        QFilter writeofftypeQFilter = new QFilter("writeofftype", QCP.in, typeIdList);
        QFilter enableQFilter = new QFilter("enable", QCP.equals, "1");
        // A single query covers the whole batch instead of one query per entity.
        DynamicObjectCollection rules = QueryServiceHelper.query("tctb_wf_reverserule", "id,writeofftype", new QFilter[]{writeofftypeQFilter, enableQFilter});
        Map<String, String> ruleMap = new HashMap<>(16);
        if (ObjectUtils.isNotEmpty(rules)) {
            for (DynamicObject rule : rules) {
                // Keys are category ids as strings, matching the getString("writeofftype.id")
                // lookup below.
                String writeofftype = rule.getString("writeofftype");
                ruleMap.put(writeofftype, rule.getString("id"));
            }
        }
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            String writeofftype = obj.getString("writeofftype.id");
            // Example: rules R1 and R2 both have category 5 and no enabled rule exists in storage;
            // R1 passes and stores "5", so R2 is flagged.
            if (ruleMap.containsKey(writeofftype)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已有相同核销类别的反写规则，请重新维护。", "WfRecordRuleEnableOp_0", "taxc-tctb-opplugin", new Object[0]));
            } else {
                // Recording the accepted rule is what makes later duplicates in the same batch
                // fail.
                ruleMap.put(writeofftype, obj.getString("id"));
            }
        }
    }
}
