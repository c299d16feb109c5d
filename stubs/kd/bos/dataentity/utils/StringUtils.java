package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's string utilities, handing on to commons-lang3.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }
}
