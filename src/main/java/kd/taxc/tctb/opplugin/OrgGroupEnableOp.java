/*
 * Blocks enabling a summary plan when one of its organizations is already covered, for the same
 * tax type, by another enabled plan whose validity period overlaps. The validator registered in
 * onAddValidators loads the plans being enabled and every enabled plan of the same tax types. It
 * then uses queryHistoryOrgPlanByTaxType to index the enabled plans by a taxtype_orgId key. Each
 * plan's organization rows are checked against that index, and each checked range is added to it,
 * so later plans in the same batch are also compared with earlier ones. At most one message is
 * kept per plan and reported as a fatal error on its data entity.
 */
package kd.taxc.tctb.opplugin;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tctb.business.orggroup.TaxcOrgGroupBusiness;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class OrgGroupEnableOp extends AbstractOperationServicePlugIn {

    /**
     * 添加字段验证
     *
     * @param e
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // The validator is an anonymous class, so it reads this.dataEntities, the entities of the
        // running enable operation.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 取所有数据操作单据id
                List<Long> idList = Arrays.stream(this.dataEntities).map(o -> o.getDataEntity().getLong("id")).collect(Collectors.toList());
                // With no entities there is nothing to check, so both loads through
                // TaxcOrgGroupBusiness are skipped.
                if (ObjectUtils.isEmpty(idList)) {
                    return;
                }
                // The plans are reloaded by id, and these loaded objects, not the operation's
                // entities, supply the tax type, dates and organization rows checked below.
                DynamicObject[] dynamicObjects = TaxcOrgGroupBusiness.loadAllOrgGroupById(idList);
                List<String> taxtypeList = Arrays.stream(dynamicObjects).map(o -> o.getString("taxtype")).collect(Collectors.toList());
                // Keyed by plan id and holds one message per plan, because the scan of a plan
                // stops at its first conflict.
                Map<String, String> errorMsgMap = new HashMap<>(12);
                // 获取所有已启用的汇总方案
                DynamicObject[] objs = TaxcOrgGroupBusiness.loadAllEnableOrgGroupByTaxtype(taxtypeList);
                // Id-to-number lookup for the conflict message; batch entities are added after the
                // enabled plans, so a plan present in both keeps the number from the entity being
                // enabled.
                Map<String, String> idMapNumberMap = new HashMap<>(16);
                for (DynamicObject object : objs) {
                    idMapNumberMap.put(object.getString("id"), object.getString("number"));
                }
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    idMapNumberMap.put(dataEntity.getDataEntity().getString("id"), dataEntity.getDataEntity().getString("number"));
                }
                // planMap starts with only the already-enabled plans; the loop below adds each
                // plan being enabled as it goes.
                Map<String, Map<String, ImmutablePair<Date, Date>>> planMap = queryHistoryOrgPlanByTaxType(objs);
                // 汇总成一个map 规则是 key是 税种_组织
                for (DynamicObject obj : dynamicObjects) {
                    String id = obj.getString("id");
                    String taxtype = obj.getString("taxtype");
                    Date startdate = obj.getDate("effectdate");
                    Date enddate = obj.getDate("invaliddate");
                    DynamicObjectCollection orgrow = obj.getDynamicObjectCollection("orgrow");
                    // A plan with no organization rows has nothing to conflict on, and it is
                    // neither checked nor indexed.
                    if (ObjectUtils.isEmpty(orgrow)) {
                        continue;
                    }
                    for (DynamicObject orgRow : orgrow) {
                        String orgId = orgRow.getString("orgid.id");
                        String mapkey = taxtype + "_" + orgId;
                        boolean flag = false;
                        if (planMap.containsKey(mapkey)) {
                            Map<String, ImmutablePair<Date, Date>> map = planMap.get(mapkey);
                            if (ObjectUtils.isNotEmpty(map)) {
                                Iterator<Map.Entry<String, ImmutablePair<Date, Date>>> iterator = map.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, ImmutablePair<Date, Date>> next = iterator.next();
                                    String nextKey = next.getKey();
                                    // An entry with the plan's own id (compared ignoring case) is
                                    // not a conflict; it sets the flag and leaves the scan, which
                                    // also ends the checks for the plan's remaining organization
                                    // rows.
                                    if (nextKey.equalsIgnoreCase(id)) {
                                        flag = true;
                                        break;
                                    }
                                    ImmutablePair<Date, Date> nextValue = next.getValue();
                                    Date left = nextValue.left;
                                    Date right = nextValue.right;
                                    // check 为 false 表示有效期存在交叉
                                    boolean check = true;
                                    // Ranges are compared by millisecond time with inclusive
                                    // bounds, and two open-ended ranges always overlap; the
                                    // effective dates of both plans are dereferenced, so they are
                                    // expected to be set.
                                    if (ObjectUtils.isEmpty(enddate) && ObjectUtils.isEmpty(right)) {
                                        check = false;
                                    } else if (ObjectUtils.isEmpty(enddate)) {
                                        // The current plan has no end, so it overlaps when the
                                        // other range starts or ends on or after the current
                                        // start: a plan from day 10 meets day 1 to day 12 because
                                        // 12 >= 10, but not day 1 to day 9.
                                        if (left.getTime() >= startdate.getTime() || right.getTime() >= startdate.getTime()) {
                                            check = false;
                                        }
                                    } else if (ObjectUtils.isEmpty(right)) {
                                        // The other plan has no end, so there is an overlap when
                                        // the current range starts or ends on or after the other
                                        // start: day 5 to day 8 against day 10 onward gives no
                                        // conflict.
                                        if (startdate.getTime() >= left.getTime() || enddate.getTime() >= left.getTime()) {
                                            check = false;
                                        }
                                    } else if ((enddate.getTime() >= left.getTime() && enddate.getTime() <= right.getTime()
                                            || right.getTime() >= startdate.getTime() && right.getTime() <= enddate.getTime())
                                            && (startdate.getTime() >= left.getTime() || enddate.getTime() >= left.getTime())) {
                                        // Both ranges are closed: for day 10 to 20 against day 15
                                        // to 30, the current end 20 lies inside 15 to 30 and 20 >=
                                        // 15, so the dates overlap.
                                        check = false;
                                    }
                                    if (check) {
                                        continue;
                                    }
                                    // The message names the organization and, through
                                    // idMapNumberMap, the number of the conflicting plan.
                                    errorMsgMap.put(obj.getString("id"), String.format(ResManager.loadKDString("当前汇总方案有效期内，组织\u201c%1$s\u201d在方案\u201c%2$s\u201d中已被配置，请勿重复配置。", "OrgGroupEnableOp_0", "taxc-tctb-opplugin", new Object[0]), orgRow.getString("orgid.name"), idMapNumberMap.get(nextKey)));
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        // The current range is recorded under the key whether or not it
                        // conflicted, so plans later in this batch are checked against it; an
                        // existing entry for the same id is kept.
                        ImmutablePair<Date, Date> immutablePair = ImmutablePair.of(startdate, enddate);
                        if (planMap.containsKey(mapkey)) {
                            Map<String, ImmutablePair<Date, Date>> map = planMap.get(mapkey);
                            if (!map.containsKey(id)) {
                                map.put(id, immutablePair);
                            }
                        } else {
                            Map<String, ImmutablePair<Date, Date>> map = new HashMap<>(2);
                            map.put(id, immutablePair);
                            planMap.put(mapkey, map);
                        }
                        // Once a plan has a result (a conflict or its own id found), its remaining
                        // organization rows are skipped.
                        if (flag) {
                            break;
                        }
                    }
                }
                // Messages are attached at the end by matching ids, so each entity gets at most
                // one fatal error.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    String id = dataEntity.getDataEntity().getString("id");
                    if (errorMsgMap.containsKey(id)) {
                        this.addFatalErrorMessage(dataEntity, errorMsgMap.get(id));
                    }
                }
            }
        });
    }

    /**
     * Builds the index from taxtype_orgId to a map of plan id to its (effectdate, invaliddate)
     * pair, and null or empty input gives an empty map. The returned maps are mutable HashMaps,
     * which validate relies on when it adds the plans being enabled. A plan that lists the same
     * organization twice keeps one entry, and the later row overwrites the earlier one.
     */
    public static Map<String, Map<String, ImmutablePair<Date, Date>>> queryHistoryOrgPlanByTaxType(DynamicObject[] dynamicObjects) {
        Map<String, Map<String, ImmutablePair<Date, Date>>> resultMap = new HashMap<>(12);
        if (ObjectUtils.isNotEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String taxtype = dynamicObject.getString("taxtype");
                Date effectdate = dynamicObject.getDate("effectdate");
                Date invaliddate = dynamicObject.getDate("invaliddate");
                DynamicObjectCollection orgRows = dynamicObject.getDynamicObjectCollection("orgrow");
                if (ObjectUtils.isNotEmpty(orgRows)) {
                    for (DynamicObject item : orgRows) {
                        ImmutablePair<Date, Date> immutablePair = ImmutablePair.of(effectdate, invaliddate);
                        String orgId = item.getString("orgid.id");
                        String mapkey = taxtype + "_" + orgId;
                        if (resultMap.containsKey(mapkey)) {
                            Map<String, ImmutablePair<Date, Date>> map = resultMap.get(mapkey);
                            map.put(dynamicObject.getString("id"), immutablePair);
                        } else {
                            Map<String, ImmutablePair<Date, Date>> map = new HashMap<>(2);
                            map.put(dynamicObject.getString("id"), immutablePair);
                            resultMap.put(mapkey, map);
                        }
                    }
                }
            }
        }
        return resultMap;
    }

}
