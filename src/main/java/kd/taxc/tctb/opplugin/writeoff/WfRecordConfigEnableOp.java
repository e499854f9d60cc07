/*
 * Enable check for write-off record configurations. It loads the target object and source bill
 * ids. For each configuration in the operation, it asks tctb_wfrecord_conf whether a different
 * enabled configuration has the same target object and source bill, and adds an error if one does.
 */
package kd.taxc.tctb.opplugin.writeoff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 核销记录配置 启用操作
 */
public class WfRecordConfigEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The validator below reads these two ids.
        e.getFieldKeys().add("targetobj.id");
        e.getFieldKeys().add("sourcebill.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // 验证存储和来源相同
        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject obj = dataEntity.getDataEntity();
                    Long id = obj.getLong("id");
                    String targetid = obj.getString("targetobj.id");
                    String sourceid = obj.getString("sourcebill.id");
                    // Excludes the configuration's own row, so it does not match itself.
                    QFilter idQFilter = new QFilter("id", QCP.not_equals, id);
                    QFilter targetQFilter = new QFilter("targetobj", QCP.equals, targetid);
                    QFilter sourceQFilter = new QFilter("sourcebill", QCP.equals, sourceid);
                    // 验证是否启用
                    QFilter enableQFilter = new QFilter("enable", QCP.equals, "1");
                    QFilter[] qFilters = new QFilter[] {idQFilter, targetQFilter, sourceQFilter, enableQFilter};
                    boolean exists = QueryServiceHelper.exists("tctb_wfrecord_conf", qFilters);
                    if (exists) {
                        // This is a plain error, unlike the fatal errors the write-off scheme
                        // checks add.
                        this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("已存在相同核销记录存储和来源单据的数据，请重新配置。", "WfRecordConfigSaveOp_0",
                                "taxc-tctb-opplugin"));
                    }
                }
            }
        });

    }

}
