/*
 * Stand-in for the host platform's API (kd.bos): loading records from the stand-in's store. The stand-in
 * keeps no cache, so the "FromCache" calls read the store and removeCache has nothing to drop.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        record.set("id", 0L);
        return record;
    }

    /** The stored records of the type with these pks, in the order of the pks; missing ones are left out. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = Store.load(pk);
            if (record != null && record.getDataEntityType().getName().equals(type.getName())) {
                records.add(record);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    /** The entity's records that match the filters (whole records, whatever is selected). */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Store.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] records = load(new Object[] {pk}, EntityMetadataCache.getDataEntityType(entity));
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> records = Store.find(entity, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : Store.find(entity, filters)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }

    public static void removeCache(DynamicObjectType type) {
    }
}
