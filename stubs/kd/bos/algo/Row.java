/*
 * Stand-in for the host platform's API (kd.bos): one row of a DataSet, its columns by name (any case).
 */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return values.get(column.toLowerCase());
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
