/*
 * Checks, when a write-off business scene is saved, that the schemes chosen in its "wfsceneentry"
 * rows are consistent. It loads each distinct scheme's target-object number and "no match
 * condition" flag from tctb_wf_scheme. Schemes whose records are stored in more than one target
 * object give an error. Mixing schemes with the flag on and off gives a fatal error. Both checks
 * run for each entity and can both fire.
 */
package kd.taxc.tctb.opplugin.writeoff;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 核销业务场景保存校验插件
 */
public class WfSceneSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObjectCollection wfschemes = dataEntity.getDataEntity().getDynamicObjectCollection("wfsceneentry");
                    List<Object> wfSchemeIds = wfschemes.stream().map(m -> m.get("wfscheme.id")).distinct().sorted().collect(Collectors.toList());
                    DynamicObjectCollection wfSchemeFromDB = QueryServiceHelper.query("tctb_wf_scheme", "writeofftype.targetobj.number,nomatchcondition", new QFilter("id", "in", wfSchemeIds).toArray());
                    // Distinct target numbers; for example, schemes with A, A and B give [A, B],
                    // whose size of 2 triggers the error below.
                    List<String> targetObjsIDs = wfSchemeFromDB.stream().map(m -> m.getString("writeofftype.targetobj.number")).distinct().collect(Collectors.toList());
                    if (targetObjsIDs.size() > 1) {
                        // This is a plain error, not a fatal one, so the flag check below still
                        // runs for the same entity.
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("所选核销方案的核销记录存储不一致，请重新维护。", "WfSceneSaveOp_0", "taxc-tctb-opplugin", new Object[0]));
                    }
                    // Not deduplicated, since only the presence of each value matters below.
                    List<Boolean> noMatchConditions = wfSchemeFromDB.stream().map(m -> m.getBoolean("nomatchcondition")).collect(Collectors.toList());
                    // True only when both values occur; [true, true] or [false] passes, and [true,
                    // false] fails.
                    if (noMatchConditions.contains(true) && noMatchConditions.contains(false)) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("不能同时选择开启“无条件匹配”和关闭“无条件匹配”的核销方案，请重新选择。", "WfSceneSaveOp_1", "taxc-tctb-opplugin", new Object[0]));
                    }
                }
            }
        });
    }
}
