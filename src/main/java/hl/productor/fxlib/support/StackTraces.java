package hl.productor.fxlib.support;

import java.util.Arrays;

import ma.async.Context;

/**
 * Stack traces of the places where async steps were created.
 */
public class StackTraces {

    /** The caller's stack, without this method's frame. */
    public static StackTraceElement[] capture() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 1 ? Arrays.copyOfRange(trace, 1, trace.length) : trace;
    }

    /**
     * Adds each trace the context holds for its active steps to the error, as a suppressed
     * "async trace" exception. An error with suppression disabled keeps nothing.
     */
    public static void attach(Throwable error, Context context) {
        if (context == null) {
            return;
        }
        for (StackTraceElement[] trace : context.activeTraces()) {
            Exception asyncTrace = new Exception("async trace");
            asyncTrace.setStackTrace(trace);
            error.addSuppressed(asyncTrace);
        }
    }
}
