/*
 * For each bill in the batch, it queries itp_proviston_plan for another record with the same
 * number, then scans the rest of the batch. Each clashing bill gets one fatal error.
 */
package kd.taxc.tctb.opplugin.baseinfo.plan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计提方案编码唯一性校验：编码不能被其它方案（已保存或同批次）使用
 */
public class ProvisionUniqueValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject plan = dataEntity.getDataEntity();
            String number = plan.getString("number");
            if (StringUtils.isBlank(number)) {
                continue;
            }
            // Leaving out the bill's own id lets a saved plan keep its number when it is saved
            // again.
            boolean exists = QueryServiceHelper.exists("itp_proviston_plan",
                    new QFilter("number", QCP.equals, number).and("id", QCP.not_equals, plan.getLong("id")).toArray());
            // 同批次中其它单据使用了相同编码
            for (ExtendedDataEntity other : dataEntities) {
                // The comparison is case-sensitive, and both bills of a duplicate pair get the
                // error because each finds the other.
                if (other != dataEntity && number.equals(other.getDataEntity().getString("number"))) {
                    exists = true;
                }
            }
            if (exists) {
                String err = String.format(ResManager.loadKDString("编码“%s”已存在。", "ProvisionUniqueValidator_0", "taxc-tctb-opplugin", new Object[0]), number);
                addFatalErrorMessage(dataEntity, err);
            }
        }
    }
}
