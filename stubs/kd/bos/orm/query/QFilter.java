/*
 * Stand-in for the host platform's API (kd.bos): a filter on records. A property may be a path
 * ("material.masterid", "entryentity.material"); a path through an entry matches when any row does.
 * Values are compared by their text: a reference by its pk, a boolean as "1" or "0".
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Whether the record matches. When entry and row are given, paths under that entry are read from
     * that row only.
     */
    public boolean test(DynamicObject record, String entry, DynamicObject row) {
        List<Object> found = entry != null && property.startsWith(entry + ".")
            ? values(row, property.substring(entry.length() + 1)) : values(record, property);
        boolean result = compare(found);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record, entry, row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject record, String entry, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record, entry, row));
    }

    private boolean compare(List<Object> found) {
        List<String> texts = found.stream().map(QFilter::text).collect(Collectors.toList());
        switch (cp) {
            case "=":
                return texts.contains(text(value));
            case "!=":
            case "<>":
                return !texts.contains(text(value));
            case "in":
                return texts.stream().anyMatch(valueTexts()::contains);
            case "not in":
                return texts.stream().noneMatch(valueTexts()::contains);
            case "is null":
                return texts.stream().allMatch(t -> t == null || t.isEmpty() || "0".equals(t));
            case "is not null":
                return !texts.stream().allMatch(t -> t == null || t.isEmpty() || "0".equals(t));
            case "like":
                // Only % works as a wildcard in this stub, and the rest of the pattern is matched
                // literally; the platform turns a like filter into a SQL LIKE, where _ also
                // matches any one character.
                String regex = "\\Q" + text(value).replace("%", "\\E.*\\Q") + "\\E";
                return texts.stream().anyMatch(t -> t != null && t.matches(regex));
            case ">":
            case ">=":
            case "<":
            case "<=":
                return texts.stream().anyMatch(t -> t != null && order(t, text(value)));
            default:
                throw new IllegalArgumentException("QFilter: " + cp);
        }
    }

    private boolean order(String left, String right) {
        int c;
        try {
            c = new BigDecimal(left).compareTo(new BigDecimal(right));
        } catch (NumberFormatException e) {
            c = left.compareTo(right);
        }
        return cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0;
    }

    private Set<String> valueTexts() {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        return items.stream().map(QFilter::text).collect(Collectors.toSet());
    }

    /** The values at a path; a path through an entry gives one value per row. */
    public static List<Object> values(DynamicObject record, String path) {
        List<Object> result = new ArrayList<>();
        if (record == null) {
            result.add(null);
            return result;
        }
        int dot = path.indexOf('.');
        Object head = record.get(dot < 0 ? path : path.substring(0, dot));
        if (head instanceof Collection) {
            for (Object row : (Collection<?>) head) {
                result.addAll(dot < 0 ? Collections.singletonList(row) : values((DynamicObject) row, path.substring(dot + 1)));
            }
        } else if (dot < 0 || !(head instanceof DynamicObject)) {
            result.add(dot < 0 ? head : record.get(path));
        } else {
            result.addAll(values((DynamicObject) head, path.substring(dot + 1)));
        }
        return result;
    }

    /** The text a value is compared by. */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
