/*
 * Queries the ids of the enabled tax systems, and the ids of the enabled tax types within one tax
 * system, and returns them as plain lists.
 */
package kd.taxc.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 可用的税收制度与税种
 */
public class TaxValidGetUtils {

    /**
     * Ids of the enabled tax systems.
     */
    public static List<Long> getValidTaxationsys() {
        // Each result row carries only the id, and enable is compared with the text "1".
        return QueryServiceHelper.query("bastax_taxationsys", "id",
                new QFilter[]{new QFilter("enable", QCP.equals, "1")})
                .stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Ids of the enabled tax types of the tax system.
     */
    public static List<Long> getValidTaxType(Long taxsystemId) {
        // The tax system condition and the enable condition must both hold.
        QFilter filter = new QFilter("taxsystem", QCP.equals, taxsystemId).and("enable", QCP.equals, "1");
        return QueryServiceHelper.query("bastax_taxtype", "id", filter.toArray())
                .stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }
}
