/*
 * Checks a tax summary scheme before save: header values (code, name, change reason, validity
 * dates, settings for tax types such as zzs), the organisation grid (declaration role, level,
 * cross-region type) and ratio grids for zzs and xfs. validate runs doSaveValidators and then
 * saveClick on each entity, and saveClick starts with verify. Each of these methods stops at its
 * own first fatal error, but a failure in one does not stop the next, so one record can show
 * several messages. Apart from the entity's own values, the checks query tax-main and tax-org
 * records. isChangeBill decides whether change-bill rules apply.
 */
package kd.taxc.tctb.opplugin;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.enums.changemodel.BizChangeTypeEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.taxcmain.TaxcMainBusiness;

/**
 * Reports each problem against the entity being checked through addFatalErrorMessage or
 * addErrorMessage, and never throws its own exceptions.
 */
public class OrgGroupSaveValidator extends AbstractValidator {
    /**
     * Key of the organisation grid; other code in this class fetches the same collection with the
     * literal "orgrow".
     */
    private static final String ENTRYGRID_NAME = "orgrow";
    /**
     * Compared with each row's declaration column; the qysds checks take the first row with this
     * value as the summarising organisation.
     */
    private static final String STATUS_PARENT = "2";//总机构
    private static final String STATUS_CHILD = "3";//分支机构
    public static final String TAX_CIT = "qysds";//税种企业所得税
    public static final String TAX_SLJSJJ = "sljsjj";//税种水利建设基金
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_EFFECTDATE = "effectdate";
    private static final String FIELD_INVALIDDATE = "invaliddate";
    public static final String FIELD_TAXTYPE = "taxtype";
    /**
     * Dotted path into the referenced org, used both as a query filter field and as the selected
     * column of tctb_tax_main.
     */
    private static final String FIELD_ORGCODE = "orgid.number";
    private static final String FIELD_DECLARATION = "declaration";
    private static final String FIELD_ORGID = "orgid";
    /**
     * Read as an Integer per row; each of the qysds, zzs and sljsjj branches rejects values above
     * 3.
     */
    private static final String FIELD_LEVEL = "level";
    private static final String ID = "id";
    /**
     * Values checked in this class: 100 is rejected on any row; 210 is rejected on the parent when
     * all branches are 312; 311 and 312 are rejected on the parent row.
     */
    private static final String KDQJYQYLX = "kdqjyqylx";//跨地区经营企业类型

    @Override
    public void validate() {
        // Both stages run for every entity, even after the first one reports an error.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            doSaveValidators(dataEntity);
            saveClick(dataEntity);
        }
    }

    /**
     * Checks tax-type specific settings and ratio grids; each branch returns after its first
     * error.
     */
    private void doSaveValidators(ExtendedDataEntity dataEntity) {
        String taxtype=(String) dataEntity.getValue("taxtype");
        //增值税校验
        String summaryorgtype=(String) dataEntity.getValue("summaryorgtype");
        String summaryway=(String) dataEntity.getValue("summaryway");
        String prelevyrate=(String) dataEntity.getValue("prelevyrate");
        // Standalone check: a fixed ratio must lie in (0,1], so 1 and 0.5 pass while 0 and 1.2
        // fail.
        if("zzs".equals(taxtype)&& "1".equals(summaryway) &&"1".equals(prelevyrate)){
            BigDecimal fixedratio=(BigDecimal) dataEntity.getValue("fixedratio");
            if(fixedratio.compareTo(BigDecimal.ONE) > 0 || fixedratio.compareTo(BigDecimal.ZERO) <=0){
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("\"固定比例值\",超出数值范围(0,1]", "OrgGroupSaveValidator_0", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
        }
        // The else-if chain below belongs to this condition, so a zzs scheme with other settings
        // gets no more checks in this method.
        if("zzs".equals(taxtype)&& "5".equals(summaryorgtype) &&"2".equals(summaryway)) {
            String fpxssrfw = (String) dataEntity.getValue("fpxssrfw");
            String ybtsehffs = (String) dataEntity.getValue("ybtsehffs");
            String zfjgsefpfs = (String) dataEntity.getValue("zfjgsefpfs");
            String ybtsejsfs = (String) dataEntity.getValue("ybtsejsfs");
            if (StringUtils.isBlank(fpxssrfw) || StringUtils.isBlank(ybtsehffs) || StringUtils.isBlank(zfjgsefpfs)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("分配销售收入范围、应补退税额划分方式、总分机构税额分配方式字段不能为空。", "OrgGroupSaveValidator_1", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
            // With range 1 and division mode 1, a calculation mode for the amount due is also
            // required; a blank one is reported under message key _9.
            if ("1".equals(fpxssrfw) && "1".equals(ybtsehffs) && StringUtils.isBlank(ybtsejsfs)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("汇总方案组织范围不得包含虚体组织：%s，请修改。", "OrgGroupSaveValidator_9", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
            DynamicObjectCollection entryentity = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // Ratio totals are checked only when allocation mode is 2 and the grid has at least
            // one row.
            if (("2".equals(zfjgsefpfs)&&entryentity.size()>0)) {
                BigDecimal ybxmhwbl=BigDecimal.ZERO;
                BigDecimal jzjthwbl=BigDecimal.ZERO;
                BigDecimal ybxmysbl=BigDecimal.ZERO;
                BigDecimal jzjtysbl=BigDecimal.ZERO;
                for(DynamicObject row : entryentity){
                    // In a change bill, rows marked for deletion are left out, so the totals
                    // describe the scheme as it will be after the change.
                    if (isChangeBill() && BizChangeTypeEnum.DELETE.getValue().equalsIgnoreCase(row.getString("entrychangetype1"))) {
                        continue;
                    }
                    ybxmhwbl=ybxmhwbl.add(row.getBigDecimal("ybxmhwbl"));
                    jzjthwbl=jzjthwbl.add(row.getBigDecimal("jzjthwbl"));
                    ybxmysbl=ybxmysbl.add(row.getBigDecimal("ybxmysbl"));
                    jzjtysbl=jzjtysbl.add(row.getBigDecimal("jzjtysbl"));
                }
                // Each total must be exactly 0 (column unused) or exactly 1. compareTo ignores
                // scale, so 1.00 counts as 1. For example, 0.6 + 0.4 passes, while 0.6 + 0.3 = 0.9
                // fails.
                if(!(ybxmhwbl.compareTo(BigDecimal.ZERO)==0||ybxmhwbl.compareTo(BigDecimal.ONE)==0)){
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("一般项目货物及劳务分配比例合计需等于1。", "OrgGroupSaveValidator_2", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
                if(!(jzjthwbl.compareTo(BigDecimal.ZERO)==0||jzjthwbl.compareTo(BigDecimal.ONE)==0)){
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("即征即退货物及劳务分配比例合计需等于1。", "OrgGroupSaveValidator_3", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
                if(!(ybxmysbl.compareTo(BigDecimal.ZERO)==0||ybxmysbl.compareTo(BigDecimal.ONE)==0)){
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("一般项目应税服务分配比例合计需等于1。", "OrgGroupSaveValidator_4", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
                if(!(jzjtysbl.compareTo(BigDecimal.ZERO)==0||jzjtysbl.compareTo(BigDecimal.ONE)==0)){
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("即征即退应税服务分配比例合计需等于1。", "OrgGroupSaveValidator_5", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }

            }
        }else if("xfs".equals(taxtype)){
            String xfszfjgsefpfs = (String) dataEntity.getValue("xfszfjgsefpfs");
            DynamicObjectCollection entryentity = dataEntity.getDataEntity().getDynamicObjectCollection("xfsentryentity");
            if (("2".equals(xfszfjgsefpfs)&&entryentity.size()>0)) {
                BigDecimal xfsbl=BigDecimal.ZERO;
                for(DynamicObject row : entryentity){
                    if (isChangeBill() && BizChangeTypeEnum.DELETE.getValue().equalsIgnoreCase(row.getString("xfsentrychangetype"))) {
                        continue;
                    }
                    xfsbl=xfsbl.add(row.getBigDecimal("xfsbl"));

                }
                // Unlike the zzs totals, a sum of 0 is rejected here, and the message is added
                // with addErrorMessage rather than as fatal.
                if(xfsbl.compareTo(BigDecimal.ONE)!=0){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("比例合计需等于1。", "OrgGroupSaveValidator_34", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }

            }
            
        }else if("qysds".equals(taxtype)){
            //被汇总组织均为不就地预缴分支机构时，汇总组织不得设置为适用跨地区经营管理办法的总机构
            DynamicObjectCollection orgrow = dataEntity.getDataEntity().getDynamicObjectCollection("orgrow");
            // allMatch holds when every branch row (declaration 3) is typed 312. It also holds
            // when there are no branch rows at all, so a parent typed 210 with no branches fails
            // the next check.
            boolean allMatch = orgrow.stream().filter(s -> s.getString(FIELD_DECLARATION).equals(STATUS_CHILD)).allMatch(s -> s.getString("kdqjyqylx").equals("312"));
            // Only the first row with declaration 2 is treated as the summarising organisation;
            // later ones are not checked here.
            Optional<DynamicObject> first = orgrow.stream().filter(s -> s.getString(FIELD_DECLARATION).equals(STATUS_PARENT)).findFirst();
            if(first.isPresent()){
                if(allMatch&&first.get().getString("kdqjyqylx").equals("210")){
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("当被汇总组织均为不就地预缴分支机构时，汇总组织不得设置为适用跨地区经营管理办法的总机构。", "OrgGroupSaveValidator_6", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
                // Fails when a bastax_taxorg record for the parent's org number has istaxpayer set
                // to 0.
                if(QueryServiceHelper.exists("bastax_taxorg", new QFilter[]{new QFilter("org.number", "=", first.get().get("orgid.number")),new QFilter("istaxpayer", "=", "0")})){
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("保存失败，汇总组织不是纳税主体。", "OrgGroupSaveValidator_7", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
            }

            // Any row typed 100 fails, whatever its declaration role.
            DynamicObject obj = orgrow.stream().filter(e -> "100".equals(e.getString(KDQJYQYLX))).findFirst().orElse(null);
            if (obj!=null) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("非跨地区经营企业无需配置汇总方案，请修改汇总申报组织的“跨地区经营企业类型”。",
                                "OrgGroupSaveValidator_35", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
        }
    }

    /**
     * Runs the header checks, then the per-row level and role checks, then tax-type queries over
     * the collected org numbers, and finally requires a non-empty grid.
     */
    private void saveClick(ExtendedDataEntity dataEntity) {
        // verify reports its own errors but returns nothing, so the grid checks below still run
        // after a header error.
        verify(dataEntity);
        // Despite its name, it collects the org number of every row that passes the loop, whatever
        // the tax type; the qysds query below also uses it.
        List<String> zzsOrgNums=new ArrayList<>();
        DynamicObjectCollection entryList = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYGRID_NAME);
        String taxType = (String) dataEntity.getValue(FIELD_TAXTYPE);
        String summaryway = (String) dataEntity.getValue("summaryway");
        if (entryList != null) {
            // Rows with no org selected are left out of the lookup.
            List<Long> orgIds = entryList.stream().filter(v -> v.getDynamicObject(FIELD_ORGID) != null)
                    .map(v -> v.getDynamicObject(FIELD_ORGID).getLong(ID)).collect(Collectors.toList());

            // Stays empty when the lookup returns null or reports failure.
            Map<Long, DynamicObject> orgMap = new HashMap<>(10);
            TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgIds(orgIds);
            if (result != null && result.isSuccess()) {
                // Collectors.toMap throws IllegalStateException on a repeated key, so the lookup
                // must return at most one record per org id.
                orgMap = result.getData().stream().filter(v -> v.getDynamicObject(FIELD_ORGID) != null)
                        .collect(Collectors.toMap(k -> k.getDynamicObject(FIELD_ORGID).getLong(ID), v -> v));
            }

            for (DynamicObject obj : entryList) {
                // The level is unboxed in the comparisons below, so a row needs a level whenever
                // the tax type is qysds, zzs or sljsjj.
                Integer level = (Integer) obj.get(FIELD_LEVEL);
                if (TAX_CIT.equals(taxType)) {
                    // 税种为企业所得税（允许层级=3）
                    if (level > 3) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("企业所得税汇总关系最多允许建立三级，请调整后再保存。", "OrgGroupSaveValidator_8",
                                        "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }
                    DynamicObject org = obj.getDynamicObject(FIELD_ORGID);
                    DynamicObject taxMain = org == null ? null : orgMap.get(org.getLong(ID));
                    // A parent row whose cross-region type is a branch code (311 or 312) is
                    // rejected.
                    if (STATUS_PARENT.equals(obj.getString(FIELD_DECLARATION))
                            && Lists.newArrayList("311", "312").contains(obj.getString(KDQJYQYLX))) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("汇总申报组织的“跨地区经营企业类型”不得配置为分支机构，请先调整分支机构的“分摊标识”，再修改汇总申报组织的“跨地区经营企业类型”为总机构。",
                                        "OrgGroupSaveValidator_10", "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }
                } else if ("zzs".equals(taxType)) {
                    if (level > 3) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("增值税汇总关系最多允许建立三级，请调整后再保存。", "OrgGroupSaveValidator_11",
                                        "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }

                } else if (TAX_SLJSJJ.equals(taxType)) {
                    if (level > 3) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("水利建设基金汇总关系最多允许建立三级，请调整后再保存。", "OrgGroupSaveValidator_12",
                                        "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }
                }
                // Reached only by rows that passed; any failure above returns before later rows,
                // the tax-type queries and the final empty-grid check.
                zzsOrgNums.add(obj.getString("orgid.number"));
            }
        }
        if ("zzs".equalsIgnoreCase(taxType)) {
                QFilter orgsQFilter = new QFilter(FIELD_ORGCODE, "in", zzsOrgNums);
                QFilter taxtypeQfilter = new QFilter("categoryentryentity.taxtype", "=", "zzs");
                QFilter taxpayertypeQfilter = new QFilter("categoryentryentity.taxpayertype", "=", "ybnsr");
                QFilter[] zzsFilter = new QFilter[]{orgsQFilter,taxtypeQfilter,taxpayertypeQfilter};
                // Selects the org numbers of tax-main records that have a zzs category entry with
                // taxpayer type ybnsr; orgs without such an entry are not returned.
                DynamicObjectCollection zzsOrgs = QueryServiceHelper.query("tctb_tax_main", FIELD_ORGCODE,zzsFilter);
                if (entryList != null && zzsOrgs != null) {
                    // The rows are compared with the count of distinct matching orgs. For example,
                    // 3 rows with 2 matching orgs fails.
                    if (entryList.size() > zzsOrgs.stream().map(v -> v.getString(FIELD_ORGCODE)).distinct().count()) {
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("“汇总组织”总机构及其分支机构需为“增值税一般纳税人”，请重新选择。", "OrgGroupSaveValidator_13", "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }
                }
        } else if (TAX_CIT.equals(taxType)) {
            // 居民企业核定征收的组织不允许设置汇总方案
            DynamicObject[] objects = TaxcMainBusiness.loadTaxcMainQysdsByOrgNums(zzsOrgNums, TaxationsysMappingEnum.CHN.getId());
            List<String> jmqyhdzsOrgList = Stream.of(objects).filter(obj -> {
                DynamicObjectCollection taxTypes = obj.getDynamicObjectCollection("categoryentryentity");
                // Only the first category entry of each record is examined; a record with no
                // entries never matches.
                if (taxTypes.size() > 0) {
                    DynamicObject taxTypeObj = taxTypes.get(0);
                    return "jmqy".equals(taxTypeObj.getString("residenttype")) && "hdzs".equals(taxTypeObj.getString("levytype"));
                }
                return false;
            }).map(v -> v.getString("taxorg.org.name")).collect(Collectors.toList());
            if (jmqyhdzsOrgList.size() > 0) {
                // Org names are joined with '、' and put before the localized text, so orgs A and B
                // give "A、B" followed by the message.
                String message = StringUtils.join(jmqyhdzsOrgList.toArray(), '、')
                        .concat(ResManager.loadKDString("为居民企业核定征收，不允许设置汇总方案。", "OrgGroupSaveValidator_14", "taxc-tctb-opplugin", new Object[0]));
                addFatalErrorMessage(dataEntity, message);
                return;
            }
        }
        // This runs last, so the missing-organisation message appears only when no earlier grid or
        // query check returned.
        DynamicObjectCollection orgRows = dataEntity.getDataEntity().getDynamicObjectCollection("orgrow");
        if (orgRows == null||orgRows.isEmpty()) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("请先添加汇总组织。",
                    "OrgGroupSaveValidator_15", "taxc-tctb-opplugin", new Object[0]));
        }
    }


    /**
     * 校验
     */
    private void verify(ExtendedDataEntity dataEntity) {
        // Header checks run in a fixed order and stop at the first failure: code, name, change
        // reason, start date, zzs settings, start-day alignment, end-day alignment, then date
        // order.
        OrmLocaleValue name = (OrmLocaleValue) dataEntity.getValue(FIELD_NAME);
        String number = (String) dataEntity.getValue(FIELD_NUMBER);
        Date startdate = (Date) dataEntity.getValue(FIELD_EFFECTDATE);
        Date enddate = (Date) dataEntity.getValue(FIELD_INVALIDDATE);
        String taxtype = (String) dataEntity.getValue(FIELD_TAXTYPE);
        String orgtype = (String) dataEntity.getValue("summaryorgtype");
        boolean summarydeclaration = (Boolean) dataEntity.getValue("summarydeclaration");
        String summaryway = (String) dataEntity.getValue("summaryway");
        String prelevyrate = (String) dataEntity.getValue("prelevyrate");
        BigDecimal fixedratio = (BigDecimal) dataEntity.getValue("fixedratio");
        String fpxssrfw = (String) dataEntity.getValue("fpxssrfw");
        String ybtsehffs = (String) dataEntity.getValue("ybtsehffs");
        String zfjgsefpfs = (String) dataEntity.getValue("zfjgsefpfs");
        BigDecimal zjggdbl = (BigDecimal) dataEntity.getValue("zjggdbl");
        // trimToEmpty makes a null or whitespace-only code fail as well.
        if ("".equals(StringUtils.trimToEmpty(number))) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请输入方案编码。", "OrgGroupSaveValidator_16", "taxc-tctb-opplugin",
                            new Object[0]));
            return;
        }
        if (name == null || StringUtils.isEmpty(name.getLocaleValue())) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请输入方案名称。", "OrgGroupSaveValidator_17", "taxc-tctb-opplugin",
                            new Object[0]));
            return;
        }
        // A change reason is required only in a change bill.
        if (isChangeBill() && StringUtils.isEmpty((String) dataEntity.getValue("changereason"))) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请输入变更原因。", "OrgGroupSaveValidator_31", "taxc-tctb-opplugin", new Object[0]));
            return;
        }
        if (StringUtils.isBlank(startdate)) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请输入有效期起。", "OrgGroupSaveValidator_18", "taxc-tctb-opplugin",
                            new Object[0]));
            return;
        }
        if (StringUtil.equalsIgnoreCase(taxtype, "zzs")) {
            // The type and the way are required only when summary declaration is on;
            // summarydeclaration is unboxed above, so that value must be present.
            if(summarydeclaration && StringUtils.isBlank(orgtype)){
                addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                                "请输入汇总企业类型。", "OrgGroupSaveValidator_19", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
            if(summarydeclaration && StringUtils.isBlank(summaryway)){
                addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                                "请输入汇总方式。", "OrgGroupSaveValidator_20", "taxc-tctb-opplugin", new Object[0]));
                return;
            }
            // A prelevy rate is required when summaryway is 1, and a fixed ratio when that rate is
            // 1; doSaveValidators checks the ratio's range.
            if(StringUtil.equalsIgnoreCase(summaryway,"1")){
                if(StringUtil.isBlank(prelevyrate)){
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                                    "请输入预征率计算", "OrgGroupSaveValidator_21", "taxc-tctb-opplugin", new Object[0]));
                    return;
                }
                if(StringUtil.equalsIgnoreCase(prelevyrate,"1")){
                    if(EmptyCheckUtils.isEmpty(fixedratio)){
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                                "请输入固定比例值。", "OrgGroupSaveValidator_22", "taxc-tctb-opplugin", new Object[0]));
                        return;
                    }
                }
            }

        }

        // The start date must fall on day 1 of a month.
        int day = DateUtils.getDayOfDate(startdate);
        if(day!=1){
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("有效时间起只能为月初1号，请重新选择。", "OrgGroupSaveValidator_23", "taxc-tctb-opplugin",
                            new Object[0]));
            return;
        }
        // The end date is optional. When given, its day must equal the day of the last date of its
        // month, so day 30 of a 31-day month fails.
        if (enddate != null) {
            Date LastDate = DateUtils.getLastDateOfMonth(enddate);
            int day1 = DateUtils.getDayOfDate(enddate);
            int day2 = DateUtils.getDayOfDate(LastDate);
            if(day1!=day2){
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("有效时间止只能为月末最后一天，请重新选择。", "OrgGroupSaveValidator_24", "taxc-tctb-opplugin",
                                new Object[0]));
                return;
            }
        }

        // Once start is a 1st and end is a month-end, this fails only when the end's month comes
        // before the start's month.
        if (enddate != null && startdate.compareTo(enddate) > 0) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("有效期起不能晚于有效期止。", "OrgGroupSaveValidator_25", "taxc-tctb-opplugin",
                            new Object[0]));
            return;
        }
    }

    /**
     * The change-bill entity key decides whether a change reason is required and whether rows
     * marked DELETE are left out of the ratio totals.
     */
    private boolean isChangeBill() {
        return "tctb_xorg_group".equalsIgnoreCase(this.getEntityKey());
    }
}
