/*
 * Checks and records license applications. The two check methods count the entry rows, across all
 * bills, whose applystatus is A in either case, and compare that count with the available
 * licenses. The second method adds the global suite group's count to the taxc group's count.
 * syncUpdateTaxLicense copies each row's org and applystatus onto the tctb_taxclicense record
 * named by the row's licenseid, then saves all of those records in one call.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.LicenseServer;

/**
 * 税务许可申领服务
 */
public class TaxcLicenseApplyService {

    /** 税务云许可分组 */
    private static final String LICENSE_GROUP = "taxc";
    /** 全球套件许可分组 */
    private static final String GLOBAL_SUITE_LICENSE_GROUP = "taxc_globalsuite";

    /**
     * 申领行（applystatus 为 A）所需许可数超过可用许可数时返回提示
     */
    public static Optional<String> checkLicenseEnough(DynamicObject[] bills) {
        return check(bills, LicenseServer.getAvailableLicenseCount(LICENSE_GROUP));
    }

    /**
     * 同 checkLicenseEnough，可用许可数含全球套件的许可
     */
    public static Optional<String> checkLicenseEnoughIncludeGlobalSuite(DynamicObject[] bills) {
        // For example, 3 available in taxc and 2 in the global suite give 5, so 5 applying rows
        // pass and 6 fail.
        return check(bills, LicenseServer.getAvailableLicenseCount(LICENSE_GROUP)
                + LicenseServer.getAvailableLicenseCount(GLOBAL_SUITE_LICENSE_GROUP));
    }

    /**
     * 按申领行的 licenseid 更新许可记录的组织与申领状态
     */
    public static void syncUpdateTaxLicense(DynamicObject[] bills) {
        Map<Long, DynamicObject> rowMap = new HashMap<>(16);
        // Rows are keyed by licenseid, so if two rows name the same license, the later row's
        // values win.
        Stream.of(bills).flatMap(bill -> bill.getDynamicObjectCollection("entryentity").stream())
                .forEach(row -> rowMap.put(row.getLong("licenseid"), row));
        DynamicObject[] licenses = BusinessDataServiceHelper.load("tctb_taxclicense", "org,applystatus",
                new QFilter[] {new QFilter("id", QCP.in, rowMap.keySet())});
        for (DynamicObject license : licenses) {
            // Each loaded license was selected by a key of rowMap, so a matching row is found for
            // it.
            DynamicObject row = rowMap.get(license.getLong("id"));
            license.set("org", row.getDynamicObject("org"));
            license.set("applystatus", row.getString("applystatus"));
        }
        SaveServiceHelper.save(licenses);
    }

    private static Optional<String> check(DynamicObject[] bills, int available) {
        long need = Stream.of(bills).flatMap(bill -> bill.getDynamicObjectCollection("entryentity").stream())
                .filter(row -> "A".equalsIgnoreCase(row.getString("applystatus"))).count();
        // Rows with any other status need no license, so an empty bill array gives a need of 0.
        if (need > available) {
            return Optional.of(ResManager.loadKDString("可用许可数量不足，请联系管理员增加许可。", "TaxcLicenseApplyService_0", "taxc-tctb-opplugin", new Object[0]));
        }
        return Optional.empty();
    }
}
