/*
 * Validator that stops a tax organization from being assigned the same summary approval rule in
 * two share-plan records. It loads the other stored records, leaving out those whose number or id
 * belongs to the batch. From them it builds two maps keyed by rule primary key. It then checks
 * every rule and organization pair of each entity in the batch against those maps.
 */
package kd.taxc.tctb.opplugin.hzsp;

import java.util.HashMap;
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

public class HzspRuleValidator extends AbstractValidator {

	@Override
	public void validate() {
		List<DynamicObject> objs = Stream.of(dataEntities).map(v -> v.getDataEntity()).collect(Collectors.toList());
		//当前操作数据的编码
		List<String> numbers = objs.stream().map(entry -> entry.getString("number")).collect(Collectors.toList());
		//读取所有的数据，除编辑的数据
		DynamicObject[] dbList = this.getAllInDb(numbers);

		//存储汇总规则到数据对象的映射
		Map<Object, DynamicObject> ruleMap = new HashMap<>(16);
		//存储汇总规则到组织的映射
		Map<Object, Map<Object, DynamicObject>> ruleToOrg = new HashMap<>(16);
		// Builds the maps in one pass. Every organization of a record is paired with every rule of
		// the same record. For example, rules R1, R2 with orgs O1, O2 give R1→{O1,O2} and
		// R2→{O1,O2}.
		for(DynamicObject d : dbList) {
			//规则
			DynamicObjectCollection rs = d.getDynamicObjectCollection("ruleentity");
			//组织
			DynamicObjectCollection os = d.getDynamicObjectCollection("orgentity");
			for(DynamicObject r : rs) {
				if(null != r.getDynamicObject("rule")){//规则id
					Object pk = r.getDynamicObject("rule").getPkValue();
					//ruleMap存储规则id对应的分录实体
					if(null == ruleMap.get(pk)) {
						ruleMap.put(pk, r);
					}

					for(DynamicObject o : os) {
						//ruleToOrg：id -> orgMap
						if(null == ruleToOrg.get(pk)) {
							ruleToOrg.put(pk, new HashMap<>(16));
						}
						Map<Object, DynamicObject> temp = ruleToOrg.get(pk);
						//base_org -> org
						temp.put(o.getDynamicObject("org").getPkValue(), o);
					}
				}
			}
		}

		for(ExtendedDataEntity data : dataEntities) {
			//当前被操作的数据
			DynamicObject obj = data.getDataEntity();
			//规则分录
			DynamicObjectCollection rs = obj.getDynamicObjectCollection("ruleentity");
			//遍历规则分录
			for(DynamicObject r : rs) {
				if(null != r.getDynamicObject("rule")){
					Object pk = r.getDynamicObject("rule").getPkValue();
					//判断当前遍历的规则在组织存储map中是否存在
					Map<Object, DynamicObject> ruleOrgs = ruleToOrg.get(pk);
					// A rule that no other record uses cannot conflict, so its organizations are
					// skipped.
					if(null != ruleOrgs) {
						//获取当前操作数据的组织分录
						DynamicObjectCollection os = obj.getDynamicObjectCollection("orgentity");
						for(DynamicObject o : os) {
							//判断数据库中数据的规则分录汇总能否获取到 当前遍历的组织
							if(null != ruleOrgs.get(o.getDynamicObject("org").getPkValue())) {
								// Adds a fatal error for each conflicting organization on each
								// rule entry. An entity can therefore collect several messages.
								this.addFatalErrorMessage(data, getOrgRuleRepeatError(o, ruleMap.get(pk)));
							}
						}
					}
				}
			}
		}
	}
	private DynamicObject[] getAllInDb(List<String> numbers) {
		// The two filters are combined, so a record is loaded only if both its number and its id
		// are outside the batch.
		return BusinessDataServiceHelper.load("tctb_hzsp_rule_shareplan"
				, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org"
				, new QFilter[] {new QFilter("number", "not in", numbers),
						new QFilter("id", "not in", Stream.of(dataEntities).map(v -> v.getDataEntity().getPkValue()).collect(Collectors.toList()))});
	}

	/**
	 * The rule argument is a rule entry from ruleMap, not the rule itself, so the name is read
	 * through its rule field.
	 */
	private String getOrgRuleRepeatError(DynamicObject org, DynamicObject rule) {
		String orgName = org.getDynamicObject("org").getString("name");
		String ruleName = rule.getDynamicObject("rule").getString("name");
		String str = ResManager.loadKDString("税务组织“%1s”不能同时分配汇总审批规则“%2s”。", "HzspRuleValidator_0", "taxc-tctb-opplugin", new Object[0]);
		return String.format(str, orgName, ruleName);
	}

}
