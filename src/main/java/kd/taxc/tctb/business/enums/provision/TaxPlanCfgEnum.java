/*
 * A fixed table of the configured combinations of plan use, tax system number and tax type number,
 * each with flag arrays for its tax cycle and per-dimension fields. The three-argument valueOf
 * scans the constants in declaration order and returns the first full match, or null when none
 * matches.
 */
package kd.taxc.tctb.business.enums.provision;

/**
 * 计提方案配置：方案用途、税收制度编码、税种编码对应的计税周期与分维度计税规则
 */
public enum TaxPlanCfgEnum {

    /** 税金计提-中国大陆税制-增值税 */
    PROVISION_CHN_VAT("1", "001", "001", new boolean[] {false, false, false}, new boolean[] {true, true, false}),
    /** 税金计提-中国大陆税制-企业所得税 */
    PROVISION_CHN_QYSDS("1", "001", "003", new boolean[] {true, true, true}, new boolean[] {false, false, false}),
    /** 纳税申报-其他税制-税种007：计税周期可录入，分维度计税固定为是 */
    DECLARATION_002_007("2", "002", "007", new boolean[] {true, true, false}, new boolean[] {true, false, true});

    private final String planuse;
    private final String taxsysNumber;
    private final String taxtypeNumber;
    /** 计税周期：[0] 可录入，[1] 可编辑，[2] 必录 */
    private final boolean[] cycle;
    /** 分维度计税：[0] 可为是，[1] 可自由选择，[2] 不可选择时的固定值 */
    private final boolean[] isdimprovision;

    TaxPlanCfgEnum(String planuse, String taxsysNumber, String taxtypeNumber, boolean[] cycle, boolean[] isdimprovision) {
        this.planuse = planuse;
        this.taxsysNumber = taxsysNumber;
        this.taxtypeNumber = taxtypeNumber;
        this.cycle = cycle;
        this.isdimprovision = isdimprovision;
    }

    /**
     * 按方案用途、税收制度编码、税种编码取配置，没有时返回 null
     */
    public static TaxPlanCfgEnum valueOf(String planuse, String taxsysNumber, String taxtypeNumber) {
        for (TaxPlanCfgEnum cfg : values()) {
            // equals is called on the constant's own fields, so null arguments give no match
            // rather than an exception; for example ("1", "001", "003") returns
            // PROVISION_CHN_QYSDS.
            if (cfg.planuse.equals(planuse) && cfg.taxsysNumber.equals(taxsysNumber) && cfg.taxtypeNumber.equals(taxtypeNumber)) {
                return cfg;
            }
        }
        return null;
    }

    public String getPlanuse() {
        return planuse;
    }

    public String getTaxsysNumber() {
        return taxsysNumber;
    }

    public String getTaxtypeNumber() {
        return taxtypeNumber;
    }

    /**
     * The returned array is the constant's own, so writing to it changes the configuration for
     * every later caller; getIsdimprovision behaves the same way.
     */
    public boolean[] getCycle() {
        return cycle;
    }

    public boolean[] getIsdimprovision() {
        return isdimprovision;
    }
}
