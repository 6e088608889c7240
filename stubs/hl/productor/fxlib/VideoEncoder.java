// Stand-in for the software H.264 encoder (hl.productor.fxlib.VideoEncoder, native in the engine,
// not served). No codec: each frame handed to it is written to the open file as raw pixels
// (width * height * 2 for RGB565, * 4 for RGB32). An encode call fails when no file is open.
package hl.productor.fxlib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class VideoEncoder {
    private static int bufferSize;
    private static OutputStream out;
    private static int width, height;
    private static float fps;

    public static void AllocEncodingBuffer(int bytes) {
        bufferSize = bytes;
    }

    public static synchronized void newEncFile(String path) {
        close();
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            out = null;
        }
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    public static void setFPS(float f) {
        fps = f;
    }

    public static void prepareEncode(int profile, int rotated) {
    }

    public static boolean encodeFramefromRgb565(ByteBuffer pixels) {
        return writeFrame(pixels, 2);
    }

    public static boolean encodeFramefromRgb32(ByteBuffer pixels) {
        return writeFrame(pixels, 4);
    }

    private static synchronized boolean writeFrame(ByteBuffer pixels, int bytesPerPixel) {
        if (out == null || pixels == null)
            return false;
        ByteBuffer src = pixels.duplicate();
        src.clear();
        byte[] frame = new byte[Math.min(width * height * bytesPerPixel, src.capacity())];
        src.get(frame);
        try {
            out.write(frame);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void endEncode() {
        close();
    }

    public static synchronized void AbortEncode() {
        close();
    }

    private static void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
