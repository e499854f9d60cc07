/*
 * Runs a microservice in the current process: it builds a class name from the app id and service
 * name, creates the class by reflection and passes it the parameter string.
 */
package kd.taxc.bdtaxr.common.helper.dtx;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.MainEntityType;

/**
 * 分布式事务：在本进程中立即执行指定的微服务
 */
public class DistributedTransactionHelper {

    /**
     * 执行微服务 kd.taxc.{appId}.mservice.{serviceName}（实现 Consumer&lt;String&gt;），传入 param
     */
    @SuppressWarnings("unchecked")
    public static void openDistributedTransaction(String appId, String serviceName, String param, String cloudId,
            MainEntityType entityType, List<Long> pks) {
        try {
            // For appId "tctb" and serviceName "SyncUpdateTaxOrgStatusMService", the class loaded
            // is kd.taxc.tctb.mservice.SyncUpdateTaxOrgStatusMService.
            Class<?> serviceClass = Class.forName("kd.taxc." + appId + ".mservice." + serviceName);
            Consumer<String> service = (Consumer<String>) serviceClass.getDeclaredConstructor().newInstance();
            service.accept(param);
        } catch (ReflectiveOperationException e) {
            // A missing class or missing no-argument constructor is rethrown unchecked, so callers
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
