/*
 * Builds readable text for nested maps, collections and arrays.
 */
package kd.epm.eb.common.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;

public class ToStringHelper {

    private ToStringHelper() {
    }

    /**
     * 逐层展开 Map、集合与数组的文本。
     */
    public static String deepToString(Object obj) {
        if (obj instanceof Map) {
            StringJoiner sj = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) obj).forEach((k, v) -> sj.add(deepToString(k) + "=" + deepToString(v)));
            return sj.toString();
        }
        if (obj instanceof Collection) {
            StringJoiner sj = new StringJoiner(", ", "[", "]");
            ((Collection<?>) obj).forEach(v -> sj.add(deepToString(v)));
            return sj.toString();
        }
        if (obj instanceof Object[]) {
            // Object arrays use Arrays.deepToString. Arrays of primitives are not Object[] and
            // fall through to String.valueOf.
            return Arrays.deepToString((Object[]) obj);
        }
        // null becomes the text "null".
        return String.valueOf(obj);
    }
}
