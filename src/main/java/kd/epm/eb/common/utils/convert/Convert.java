/*
 * Turns objects into Integer, falling back to null.
 */
package kd.epm.eb.common.utils.convert;

public class Convert {

    private Convert() {
    }

    /**
     * 转为 Integer，null 或无法转换时为 null
     */
    public static Integer toInt(Object obj) {
        if (obj instanceof Number) {
            // intValue cuts off fractions and wraps long values that are too large, so 3.9 becomes
            // 3.
            return ((Number) obj).intValue();
        }
        try {
            // Trimmed text is parsed. Text such as "1.5" or "abc" gives null instead of throwing.
            return obj == null ? null : Integer.valueOf(obj.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
