/*
 * Stand-in for the host platform's API (kd.bos): queries on the stand-in's store. A row holds the
 * selected properties under their names ("a.b" too), a reference as its pk. Selecting a property of an
 * entry ("entryentity.material") gives one row per entry row, and filters on that entry test that row.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        String[] fields = Arrays.stream(selectFields.split(",")).map(String::trim).toArray(String[]::new);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : Store.find(entity, null)) {
            String entry = Arrays.stream(fields).filter(f -> f.indexOf('.') > 0)
                .map(f -> f.substring(0, f.indexOf('.')))
                .filter(f -> record.get(f) instanceof DynamicObjectCollection).findFirst().orElse(null);
            if (entry == null) {
                if (QFilter.testAll(filters, record, null, null)) {
                    rows.add(row(rowType, fields, record, null, null));
                }
                continue;
            }
            for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
                if (QFilter.testAll(filters, record, entry, entryRow)) {
                    rows.add(row(rowType, fields, record, entry, entryRow));
                }
            }
        }
        return rows;
    }

    private static DynamicObject row(DynamicObjectType type, String[] fields, DynamicObject record, String entry, DynamicObject entryRow) {
        DynamicObject row = new DynamicObject(type);
        for (String field : fields) {
            Object value = entry != null && field.startsWith(entry + ".")
                ? entryRow.get(field.substring(entry.length() + 1)) : record.get(field);
            row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return row;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.find(entity, filters).isEmpty();
    }
}
