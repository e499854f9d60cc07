/*
 * Gives the code stored for each way of working out a tax calendar's end day: before or after the
 * period end.
 */
package kd.taxc.enums;

/**
 * 税务日历截止日的推算类型
 */
public enum TaxCalendarEndDayEnum {
    /**
     * 期末前
     */
    BEFOREENDDAY("beforeendday"),
    /**
     * 期末后
     */
    AFTERENDDAY("afterendday");

    private final String code;

    TaxCalendarEndDayEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
