// Stand-in for the export state keeper and audio/video muxer (called ExportManager by the preview
// engine and ExportStateManager by the editor; one class). The mux is codec work: here the encoded
// video is copied to the output file as it is, once the encoder has finished. States: 0 transcode,
// 2 converting, 3 render export, 4 exported.
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.entity.MediaDatabase;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportStateManager {
    private static final Object lock = new Object();
    private static volatile int exportState = 3;
    private static volatile boolean encodingFinished;
    private static volatile boolean encoderRunning;
    public static int encodeBufferSize;
    public static volatile boolean muxFinished;
    public static volatile boolean muxSucceeded;
    public static String exportFilePath;
    private static MediaDatabase loadedProject;

    public static int getExportState() {
        return exportState;
    }

    public static void setExportState(int state) {
        exportState = state;
    }

    /** A new render export: encoding restarts and nothing is muxed yet. */
    public static void resetState() {
        exportState = 3;
        encodingFinished = false;
        muxSucceeded = false;
    }

    public static boolean isEncoderReady() {
        return true;
    }

    public static void onProjectLoaded(MediaDatabase project, Handler handler) {
        loadedProject = project;
    }

    public static void finishEncoding() {
        synchronized (lock) {
            encodingFinished = true;
            lock.notifyAll();
        }
    }

    public static boolean isEncodingFinished() {
        return encodingFinished;
    }

    public static void encoderStarted() {
        encoderRunning = true;
    }

    public static void encoderStopped() {
        synchronized (lock) {
            encoderRunning = false;
            lock.notifyAll();
        }
    }

    /** Waits for the hardware encoder's file, then muxes it; false when the encoder was aborted. */
    public static void muxWithExtractor(Context context, String outPath, String videoPath, int frames, String name) {
        synchronized (lock) {
            while (encoderRunning) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (encodingFinished)
            mux(outPath, videoPath);
    }

    public static void muxFallback(Context context, String outPath, String videoPath, int frames, String name) {
        muxWithExtractor(context, outPath, videoPath, frames, name);
    }

    /** The editor's transcode export (state 0): a codec job, so nothing is produced here. */
    public static void startTranscode(Context context, String outDir, String tmpDir, int total, Object listener) {
    }

    /** Muxes the software encoder's file at once. */
    public static void startMux(Context context, String outPath, String videoPath, int frames, String name) {
        mux(outPath, videoPath);
        muxFinished = true;
    }

    private static void mux(String outPath, String videoPath) {
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(outPath)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            muxSucceeded = true;
            exportFilePath = outPath;
            exportState = 4;
        } catch (IOException e) {
            e.printStackTrace();
            muxSucceeded = false;
        }
    }
}
