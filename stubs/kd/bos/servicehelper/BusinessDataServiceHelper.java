/*
 * Loads read matching rows from the in-memory DataStore and ignore selectProperties; loadSingle
 * returns the first match or null, and the cache variants read the store just as the plain ones
 * do.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the host platform's loading service: copies of whole stored rows.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return copies(DataStore.find(entityName, filters, null));
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return copies(DataStore.find(type.getName(), DataStore.byIds(pks), null));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, null, DataStore.byIds(pk));
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0).copy();
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : load(entityName, selectProperties, filters)) {
            result.put(row.getPkValue(), row);
        }
        return result;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        DynamicObject[] rows = new DynamicObject[dataEntities.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (DynamicObject) dataEntities[i];
        }
        return SaveServiceHelper.save(rows);
    }

    private static DynamicObject[] copies(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
