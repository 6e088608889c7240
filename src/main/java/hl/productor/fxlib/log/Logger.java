/*
 * Logging contract where each implementation supplies the raw sink and a threshold level. The
 * default varargs methods filter by that level, format the message and pass it on to Loggers.log
 * with any Throwable found among the arguments.
 */
package hl.productor.fxlib.log;

public interface Logger {
    /**
     * Constants are declared from least to most severe. Filtering compares ordinals, so reordering
     * them changes which messages pass.
     */
    enum Level {
        TRACE, DEBUG, INFO, WARN, ERROR;
    }

    static Logger getLogger(Class type) {
        return Loggers.getLogger(type.getName());
    }

    void log(Level lvl, CharSequence message, Throwable e);

    default void log(Level lvl, String format, Object... args) {
        // Messages below the threshold are dropped before any formatting, e.g. DEBUG (ordinal 1)
        // on an INFO (ordinal 2) logger returns here.
        if (lvl.ordinal() < level().ordinal()) {
            return;
        }
        String message;
        try {
            message = String.format(format, args);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Throwable e = null;

        // the last Throwable among the arguments is reported with the message
        for (Object o : args) {
            if (o instanceof Throwable)
                e = (Throwable) o;
        }
        Loggers.log(this, lvl, message, e);
    }

    default void error(String format, Object... args) {
        log(Level.ERROR, format, args);
    }

    Level level();
}
