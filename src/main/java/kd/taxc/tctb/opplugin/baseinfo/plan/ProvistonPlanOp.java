/*
 * Validates and prepares provision plan records (form itp_proviston_plan) during an operation.
 * onPreparePropertys first loads the fields in keys so the later steps can read them.
 * onAddValidators then registers four validators: a chain of field-value rules, a check that stops
 * import overrides of preset plans, a ProvisionUniqueValidator instance, and a check that blocks
 * changes to plans that are referenced. beginOperationTransaction then rebuilds each plan's
 * business dimension entry rows. The rebuild makes the rows follow the multi-select field, sorted
 * by base data number.
 */
package kd.taxc.tctb.opplugin.baseinfo.plan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxarea.TaxcAreaDataServiceHelper;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.enums.provision.TaxPlanCfgEnum;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;

/**
 * 计提方案校验插件
 */
public class ProvistonPlanOp extends AbstractOperationServicePlugIn {

	private static final String[] TAX_TYPE = new String[] { "007", "008", "009" };
	/**
	 * Tax type numbers whose plans may hold more than one business dimension; for any other tax
	 * type the field-value validator allows at most one item.
	 */
	private static final List<String> MULTISELECT_TAXTYPECODE = Arrays.asList("001", "002", "003", "008", "023", "024", "026", "034");
	/**
	 * Field keys added in onPreparePropertys: tax system, tax type and tax area sub-fields,
	 * dimension settings, dates, cycle and booktype. The validators and setBusinessDimEntry read
	 * these, so dropping one can leave the value unread on the entity.
	 */
	private final static String[] keys = new String[] {"taxsystem.id","taxsystem.number","taxsystem.name","taxsystem.countryid","taxtype.id","taxtype.number","taxtype.name"
			,"taxarea.id","taxarea.number","taxarea.name","systemset","isdimprovision","provisiondimension","businessdimension","businessdimension.fbasedataid",
			"planuse","enable","startdate","enddate","cycle", "booktype" };

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Appends to the framework's field list rather than replacing it, so fields requested by
		// the base class or other plugins stay loaded.
		e.getFieldKeys().addAll(Arrays.asList(keys));
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// Works on the same entity array the operation goes on to process, so the entry rows
		// rebuilt here are what the operation carries forward.
		setBusinessDimEntry(e.getDataEntities());
	}

	/**
	 * 数据保存时，对业务维度的信息进行重新存储
	 */
	private void setBusinessDimEntry(DynamicObject[] provisionPlans) {
		// For each plan, the multi-select rows are sorted by base data number. Their pkids are
		// kept in the same positions. The entry rows are rebuilt only when their orgmap ids differ
		// from the sorted dimension ids.
		for (DynamicObject item : provisionPlans) {
			DynamicObjectCollection businessMultiSelectDyns = item.getDynamicObjectCollection("businessdimension");
			// 业务管理维度属性多选框的数据id，用于重新设置根据业务维度重排序之后的id对应关系
			List<Long> multiSelectIdList = businessMultiSelectDyns.stream().map(m -> m.getLong("pkid")).collect(Collectors.toList());
			// 多选框中的体现方式需要根据业务维度的基础资料的编号进行排序
			businessMultiSelectDyns.sort(new Comparator<DynamicObject>() {
				@Override
				public int compare(DynamicObject o1, DynamicObject o2) {
					String n1 = o1.getString("fbasedataid.number");
					String n2 = o2.getString("fbasedataid.number");
					return n1.compareTo(n2);
				}
			});
			// 重新设置pkid
			for (int i = 0; i < businessMultiSelectDyns.size(); i++) {
				// Puts the original pkid sequence back by index. For example, rows (pkid 11,
				// number B) and (pkid 12, number A) sort to A then B and get pkids 11 and 12. The
				// set of pkids is unchanged; only the link between pkid and base data moves.
				businessMultiSelectDyns.get(i).set("pkid", multiSelectIdList.get(i));
			}
			// Base data objects in sorted order; both the id comparison and the rebuilt rows use
			// this order.
			List<DynamicObject> businessDims = businessMultiSelectDyns.stream().map(businessDim -> businessDim.getDynamicObject("fbasedataid")).collect(Collectors.toList());
			List<Long> fieldOrgMapIdsAfterSort = businessDims.stream().map(dimItem -> dimItem.getLong("id")).collect(Collectors.toList());
			DynamicObjectCollection businessEntrys = item.getDynamicObjectCollection("entryentity");
			// 业务维度分录中已存储的业务维度id
			List<Long> entryOrgMapIds = businessEntrys.stream().map(orgMap -> orgMap.getLong("orgmap.id")).collect(Collectors.toList());
			// List.equals compares order as well as content. Entry rows holding the same
			// dimensions in another order are therefore rebuilt too. When the lists match, the
			// existing rows keep their ids.
			if (!fieldOrgMapIdsAfterSort.equals(entryOrgMapIds)) {
				// Old rows are dropped and fresh ids are requested, one per dimension. If the
				// multi-select field is empty, the entry ends up with no rows.
				businessEntrys.clear();
				long[] entryIds = DBUtils.getLongIds("t_tctb_taxes_entry", businessDims.size());
				for (int i = 0; i < businessDims.size(); i++) {
					DynamicObject businessItem = businessDims.get(i);
					DynamicObject addNew = businessEntrys.addNew();
					addNew.set("id", entryIds[i]);
					// Each new row points at the dimension base data as orgmap and copies that
					// base data's mapobjectnew object into fzproperty.
					addNew.set("orgmap", businessItem);
					addNew.set("fzproperty", businessItem.getDynamicObject("mapobjectnew"));
				}
			}
		}
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// Validators are registered in this order: field values, import override, uniqueness, then
		// modification of referenced plans.
		e.getValidators().add(getFildValueCheckValidator());
		e.getValidators().add(getFildBusinessCheckValidator());
		e.getValidators().add(new ProvisionUniqueValidator());
		e.getValidators().add(getModifyCheckValidator());
	}

	/**
	 * Collects the ids of plans that are already stored. It checks references for all of them in
	 * one call and loads the stored copies once. Then, for each entity, it walks the properties
	 * changed by business edits and adds one message per blocked property, so one plan can receive
	 * several messages.
	 */
	private AbstractValidator getModifyCheckValidator() {
		return new AbstractValidator() {
			@Override
			public void validate() {
				List<Long> idList = new ArrayList<Long>(10);
				for (ExtendedDataEntity dataEntity : dataEntities) {
					Long id = dataEntity.getDataEntity().getLong("id");
					// An id of 0 or null marks a plan not yet stored. Such a plan gets no
					// reference result and skips the checks below.
					if (id != null && id != 0) {
						idList.add(id);
					}
				}
				// One batch reference check over all collected ids; the result map is keyed by
				// plan id.
				Map<Object, BaseDataCheckRefrenceResult> refMap = BaseDataRefrenceHelper.checkRefrenced("itp_proviston_plan", idList.toArray(), null, null, null);
				Map<Long, DynamicObject> dbPlanMap = getPlanDbData(idList);
				for (ExtendedDataEntity dataEntity : dataEntities) {
					// Only properties flagged as changed by business edits are walked; unchanged
					// fields never raise an error here.
					Iterable<IDataEntityProperty> it = dataEntity.getDataEntity().getDataEntityState().getBizChangedProperties();
					Iterator<IDataEntityProperty> iterator = it.iterator();
					Long id = dataEntity.getDataEntity().getLong("id");
					BaseDataCheckRefrenceResult refResult = refMap.get(id);
					// Only plans found in the reference result are checked. For these, the
					// validity dates may always change. Business dimensions and other fields are
					// blocked only when the result reports an actual reference, and business
					// dimensions only when their numbers changed.
					if (refResult != null) {
						while (iterator.hasNext()) {
							IDataEntityProperty changeProp = iterator.next();
							if ("startdate".equals(changeProp.getName()) || "enddate".equals(changeProp.getName())) {
								// 有效期起止被引用后仍允许修改
							} else if ("businessdimension".equals(changeProp.getName())) {
							    // The stored copy from getPlanDbData; checkBusinessDimModify
							    // compares it with the edited plan by base data number.
							    DynamicObject dbPlan = dbPlanMap.get(id);
							    DynamicObject checkPlan = dataEntity.getDataEntity();
							    // A referenced plan may still save a businessdimension change when
							    // the numbers match position by position, e.g. when only pkids
							    // moved.
							    if(refResult.isRefence() && !checkBusinessDimModify(dbPlan, checkPlan)){
							        String propDisplayName = changeProp.getDisplayName().getLocaleValue();
	                                String err = String.format(ResManager.loadKDString("数据被引用，不允许修改字段：%s。", "ProvistonPlanOp_36", "taxc-tctb-opplugin", new Object[] {}), propDisplayName);
	                                addFatalErrorMessage(dataEntity, err);
							    }
							} else if (refResult.isRefence()) {
								String propDisplayName = changeProp.getDisplayName().getLocaleValue();
								String err = String.format(ResManager.loadKDString("数据被引用，不允许修改字段：%s。", "ProvistonPlanOp_36", "taxc-tctb-opplugin", new Object[] {}), propDisplayName);
								addFatalErrorMessage(dataEntity, err);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Acts only when the option variables contain importtype. For override or overridenew imports,
	 * it looks up the stored plan with the same number. It rejects the row when that plan's
	 * systemset is "1". This makes one query per imported entity.
	 */
	private AbstractValidator getFildBusinessCheckValidator(){
		return new AbstractValidator() {
			@Override
			public void validate() {
				Map<String,String> vas=this.getOption().getVariables();
				//导入的情况，需要判断是否是系统预设数据
				if(vas.containsKey("importtype")){
					for (ExtendedDataEntity dataEntity : dataEntities) {
						DynamicObject currobj = dataEntity.getDataEntity();
						if("override".equals(vas.get("importtype")) || "overridenew".equals(vas.get("importtype"))){
							//覆盖，覆盖并新增不允许修改系统预设数据
							String number=currobj.getString("number");
							DynamicObject dyn=BusinessDataServiceHelper.loadSingle("itp_proviston_plan", "systemset", new QFilter[]{new QFilter("number","=", number)});
							// A null result means no stored plan has this number, so the import
							// creates a new plan and passes.
							if(dyn !=null && "1".equalsIgnoreCase(dyn.getString("systemset"))){
								addFatalErrorMessage(dataEntity, ResManager.loadKDString("系统预设的数据不允许修改。" , "ProvistonPlanOp_4", "taxc-tctb-opplugin", new Object[0]));
							}
						}
					}
				}
			}
		};
	}
	/**
	 * Runs the rules as a nested chain, so each plan stops at its first failing rule and gets at
	 * most one message. The order is: tax system for the plan use, tax area for the tax system's
	 * country, the CHN area rule, tax type, cycle presence, isdimprovision, provisiondimension,
	 * business dimension count, booktype, dates, then date boundaries.
	 */
	private AbstractValidator getFildValueCheckValidator() {
		return new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : dataEntities) {
					DynamicObject plan = dataEntity.getDataEntity();
					String planuseCode = plan.getString("planuse");
                    // Display name for the messages; it is empty when the code holds neither 1 nor
                    // 2.
                    String planuseName = getPlanuseName(planuseCode);
					String taxsysCode = plan.getString("taxsystem.number");
					String taxsysName = plan.getString("taxsystem.name");
					String taxtypeCode = plan.getString("taxtype.number");
					String taxtypeName = plan.getString("taxtype.name");
					if(!checkTaxtsysAvailable(planuseCode, taxsysCode)){
						String err = String.format(ResManager.loadKDString("方案用途%1$s下不存在可用的税收制度：%2$s。", "ProvistonPlanOp_14", "taxc-tctb-opplugin", new Object[]{}), planuseName, taxsysName);
						addFatalErrorMessage(dataEntity, err);
					}else{
						DynamicObject taxsys = plan.getDynamicObject("taxsystem");
						DynamicObject taxarea = plan.getDynamicObject("taxarea");
						// checkTaxAreaAvailable also passes when the tax system has no country or
						// no areas load for it.
						if(!checkTaxAreaAvailable(taxsys, taxarea)) {
							String err = String.format(ResManager.loadKDString("税收制度%1$s下不存在可用的税收辖区：%2$s", "ProvistonPlanOp_1", "taxc-tctb-opplugin", new Object[]{}),
									taxsysName, taxarea.get("name"));
							addFatalErrorMessage(dataEntity, err);
						} else {
							Long taxsysId = taxsys.getLong("id");
							Long areaId = taxarea.getLong("id");
							// Under the CHN tax system, only the single tax area id shown here is
							// accepted. Any other tax system skips this rule.
							if (TaxationsysMappingEnum.CHN.getId().equals(taxsysId) && Long.compare(areaId, 1708040530098667520L) != 0) {
								String err = ResManager.loadKDString("税收制度”为中国大陆税制“，税收辖区只能选择”中国大陆“。", "ProvistonPlanOp_20", "taxc-tctb-opplugin", new Object[]{});
								addFatalErrorMessage(dataEntity, err);
							} else if (!checkTaxtypeAvailable(planuseCode, taxsysCode, taxtypeCode)) {
								String err = String.format(ResManager.loadKDString("方案用途%1$s下税收制度%2$s下不存在可用的税种：%3$s", "ProvistonPlanOp_2", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxsysName, taxtypeName);
								addFatalErrorMessage(dataEntity, err);
							}else{
								// Looks up the configuration for the plan use, tax system and tax
								// type numbers together.
								TaxPlanCfgEnum taxplanCfg = TaxPlanCfgEnum.valueOf(planuseCode,taxsysCode,taxtypeCode);
								// As read here, cycleCfg[0] false forbids a cycle value and
								// cycleCfg[2] true demands one; cycleCfg[1] is not read in this
								// class.
								boolean[] cycleCfg = ProvisionPlanBusiness.cycleCfg(taxplanCfg);
								if(!cycleCfg[0] && StringUtils.isNotBlank(plan.getString("cycle"))){
									String err = String.format(ResManager.loadKDString("方案用途%1$s下税种%2$s下不允许录入计税周期。", "ProvistonPlanOp_15", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
									addFatalErrorMessage(dataEntity, err);
								}else if(cycleCfg[2] && StringUtils.isBlank(plan.getString("cycle"))){
									String err = String.format(ResManager.loadKDString("方案用途%1$s下税种%2$s下计税周期不能为空。", "ProvistonPlanOp_28", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
									addFatalErrorMessage(dataEntity, err);
								}else{
									// As read here, isdimCfg[0] false forbids isdimprovision true.
									// isdimCfg[0] true with isdimCfg[1] false forces
									// isdimprovision to equal isdimCfg[2]. Both true accept either
									// value. Example: {true, false, true} with isdimprovision
									// false sets pass to false.
									boolean[] isdimCfg = ProvisionPlanBusiness.isdimprovisionCfg(taxplanCfg);
									boolean isdim = plan.getBoolean("isdimprovision");
									boolean pass = true;
									if(!isdimCfg[0] && isdim){
										pass = false;
									}else if(isdimCfg[0] && !isdimCfg[1]){
										pass = (isdimCfg[2] ==isdim);
									}								
									if(!pass){
										String err = String.format(ResManager.loadKDString("方案用途%1$s下税种%2$s下分维度计税录入值不正确。", "ProvistonPlanOp_16", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
										addFatalErrorMessage(dataEntity, err);
									}else{
										String dimision = plan.getString("provisiondimension");
										// Together with the next branch, provisiondimension must
										// be filled exactly when isdimprovision is true.
										if(StringUtil.isNotEmpty(dimision) && !isdim){
											String err = String.format(ResManager.loadKDString("分维度计税为“否”时，不允许录入计税维度。", "ProvistonPlanOp_29", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
											addFatalErrorMessage(dataEntity, err);
										}else if(StringUtil.isEmpty(dimision) && isdim){
											String err = String.format(ResManager.loadKDString("分维度计税为“是”时，计税维度不能为空。", "ProvistonPlanOp_30", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
											addFatalErrorMessage(dataEntity, err);
										}else{
											// Null becomes an empty string so contains can run.
											// The test is a substring match, so any dimension
											// value containing businessdimension counts.
											if(dimision == null) {
												dimision = "";
											}
											boolean isBusinessDim = dimision.contains("businessdimension");
											DynamicObjectCollection businessDims = plan.getDynamicObjectCollection("businessdimension");
											if(businessDims != null && !businessDims.isEmpty() && !isBusinessDim) {
												String err = String.format(ResManager.loadKDString("计税维度不包含“业务维度”时，不允许录入业务维度。", "ProvistonPlanOp_31", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
												addFatalErrorMessage(dataEntity, err);
											} else if((businessDims == null || businessDims.isEmpty()) && isBusinessDim) {
												String err = String.format(ResManager.loadKDString("计税维度包含“业务维度”时，业务维度不能为空。", "ProvistonPlanOp_32", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
												addFatalErrorMessage(dataEntity, err);
											} else {
												// A null or empty collection counts as a single
												// selection here. Only the tax type numbers in
												// MULTISELECT_TAXTYPECODE may hold two or more
												// items.
												boolean businessDimMulti = businessDims != null && businessDims.size() > 1;
												if(!MULTISELECT_TAXTYPECODE.contains(taxtypeCode) && businessDimMulti) {
													String err = String.format(ResManager.loadKDString("方案用途%1$s下税种%2$s下业务维度只能录入一项。", "ProvistonPlanOp_35", "taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
													addFatalErrorMessage(dataEntity, err);
												} else {
													Long taxType = plan.getLong("taxtype.id");
													String booktype = plan.getString("booktype");
													// Only the tax type whose id is 3 may carry a
													// booktype; any other tax type with a booktype
													// fails.
													if (3 != taxType && StringUtil.isNotEmpty(booktype)) {
														String err = String.format(ResManager.loadKDString("税种不为“企业所得税”时，不允许录入账簿类型。", "ProvistonPlanOp_34",
																"taxc-tctb-opplugin", new Object[] {}), planuseName, taxtypeName);
														addFatalErrorMessage(dataEntity, err);
													} else {
														Date startDate = plan.getDate("startdate");
														Date endDate = plan.getDate("enddate");
														// A start date is required; a null end date leaves
														// the plan open-ended and skips every end-date check
														// below.
														if(startDate == null) {
															addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期起不能为空。" , "ProvistonPlanOp_21", "taxc-tctb-opplugin", new Object[0]));
														} else if(endDate != null && endDate.before(startDate)) {
															addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期止不能小于有效期起。" , "ProvistonPlanOp_13", "taxc-tctb-opplugin", new Object[0]));
														} else {
															// Under CHN, start must be the first day of its
															// month and end the last day of its month. The
															// formatted date is compared with the month boundary
															// rendered as yyyy-MM-dd. For example, a start on
															// the 15th fails. The continue moves to the next
															// plan without running the cycle checks.
															if(TaxationsysMappingEnum.CHN.getId().equals(taxsysId)) {
																if(!DateUtils.format(startDate).equalsIgnoreCase(DateUtils.getFirstDateOfMonthStr(startDate, "yyyy-MM-dd"))) {
																	addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期起需为月初1号。", "ProvistonPlanOp_11", "taxc-tctb-opplugin", new Object[0]));
																	continue;
																}
																if(Objects.nonNull(endDate) && !DateUtils.format(endDate).equalsIgnoreCase(DateUtils.getLastDateOfMonthStr(endDate, "yyyy-MM-dd"))) {
																	addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期止需为月末最后1天。", "ProvistonPlanOp_12", "taxc-tctb-opplugin", new Object[0]));
																	continue;
																}
															}
															String cycle = plan.getString("cycle");
															// 按照计税周期校验有效期起止
															if(cycle != null) {
																if("month".equals(cycle)) {
																	// 已选择计税周期为：月
																	if(!DateUtils.isMonthStartDay(startDate)) {
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为月，有效期起只能选择月初1号。", "ProvistonPlanOp_22", "taxc-tctb-opplugin", new Object[0]));
																	} else if(endDate != null && !DateUtils.isMonthEndDay(endDate)){
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为月，有效期止只能选择月末最后1天。", "ProvistonPlanOp_23", "taxc-tctb-opplugin", new Object[0]));
																	}
																} else if("season".equals(cycle)) {
																	// 已选择计税周期为：季
																	if(!DateUtils.isSeasonStartDay(startDate)) {
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为季，有效期起只能选择季初1号。", "ProvistonPlanOp_24", "taxc-tctb-opplugin", new Object[0]));
																	} else if(endDate != null && !DateUtils.isSeasonEndDay(endDate)){
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为季，有效期止只能选择季末最后1天。", "ProvistonPlanOp_25", "taxc-tctb-opplugin", new Object[0]));
																	}
																} else if("year".equals(cycle)) {
																	// 已选择计税周期为：年
																	if(!DateUtils.isYearStartDay(startDate)) {
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为年，有效期起只能选择年初1号。", "ProvistonPlanOp_26", "taxc-tctb-opplugin", new Object[0]));
																	} else if(endDate != null && !DateUtils.isYearEndDay(endDate)){
																		addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为年，有效期止只能选择年末最后1天。", "ProvistonPlanOp_27", "taxc-tctb-opplugin", new Object[0]));
																	}
																} else if("halfyear".equals(cycle)) {
																    // 已选择计税周期为：半年
                                                                    if(!DateUtils.isHalfYearStartDay(startDate)) {
                                                                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为半年，有效期起只能选择1月或7月的第一天。", "ProvistonPlanOp_37", "taxc-tctb-opplugin", new Object[0]));
                                                                    } else if(endDate != null && !DateUtils.isHalfYearEndDay(endDate)){
                                                                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税周期”为半年，有效期止只能选择6月或12月的最后一天。", "ProvistonPlanOp_38", "taxc-tctb-opplugin", new Object[0]));
                                                                    }
                                                                }
															}
														}
													}
												}
											}
										}
										
									}
								}
							}	
						}
					}
				}
			}
		};
	}

	/**
	 * 验证税收辖区是否有效
	 */
	private boolean checkTaxAreaAvailable(DynamicObject taxsys, DynamicObject taxarea) {
		// Passes when there is no tax system or it has no country, because there is nothing to
		// check against.
		if (taxsys == null || taxsys.getDynamicObject("countryid") == null) {
			return true;
		}
		DynamicObject country = taxsys.getDynamicObject("countryid");
		TaxResult<List<DynamicObject>> listTaxResult = TaxcAreaDataServiceHelper.loadTaxcAreaByCountryId(country.getLong("id"));
		// Also passes when the country yields no tax area data.
		if (listTaxResult == null || CollectionUtils.isEmpty(listTaxResult.getData())) {
			return true;
		}
		// The chosen tax area id is matched against the group.id of each area record loaded for
		// the country, not against the records' own ids.
		List<Long> areaGroupIds = listTaxResult.getData().stream().map(o -> o.getLong("group.id")).collect(Collectors.toList());
		if (!areaGroupIds.contains(taxarea.getLong("id"))) {
			return false;
		}
		return true;
	}

	/**
	 * 查询计提方案
	 * @return 计提方案信息
	 */
	private Map<Long, DynamicObject> getPlanDbData(List<Long> planId) {
		// Maps stored plans by id; an id with no stored plan is simply absent from the map.
		Map<Long, DynamicObject> map = new HashMap<Long, DynamicObject>(10);
		DynamicObject[] dyns = ProvisionPlanBusiness.queryProvisionPlanByIds(planId);
		for (DynamicObject item : dyns) {
			map.put(item.getLong("id"), item);
		}
		return map;
	}
	
	/**
	 * 对比业务管理维度数据
	 */
	private boolean checkBusinessDimModify(DynamicObject dyn1, DynamicObject dyn2) {
	    // Returns true when both plans hold the same business dimensions in the same order,
	    // compared by the number of each row's fbasedataid. Two null collections count as equal
	    // and one null counts as different. A size mismatch or a number mismatch at any index
	    // returns false, so the same items in another order count as changed.
	    DynamicObjectCollection dyns1 = dyn1.getDynamicObjectCollection("businessdimension");
	    DynamicObjectCollection dyns2 = dyn2.getDynamicObjectCollection("businessdimension");
	    if(dyns1 == null && dyns2 == null) {
	        return true;
	    } else if(dyns1 == null || dyns2 == null) {
	        return false;
	    } else {
	        if(dyns1.size() != dyns2.size()) {
	            return false;
	        }
	        for (int i = 0; i < dyns1.size(); i++) {
	            DynamicObject item1 = dyns1.get(i).getDynamicObject("fbasedataid");
	            DynamicObject item2 = dyns2.get(i).getDynamicObject("fbasedataid");
	            String number1 = item1.getString("number");
                String number2 = item2.getString("number");
                if (!number1.equals(number2)) {
                    return false;
                }
            }
	        return true;
	    }
	}
	
	/**
	 * 检查录入的税制是否可用
	 */
	private boolean checkTaxtsysAvailable(String planuseCode, String checkTaxsyssCode) {
		// True when the usable tax system numbers for the plan use include the given code; the
		// check is equivalent to contains.
		return ProvisionPlanBusiness.getUsabaleTaxsys(planuseCode).stream().filter(item -> item.equals(checkTaxsyssCode)).findFirst().isPresent();
	}
	/**
	 * 检查录入的税种是否可用
	 */
	private boolean checkTaxtypeAvailable(String planuseCode, String taxsysCode, String checkTaxtypeCode) {
		// True when the usable tax type numbers for the plan use and tax system include the given
		// code.
		return ProvisionPlanBusiness.getUsabaleTaxtype(planuseCode, taxsysCode).stream().filter(item -> item.equals(checkTaxtypeCode)).findFirst().isPresent();
	}
	
	/**
	 * 获取方案用途编码对应名称
	 */
	private String getPlanuseName(String planuseCode) {
		// Substring test on the plan use code. A code containing both 1 and 2 gets the combined
		// name, one containing only 1 or only 2 gets that name, and any other code returns an
		// empty string.
		String planuseName = "";
		if (planuseCode.contains("1") && planuseCode.contains("2")) {
			planuseName = ResManager.loadKDString("税金计提；纳税申报", "ProvistonPlanOp_17", "taxc-tctb-opplugin", new Object[]{});
		} else if (planuseCode.contains("1")) {
			planuseName = ResManager.loadKDString("税金计提", "ProvistonPlanOp_18", "taxc-tctb-opplugin", new Object[]{});
		} else if (planuseCode.contains("2")) {
			planuseName = ResManager.loadKDString("纳税申报", "ProvistonPlanOp_19", "taxc-tctb-opplugin", new Object[]{});
		}
		return planuseName;
	}
}
