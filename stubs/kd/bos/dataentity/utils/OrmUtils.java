package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's ORM utilities: a deep copy, the primary key cleared when asked.
 */
public class OrmUtils {

    public static Object clone(DynamicObject obj, boolean onlyDbProperty, boolean clearPrimaryKey) {
        DynamicObject copy = obj.copy();
        if (clearPrimaryKey) {
            copy.set("id", null);
        }
        return copy;
    }
}
