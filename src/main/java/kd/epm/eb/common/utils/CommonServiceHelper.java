/*
 * Gives two shared helpers: the stack trace of an exception as text, and an info log line with a
 * tag in front of the content.
 */
package kd.epm.eb.common.utils;

import kd.bos.logging.Log;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;

/**
 * 公共服务：异常堆栈文本、带标识的日志。
 */
public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        return ThrowableHelper.toString(e);
    }

    public static void handleLog(Log log, String tag, String content) {
        // Writes "tag: content" at info level through the logger the caller passes.
        log.info("{}: {}", tag, content);
    }
}
