// Stand-in for the host platform: the in-memory database, entity number to rows by primary key.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class DataStore {
    private static Map<String, Map<Object, DynamicObject>> tables = new HashMap<>();

    private DataStore() {
    }

    /**
     * Empties the store and forgets run-time entity types and registered remote services.
     */
    public static synchronized void reset() {
        tables = new HashMap<>();
        MetadataServiceHelper.reset();
        HRMServiceHelper.clear();
        MSServiceHelper.clear();
    }

    /**
     * Stores a copy of the object; an id of 0 is replaced by a new id, in the object too.
     */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        tables.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(object.getPkValue(), copy(object, true));
    }

    public static synchronized boolean delete(String entityNumber, Object pk) {
        Map<Object, DynamicObject> rows = tables.get(entityNumber);
        return rows != null && rows.remove(pk) != null;
    }

    /**
     * A copy of the stored row with that key, or null.
     */
    public static synchronized DynamicObject load(String entityNumber, Object pk) {
        Map<Object, DynamicObject> rows = tables.get(entityNumber);
        DynamicObject row = rows == null ? null : rows.get(pk);
        if (row == null && pk != null && rows != null) {
            // keys given as text or as another number type
            row = rows.entrySet().stream().filter(entry -> entry.getKey().toString().equals(pk.toString()))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
        }
        return row == null ? null : copy(row, false);
    }

    /**
     * Copies of the rows that meet every filter, in the order they were first stored.
     */
    public static synchronized List<DynamicObject> query(String entityNumber, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : tables.getOrDefault(entityNumber, Map.of()).values()) {
            DynamicObject loaded = copy(row, false);
            if (QFilter.testAll(filters, loaded)) {
                result.add(loaded);
            }
        }
        return result;
    }

    /**
     * The referenced base data record; a key with no stored row gives an object holding only its id.
     */
    public static DynamicObject reference(String entityNumber, Object pk) {
        DynamicObject row = load(entityNumber, pk);
        if (row == null) {
            MainEntityType type = MetadataServiceHelper.find(entityNumber);
            row = new DynamicObject(type == null ? new DynamicObjectType(entityNumber) : type);
            row.set("id", pk);
        }
        return row;
    }

    /**
     * Flat rows: one column per selected path, named as written, a base data column holding the key.
     */
    public static List<DynamicObject> flat(String entityNumber, String selectFields, List<DynamicObject> rows) {
        DynamicObjectType flatType = new DynamicObjectType(entityNumber);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject flatRow = new DynamicObject(flatType);
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                flatRow.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flatRow);
        }
        return result;
    }

    static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static void assignIds(DynamicObject object) {
        if (object.getDataEntityType().getProperty("id") instanceof LongProp && object.getLong("id") == 0) {
            object.set("id", ID.genLongId());
        }
        object.getValues().values().stream().filter(value -> value instanceof DynamicObjectCollection)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(DataStore::assignIds));
    }

    /**
     * A copy whose collections are copied too; for storing, base data values become their keys.
     */
    private static DynamicObject copy(DynamicObject source, boolean toStore) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        source.getValues().forEach((key, value) -> {
            DynamicProperty property = source.getDataEntityType().getProperty(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType() != null
                        ? rows.getDynamicObjectType() : property == null ? null : property.getItemType());
                rows.forEach(row -> copied.add(copy(row, toStore)));
                value = copied;
            } else if (toStore && value instanceof DynamicObject && property instanceof BasedataProp) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value, toStore);
            }
            target.set(key, value);
        });
        return target;
    }
}
