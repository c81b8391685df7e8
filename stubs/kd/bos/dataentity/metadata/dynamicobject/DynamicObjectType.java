/*
 * Stand-in for the host platform's API (kd.bos): the type of a record, known by its name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
