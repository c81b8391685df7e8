/*
 * Stand-in for the host platform's API (kd.bos): the rows of an entry (or of a multi-select field).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Adds and returns a new row, with id 0 until it is saved. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.set("id", 0L);
        add(row);
        return row;
    }
}
