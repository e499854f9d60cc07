/*
 * Holds the code written into a change bill entry's change-type field; DELETE is "D".
 */
package kd.taxc.bdtaxr.common.enums.changemodel;

/**
 * 变更单分录的变更类型
 */
public enum BizChangeTypeEnum {
    /**
     * 删除
     */
    DELETE("D");

    private final String value;

    BizChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
