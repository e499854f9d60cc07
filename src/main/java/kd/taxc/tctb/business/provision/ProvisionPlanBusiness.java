/*
 * Answers plan configuration questions from TaxPlanCfgEnum and loads provision plans from
 * itp_proviston_plan. The usable tax systems and tax types are the enum constants filtered by plan
 * use, or by plan use and tax system, with duplicates removed in declaration order.
 * matchDimensionShare decides whether two plans clash: they must be equal on five dimension fields
 * and have overlapping validity periods.
 */
package kd.taxc.tctb.business.provision;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.DynamicObjectUtils;
import kd.taxc.tctb.business.enums.provision.TaxPlanCfgEnum;

/**
 * 计提方案业务
 */
public class ProvisionPlanBusiness {

    private static final String ENTITY_PLAN = "itp_proviston_plan";
    private static final String PLAN_FIELDS = "id,number,name,enable,planuse,taxsystem,taxtype,taxarea,booktype,cycle,"
            + "isdimprovision,provisiondimension,businessdimension,businessdimension.fbasedataid,startdate,enddate,systemset";

    /**
     * 方案用途下可用的税收制度编码
     */
    public static List<String> getUsabaleTaxsys(String planuse) {
        // With the constants shown, plan use "1" gives ["001"] because both of its constants share
        // that tax system, and "2" gives ["002"].
        return Stream.of(TaxPlanCfgEnum.values()).filter(cfg -> cfg.getPlanuse().equals(planuse))
                .map(TaxPlanCfgEnum::getTaxsysNumber).distinct().collect(Collectors.toList());
    }

    /**
     * 方案用途、税收制度下可用的税种编码
     */
    public static List<String> getUsabaleTaxtype(String planuse, String taxsys) {
        // For example, ("1", "001") gives ["001", "003"], and an unconfigured pair gives an empty
        // list.
        return Stream.of(TaxPlanCfgEnum.values())
                .filter(cfg -> cfg.getPlanuse().equals(planuse) && cfg.getTaxsysNumber().equals(taxsys))
                .map(TaxPlanCfgEnum::getTaxtypeNumber).distinct().collect(Collectors.toList());
    }

    /**
     * 计税周期规则：[0] 可录入，[1] 可编辑，[2] 必录
     */
    public static boolean[] cycleCfg(TaxPlanCfgEnum cfg) {
        return cfg.getCycle();
    }

    /**
     * 分维度计税规则：[0] 可为是，[1] 可自由选择，[2] 不可选择时的固定值
     */
    public static boolean[] isdimprovisionCfg(TaxPlanCfgEnum cfg) {
        return cfg.getIsdimprovision();
    }

    /**
     * 按 id 查询计提方案
     */
    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY_PLAN, PLAN_FIELDS, new QFilter[] {new QFilter("id", QCP.in, ids)});
    }

    /**
     * 两个方案维度相同（方案用途、税收制度、税种、税收辖区、账簿类型相同）且有效期存在交集
     */
    public static boolean matchDimensionShare(DynamicObject plan1, DynamicObject plan2) {
        String[] dims = new String[] {"planuse", "taxsystem", "taxtype", "taxarea", "booktype"};
        for (String dim : dims) {
            // isEquals compares references by their id and multi-language values by their text, so
            // two separately loaded copies of the same tax area still count as equal.
            if (!DynamicObjectUtils.isEquals(plan1.get(dim), plan2.get(dim))) {
                return false;
            }
        }
        // A null start or end date is an open end, and both ends are included. If plan 1 has no
        // end date and plan 2 starts after plan 1 starts, the overlap begins at plan 2's start and
        // the result is true. If one plan ends on the same day the other starts, that day is
        // shared, so they still overlap.
        Date[] intersection = DateUtils.getIntersectionDate(plan1.getDate("startdate"), plan1.getDate("enddate"),
                plan2.getDate("startdate"), plan2.getDate("enddate"));
        return intersection != null;
    }
}
