/*
 * Queries read the DataStore sorted by the order string, then build a fresh row per match holding
 * only the comma-separated selected fields, stopping after top rows when top is zero or more;
 * queryOne takes the first such row or null, and queryDataSet walks the same rows as a DataSet
 * whose close does nothing.
 */
package kd.bos.servicehelper;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's query service: rows of just the selected properties, a
 * multi-language text as the current language's text, a row value as its id.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return !DataStore.find(entityName, DataStore.byIds(pk), null).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        Iterator<DynamicObject> rows = query(entityName, selectFields, filters, orderBys, top).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = rows.next();
                return new Row() {
                    @Override
                    public Object get(String field) {
                        return row.get(field);
                    }

                    @Override
                    public String getString(String field) {
                        return row.getString(field);
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }

    private static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        List<DynamicObject> found = DataStore.find(entityName, filters, orderBys);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject stored : found) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                Object value = stored.get(field.trim());
                if (value instanceof ILocaleString) {
                    value = ((ILocaleString) value).getLocaleValue();
                } else if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                row.set(field.trim(), value);
            }
            result.add(row);
        }
        return result;
    }
}
