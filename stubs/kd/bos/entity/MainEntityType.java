/*
 * Stand-in for the host platform's API (kd.bos): an entity's metadata, its display name and the
 * display names of its properties, as listed in the project's metadata.json.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private final String displayName;
    private final Map<String, String> propertyNames;

    public MainEntityType(String name, String displayName, Map<String, String> propertyNames) {
        super(name);
        this.displayName = displayName;
        this.propertyNames = propertyNames;
    }

    public ILocaleString getDisplayName() {
        return new LocaleString(displayName);
    }

    /** The property with its display name, or null when the metadata lists no such property. */
    public DynamicProperty findProperty(String name) {
        String propertyName = propertyNames.get(name);
        return propertyName == null ? null : new DynamicProperty(name, propertyName);
    }
}
