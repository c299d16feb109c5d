/*
 * Each Log call goes to a java.util.logging Logger named for the class, filling "{}" markers
 * lazily with the arguments in order; markers left over stay as written.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform's log factory, handing on to java.util.logging.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.INFO, () -> fill(message, args));
            }

            @Override
            public void warn(String message, Object... args) {
                logger.log(Level.WARNING, () -> fill(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.SEVERE, () -> fill(message, args));
            }

            @Override
            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }

            @Override
            public void debug(String message, Object... args) {
                logger.log(Level.FINE, () -> fill(message, args));
            }
        };
    }

    private static String fill(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while (args != null && argIndex < args.length && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
