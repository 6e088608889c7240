// Stand-in for the hardware encoder thread (app.media.EncodeThread, MediaCodec on an EGL surface
// in the engine, not served). No codec: it takes every output frame the Renderer reads back and
// writes it to its file as raw pixels, until the export's encoding is finished or aborted (or no
// frame came for 30 s).
package app.media;

import android.os.Handler;

import com.obsavel.videoeditor.ExportStateManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import hl.productor.fxlib.Renderer;

public class EncodeThread implements Runnable, Renderer.FrameSink {
    private static final long IDLE_LIMIT_MS = 30000;
    private static volatile EncodeThread current;
    private final Renderer renderer;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
    private volatile boolean aborted;
    private float frameRate;
    private int width, height;
    private Handler handler;
    private String outputPath;

    public EncodeThread(Renderer renderer) {
        this.renderer = renderer;
        current = this;
        ExportStateManager.encoderStarted();
        renderer.setFrameSink(this);
    }

    public void setFrameRate(float fps) {
        frameRate = fps;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    @Override
    public void onFrame(ByteBuffer pixels, int w, int h) {
        byte[] frame = new byte[Math.min(w * h * 4, pixels.remaining())];
        pixels.get(frame);
        frames.add(frame);
    }

    @Override
    public void run() {
        long idle = 0;
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            while (!aborted && idle < IDLE_LIMIT_MS) {
                byte[] frame = frames.poll(50, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    out.write(frame);
                    idle = 0;
                } else if (ExportStateManager.isEncodingFinished()) {
                    break;
                } else {
                    idle += 50;
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            renderer.setFrameSink(null);
            ExportStateManager.encoderStopped();
        }
    }

    public static void abortEncoding() {
        EncodeThread t = current;
        if (t != null)
            t.aborted = true;
    }
}
