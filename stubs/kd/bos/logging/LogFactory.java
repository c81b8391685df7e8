/*
 * Stand-in for the host platform's API (kd.bos): loggers written through java.util.logging, with {}
 * placeholders filled from the arguments.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.INFO, () -> fill(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.SEVERE, () -> fill(message, args));
            }
        };
    }

    private static String fill(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text = text.substring(0, at) + arg + text.substring(at + 2);
        }
        return text;
    }
}
