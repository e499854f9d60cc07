package kd.taxc.common.util;

import kd.bos.db.DB;

/**
 * 数据库工具
 */
public class DBUtils {

    /**
     * count new ids for the table.
     */
    public static long[] getLongIds(String table, int count) {
        return DB.genLongIds(table, count);
    }
}
