package kd.bos.logging;

/**
 * Stand-in for the host platform's log: messages go to java.util.logging, "{}" filled in turn.
 */
public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable e);

    void debug(String message, Object... args);
}
