/*
 * Save operation for summary plans. It adds to the operation's field keys the plan header fields
 * and the fields of its organization, allocation, dimension and sales-service entry tables. It
 * then registers OrgGroupSaveValidator followed by OrgGroupUniqueValidator. When isChangeBill
 * finds the bill entity is tctb_xorg_group, it also adds the change reason, the source bill id and
 * each entry table's change-type and source-id fields.
 */
package kd.taxc.tctb.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 汇总方案保存操作
 */
public class OrgGroupSaveOp extends AbstractOperationServicePlugIn {

    /**
     * 这里准备操作的属性字段
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Appends to the event's own key list rather than to a copy, so the additions apply to
        // this operation.
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    /**
     * 添加字段验证
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The two validators are registered in this order on the same event.
        e.getValidators().add(new OrgGroupSaveValidator());
        e.getValidators().add(new OrgGroupUniqueValidator());
    }

    /**
     * 添加字段
     */
    private void addKeys(List<String> keys) {
        /** 基础信息 **/
        keys.add("taxtype");
        keys.add("effectdate");
        keys.add("invaliddate");
        keys.add("summaryorgtype");
        keys.add("summaryway");
        keys.add("participation");

        /** 汇总组织表 **/
        keys.add("orgrow");
        // OrgGroupUniqueValidator reads orgid.id from these rows to compare organizations across
        // plans, and it takes orgname from them for the names in its messages.
        keys.add("orgrow.orgid");
        keys.add("orgrow.parentid");
        keys.add("orgrow.level");
        keys.add("orgrow.orgcode");
        keys.add("orgrow.orgname");
        keys.add("orgrow.declaration");
        keys.add("orgrow.shareid");
        keys.add("orgrow.kdqjyqylx");
        keys.add("orgrow.issuesbb");
        keys.add("orgrow.seq");
        keys.add("orgrow.pid");
        keys.add("orgrow.remark");
        keys.add("orgrow.collectorg");
        keys.add("orgrow.levelname");

        /** 汇总分配 **/
        keys.add("fpxssrfw");
        keys.add("ybtsehffs");
        keys.add("zfjgsefpfs");
        keys.add("ybtsejsfs");
        keys.add("zjggdbl");

        /** 组织分配表 **/
        keys.add("entryentity");
        keys.add("entryentity.seq");
        keys.add("entryentity.org");
        keys.add("entryentity.declare");
        keys.add("entryentity.ybxmhwbl");
        keys.add("entryentity.jzjthwbl");
        keys.add("entryentity.ybxmysbl");
        keys.add("entryentity.jzjtysbl");

        /** 预缴汇算 **/
        keys.add("prelevyrate");
        keys.add("fixedratio");
        keys.add("summarypurpose");
        keys.add("stepsummary");
        keys.add("summarydeclaration");

        /** 维度汇总表 **/
        keys.add("dimensionrow");
        keys.add("dimensionrow.seq");
        keys.add("dimensionrow.pid");
        keys.add("dimensionrow.dimlevel");
        keys.add("dimensionrow.dimtype");
        keys.add("dimensionrow.dimclass");
        keys.add("dimensionrow.dimvalueid");
        keys.add("dimensionrow.dimvaluenumber");
        keys.add("dimensionrow.dimvaluename");
        keys.add("dimensionrow.dimremark");
        keys.add("dimensionrow.dimparentid");

        /** 销服收入分配 **/
        keys.add("xfszfjgsefpfs");
        keys.add("xfsentryentity");
        keys.add("xfsentryentity.seq");
        keys.add("xfsentryentity.xfsorg");
        keys.add("xfsentryentity.xfsdeclare");
        keys.add("xfsentryentity.xfsbl");
        //变更字段
        if (isChangeBill()) {
            keys.add("changereason");
            keys.add("sourcebillid");
            keys.add("orgrow.entrychangetype");
            keys.add("orgrow.entrysrcid");
            keys.add("entryentity.entrychangetype1");
            keys.add("entryentity.entrysrcid1");
            keys.add("dimensionrow.entrychangetype2");
            keys.add("dimensionrow.entrysrcid2");
            keys.add("xfsentryentity.xfsentrychangetype");
            keys.add("xfsentryentity.xfsentrysrcid");
        }
    }

    /**
     * 判断是否变更单
     *
     * @return
     */
    private boolean isChangeBill() {
        // When billEntityType is unset, the bill is treated as a normal plan and no change fields
        // are added.
        if (this.billEntityType == null) {
            return false;
        }
        // Matches the change bill entity name ignoring case; OrgGroupUniqueValidator checks the
        // same name against its entity key.
        return "tctb_xorg_group".equalsIgnoreCase(this.billEntityType.getName());
    }
}
