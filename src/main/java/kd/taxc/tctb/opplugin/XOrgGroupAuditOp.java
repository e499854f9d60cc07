/*
 * Plugin for an operation on a tax organization group record. It adds a fixed set of header fields
 * and three entry collections to the list of fields the platform loads, so the data entities
 * handed to the operation carry them. The three entry collections are orgrow, entryentity and
 * dimensionrow. It then adds one OrgGroupUniqueValidator to the operation's validators.
 */
package kd.taxc.tctb.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class XOrgGroupAuditOp  extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The returned list is mutated in place, and that is how the extra keys reach the
        // platform.
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Calling the base first keeps any validators the base class registers, and the group
        // validator is appended after them.
        super.onAddValidators(e);
        e.getValidators().add(new OrgGroupUniqueValidator());
    }

    /**
     * Each entry collection is listed by its own key before its dotted child keys, for example
     * orgrow before orgrow.orgid, so both the collection and its columns are requested.
     */
    private void addKeys(List<String> keys) {
        keys.add("taxtype");
        keys.add("effectdate");
        keys.add("invaliddate");
        keys.add("summaryorgtype");
        keys.add("summaryway");
        keys.add("participation");
        keys.add("orgrow");
        keys.add("orgrow.orgid");//税务组织--分录
        keys.add("orgrow.parentid");
        keys.add("orgrow.level");
        keys.add("orgrow.orgcode");//税务组织
        keys.add("orgrow.orgname");//税务组织
        keys.add("orgrow.declaration");
        keys.add("orgrow.shareid");
        keys.add("orgrow.kdqjyqylx");
        keys.add("orgrow.issuesbb");
        keys.add("orgrow.seq");
        keys.add("orgrow.pid");
        keys.add("orgrow.remark");
        keys.add("orgrow.collectorg");
        keys.add("orgrow.levelname");
        keys.add("fpxssrfw");     //分配销售收入范围
        keys.add("ybtsehffs");
        keys.add("zfjgsefpfs");
        keys.add("zjggdbl");
        keys.add("entryentity");
        keys.add("entryentity.seq");
        keys.add("entryentity.org");// 分配组织
        keys.add("entryentity.declare");
        keys.add("entryentity.ybxmhwbl");//一般项目. 货物
        keys.add("entryentity.jzjthwbl");
        keys.add("entryentity.ybxmysbl");
        keys.add("entryentity.jzjtysbl");
        keys.add("prelevyrate");
        keys.add("fixedratio");
        keys.add("changereason");
        // The change-tracking columns use a different suffix in each collection: none for orgrow,
        // 1 for entryentity and 2 for dimensionrow.
        keys.add("orgrow.entrychangetype");
        keys.add("orgrow.entrysrcid");
        keys.add("entryentity.entrychangetype1");
        keys.add("entryentity.entrysrcid1");
        keys.add("sourcebillid");
        keys.add("summarypurpose");
        keys.add("stepsummary");//分步汇总模式启用开关
        keys.add("summarydeclaration");//汇总申报比例模式启用开关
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
        keys.add("dimensionrow.entrychangetype2");
        keys.add("dimensionrow.entrysrcid2");

    }


}
