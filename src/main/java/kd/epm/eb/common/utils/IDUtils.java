/*
 * Checks whether an id is set and turns values into Long ids.
 */
package kd.epm.eb.common.utils;

/**
 * id 工具：null 与 0 都视为没有 id。
 */
public class IDUtils {

    private IDUtils() {
    }

    public static boolean isNull(Long id) {
        // A zero id counts as unset in the same way as null.
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    /**
     * 数值或数字文本转为 Long，null、空白文本得到 null。
     */
    public static Long toLong(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number) {
            // Numbers are cut to whole values.
            return ((Number) obj).longValue();
        }
        String s = obj.toString().trim();
        // Blank text gives null. Other non-numeric text, or a decimal such as "1.5", throws
        // NumberFormatException.
        return s.isEmpty() ? null : Long.valueOf(s);
    }
}
