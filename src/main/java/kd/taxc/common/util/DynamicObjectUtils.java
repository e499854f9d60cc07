package kd.taxc.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * DynamicObject 工具
 */
public class DynamicObjectUtils {

    /**
     * Field values compared: multi-language values by their text, references by their id, the rest
     * with Objects.equals.
     */
    public static boolean isEquals(Object o1, Object o2) {
        if (o1 instanceof OrmLocaleValue && o2 instanceof OrmLocaleValue) {
            return Objects.equals(((OrmLocaleValue) o1).getLocaleValue(), ((OrmLocaleValue) o2).getLocaleValue());
        }
        if (o1 instanceof DynamicObject && o2 instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) o1).getPkValue(), ((DynamicObject) o2).getPkValue());
        }
        return Objects.equals(o1, o2);
    }
}
