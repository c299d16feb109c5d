/*
 * Turns a throwable and its stack trace into text by printing it into an in-memory writer.
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {

    private ThrowableHelper() {
    }

    /**
     * 异常及其堆栈的文本
     */
    public static String toString(Throwable e) {
        // A null throwable yields an empty string instead of a NullPointerException.
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
