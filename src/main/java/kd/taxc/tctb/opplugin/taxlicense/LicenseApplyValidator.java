/*
 * Walks each bill's entryentity rows. An empty collection gives a single error and skips the row
 * checks; otherwise each row without an org gets its own error.
 */
package kd.taxc.tctb.opplugin.taxlicense;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description: 许可申领校验：申领明细不能为空，每行须有组织
 */
public class LicenseApplyValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection rows = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (rows.isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("申领明细不能为空。", "LicenseApplyValidator_0", "taxc-tctb-opplugin", new Object[0]));
                continue;
            }
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                if (row.getDynamicObject("org") == null) {
                    // Rows are reported from 1, so i = 0 shows as row 1; a bill whose rows 2 and 4
                    // lack an org gets two messages.
                    String err = String.format(ResManager.loadKDString("申领明细第%s行：组织不能为空。", "LicenseApplyValidator_1", "taxc-tctb-opplugin", new Object[0]), i + 1);
                    addErrorMessage(dataEntity, err);
                }
            }
        }
    }
}
