/*
 * Tests whether a value is null or an empty array, collection or map; any other non-null object,
 * such as a String, counts as not empty.
 */
package kd.taxc.bdtaxr.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象工具
 */
public class ObjectUtils {

    /**
     * null, or an array, collection or map without elements.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj.getClass().isArray()) {
            // Array.getLength also works for primitive arrays such as int[], where a cast to
            // Object[] would fail.
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Values that are not containers cannot be empty here.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
