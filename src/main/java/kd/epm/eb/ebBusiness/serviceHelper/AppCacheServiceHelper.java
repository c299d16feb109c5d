/*
 * Stores shared cache values as JSON in a database table, one row per key, so pages can read what
 * other pages wrote.
 */
package kd.epm.eb.ebBusiness.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 应用级缓存：值以 JSON 存在 eb_appcache（cachekey, cachevalue）中，所有页面共用。
 */
public class AppCacheServiceHelper {

    private static final String ENTITY = "eb_appcache";

    public static <T> T get(String key, Class<T> type) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "cachevalue", filter(key));
        String json = row == null ? null : row.getString("cachevalue");
        // A missing row and a null column value both give null. Otherwise the JSON is turned back
        // into the requested type.
        return json == null ? null : SerializationUtils.fromJsonString(json, type);
    }

    /**
     * 写入缓存，value 为 null 时清除该 key。
     */
    public static void put(String key, Object value) {
        // Rows for the key are deleted first, so a put replaces the earlier value instead of
        // adding a second row. With a null value the delete alone clears the key.
        DeleteServiceHelper.delete(ENTITY, filter(key));
        if (value != null) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("cachekey", key);
            // The value is written as JSON, so it has to be readable again as the type that get
            // asks for.
            row.set("cachevalue", SerializationUtils.toJsonString(value));
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }

    private static QFilter[] filter(String key) {
        return new QFilter("cachekey", "=", key).toArray();
    }
}
