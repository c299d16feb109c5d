package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.Log;

/**
 * 公共服务：异常堆栈文本、带标识的日志。
 */
public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void handleLog(Log log, String tag, String content) {
        log.info("{}: {}", tag, content);
    }
}
