/*
 * Carries a service call's data together with a success flag; the only constructor sets the flag
 * to true, so every instance reports success.
 */
package kd.taxc.bdtaxr.common.dto;

/**
 * 服务调用结果
 */
public class TaxResult<T> {

    private boolean success;

    private T data;

    /**
     * A successful result holding data.
     */
    public TaxResult(T data) {
        this.success = true;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
