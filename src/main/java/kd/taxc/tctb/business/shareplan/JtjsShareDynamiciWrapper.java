/*
 * Wraps a share plan object and reads two of its entry collections: org rows, through
 * orgentity.org, and plan rows, through ruleentity.rule. Every query reads the entries again
 * through getRefIds or getRef, so results follow the object's current rows and nothing is cached.
 * Identity checks compare either saved ids or object references.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计税计提共享方案包装：按 id 读取方案的组织分录与方案分录
 */
public class JtjsShareDynamiciWrapper {

    private final DynamicObject shareDyn;

    public JtjsShareDynamiciWrapper(DynamicObject shareDyn) {
        this.shareDyn = shareDyn;
    }

    public DynamicObject getShareDyn() {
        return shareDyn;
    }

    /**
     * 组织分录中的组织 id，按行顺序，无组织的行跳过
     */
    public List<Long> getOrgIds() {
        return getRefIds("orgentity", "org");
    }

    /**
     * 方案分录中的计提方案 id，按行顺序，无方案的行跳过
     */
    public List<Long> getPlanIds() {
        return getRefIds("ruleentity", "rule");
    }

    public DynamicObject getOrg(Long orgId) {
        return getRef("orgentity", "org", orgId);
    }

    public DynamicObject getPlan(Long planId) {
        return getRef("ruleentity", "rule", planId);
    }

    public boolean existOrg(Long orgId) {
        // Each exist call rebuilds the whole id list, so calling these in a loop repeats the scan
        // every time.
        return getOrgIds().contains(orgId);
    }

    public boolean existPlan(Long planId) {
        return getPlanIds().contains(planId);
    }

    /**
     * 组织在分录中出现多次
     */
    public boolean existMultiOrg(Long orgId) {
        // Counts matches rather than calling contains: with org rows 5, 7, 5, orgId 5 gives a
        // count of 2 and returns true, while orgId 7 returns false.
        return getOrgIds().stream().filter(id -> id.equals(orgId)).count() > 1;
    }

    /**
     * 方案在分录中出现多次
     */
    public boolean existMultiPlan(Long planId) {
        return getPlanIds().stream().filter(id -> id.equals(planId)).count() > 1;
    }

    /**
     * 两个共享方案 id 都已有值（非 0）且相同
     */
    public boolean isSameId(JtjsShareDynamiciWrapper other) {
        // An id of 0 always gives false, so two plans that both have id 0 are never treated as the
        // same.
        long id = shareDyn.getLong("id");
        return id != 0 && id == other.getShareDyn().getLong("id");
    }

    /**
     * 同一个对象
     */
    public boolean isSameObj(JtjsShareDynamiciWrapper other) {
        // Compares references, so two separate loads of the same saved plan are different here,
        // although isSameId treats them as equal.
        return shareDyn == other.getShareDyn();
    }

    private List<Long> getRefIds(String entryKey, String refKey) {
        // Rows with an empty reference are dropped before the id is read; duplicate ids are kept
        // so the multi checks can count them.
        return shareDyn.getDynamicObjectCollection(entryKey).stream().map(row -> row.getDynamicObject(refKey))
                .filter(Objects::nonNull).map(ref -> ref.getLong("id")).collect(Collectors.toList());
    }

    private DynamicObject getRef(String entryKey, String refKey, Long id) {
        // Returns the reference of the first row with that id, or null when no row matches; id
        // must not be null, because equals is called on it.
        return shareDyn.getDynamicObjectCollection(entryKey).stream().map(row -> row.getDynamicObject(refKey))
                .filter(ref -> ref != null && id.equals(ref.getLong("id"))).findFirst().orElse(null);
    }
}
