/*
 * Wraps android.util.Log so that every call first checks the static enabled flag. It substitutes
 * DEFAULT_TAG for a null tag and the text "null" for a null message, then forwards at the matching
 * level. A few helpers format arrays and stack traces as strings.
 */
package com.obsavel.videoeditor.tool;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * The app's log: android.util.Log under one switch. A null tag logs under the app's tag.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "VideoEditor";

    /** Logging on or off. */
    public static boolean enabled = true;

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag(tag), text(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag(tag), text(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag(tag), text(msg));
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag(tag), text(msg), t);
        }
    }

    /** Logs an exception with its stack trace. */
    public static void logException(String tag, Throwable t) {
        if (enabled) {
            // The throwable's toString is the message, so the first log line names the exception
            // type.
            Log.e(tag(tag), String.valueOf(t), t);
        }
    }

    public static String arrayToString(String[] array) {
        return Arrays.toString(array);
    }

    public static String arrayToString(int[] array) {
        return Arrays.toString(array);
    }

    /**
     * Prints the full trace into a StringWriter. The flush pushes anything the PrintWriter holds
     * into the writer before toString reads it.
     */
    public static String stackTraceOf(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
