package kd.taxc.tctb.business.taxcmain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税务主体（tctb_tax_main）
 */
public class TaxcMainBusiness {

    private static final String ENTITY = "tctb_tax_main";

    private static final String TAX_QYSDS = "qysds";

    /**
     * The tax main records of the orgs with these numbers under the tax system, each keeping only
     * its enterprise income tax (qysds) category rows.
     */
    public static DynamicObject[] loadTaxcMainQysdsByOrgNums(List<String> orgNumbers, Long taxationSysId) {
        QFilter filter = new QFilter("orgid.number", QCP.in, orgNumbers).and("taxationsys", QCP.equals, taxationSysId);
        DynamicObject[] objects = BusinessDataServiceHelper.load(ENTITY,
                "id,orgid,taxationsys,taxorg,categoryentryentity.taxtype,categoryentryentity.residenttype,"
                        + "categoryentryentity.levytype",
                filter.toArray());
        for (DynamicObject object : objects) {
            object.getDynamicObjectCollection("categoryentryentity")
                    .removeIf(row -> !TAX_QYSDS.equals(row.getString("taxtype")));
        }
        return objects;
    }
}
