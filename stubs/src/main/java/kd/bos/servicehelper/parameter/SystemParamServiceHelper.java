/* Stand-in for the platform (kd.bos): app parameters, kept as records of the store's sys_app_parameter. */
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SystemParamServiceHelper {

    /** One record per app, view type, org and account book; the given values are set on it. */
    public static void saveAppParameter(String appId, String viewType, long orgId, long acctBookId,
            Map<String, Object> paramKeyAndValues) {
        QFilter filter = new QFilter("appid", "=", appId).and("viewtype", "=", viewType).and("orgid", "=", orgId)
                .and("acctbookid", "=", acctBookId);
        DynamicObject parameter = BusinessDataServiceHelper.loadSingle("sys_app_parameter", "", filter.toArray());
        if (parameter == null) {
            parameter = new DynamicObject("sys_app_parameter");
            parameter.set("appid", appId);
            parameter.set("viewtype", viewType);
            parameter.set("orgid", orgId);
            parameter.set("acctbookid", acctBookId);
        }
        paramKeyAndValues.forEach(parameter::set);
        SaveServiceHelper.save(new DynamicObject[] {parameter});
    }
}
