/*
 * Turns objects into Long, falling back to zero.
 */
package kd.epm.eb.common.utils;

public class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * 转为 Long，null 或无法转换时为 0。
     */
    public static Long toLong(Object obj) {
        // Numbers are cut to whole values, so 3.9 becomes 3.
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. Text with a decimal point, such
            // as "1.5", is not a valid long and gives 0.
            return obj == null ? 0L : Long.parseLong(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
