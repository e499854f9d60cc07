package kd.taxc.common.param;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应用参数工具
 */
public class ParamUtil {

    /**
     * 组织视图类型
     */
    private static final String ORG_VIEW_TYPE = "15";

    /**
     * The value held by a parameter entry row.
     */
    public static Object getParamValue(DynamicObject entry) {
        return entry.get("paramvalue");
    }

    /**
     * The org view type under which the app's parameters are kept; the same for every app.
     */
    public static String getViewType(String appId) {
        return ORG_VIEW_TYPE;
    }
}
