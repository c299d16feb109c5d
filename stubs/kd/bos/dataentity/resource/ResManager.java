package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's resource manager: the given text is its own resource, with
 * %1, %2... filled from the arguments where it formats.
 */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String resId, String project, Object... args) {
        String result = text;
        for (int i = args.length; i > 0; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
