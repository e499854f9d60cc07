/*
 * Passes the license server's model type through unchanged, so callers need not reference
 * LicenseServer themselves.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxclicense;

import kd.bos.stub.LicenseServer;

/**
 * 税务许可检查服务
 */
public class TaxcLicenseCheckDataServiceHelper {

    /**
     * 许可服务器的模式类型
     */
    public static Integer getModelType() {
        return LicenseServer.getModelType();
    }
}
