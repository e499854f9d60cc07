/*
 * Delete-operation plugin that blocks deleting organization mapping records that already have
 * change records. It reads the ids of the batch and queries bdtaxr_changeresume for entries whose
 * srcbillid is one of those ids and whose currentchangenumber is not 0. Every entity whose id
 * appears as such a srcbillid gets an error.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;

public class OrgMapRelationDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                List<Long> idList = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("id")).collect(Collectors.toList());
                DynamicObject[] changeRecord = getChangeResumeBySrcBillId(idList);
                // With no matching change record, every entity in the batch may be deleted.
                if(ObjectUtils.isEmpty(changeRecord)) {
                    return;
                }
                // 源单id-变更单id映射
                Map<Long,Long> changeRecordMap = new HashMap<>(16);
                // If one source id has several change records, a later one overwrites an earlier
                // one. Only the presence of the key is checked later, so the outcome is the same.
                for(DynamicObject obj : changeRecord) {
                    changeRecordMap.put(obj.getLong("srcbillid"), obj.getLong("id"));
                }
                for (ExtendedDataEntity dataEntity : dataEntities) {

                    if(changeRecordMap.containsKey(dataEntity.getDataEntity().getLong("id"))) {
                        addErrorMessage(dataEntity,ResManager.loadKDString("存在变更单，不允许删除。","OrgMapRelationDeleteOp_0", "taxc-tctb-opplugin", new Object[0]));
                    }
                }
            }
        });
    }

    /**
     * Both filters must hold, so change records whose currentchangenumber is 0 do not block
     * deletion.
     */
    public static DynamicObject[] getChangeResumeBySrcBillId(List<Long> srcbillid){
        QFilter srcBillFilter = new QFilter("srcbillid", "in", srcbillid);
        QFilter changeNumberFilter = new QFilter("currentchangenumber", "!=", 0);
        return BusinessDataServiceHelper.load("bdtaxr_changeresume", "id,srcbillid", new QFilter[]{srcBillFilter,changeNumberFilter});
    }

}
