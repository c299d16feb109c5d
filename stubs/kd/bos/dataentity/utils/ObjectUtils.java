package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's object utilities, handing on to commons-lang3.
 */
public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }
}
