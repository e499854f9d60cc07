/*
 * Loads the tax area records of one country from bastax_taxarea and wraps them in a TaxResult that
 * is always marked successful.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxarea;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税收辖区（bastax_taxarea）数据服务
 */
public class TaxcAreaDataServiceHelper {

    private static final String ENTITY = "bastax_taxarea";

    /**
     * The tax areas of the country, each with its group, as a successful result.
     */
    public static TaxResult<List<DynamicObject>> loadTaxcAreaByCountryId(Long countryId) {
        // Only id, number, name, country and group are loaded, so any other field a caller reads
        // must first be added to this list.
        DynamicObject[] objects = BusinessDataServiceHelper.load(ENTITY, "id,number,name,country,group",
                new QFilter[]{new QFilter("country", QCP.equals, countryId)});
        // Arrays.asList gives a fixed-size list over the loaded array, so callers cannot add or
        // remove entries.
        return new TaxResult<>(Arrays.asList(objects));
    }
}
