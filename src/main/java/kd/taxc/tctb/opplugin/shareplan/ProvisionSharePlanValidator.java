/*
 * Validates share plans before the operation runs. Each plan's rule rows must point to enabled tax
 * plans, its org rows must point to orgs returned by the taxpayer org query, and its scope must
 * have no repeated orgs, repeated plans or plans of matching dimension. Rule and org records are
 * fetched once for all entities into maps keyed by id, and every stored share plan is loaded from
 * the database. Each entity then runs the checks in order and stops at the first one that records
 * a fatal error. Later checks compare the plan with the other plans in the batch and then with the
 * stored plans.
 */
package kd.taxc.tctb.opplugin.shareplan;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.tctb.business.shareplan.JtjsShareDynamiciWrapper;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

/**
 * @description 计税计提共享方案校验
 */
public class ProvisionSharePlanValidator extends AbstractValidator {

  @Override
  public void validate() {

    // The rule and org lookups are built once over all entities being validated, so the per-entity
    // checks below make no queries of their own.
    List<DynamicObject> objs = Stream.of(dataEntities).map(v -> v.getDataEntity()).collect(Collectors.toList());

    Map<Long, DynamicObject> orgMap = getOrgMap(objs);

    Map<Long, DynamicObject> ruleMap = getRuleMap(objs);

    // Loads every stored share plan, with no filter, for the final comparison between plans.
    DynamicObject[] allShareInDb = getAllInDb();

    List<DynamicObject> allShareInCheck =
        Arrays.stream(this.getDataEntities()).map(v -> v.getDataEntity()).collect(Collectors.toList());

    for (ExtendedDataEntity dataEntity : dataEntities) {

      DynamicObject currentObj = dataEntity.getDataEntity();

      // Each check adds its own fatal error and returns false, so continue skips the remaining
      // checks and an entity gets at most one message from this loop.
      if (!checkRuleEntityVolid(currentObj, dataEntity, ruleMap)) {
        continue;
      }

      if (!checkOrgEntityVolid(currentObj, dataEntity, orgMap)) {
        continue;
      }

      if (!checkShareWithSelf(dataEntity)) {
        continue;
      }

      // Comparing against the whole batch lets two new plans that clash with each other be
      // flagged; each plan skips itself through the wrapper's isSameId and isSameObj checks.
      if (!checkShareWithOher(dataEntity, allShareInCheck.toArray(new DynamicObject[0]))) {
        continue;
      }

      if (checkShareWithOher(dataEntity, allShareInDb)) {
        continue;
      }
    }
  }

  /**
   * Checks a single plan's own scope. An org listed twice or a plan listed twice fails first. Then
   * each pair of distinct plans is tested with matchDimensionShare, so plans A and B are compared
   * both as (A,B) and (B,A).
   */
  private boolean checkShareWithSelf(ExtendedDataEntity checkEntity) {

    DynamicObject checkShare = checkEntity.getDataEntity();

    JtjsShareDynamiciWrapper checkWrapper = new JtjsShareDynamiciWrapper(checkShare);

    List<Long> existShareOrgIds = checkWrapper.getOrgIds();

    List<Long> existSharePlanIds = checkWrapper.getPlanIds();

    for (Long orgId : existShareOrgIds) {

      if (checkWrapper.existMultiOrg(orgId)) {
        addFatalErrorMessage(checkEntity, getRepeatedOrgError(checkWrapper.getOrg(orgId)));
        return false;
      }
    }

    for (Long planId : existSharePlanIds) {

      if (checkWrapper.existMultiPlan(planId)) {
        addFatalErrorMessage(checkEntity, getRepeatedPlanError(checkWrapper.getPlan(planId)));
        return false;
      }

      for (Long planId2 : existSharePlanIds) {

        // compareTo is used to skip self-comparison because == on boxed Long values would compare
        // references.
        if (planId.compareTo(planId2) == 0) {
          continue;
        }

        if (ProvisionPlanBusiness.matchDimensionShare(checkWrapper.getPlan(planId), checkWrapper.getPlan(planId2))) {
          String erro = getSameDimensionInScopeError();
          addFatalErrorMessage(checkEntity, erro);
          return false;
        }
      }
    }

    return true;
  }

  /*
   * 已经当前的所有共享方案，与其它共享方案进行对比 如果组织交集，然后再比对计提方案交集，如果有相同维度，则提示
   */
  private boolean checkShareWithOher(ExtendedDataEntity checkEntity, DynamicObject[] ohterShare) {

    DynamicObject checkShare = checkEntity.getDataEntity();

    JtjsShareDynamiciWrapper checkWrapper = new JtjsShareDynamiciWrapper(checkShare);

    // 其它共享方案
    for (DynamicObject existShare : ohterShare) {

      JtjsShareDynamiciWrapper existWrapper = new JtjsShareDynamiciWrapper(existShare);

      if (existWrapper.isSameId(checkWrapper) || existWrapper.isSameObj(checkWrapper)) {
        continue;
      }

      List<Long> existShareOrgIds = existWrapper.getOrgIds();

      // 该共享方案组织，做为选中检查对象，进行检查其它的共有组织
      for (Long existShareOrgId : existShareOrgIds) {

        // Only orgs present in both plans are examined. For a shared org, a plan that both share
        // plans contain fails with the already-assigned error; otherwise every plan of the checked
        // share plan is tested against the other plan's plan for a matching dimension.
        if (!checkWrapper.existOrg(existShareOrgId)) {
          continue;
        }

        // 其它方案交集了计提方案
        List<Long> existSharePlanIds = existWrapper.getPlanIds();

        for (Long existSharePlanId : existSharePlanIds) {

          if (checkWrapper.existPlan(existSharePlanId)) {
            String erro = getOrgPlanAssignedError(existWrapper.getOrg(existShareOrgId), existWrapper.getPlan(existSharePlanId));
            addFatalErrorMessage(checkEntity, erro);
            return false;
          }

          // 再检查 其它方案相关交集主项与当前所检查的方案 主项重复
          List<Long> checkSharePlanIds = checkWrapper.getPlanIds();

          for (Long checkPlanId : checkSharePlanIds) {

            if (ProvisionPlanBusiness.matchDimensionShare(checkWrapper.getPlan(checkPlanId),
                existWrapper.getPlan(existSharePlanId))) {

              String erro = getSameDimensionPlanError(existWrapper.getShareDyn(), existWrapper.getOrg(existShareOrgId),
                  checkWrapper.getPlan(checkPlanId), existWrapper.getPlan(existSharePlanId));

              addFatalErrorMessage(checkEntity, erro);
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * The message templates come from ResManager by resource key and are filled with String.format,
   * so the placeholder order in each template must match the argument order.
   */
  private String getOrgPlanAssignedError(DynamicObject org, DynamicObject plan) {
    String orgName = org.getString("name");
    String planNumber = plan.getString("number");
    String str = ResManager.loadKDString("税务组织“%1s”已存在计税方案“%2s”，不能重复分配。", "ProvisionSharePlanValidator_4",
        "taxc-tctb-opplugin", new Object[] {});
    return String.format(str, orgName, planNumber);
  }

  private String getSameDimensionPlanError(DynamicObject existShare, DynamicObject org, DynamicObject newPlan,
      DynamicObject exsitPlan) {
    String orgName = org.getString("name");
    String newPlanNumber = newPlan.getString("number");
    String existPlanNumber = exsitPlan.getString("number");
    String existShareName = existShare.getString("name");
    String str = ResManager.loadKDString(
        "计税方案“%1s”分配失败，税务组织“%2s”已分配相同维度（方案用途、税收制度、税种、税收辖区、账簿类型相同，有效期起止时间段存在交集）的计税方案“%3s”，请前往共享方案“%4s”检查。",
        "ProvisionSharePlanValidator_5", "taxc-tctb-opplugin", new Object[] {});
    return String.format(str, newPlanNumber, orgName, existPlanNumber, existShareName);
  }

  private String getSameDimensionInScopeError() {
    return ResManager.loadKDString("“共享方案范围”中不能存在相同维度的数据（方案用途、税收制度、税种、税收辖区、账簿类型相同，有效期起止时间段存在交集），请修改。",
        "ProvisionSharePlanValidator_6", "taxc-tctb-opplugin", new Object[] {});
  }

  private String getRepeatedOrgError(DynamicObject org) {

    String orgName = org.getString("name");
    String str = ResManager.loadKDString("共享方案中存在重复的组织：%1s。", "ProvisionSharePlanValidator_7", "taxc-tctb-opplugin",
        new Object[] {});
    return String.format(str, orgName);
  }

  private String getRepeatedPlanError(DynamicObject plan) {
    String planNumber = plan.getString("number");
    String str = ResManager.loadKDString("共享方案中存在重复的方案：%1s。", "ProvisionSharePlanValidator_8", "taxc-tctb-opplugin",
        new Object[] {});
    return String.format(str, planNumber);
  }

  private DynamicObject[] getAllInDb() {

    return BusinessDataServiceHelper.load("tctb_jtfa_shareplan",
        "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,"
            + "ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,"
            + "ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,"
            + "ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,"
            + "ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,"
            + "ruleentity.rule.planuse,orgentity.seq,orgentity.org",
        new QFilter[] {});
  }

  /**
   * A rule fails only when it is found in ruleMap and its enable value is not "1". A rule missing
   * from the map, or a row with no rule, passes, and the first failing row ends the check.
   */
  protected boolean checkRuleEntityVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity,
      Map<Long, DynamicObject> ruleMap) {

    DynamicObjectCollection ruleEntity = currentObj.getDynamicObjectCollection("ruleentity");

    DynamicObject rule = null;
    DynamicObject dbRule = null;
    for (DynamicObject entry : ruleEntity) {
      rule = entry.getDynamicObject("rule");

      if (rule != null) {

        dbRule = ruleMap.get(rule.getLong("id"));

        if (dbRule == null || StringUtil.equalsIgnoreCase(dbRule.getString("enable"), "1")) {
          continue;
        }

        addFatalErrorMessage(dataEntity, String
            .format(ResManager.loadKDString("不存在可用的计税方案：%s。", "ProvisionSharePlanValidator_0", "taxc-tctb-opplugin", new Object[] {}),
                dbRule.get("number")));

        return false;
      }
    }

    return true;
  }

  /**
   * An org row fails when its org id is absent from orgMap, that is, when the taxpayer org query
   * did not return it; rows without an org are skipped.
   */
  protected boolean checkOrgEntityVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity,
      Map<Long, DynamicObject> orgMap) {

    DynamicObjectCollection orgEntity = currentObj.getDynamicObjectCollection("orgentity");

    DynamicObject dbOrg = null;
    DynamicObject org = null;

    for (DynamicObject orgEntry : orgEntity) {

      org = orgEntry.getDynamicObject("org");

      if (org != null) {

        dbOrg = orgMap.get(org.getLong("id"));

        if (dbOrg != null) {
          continue;
        }

        addFatalErrorMessage(dataEntity,
            String.format(ResManager.loadKDString("不存在可用的组织：%1s。", "ProvisionSharePlanValidator_9", "taxc-tctb-opplugin", new Object[] {}),
                org.getString("name")));

        return false;
      }
    }

    return true;
  }

  /**
   * Collects the rule ids of all entities, duplicates included, and loads them in one call;
   * Collectors.toMap throws IllegalStateException if the result holds the same id twice.
   */
  protected Map<Long, DynamicObject> getRuleMap(List<DynamicObject> objs) {

    List<Long> ruleIds = objs.stream().flatMap(v -> v.getDynamicObjectCollection("ruleentity").stream())
        .filter(entry -> entry.getDynamicObject("rule") != null).map(entry -> entry.getLong("rule.id"))
        .collect(Collectors.toList());

    DynamicObject[] rules = ProvisionPlanBusiness.queryProvisionPlanByIds(ruleIds);

    return Stream.of(rules).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
  }

  /**
   * Same pattern for orgs: the map holds only orgs returned by queryTaxcOrgByOrgIdAndIsTaxpayer,
   * so checkOrgEntityVolid rejects any org id that this query left out.
   */
  protected Map<Long, DynamicObject> getOrgMap(List<DynamicObject> objs) {

    List<Long> orgIds = objs.stream().flatMap(v -> v.getDynamicObjectCollection("orgentity").stream())
        .filter(entry -> entry.getDynamicObject("org") != null).map(entry -> entry.getLong("org.id"))
        .collect(Collectors.toList());

    List<DynamicObject> orgs = ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(orgIds);

    return orgs.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
  }
}
