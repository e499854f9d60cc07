/*
 * Treats null and blank text as empty; every other non-null value, whatever its type, is not
 * empty.
 */
package kd.taxc.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 空值判断
 */
public class EmptyCheckUtils {

    /**
     * null or blank text.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && StringUtils.isBlank((CharSequence) value);
    }
}
