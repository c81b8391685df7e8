/*
 * Stand-in for the host platform's API (kd.bos): SQL text built with its parameters.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** Appends "column in (?, ...)" with one parameter per value. */
    public SqlBuilder appendIn(String column, List<?> values) {
        sql.append(' ').append(column).append(" in (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
        params.addAll(values);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
