package hl.productor.fxlib.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One logger per name; by default each prints INFO and above to System.err.
 */
public class Loggers {

    static final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<>();

    public static Logger getLogger(String name) {
        return loggers.computeIfAbsent(name, n -> new PrintStreamLogger(n, Logger.Level.INFO, System.err));
    }

    static void log(Logger logger, Logger.Level lvl, String message, Throwable e) {
        logger.log(lvl, (CharSequence) message, e);
    }
}
