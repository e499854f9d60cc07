/*
 * Plugin for an operation on a provision item, which adds two validators that each report
 * per-entity errors. The first checks that the entity's tax system is among the usable ones from
 * TaxValidGetUtils. It then checks that the tax type is usable under that system. The second acts
 * only when the option variable importtype is override or overridenew. In that case it rejects an
 * entity whose number matches a stored itp_proviston_item record with systemset equal to 1.
 */
package kd.taxc.tctb.opplugin.baseinfo.item;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.util.TaxValidGetUtils;

public class ProvistonItemOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The checks are nested, so each entity gets at most one message from this validator. A
        // missing or unusable tax system stops it before the tax type is looked at.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 获取所有当前被操作数据的entity
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    // 获取当前被操作的数据
                    DynamicObject currobj = dataEntity.getDataEntity();
                    // 获取税制维度
                    DynamicObject taxsystem = currobj.getDynamicObject("taxsystem");
                    // 获取税种维度
                    DynamicObject taxtype = currobj.getDynamicObject("taxtype");

                    // 获取所有可用的税制设置
                    List<Long> validTaxationsys = TaxValidGetUtils.getValidTaxationsys();
                    // 判断当前操作的数据中税制维度是否存在于被授权的数据中
                    if (taxsystem == null) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("税收制度不能为空。", "ProvistonItemOp_5", "taxc-tctb-opplugin", new Object[0]));
                    } else if (!validTaxationsys.contains(taxsystem.getLong("id"))) {
                        // The loaded text has one %s, filled with the tax system's name.
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("不存在可用的税收制度：%s。", "ProvistonItemOp_3", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name")));
                    } else {
                        // 获取税收税种下所有被授权的税种
                        List<Long> validTaxType = TaxValidGetUtils.getValidTaxType(taxsystem.getLong("id"));
                        // 判断当前操作数据的税种维度是否被授权
                        if (taxtype == null) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("税种不能为空。", "ProvistonItemOp_4", "taxc-tctb-opplugin", new Object[0]));
                        } else if (!validTaxType.contains(taxtype.getLong("id"))) {
                            // %1$s takes the tax system name and %2$s the tax type name, in that
                            // order.
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("税收制度“%1$s”下不存在可用的税种“%2$s”。", "ProvistonItemOp_1", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name"), taxtype.getString("name")));
                        }
                    }
                }
            }
        });

        // Applies only when the import overwrites existing data. With any other importtype value,
        // or with no importtype, nothing is checked.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Map<String, String> vas = getOption().getVariables();
                if (vas.containsKey("importtype")) {
                    if ("override".equals(vas.get("importtype")) || "overridenew".equals(vas.get("importtype"))) {
                        for (ExtendedDataEntity dataEntity : this.dataEntities) {
                            //预提系统预设不可修改
                            DynamicObject currobj = dataEntity.getDataEntity();
                            String number = currobj.getString("number");
                            // Looks up the stored record by the incoming number, reading only
                            // systemset. The lookup is by number, not id, because an overwriting
                            // import matches on number.
                            DynamicObject dyn = BusinessDataServiceHelper.loadSingle("itp_proviston_item", "systemset", new QFilter[]{new QFilter("number", "=", number)});
                            // A number with no stored record returns null and passes, since a new
                            // record cannot be a preset one.
                            if (dyn != null) {
                                String systemset = dyn.getString("systemset");
                                // equalsIgnoreCase against "1" also treats a null systemset as not
                                // preset.
                                if ("1".equalsIgnoreCase(systemset)) {
                                    addErrorMessage(dataEntity, ResManager.loadKDString("系统预设的数据不允许修改。", "ProvistonItemOp_2", "taxc-tctb-opplugin", new Object[0]));
                                }
                            }
                        }
                    }
                }
            }
        });

    }
}
