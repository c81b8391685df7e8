/*
 * Stand-in for the host platform's API (kd.bos): a schemaless record. Values are kept by property
 * name; a nested record is a reference, a collection of rows an entry. Not the platform's code.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Supplier<Map<String, Object>> lazyValues;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The values by property name, in the order they were set. */
    public Map<String, Object> getValues() {
        if (lazyValues != null) {
            Supplier<Map<String, Object>> supplier = lazyValues;
            lazyValues = null;
            values.putAll(supplier.get());
        }
        return values;
    }

    /** A reference loaded from the store reads the referenced record's values on first use. */
    public void setLazyValues(Supplier<Map<String, Object>> lazyValues) {
        this.lazyValues = lazyValues;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** A property's value; a dotted path ("material.id") is read through nested records. */
    public Object get(String name) {
        if (values.containsKey(name) || getValues().containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        getValues().put(name, value);
    }

    public boolean containsProperty(String name) {
        return getValues().containsKey(name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || "".equals(v) ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An entry's rows; a missing entry is created empty on first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null && name.indexOf('.') < 0) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            set(name, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    /** A number, a reference (its pk) or a text of digits as a long; 0 for none. */
    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    @Override
    public String toString() {
        return type.getName() + getValues();
    }
}
