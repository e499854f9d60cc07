/*
 * Loads summary plans from tctb_org_group in three ways: by id, enabled plans of the given tax
 * types, or all enabled plans. Each loader reads the same header fields and org rows.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 汇总方案（tctb_org_group）
 */
public class TaxcOrgGroupBusiness {

    private static final String ENTITY = "tctb_org_group";

    /**
     * All three loaders share this field list, so a field added here is loaded by each of them.
     */
    private static final String FIELDS = "id,number,name,enable,taxtype,effectdate,invaliddate,"
            + "orgrow.orgid,orgrow.orgname";

    /**
     * The plans with the given ids.
     */
    public static DynamicObject[] loadAllOrgGroupById(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter("id", QCP.in, ids)});
    }

    /**
     * The enabled plans of the given tax types.
     */
    public static DynamicObject[] loadAllEnableOrgGroupByTaxtype(List<String> taxtypes) {
        // enable is compared with the text "1", and the tax type must be one of taxtypes; the two
        // conditions are joined with and.
        QFilter filter = new QFilter("enable", QCP.equals, "1").and("taxtype", QCP.in, taxtypes);
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, filter.toArray());
    }

    /**
     * All enabled plans.
     */
    public static DynamicObject[] loadAllEnableOrgGroup() {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter("enable", QCP.equals, "1")});
    }
}
