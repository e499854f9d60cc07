/*
 * Implements Consumer<String> so that DistributedTransactionHelper can create it and pass it a
 * JSON parameter. It sets the given status on every bastax_taxorg record whose org is in orgIds,
 * then saves them all in one call.
 */
package kd.taxc.tctb.mservice;

import java.util.List;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 同步更新税务组织启用状态：参数 {"status": ..., "orgIds": [...]}
 */
public class SyncUpdateTaxOrgStatusMService implements Consumer<String> {

    @Override
    public void accept(String param) {
        JSONObject json = JSONObject.parseObject(param);
        String status = json.getString("status");
        // A parameter such as {"status":"1","orgIds":[1,2]} updates the tax orgs of orgs 1 and 2;
        // the orgIds key must be present.
        List<Long> orgIds = json.getJSONArray("orgIds").toJavaList(Long.class);
        DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg", "org,status",
                new QFilter[] {new QFilter("org", QCP.in, orgIds)});
        for (DynamicObject taxOrg : taxOrgs) {
            taxOrg.set("status", status);
        }
        SaveServiceHelper.save(taxOrgs);
    }
}
