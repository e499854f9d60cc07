package kd.taxc.bdtaxr.business.changemodel.service.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OrmUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.enums.changemodel.BizChangeTypeEnum;

/**
 * 变更单与源单的转换
 */
public class BillTransferService {

    /**
     * Entry of a change bill to its change-type field.
     */
    private static final Map<String, String> ENTRY_CHANGETYPE = new LinkedHashMap<>(4);

    static {
        ENTRY_CHANGETYPE.put("orgrow", "entrychangetype");
        ENTRY_CHANGETYPE.put("entryentity", "entrychangetype1");
        ENTRY_CHANGETYPE.put("dimensionrow", "entrychangetype2");
        ENTRY_CHANGETYPE.put("xfsentryentity", "xfsentrychangetype");
    }

    /**
     * For each change bill, the source bill as the change leaves it: a copy whose id is the
     * bill's sourcebillid, with the entry rows marked for deletion left out.
     */
    public DynamicObject[] reserveSrcBill(DynamicObject[] changeBills) {
        DynamicObject[] srcBills = new DynamicObject[changeBills.length];
        for (int i = 0; i < changeBills.length; i++) {
            DynamicObject srcBill = (DynamicObject) OrmUtils.clone(changeBills[i], false, false);
            srcBill.set("id", changeBills[i].get("sourcebillid"));
            for (Map.Entry<String, String> entry : ENTRY_CHANGETYPE.entrySet()) {
                srcBill.getDynamicObjectCollection(entry.getKey()).removeIf(
                        row -> BizChangeTypeEnum.DELETE.getValue().equalsIgnoreCase(row.getString(entry.getValue())));
            }
            srcBills[i] = srcBill;
        }
        return srcBills;
    }
}
