/* Stand-in for the platform (kd.bos): finds the stored records that refer to a record. */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.stub.MemoryStore;

public class BaseDataRefrenceHelper {

    /** A result for each given id that some stored record refers to; the other arguments narrow nothing here. */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityName, Object[] pks,
            String refEntityName, String refPropKey, Set<String> ignoreRefEntities) {
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (Object pk : pks) {
            if (MemoryStore.isReferenced(entityName, pk)) {
                result.put(pk, new BaseDataCheckRefrenceResult(true));
            }
        }
        return result;
    }
}
