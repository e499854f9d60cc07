/* Stand-in for the platform (kd.bos): which properties of a record were changed by set. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final List<IDataEntityProperty> bizChangedProperties = new ArrayList<>();

    void markChanged(String name) {
        if (bizChangedProperties.stream().noneMatch(p -> p.getName().equals(name))) {
            bizChangedProperties.add(new IDataEntityProperty() {
                @Override
                public String getName() {
                    return name;
                }

                // Returns the property name itself, unlike the platform, which gives the field's
                // caption.
                @Override
                public OrmLocaleValue getDisplayName() {
                    return new OrmLocaleValue(name);
                }
            });
        }
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return bizChangedProperties;
    }
}
