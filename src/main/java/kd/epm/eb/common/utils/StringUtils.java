/*
 * Null-safe string checks.
 */
package kd.epm.eb.common.utils;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // Compares content across CharSequence types, so a String and a StringBuilder with the
        // same characters are equal. Two nulls are equal; a null and a non-null are not.
        return cs1 == cs2 || cs1 != null && cs2 != null && cs1.toString().contentEquals(cs2);
    }
}
