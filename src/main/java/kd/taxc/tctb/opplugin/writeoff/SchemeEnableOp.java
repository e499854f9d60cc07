package kd.taxc.tctb.opplugin.writeoff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 方案启用前校验:已存在相同核销类别和匹配规则的核销方案
 */
public class SchemeEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    // Reloads the scheme by id, so the check uses the stored writeofftype and
                    // matchrule values, not the in-memory ones.
                    dyo = QueryServiceHelper.queryOne("tctb_wf_scheme", "id,writeofftype,matchrule,enable",
                            new QFilter("id", "=", dyo.getLong("id")).toArray());
                    Object writeofftype = dyo.get("writeofftype");
                    Object matchrule = dyo.get("matchrule");
                    // Only a scheme with both writeofftype and matchrule set is checked; it is being
                    // enabled, so its stored enable value does not matter.
                    if (writeofftype != null && matchrule != null) {
                        // Excludes its own id so the scheme does not match itself.
                        QFilter qFilter = new QFilter("writeofftype", "=", writeofftype).and("matchrule", "=", matchrule)
                                .and("enable", "=", true).and("id", "!=", dyo.get("id"));
                        boolean exists = QueryServiceHelper.exists("tctb_wf_scheme", qFilter.toArray());
                        if (exists) {
                            // This is fatal, so the scheme cannot be enabled while another enabled
                            // scheme shares the same pair.
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("已存在相同核销类别和匹配规则的核销方案，请重新维护。", "SchemeEnableOp_0", "taxc-tctb-opplugin"));
                        }
                    }
                }
            }
        });
    }
}
