/* Stand-in for the platform (kd.bos): a property of an entity; its display name is its name. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.OrmLocaleValue;

public interface IDataEntityProperty {

    String getName();

    OrmLocaleValue getDisplayName();
}
