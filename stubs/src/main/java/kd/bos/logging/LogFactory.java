// Stand-in for the host platform: hands out loggers backed by java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new JulLog(Logger.getLogger(cls.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        @Override
        public void error(String message, Throwable t) {
            logger.log(Level.SEVERE, message, t);
        }

        /** Fills "{}" in order; a trailing Throwable left over is logged as the cause. */
        private void log(Level level, String message, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            if (message == null || args == null || args.length == 0) {
                logger.log(level, message);
                return;
            }
            StringBuilder text = new StringBuilder();
            int from = 0;
            int used = 0;
            while (used < args.length) {
                int at = message.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                text.append(message, from, at).append(args[used++]);
                from = at + 2;
            }
            text.append(message.substring(from));
            Object last = args[args.length - 1];
            if (used < args.length && last instanceof Throwable t) {
                logger.log(level, text.toString(), t);
            } else {
                logger.log(level, text.toString());
            }
        }
    }
}
