/*
 * Captures this process's log lines into logcat.txt under the app's files/log folder. A background
 * thread runs logcat in time format and appends only the lines that contain the process id. A
 * lazily made singleton holds the folder and the current dumper thread. restartLogcat always stops
 * the previous dumper before starting a new one, and stopLogcat clears the dumper's flag and
 * destroys its logcat process. getDeviceInfo and getTimeTag build a text header and do not depend
 * on the capture.
 */
package app.logcat;

import android.content.Context;
import android.os.Build;

import com.obsavel.videoeditor.util.AppConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the app's logcat output into a file under the app's log folder, on a background thread.
 */
public class LogcatHelper {
    /**
     * Created from the first context passed in; contexts given on later calls are ignored.
     */
    private static LogcatHelper instance;

    private final String logDir;
    private LogDumper dumper;

    private LogcatHelper(Context context) {
        logDir = new File(context.getFilesDir(), "log").getAbsolutePath();
    }

    /** Whether there is a context to capture for. */
    public static boolean hasContext(Context context) {
        return context != null;
    }

    /**
     * synchronized so that two threads calling at once cannot create two helpers.
     */
    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    /** Stops a running capture and starts a new one. */
    public void restartLogcat() {
        stopLogcat();
        // The pid is matched as a substring anywhere in a log line, not as a separate field.
        dumper = new LogDumper(String.valueOf(android.os.Process.myPid()), logDir);
        dumper.start();
    }

    public void stopLogcat() {
        if (dumper != null) {
            dumper.stopLogs();
            // Only the reference is dropped here; the thread finishes by itself once its read loop
            // ends.
            dumper = null;
        }
    }

    /** A header describing the device and app; a null context leaves out the app's version. */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Model: ").append(Build.MODEL)
                .append("\nAndroid: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")")
                .append("\nCPU: ").append(AppConfigUtil.getCpuAbi());
        // With a null context the App line is left out, but the Time line is still added.
        if (context != null) {
            sb.append("\nApp: ").append(AppConfigUtil.getVersionName(context))
                    .append(" (").append(AppConfigUtil.getVersionCode(context)).append(")");
        }
        sb.append("\nTime: ").append(getTimeTag()).append("\n");
        return sb.toString();
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeTag() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static class LogDumper extends Thread {
        private final String pid;
        private final String dir;
        /**
         * volatile so that a false written by the caller's thread is seen by the dumper thread's
         * loop.
         */
        private volatile boolean running = true;
        private Process process;

        LogDumper(String pid, String dir) {
            this.pid = pid;
            this.dir = dir;
        }

        void stopLogs() {
            // Clearing the flag alone would not wake a readLine that is blocked waiting for
            // output; destroying the process ends that stream.
            running = false;
            if (process != null) {
                process.destroy();
            }
        }

        @Override
        public void run() {
            FileOutputStream out = null;
            BufferedReader reader = null;
            try {
                new File(dir).mkdirs();
                // Opened in append mode, so each restart adds to the same file instead of
                // truncating it.
                out = new FileOutputStream(new File(dir, "logcat.txt"), true);
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                while (running && (line = reader.readLine()) != null) {
                    if (line.contains(pid)) {
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                // no logcat on this host: nothing to capture
            } finally {
                // Runs however the loop ended, so the logcat process never outlives the thread.
                if (process != null) {
                    process.destroy();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
