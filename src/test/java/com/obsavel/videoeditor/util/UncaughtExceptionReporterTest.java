/*
 * Installs the crash reporter as the default uncaught exception handler and routes its messages to
 * a main-looper handler. It then hands the reporter a crash from a named thread that is never
 * started. The report must arrive as one message with what -1, whose text starts with the thread
 * name and the exception message and includes the exception class.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionReporterTest {

    @Test
    public void aWorkerCrashIsReportedToTheHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Message> received = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original once handleMessage
                // returns and its fields would be cleared.
                received.add(Message.obtain(msg));
            }
        };
        try {
            UncaughtExceptionReporter.install(RuntimeEnvironment.getApplication());
            UncaughtExceptionReporter.setHandler(handler);
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(new Thread("worker-1"), new IllegalStateException("boom"));
        } finally {
            // Restores the previous default handler even if install or the reported call throws,
            // so later tests run with the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(-1, received.get(0).what);
        String report = (String) received.get(0).obj;
        assertTrue(report.startsWith("At thread:worker-1\nException cause:boom\n"));
        assertTrue(report.contains("IllegalStateException"));
    }
}
