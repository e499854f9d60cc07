/*
 * Finds which of the given orgs have a bastax_taxorg record with istaxpayer set to "1", and
 * returns the org references rather than the tax org records.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计税计提共享方案业务
 */
public class ProvisionSharePlanBusiness {

    /**
     * 给定组织中为纳税主体的组织（税务组织的 org 引用，id 为组织 id）
     */
    public static List<DynamicObject> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        QFilter filter = new QFilter("org", QCP.in, orgIds).and("istaxpayer", QCP.equals, "1");
        DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg", "org,istaxpayer", filter.toArray());
        // Returns one element for each matching tax org record, so an org with two such records
        // appears twice.
        return Stream.of(taxOrgs).map(taxOrg -> taxOrg.getDynamicObject("org")).collect(Collectors.toList());
    }
}
