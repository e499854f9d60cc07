/*
 * Loads the tax main records of a list of orgs from tctb_tax_main and wraps them in a TaxResult
 * that is always marked successful.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务主体（tctb_tax_main）数据服务
 */
public class TaxcMainDataServiceHelper {

    private static final String ENTITY = "tctb_tax_main";

    /**
     * The tax main records whose org is one of orgIds, as a successful result.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIds(List<Long> orgIds) {
        // The field list brings in the category entry rows, with their tax type and taxpayer type,
        // next to the header fields; the filter matches orgid against any id in orgIds.
        DynamicObject[] objects = BusinessDataServiceHelper.load(ENTITY,
                "id,orgid,taxationsys,taxorg,categoryentryentity.taxtype,categoryentryentity.taxpayertype",
                new QFilter[]{new QFilter("orgid", QCP.in, orgIds)});
        // Arrays.asList gives a fixed-size list backed by the loaded array.
        return new TaxResult<>(Arrays.asList(objects));
    }
}
