/* Stand-in for the platform (kd.bos): JSON text of data entities. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.MemoryStore;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(MemoryStore.plain(value));
    }
}
