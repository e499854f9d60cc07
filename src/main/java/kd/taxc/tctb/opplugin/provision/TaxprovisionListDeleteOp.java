/*
 * Before a list delete of tax calculation bills, resets the linked draft bills and removes from
 * the deletion any bills whose draft could not be reset. The selected bills are grouped by draft
 * number and compared with all bills in the database that share those draft numbers and types. A
 * draft is reset only when every bill linked to it is being deleted. The reset drafts are saved,
 * and the selected bills of any draft the save did not return are taken out of the operation's
 * data entities, so they stay in the database.
 */
package kd.taxc.tctb.opplugin.provision;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 税金计算单列表删除插件
 */
public class TaxprovisionListDeleteOp extends AbstractOperationServicePlugIn {


    private static final Log logger = LogFactory.getLog(TaxprovisionListDeleteOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // Only the delete operation is handled; any other operation key leaves the data entities
        // untouched.
        if (!"delete".equalsIgnoreCase(operationKey)) {
            return;
        }
        // The selected bills are read again by primary key to get their draft number, draft type
        // and id.
        List<Object> pkIds = Arrays.stream(args.getDataEntities()).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObjectCollection taxProvisionCollection = QueryServiceHelper.query("itp_proviston_taxes", "entitytype,entitynumber,id,sourcedrafttype",
                new QFilter[]{new QFilter("id", QCP.in, pkIds)});
        logger.info("==kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp.beginOperationTransaction==要删除的税金计算单数据为：{}", SerializationUtils.toJsonString(taxProvisionCollection));
        //待删除的税金计算单数据按照底稿实体编号分组
        Map<String, Set<Long>> curDeleteTaxProvisionWithDraftMap = new HashMap<>(16);
        //sourceDraftTypeList 底稿类型集合
        Set<String> sourceDraftTypeList = new HashSet<>(16);
        //entityNumberList  底稿编号集合
        Set<String> entityNumberList = new HashSet<>(16);
        // Groups the selected bill ids by draft number. For example, bills 11 and 12 on draft D1
        // and bill 13 on D2 give {D1=[11,12], D2=[13]}. The type and number sets collect the
        // values for the database query.
        for (DynamicObject taxProvision : taxProvisionCollection) {
            if (curDeleteTaxProvisionWithDraftMap.containsKey(taxProvision.getString("entitynumber"))) {
                curDeleteTaxProvisionWithDraftMap.get(taxProvision.getString("entitynumber")).add(taxProvision.getLong("id"));
            } else {
                Set<Long> idList = new HashSet<>(16);
                idList.add(taxProvision.getLong("id"));
                curDeleteTaxProvisionWithDraftMap.put(taxProvision.getString("entitynumber"), idList);
            }
            sourceDraftTypeList.add(taxProvision.getString("sourcedrafttype"));
            entityNumberList.add(taxProvision.getString("entitynumber"));

        }
        logger.info("==kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp.beginOperationTransaction==要删除的税金计算单数据关联的底稿编号为：{}", String.join(",", entityNumberList));
        // The query matches type and number separately, so it can return bills whose type/number
        // pair differs from every selected pair; these are grouped only under their own draft
        // number.
        DynamicObjectCollection dbTaxProvisionCollection = QueryServiceHelper.query("itp_proviston_taxes", "entitytype,entitynumber,id,sourcedrafttype",
                new QFilter[]{new QFilter("sourcedrafttype", QCP.in, sourceDraftTypeList).and("entitynumber", QCP.in, entityNumberList)});
        logger.info("==kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp.beginOperationTransaction==根据底稿编号和底稿类型从数据库中查询到对应的税金计算单数据为：{}", SerializationUtils.toJsonString(dbTaxProvisionCollection));
        //数据库里底稿编号相同的税金计算单据主键按照底稿编号进行分组
        Map<String, Set<Long>> dbTaxProvisionWithDraftMap = dbTaxProvisionCollection.stream()
                .collect(Collectors.groupingBy(p -> p.getString("entitynumber"), Collectors.mapping(p -> p.getLong("id"), Collectors.toSet())));
        //匹配到数据库里底稿数据的编号
        Set<String> draftNumberSet = new HashSet<>(16);
        for (Map.Entry<String, Set<Long>> curDeleteTaxProvisionWithDraftEntry : curDeleteTaxProvisionWithDraftMap.entrySet()) {
            Set<Long> taxProvisionIds = dbTaxProvisionWithDraftMap.get(curDeleteTaxProvisionWithDraftEntry.getKey());
            //选中的数据是当前底稿关联的所有的计算单时才更新底稿，避免出现一个底稿对应多个计算单时可以只删除部分计算单
            if (CollectionUtils.isNotEmpty(taxProvisionIds) && curDeleteTaxProvisionWithDraftEntry.getValue().containsAll(taxProvisionIds)) {
                draftNumberSet.add(curDeleteTaxProvisionWithDraftEntry.getKey());
            }
        }
        logger.info("==kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp.beginOperationTransaction==删除所有税金计算单数据对应的底稿编号为：{}", String.join(",", draftNumberSet));
        //查询到所有底稿类型实体数据
        DynamicObject[] draftObjects = BusinessDataServiceHelper.load("tpo_declare_main_tsd", "billno,generatebusinessdoc,businessdocno", new QFilter[]{new QFilter("billno", QCP.in, draftNumberSet)});
        for (DynamicObject draftObject : draftObjects) {
            // Clears the generated-document flag and sets the document number to a single space.
            draftObject.set("generatebusinessdoc", Boolean.FALSE);
            draftObject.set("businessdocno", StringUtils.SPACE);
        }
        //保存更新后的底稿数据
        Object[] successSaveData = SaveServiceHelper.save(draftObjects);
        // Only drafts returned by the save count as saved; any number missing from this set counts
        // as a failure below.
        Set<String> successSaveDraftNumberSet = Arrays.stream(successSaveData).map(o -> ((DynamicObject) o).getString("billno")).collect(Collectors.toSet());
        logger.info("==kd.taxc.tctb.opplugin.provision.TaxprovisionListDeleteOp.beginOperationTransaction==删除所有税金计算单数据对应的底稿数据更新成功的编号为：{}", String.join(",", successSaveDraftNumberSet));
        //更新失败的底稿编号
        Set<String> failSaveDraftNumberSet = draftNumberSet.stream().filter(p -> !successSaveDraftNumberSet.contains(p)).collect(Collectors.toSet());
        // When every draft was saved, all selected bills go on to be deleted.
        if (CollectionUtils.isEmpty(failSaveDraftNumberSet)) {
            return;
        }
        //不删除的税金计算单主键
        List<Long> notDeleteTaxProvisionIds = curDeleteTaxProvisionWithDraftMap.entrySet().stream()
                .filter(p -> failSaveDraftNumberSet.contains(p.getKey())).flatMap(p -> p.getValue().stream()).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(notDeleteTaxProvisionIds)) {
            //移除掉不删除的税金计算单数据
            args.setDataEntities(Arrays.stream(args.getDataEntities()).filter(p -> !notDeleteTaxProvisionIds.contains(p.getLong("id"))).toArray(DynamicObject[]::new));
        }
    }
}
