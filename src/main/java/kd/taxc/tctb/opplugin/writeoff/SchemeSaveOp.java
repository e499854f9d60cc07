/*
 * Save check for write-off schemes. A scheme saved as enabled, with both write-off type and match
 * rule set, is rejected with a fatal error if another enabled scheme in tctb_wf_scheme has the
 * same pair.
 */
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
 * @Description 方案保存前校验:已存在相同核销类别和匹配规则的核销方案
 */
public class SchemeSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    // The referenced ids are read through the dotted path, so the filter compares
                    // ids rather than objects.
                    Object writeofftype = dyo.get("writeofftype.id");
                    Object matchrule = dyo.get("matchrule.id");
                    // A disabled scheme, or one missing either reference, is saved without any
                    // query.
                    if (dyo.getBoolean("enable") && writeofftype != null && matchrule != null) {
                        QFilter qFilter = new QFilter("writeofftype", "=", writeofftype).and("matchrule", "=", matchrule)
                                .and("enable", "=", true).and("id", "!=", dyo.get("id"));
                        boolean exists = QueryServiceHelper.exists("tctb_wf_scheme", qFilter.toArray());
                        if (exists) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("已存在相同核销类别和匹配规则的核销方案，请重新维护。", "SchemeSaveOp_0", "taxc-tctb-opplugin"));
                        }
                    }
                }
            }
        });
    }
}
