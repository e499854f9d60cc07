/*
 * Rejects saving an enabled record-field group when any write-off scheme chosen in its "wfscheme"
 * multi-select field is also used by another enabled group. For each entity, the anonymous
 * validator collects the chosen scheme ids and queries tctb_wf_recordfieldgroup for other enabled
 * groups with any of them. It then loads the names of the returned schemes and adds one fatal
 * error listing them, joined by "、". Disabled groups skip the check.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 核销记录分组保存校验插件
 */
public class WfRecordGroupSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    DynamicObjectCollection wfSchemes = dyo.getDynamicObjectCollection("wfscheme");
                    // Ids are deduplicated and sorted so that each scheme appears once in the "in"
                    // filter.
                    List<Object> wfSchemeIds = wfSchemes.stream().map(m -> m.get("fbasedataid.id")).distinct().sorted().collect(Collectors.toList());
                    if (dyo.getBoolean("enable")) {
                        // Excluding the entity's own id keeps an already enabled group from
                        // clashing with its own saved copy when it is saved again.
                        QFilter qFilter = new QFilter("wfscheme.fbasedataid", "in", wfSchemeIds)
                                .and("enable", QCP.equals, true)
                                .and("id", QCP.not_equals, dyo.get("id"));
                        DynamicObjectCollection groups = QueryServiceHelper.query("tctb_wf_recordfieldgroup", "wfscheme.fbasedataid", qFilter.toArray());
                        // These are the scheme ids found on the conflicting groups; if the list is
                        // empty, no overlap exists and no error is raised.
                        List<Object> filterSchemeIds = groups.stream().map(m -> m.get("wfscheme.fbasedataid")).distinct().sorted().collect(Collectors.toList());
                        if (!filterSchemeIds.isEmpty()) {
                            DynamicObject[] wfSchemeFromDB = BusinessDataServiceHelper.load("tctb_wf_scheme", "name", new QFilter("id", "in", filterSchemeIds).toArray());
                            StringBuilder msg = new StringBuilder();
                            for (DynamicObject dynamicObject : wfSchemeFromDB) {
                                msg.append(dynamicObject.getString("name")).append("、");
                            }
                            // Drops the trailing separator, so "A、B、" becomes "A、B" before it is
                            // put into the message.
                            msg.deleteCharAt(msg.length() - 1);
                            String errorMsg = String.format(ResManager.loadKDString("核销方案%s存在已启用的核销记录分组，请重新维护。", "WfRecordGroupSaveOp_0", "taxc-tctb-opplugin", new Object[0]), msg);
                            // The error is fatal, and it is added once per entity however many
                            // schemes overlap.
                            addFatalErrorMessage(dataEntity, errorMsg);
                        }
                    }
                }
            }
        });
    }
}
