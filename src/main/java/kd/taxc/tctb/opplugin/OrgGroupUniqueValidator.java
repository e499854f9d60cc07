/*
 * Save-time validator that rejects a summary plan when its number or name matches another plan, or
 * when it shares an organization with another plan of the same tax type over overlapping dates.
 * validate builds one comparison list from the plans being saved plus every enabled plan loaded
 * through TaxcOrgGroupBusiness. It then runs the number, name and tax-type/organization checks in
 * that order. For a change bill (entity key tctb_xorg_group), the bills returned by
 * BillTransferService.reserveSrcBill replace the saved entities in the comparison list. Each
 * entity is then checked as the bill its sourcebillid points to. Each conflict found adds a fatal
 * error to the entity being saved.
 */
package kd.taxc.tctb.opplugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.business.changemodel.service.impl.BillTransferService;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.DynamicObjectUtils;
import kd.taxc.tctb.business.orggroup.TaxcOrgGroupBusiness;

/**
 * 汇总方案保存验证
 */
public class OrgGroupUniqueValidator extends AbstractValidator {
    /**
     * 即时验证
     */
    @Override
    public void validate() {
        List<DynamicObject> allObjs = null;
        Map<Long, DynamicObject> sourceBillMap = null;
        List<DynamicObject> objects = Arrays.stream(this.dataEntities)
                .map(v -> v.getDataEntity())
                .collect(Collectors.toList());
        //变更账单取源始单据
        if (isChangeBill()) {
            BillTransferService billTransferService = new BillTransferService();
            // The returned bills are keyed by id in sourceBillMap, so each change bill can later
            // be swapped for the bill its sourcebillid names; Collectors.toMap throws if two
            // returned bills share an id.
            DynamicObject[] srcBills = billTransferService.reserveSrcBill(objects.toArray(new DynamicObject[objects.size()]));
            allObjs = loadAllObjs(Lists.newArrayList(srcBills));
            sourceBillMap = Arrays.stream(srcBills).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        } else {
            // For a normal save, sourceBillMap stays null, and the check methods then compare the
            // entity itself.
            allObjs = loadAllObjs(objects);
        }
        //方案编码不能重复
        checkNumberDuplicate(allObjs, sourceBillMap);
        //方案名称不能重复
        checkNameDuplicate(allObjs, sourceBillMap);
        //同一天的同一组织，在所有汇总方案中不能重复
        checkTaxTypeOrgDuplicate(allObjs, sourceBillMap);
    }

    /**
     * load所有数据，包括保存中的数据和已保存的数据
     *
     * @return
     */
    private List<DynamicObject> loadAllObjs(List<DynamicObject> toDoObjs) {
        // Stored enabled plans whose id matches a plan being saved are dropped, so the in-memory
        // version stands in for the stored one; the plans being saved come first in the list.
        DynamicObject[] objects = TaxcOrgGroupBusiness.loadAllEnableOrgGroup();
        List<DynamicObject> allObjs = new ArrayList<>(100);
        allObjs.addAll(toDoObjs);
        List<Long> toDoObjIds = toDoObjs.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> dbObjs = Arrays.stream(objects).filter(v -> !toDoObjIds.contains(v.getLong("id"))).collect(Collectors.toList());
        allObjs.addAll(dbObjs);
        return allObjs;
    }

    /**
     * 方案编码不能重复
     *
     * @param allObjs
     */
    protected void checkNumberDuplicate(List<DynamicObject> allObjs, Map<Long, DynamicObject> sourceBillMap) {
        //遍历校验
        for (ExtendedDataEntity entry : this.dataEntities) {
            DynamicObject currentObj = entry.getDataEntity();
            // For change bills the comparison uses the source bill, whose id matches its own entry
            // in allObjs, so the self-skip below excludes it.
            if (isChangeBill() && sourceBillMap != null) {
                currentObj = sourceBillMap.get(currentObj.getLong("sourcebillid"));
            }
            for (DynamicObject obj : allObjs) {
                // The ids are primitive longs, so != compares values; each matching plan adds its
                // own message, so one entity can get several errors.
                if (currentObj.getLong("id") != obj.getLong("id")
                        && !this.getFalseDataEntities().contains(entry)
                        && hasNumberDuplicate(currentObj, obj)) {
                    String uniqueErrorMsg = buildNumberUniqueErrorMsg(currentObj, obj);
                    this.addFatalErrorMessage(entry, uniqueErrorMsg);
                }
            }
        }
    }

    /**
     * 唯一性判断
     *
     * @param currentObj
     * @param obj
     * @return
     */
    private boolean hasNumberDuplicate(DynamicObject currentObj, DynamicObject obj) {
        Object o1 = currentObj.get("number");
        Object o2 = obj.get("number");
        // Equality of the raw number values is delegated to DynamicObjectUtils.isEquals.
        return DynamicObjectUtils.isEquals(o1, o2);
    }

    /**
     * 方案编码不能重复
     * 错误提示
     *
     * @param currentObj
     * @param obj
     * @return
     */
    private String buildNumberUniqueErrorMsg(DynamicObject currentObj, DynamicObject obj) {
        // The message is fixed and uses neither plan.
        return ResManager.loadKDString("方案编码不能重复。", "OrgGroupSaveValidator_26", "taxc-tctb-opplugin", new Object[0]);
    }

    /**
     * 方案名称不能重复
     *
     * @param allObjs
     */
    protected void checkNameDuplicate(List<DynamicObject> allObjs, Map<Long, DynamicObject> sourceBillMap) {
        //遍历校验
        for (ExtendedDataEntity entry : this.dataEntities) {
            DynamicObject currentObj = entry.getDataEntity();
            if (isChangeBill() && sourceBillMap != null) {
                currentObj = sourceBillMap.get(currentObj.getLong("sourcebillid"));
            }
            for (DynamicObject obj : allObjs) {
                // Same loop as the number check, with name equality in place of number equality.
                if (currentObj.getLong("id") != obj.getLong("id")
                        && !this.getFalseDataEntities().contains(entry)
                        && hasNameDuplicate(currentObj, obj)) {
                    String uniqueErrorMsg = buildNameUniqueErrorMsg(entry, currentObj, obj);
                    this.addFatalErrorMessage(entry, uniqueErrorMsg);
                }
            }
        }
    }

    /**
     * 唯一性判断
     *
     * @param currentObj
     * @param obj
     * @return
     */
    private boolean hasNameDuplicate(DynamicObject currentObj, DynamicObject obj) {
        Object o1 = currentObj.get("name");
        Object o2 = obj.get("name");
        return DynamicObjectUtils.isEquals(o1, o2);
    }

    /**
     * 方案名称不能重复
     * 错误提示
     *
     * @param entry
     * @param currentObj
     * @param obj
     * @return
     */
    private String buildNameUniqueErrorMsg(ExtendedDataEntity entry, DynamicObject currentObj, DynamicObject obj) {
        return ResManager.loadKDString("方案名称不能重复。", "OrgGroupSaveValidator_27", "taxc-tctb-opplugin", new Object[0]);
    }

    /**
     * 同一天的同一组织，在所有汇总方案中不能重复
     *
     * @param allObjs
     */
    protected void checkTaxTypeOrgDuplicate(List<DynamicObject> allObjs, Map<Long, DynamicObject> sourceBillMap) {
        //遍历校验
        for (ExtendedDataEntity entry : this.dataEntities) {
            DynamicObject currentObj = entry.getDataEntity();
            if (isChangeBill() && sourceBillMap != null) {
                currentObj = sourceBillMap.get(currentObj.getLong("sourcebillid"));
            }
            for (DynamicObject obj : allObjs) {
                if (currentObj.getLong("id") != obj.getLong("id")
                        && !this.getFalseDataEntities().contains(entry)
                        && hasTaxTypeOrgDuplicate(currentObj, obj)) {
                    String uniqueErrorMsg = buildTaxTypeOrgErrorMsg(currentObj, obj);
                    this.addFatalErrorMessage(entry, uniqueErrorMsg);
                }
            }
        }
    }

    /**
     * 唯一性判断
     *
     * @param currentObj
     * @param obj
     * @return
     */
    private boolean hasTaxTypeOrgDuplicate(DynamicObject currentObj, DynamicObject obj) {
        // Cheapest test first: dates and organizations are compared only when the tax types are
        // equal.
        Object o1 = currentObj.get("taxtype");
        Object o2 = obj.get("taxtype");
        if (!DynamicObjectUtils.isEquals(o1, o2)) {
            return false;
        }
        //和现有方案时间有交叉
        Date beginTime = currentObj.getDate("effectdate");
        Date endTime = currentObj.getDate("invaliddate");
        Date startDate = obj.getDate("effectdate");
        Date endDate = obj.getDate("invaliddate");
        if (!hasDateDuplicate(beginTime, endTime, startDate, endDate)) {
            return false;
        }
        //和现有方案组织有交叉
        DynamicObjectCollection currentEntries = currentObj.getDynamicObjectCollection("orgrow");
        // Both plans' rows are reduced to sets of organization ids, and retainAll leaves their
        // intersection in currentOrgIds, a set built for this call only. For example, {1,2,3}
        // against {3,4} leaves {3}, which is a conflict, while {1,2} against {4} leaves an empty
        // set.
        Set<Long> currentOrgIds = currentEntries.stream().map(v -> v.getLong("orgid.id")).collect(Collectors.toSet());
        DynamicObjectCollection entries = obj.getDynamicObjectCollection("orgrow");
        Set<Long> orgIds = entries.stream().map(v -> v.getLong("orgid.id")).collect(Collectors.toSet());
        currentOrgIds.retainAll(orgIds);
        if (currentOrgIds.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Each non-null date passes through DateUtils.getDayFirst before comparison, and null dates
     * stay null so an open end stays open; a non-null, non-empty result from
     * DateUtils.getIntersectionDate counts as an overlap.
     */
    protected boolean hasDateDuplicate(Date beginTime, Date endTime, Date startDate, Date endDate) {
        if (beginTime != null) {
            beginTime = DateUtils.getDayFirst(beginTime);
        }
        if (endTime != null) {
            endTime = DateUtils.getDayFirst(endTime);
        }
        if (startDate != null) {
            startDate = DateUtils.getDayFirst(startDate);
        }
        if (endDate != null) {
            endDate = DateUtils.getDayFirst(endDate);
        }
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 同一天的同一组织，在所有汇总方案中不能重复
     * 错误提示
     *
     * @param currentObj
     * @param obj
     * @return
     */
    private String buildTaxTypeOrgErrorMsg(DynamicObject currentObj, DynamicObject obj) {
        //时间范围
        Date startdate = currentObj.getDate("effectdate");
        Date enddate = currentObj.getDate("invaliddate");
        // The other plan's number is shown as the plan where the organizations are already
        // configured.
        String number = obj.getString("number");
        //获取具体重复的组织
        Map<Long, String> orgMap = new HashMap<>(10);
        DynamicObjectCollection currentEntries = currentObj.getDynamicObjectCollection("orgrow");
        Set<Long> currentOrgIds = currentEntries.stream().map(v -> v.getLong("orgid.id")).collect(Collectors.toSet());
        // Names come from both plans' rows; for an organization in both, the other plan's name is
        // written last and is the one shown.
        currentEntries.stream().forEach(e -> orgMap.put(e.getLong("orgid.id"), e.getString("orgname")));
        DynamicObjectCollection entries = obj.getDynamicObjectCollection("orgrow");
        Set<Long> orgIds = entries.stream().map(v -> v.getLong("orgid.id")).collect(Collectors.toSet());
        entries.stream().forEach(e -> orgMap.put(e.getLong("orgid.id"), e.getString("orgname")));
        currentOrgIds.retainAll(orgIds);
        if (currentOrgIds.size() > 0) {
            StringBuilder orgName = new StringBuilder();
            List<Long> duplicateOrgIds = new ArrayList<>(currentOrgIds);
            int size = duplicateOrgIds.size();
            // At most three names are listed, separated by commas; at the fourth, the total count
            // is appended and the loop stops, so five shared organizations give three names
            // followed by the suffix with 5. The set is unordered, so which three names appear is
            // not fixed.
            for (int i = 0; i < size; i++) {
                //超过3个记录的，只展示前3个
                if (i > 2) {
                    orgName.append(String.format(ResManager.loadKDString("......等%1$s个", "OrgGroupSaveValidator_32", "taxc-tctb-opplugin", new Object[0]), duplicateOrgIds.size()));
                    break;
                }
                if (!"".equals(orgName.toString())) {
                    orgName.append(',');
                }
                orgName.append(orgMap.get(duplicateOrgIds.get(i)));
            }
            // An open-ended current plan gets the message without dates; otherwise both dates are
            // formatted into the message.
            if (enddate == null) {
                return String.format(ResManager.loadKDString("在当前汇总方案的有效期内，“%1$s”已在方案“%2$s”中被配置，请勿重复配置。", "OrgGroupSaveValidator_33", "taxc-tctb-opplugin", new Object[0]), orgName.toString(), number);
            } else {
                return String.format(ResManager.loadKDString("当前汇总方案有效期%1$s至%2$s内，组织“%3$s”在方案“%4$s”中已被配置，请勿重复配置。", "OrgGroupSaveValidator_30", "taxc-tctb-opplugin", new Object[0]), DateUtils.format(startdate), DateUtils.format(enddate), orgName.toString(), number);
            }
        }
        // Null is returned only when no organization is shared, which cannot happen from
        // checkTaxTypeOrgDuplicate because hasTaxTypeOrgDuplicate already required one.
        return null;
    }

    /**
     * 判断是否变更单
     *
     * @return
     */
    private boolean isChangeBill() {
        // Uses the validator's entity key, with the same case-insensitive name as OrgGroupSaveOp.
        return "tctb_xorg_group".equalsIgnoreCase(this.getEntityKey());
    }
}
