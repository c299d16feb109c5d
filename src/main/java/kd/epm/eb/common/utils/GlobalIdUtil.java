/*
 * Gives each call a Long id that is larger than every id handed out before it in this JVM.
 */
package kd.epm.eb.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成全局唯一的 Long id：毫秒时间左移 12 位起步，之后每次递增。
 */
public class GlobalIdUtil {

    private static final AtomicLong LAST = new AtomicLong();

    private GlobalIdUtil() {
    }

    public static Long genGlobalLongId() {
        long base = System.currentTimeMillis() << 12;
        // Taking the larger of last + 1 and the time base keeps ids rising strictly, even for many
        // calls in one millisecond or when the clock moves back.
        return LAST.updateAndGet(last -> Math.max(last + 1, base));
    }
}
