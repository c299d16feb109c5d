/*
 * Gives null-or-zero checks and Long conversion, all passed on to IDUtils.
 */
package kd.epm.eb.common.utils.base;

import kd.epm.eb.common.utils.IDUtils;

public class ObjUtils {

    private ObjUtils() {
    }

    public static boolean nullOrZero(Long value) {
        // A zero value counts as empty in the same way as null.
        return IDUtils.isNull(value);
    }

    public static boolean notNullOrZero(Long value) {
        return !nullOrZero(value);
    }

    /**
     * 数值或数字文本转为 Long，null、空白文本得到 null
     */
    public static Long getLong(Object obj) {
        // Non-numeric text throws NumberFormatException, as IDUtils.toLong does.
        return IDUtils.toLong(obj);
    }
}
