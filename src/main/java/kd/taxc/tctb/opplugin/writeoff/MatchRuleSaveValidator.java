/*
 * Validates match rules on save with three checks on each rule's matchrelateentry rows. First, the
 * entry must not be empty and each row must have match condition sub-rows. Second, no two rows may
 * repeat the same source and target bill type pair. Third, no row may use the same bill type as
 * both source and target. All three checks run for every rule, so one rule can collect several
 * errors.
 */
package kd.taxc.tctb.opplugin.writeoff;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.collections.CollectionUtils;

public class MatchRuleSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 比对分录中的数据行
        for (ExtendedDataEntity dataEntity: dataEntities) {
            // 至少校验一行数据
            checkMatch(dataEntity);
            // 【匹配关系】分录重复性校验
            valEntryRepeat(dataEntity);
            // 校验源单据和目标单据不能相同
            checkMatchRelateEntrySame(dataEntity);
        }
    }

    /**
     * 校验匹配关系行中 源单据和目标单据必须不同
     */
    private void checkMatchRelateEntrySame(ExtendedDataEntity dataEntity) {
        DynamicObject entityObj = dataEntity.getDataEntity();
        DynamicObjectCollection matchRelates = entityObj.getDynamicObjectCollection("matchrelateentry");
        if (matchRelates.size() > 0) {
            for (DynamicObject matchRelate : matchRelates) {
                String seq = matchRelate.getString("seq");
                DynamicObject srcBillType = matchRelate.getDynamicObject("srcbilltype");
                DynamicObject tagBillType = matchRelate.getDynamicObject("targetbilltype");
                // Bill types are compared by their falias value. A row with either side unset is
                // skipped here.
                if (tagBillType != null && srcBillType != null && tagBillType.getString("falias").equals(srcBillType.getString("falias"))) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("匹配关系第%s行源单据和目标单据不能相同。", "MatchRuleSaveValidator_3", "taxc-tctb-opplugin"), seq));
                }
            }
        }
    }

    /**
     * 校验至少填写一行匹配关系数据
     */
    private void checkMatch(ExtendedDataEntity dataEntity) {
        DynamicObject entityObj = dataEntity.getDataEntity();
        DynamicObjectCollection matchRelates = entityObj.getDynamicObjectCollection("matchrelateentry");
        // An empty entry adds one error, and the loop below then runs zero times.
        if (CollectionUtils.isEmpty(matchRelates)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("匹配关系不能为空。", "MatchRuleSaveValidator_0", "taxc-tctb-opplugin"));
        }
        for (DynamicObject matchRelate : matchRelates) {
            String seq = matchRelate.getString("seq");
            DynamicObjectCollection dynamicObjectCollection = matchRelate.getDynamicObjectCollection("matchcditsubentry");
            // Each row without condition sub-rows gets its own message naming its seq; for
            // example, row 2 gives a message that names 2.
            if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("匹配关系第%s行对应匹配条件不能为空。", "MatchRuleSaveValidator_1", "taxc-tctb-opplugin"), seq));
            }
        }
    }

    /**
     * 【匹配关系】分录重复性校验
     */
    protected void valEntryRepeat(ExtendedDataEntity dataEntity) {
        List<String> entryDataList = new ArrayList<>();
        DynamicObject entityObj = dataEntity.getDataEntity();
        DynamicObjectCollection wfBillEntry = entityObj.getDynamicObjectCollection("matchrelateentry");
        for (DynamicObject entryObj : wfBillEntry) {
            Object srcBillTypeObj = entryObj.get("srcbilltype");
            Object targetBillTypeObj = entryObj.get("targetbilltype");
            // Rows with neither bill type set are ignored. A row with only one side set still
            // takes part, with an empty string for the missing side.
            if (srcBillTypeObj == null && targetBillTypeObj == null) {
                continue;
            }
            int seq = entryObj.getInt("seq");
            String srcBillNumber = (srcBillTypeObj == null) ? "" : String.valueOf(((DynamicObject) srcBillTypeObj).getPkValue());
            String targetBillNumber = (targetBillTypeObj == null) ? "" : String.valueOf(((DynamicObject) targetBillTypeObj).getPkValue());
            // The key joins the two primary keys with an underscore, so source 10 and target 20
            // give "10_20". Order matters: source 20 with target 10 is a different pair.
            String rowData = srcBillNumber + "_" + targetBillNumber;
            // The first occurrence of a pair is accepted. Each later duplicate is reported with
            // its own seq.
            if (entryDataList.contains(rowData)) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("“匹配规则”的“匹配关系”分录第%s行数据重复，请检查并修改。", "MatchRuleSaveValidator_2", "taxc-tctb-opplugin"), seq));
            } else {
                entryDataList.add(rowData);
            }
        }

    }

}
