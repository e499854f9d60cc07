/*
 * Operation plugin for license applications on submit and audit. It loads the bill header and
 * entry fields and registers LicenseApplyValidator. Before the transaction it asks
 * TaxcLicenseApplyService whether enough licenses are available, and if not it cancels the
 * operation with a fatal error. At the end of an audit transaction it syncs the licenses. It then
 * groups the entry organizations by apply status and sends each non-empty group to a distributed
 * transaction that updates tax organization status.
 */
package kd.taxc.tctb.opplugin.taxlicense;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.helper.dtx.DistributedTransactionHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxclicense.TaxcLicenseCheckDataServiceHelper;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseApplyService;

/**
 * @description: 许可申领提交、审核
 */
public class LicenseApplyOp extends AbstractOperationServicePlugIn {

    private static Log logger = LogFactory.getLog(LicenseApplyOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("entryentity.org");
        e.getFieldKeys().add("entryentity.group");
        e.getFieldKeys().add("entryentity.applystatus");
        e.getFieldKeys().add("entryentity.licenseid");
        e.getFieldKeys().add("entryentity.unifiedsocialcode");
        e.getFieldKeys().add("entryentity.seq");
        e.getFieldKeys().add("entryentity.taxsys");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.getValidators().add(new LicenseApplyValidator());
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        if ("submit".equalsIgnoreCase(e.getOperationKey())
                || "audit".equalsIgnoreCase(e.getOperationKey())) {
            //提交、审核-校验可用许可是否充足
            DynamicObject[] objs = e.getDataEntities();
            Optional<String> checkLicenseEnoughOpt = Optional.empty();
            // Model type 3 uses the plain check; any other value also counts the global suite. The
            // result is unboxed with intValue, so a null result throws.
            if(3 == TaxcLicenseCheckDataServiceHelper.getModelType().intValue()){
                checkLicenseEnoughOpt = TaxcLicenseApplyService.checkLicenseEnough(objs);
            }else {
                checkLicenseEnoughOpt = TaxcLicenseApplyService.checkLicenseEnoughIncludeGlobalSuite(objs);
            }

            // A present message means licenses are short. The check covers all entities at once,
            // so one shortage cancels every bill in the operation.
            if (checkLicenseEnoughOpt.isPresent()) {
                e.setCancel(true);
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setErrorLevel(ErrorLevel.FatalError.name());
                errorInfo.setMessage(checkLicenseEnoughOpt.get());
                this.getOperationResult().addErrorInfo(errorInfo);
            }
        }
    }

    public void endOperationTransaction(EndOperationTransactionArgs e){
        if ("audit".equalsIgnoreCase(e.getOperationKey())) {
            DynamicObject[] objs = e.getDataEntities();
            //同步更新许可
            TaxcLicenseApplyService.syncUpdateTaxLicense(objs);
            //更新申领组织启用状态
            Map<String,List<Long>> syncUpdateTaxOrgStatusData = getSyncUpdateTaxOrgStatusData(e.getDataEntities());
            syncUpdateTaxOrgStatusData.forEach((key,value) -> {
                // Empty groups are skipped. For example, if no entry has apply status A, no
                // transaction is opened for key B.
                if (!value.isEmpty()) {
                    JSONObject object = new JSONObject();
                    object.put("status",key);
                    object.put("orgIds",value);
                    // The payload holds the status key and the org ids, for example
                    // {"status":"B","orgIds":[101,102]}. It is sent to
                    // SyncUpdateTaxOrgStatusMService in app tctb, together with the bastax_taxorg
                    // type and the same ids.
                    DistributedTransactionHelper.openDistributedTransaction("tctb","SyncUpdateTaxOrgStatusMService",
                            JSONObject.toJSONString(object),"sys", EntityMetadataCache.getDataEntityType("bastax_taxorg"),value);
                }
            });

        }
    }

    /**
     * 获取同步更新税务组织启用状态的数据
     */
    private Map<String, List<Long>> getSyncUpdateTaxOrgStatusData(DynamicObject[] objects) {
        // Entries from every bill are flattened into one stream. Apply status A goes under key B,
        // and any other status, null included, goes under key C. Both keys are always present,
        // possibly with empty lists, and an org appears once per entry that holds it.
        List<Long> applyOrgIds = new ArrayList<>(10);
        List<Long> cancelOrgIds = new ArrayList<>(10);
        Stream.of(objects).flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream()).forEach(entry -> {
            if ("A".equalsIgnoreCase(entry.getString("applystatus"))) {
                applyOrgIds.add(entry.getDynamicObject("org").getLong("id"));
            } else {
                cancelOrgIds.add(entry.getDynamicObject("org").getLong("id"));
            }
        });
        Map<String,List<Long>> result = new HashMap<>(2);
        result.put("B",applyOrgIds);
        result.put("C",cancelOrgIds);
        return result;
    }


}
