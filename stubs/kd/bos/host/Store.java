/*
 * Stand-in for the host platform's store (its ORM and database), in memory. Records are kept as copies
 * per entity; a reference is kept as its pk with the values it was given, and a record loaded back finds
 * the referenced record by that pk alone (ids are unique across entities) when the store holds it.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private static Map<Long, String> entityOf = new HashMap<>();

    private Store() {
    }

    public static synchronized void reset() {
        tables = new LinkedHashMap<>();
        entityOf = new HashMap<>();
        ID.reset();
    }

    /** Saves copies of the records; a record or entry row without an id gets one, and rows their seq. */
    public static synchronized void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            String entity = record.getDataEntityType().getName();
            EntityMetadataCache.getDataEntityType(entity);
            assignIds(record);
            Long id = (Long) record.getPkValue();
            table(entity).put(id, copy(record, false));
            entityOf.put(id, entity);
        }
    }

    private static void assignIds(DynamicObject record) {
        long id = DynamicObject.toLong(record.getPkValue());
        if (id == 0L) {
            id = ID.genLongId();
        } else {
            ID.reserve(id);
        }
        record.set("id", id);
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                    row.set("seq", seq++);
                }
            }
        }
    }

    /** The stored record as a new copy marked as loaded from the store, or null. */
    public static synchronized DynamicObject load(Object pk) {
        long id = DynamicObject.toLong(pk);
        String entity = entityOf.get(id);
        DynamicObject stored = entity == null ? null : table(entity).get(id);
        return stored == null ? null : copy(stored, true);
    }

    public static synchronized String entityOf(Object pk) {
        return entityOf.get(DynamicObject.toLong(pk));
    }

    /** Copies of the entity's stored records that match the filters. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        EntityMetadataCache.getDataEntityType(entity);
        return table(entity).values().stream().map(r -> copy(r, true))
            .filter(r -> QFilter.testAll(filters, r, null, null)).collect(Collectors.toList());
    }

    public static synchronized int delete(String entity, Collection<?> pks) {
        int count = 0;
        for (Object pk : pks) {
            long id = DynamicObject.toLong(pk);
            if (table(entity).remove(id) != null) {
                entityOf.remove(id);
                count++;
            }
        }
        return count;
    }

    /** For each pk, the entities other than the given one whose stored records hold a reference to it. */
    public static synchronized Map<Long, List<String>> references(String entity, Collection<?> pks) {
        Set<Long> ids = pks.stream().map(DynamicObject::toLong).collect(Collectors.toSet());
        Map<Long, Set<String>> found = new LinkedHashMap<>();
        tables.forEach((name, records) -> {
            if (!name.equals(entity)) {
                for (DynamicObject record : records.values()) {
                    collectReferences(record, ids, name, found);
                }
            }
        });
        Map<Long, List<String>> result = new LinkedHashMap<>();
        found.forEach((id, names) -> result.put(id, new ArrayList<>(names)));
        return result;
    }

    private static void collectReferences(DynamicObject record, Set<Long> ids, String name, Map<Long, Set<String>> found) {
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObject && ids.contains(DynamicObject.toLong(value))) {
                found.computeIfAbsent(DynamicObject.toLong(value), k -> new LinkedHashSet<>()).add(name);
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    collectReferences(row, ids, name, found);
                }
            }
        }
    }

    /** The store as it is now, for an operation's transaction to go back to. */
    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((name, records) -> copy.put(name, new LinkedHashMap<>(records)));
        return new Object[] {copy, new HashMap<>(entityOf)};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) ((Object[]) snapshot)[0];
        entityOf = (Map<Long, String>) ((Object[]) snapshot)[1];
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * A copy of a record with its entry rows. A stored copy keeps each reference as its pk and plain
     * values; a loaded copy turns a reference that the store holds into that record, read on first use.
     */
    private static DynamicObject copy(DynamicObject source, boolean loaded) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        target.getDataEntityState().setFromDatabase(loaded);
        source.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                value = loaded ? reference((DynamicObject) value) : plain((DynamicObject) value);
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, loaded));
                }
                value = rows;
            }
            target.set(name, value);
        });
        return target;
    }

    private static DynamicObject plain(DynamicObject reference) {
        Object pk = reference.getPkValue();
        String entity = pk == null ? null : entityOf.get(DynamicObject.toLong(pk));
        DynamicObject target = new DynamicObject(entity == null ? reference.getDataEntityType() : new DynamicObjectType(entity));
        if (entity != null) {
            target.set("id", pk);
            return target;
        }
        reference.getValues().forEach((name, value) -> {
            if (!(value instanceof DynamicObject || value instanceof DynamicObjectCollection)) {
                target.set(name, value);
            }
        });
        return target;
    }

    private static DynamicObject reference(DynamicObject stored) {
        Object pk = stored.getPkValue();
        String entity = pk == null ? null : entityOf.get(DynamicObject.toLong(pk));
        if (entity == null) {
            return copy(stored, true);
        }
        DynamicObject target = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        target.set("id", pk);
        target.getDataEntityState().setFromDatabase(true);
        target.setLazyValues(() -> {
            DynamicObject record = load(pk);
            return record == null ? new HashMap<>() : record.getValues();
        });
        return target;
    }
}
