/* Stand-in for the platform (kd.bos): saves records into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class SaveServiceHelper {

    /** Gives new records an id, stores copies and returns the saved records. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Object id = dataEntity.getPkValue();
            if (id == null || "0".equals(id.toString())) {
                dataEntity.getValues().put("id", MemoryStore.nextId());
            }
            MemoryStore.put(dataEntity.copy());
        }
        return dataEntities;
    }
}
