/*
 * Stand-in for the host platform's API (kd.bos): a property of an entity with its display name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty {

    private final String name;
    private final String displayName;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public ILocaleString getDisplayName() {
        return new LocaleString(displayName);
    }
}
