/* Stand-in for the platform (kd.bos): the database's id generator. */
package kd.bos.db;

import kd.bos.stub.MemoryStore;

public class DB {

    /** New ids, above every id stored or given before. */
    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.nextId();
        }
        return ids;
    }
}
