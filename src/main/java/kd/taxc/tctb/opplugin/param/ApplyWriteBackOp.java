/*
 * Writes application parameters back to system storage after the operation has run: each entry
 * row's parameter key and value are saved as an app parameter for the bill's org.
 * onPreparePropertys adds the org and entry fields to the loaded field list, so that
 * afterExecuteOperationTransaction can read them from the data entities.
 */
package kd.taxc.tctb.opplugin.param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.common.param.ParamUtil;

/**
 * 应用参数回写
 */
public class ApplyWriteBackOp extends AbstractOperationServicePlugIn {
    // 分录标识
    private static final String ENTRY_ENTITY = "entryentity";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The keys are added to the list the event supplies, so the loaded entities carry the org,
        // app, key and value fields that are read after the operation.
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            long orgid = dataEntity.getLong("org.id");
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection(ENTRY_ENTITY);
            for (DynamicObject param : entryentity) {
                String appid = param.getDynamicObject("app").getString("id");
                // A new map holds one key per row, so each entry row makes its own save call; the
                // value comes from ParamUtil.getParamValue on the row, and the view type is looked
                // up for each app.
                Map<String, Object> paramKeyAndValues = new HashMap<>(16);
                paramKeyAndValues.put(param.getString("paramkey"), ParamUtil.getParamValue(param));
                SystemParamServiceHelper.saveAppParameter(appid, ParamUtil.getViewType(appid), orgid, 0L, paramKeyAndValues);
            }
        }

    }

    private void addKeys(List<String> keys) {
        keys.add("org");
        keys.add("entryentity");
        keys.add("entryentity.app");
        keys.add("entryentity.paramname");
        keys.add("entryentity.paramvalue");
        keys.add("entryentity.paramkey");
        keys.add("entryentity.ismultiple");
        keys.add("entryentity.avalibleval");
    }
}
