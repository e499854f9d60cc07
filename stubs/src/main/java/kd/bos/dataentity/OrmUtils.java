/* Stand-in for the platform (kd.bos): copies of data entities. */
package kd.bos.dataentity;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;

public class OrmUtils {

    /** A deep copy; the stand-in keeps no other than stored properties, and the key stays unless cleared. */
    public static Object clone(DataEntityBase dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = ((DynamicObject) dataEntity).copy();
        if (clearPrimaryKeyValue) {
            copy.getValues().remove("id");
        }
        return copy;
    }
}
