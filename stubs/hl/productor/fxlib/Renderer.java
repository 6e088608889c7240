// Stand-in for the GL render engine's frame clock and compositor (hl.productor.fxlib.Renderer,
// engine code not served). No GL: step() is one frame. It calls onBeginRender, draws the track's
// active items (each effect gets its input textures and local time), reads the frame back into the
// engine's buffer, calls onEndRender, and then moves the clock: by one 0.04 s frame while playing
// in preview; in output mode the listener sets the time itself, and each frame it advanced is
// handed to the attached encoder. A read-back frame is the colour of the active clip's picture.
// The engine views call step() every 40 ms while on screen; tests
// call it directly.
package hl.productor.fxlib;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Vector;

public class Renderer {
    public static final float FRAME_TIME = 0.04f;
    private static RenderMode renderMode = RenderMode.Preview;

    /** Camera screen layout: share of the view height used, and the bottom margin. */
    public float heightRatio = 1.0f;
    public float bottomRatio = 0.0f;

    private final VideoTrack track;
    private RenderListener listener;
    private volatile float renderTime;
    private volatile boolean playing;
    private volatile boolean running;
    private FxBase cameraEffect;
    private int outputWidth, outputHeight;
    private ByteBuffer readBuffer;
    private FrameSink frameSink;
    private final Handler loopHandler = new Handler(Looper.getMainLooper());
    private boolean looping;

    /** Receives the pixels of each output frame (the hardware encoder). */
    public interface FrameSink {
        void onFrame(ByteBuffer pixels, int width, int height);
    }

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!looping)
                return;
            step();
            loopHandler.postDelayed(this, (long) (FRAME_TIME * 1000));
        }
    };

    public Renderer(VideoTrack track) {
        this.track = track;
    }

    public static void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public float getRenderTime() {
        return renderTime;
    }

    public void setRenderTime(float time) {
        renderTime = time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRunning() {
        return running;
    }

    public void play() {
        playing = true;
        running = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        running = false;
    }

    public void setRenderListener(RenderListener l) {
        listener = l;
    }

    public void setCameraEffect(FxBase fx) {
        cameraEffect = fx;
    }

    public void setOutputSize(int w, int h) {
        outputWidth = w;
        outputHeight = h;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    void setReadBuffer(ByteBuffer buffer) {
        readBuffer = buffer;
    }

    public void setFrameSink(FrameSink sink) {
        frameSink = sink;
    }

    /** Draws the frame at the current time into the bound target; no listener is called. */
    public synchronized void renderFrame(boolean offscreen) {
        float t = renderTime;
        if (cameraEffect != null) {
            cameraEffect.render(t);
        }
        Vector<FxItem> video = new Vector<FxItem>();
        Vector<FxItem> audio = new Vector<FxItem>();
        track.collectItems(t, video, audio);
        for (FxItem item : video) {
            FxBase fx = item.getFx();
            if (fx == null)
                continue;
            fx.setTexture(0, item.getTexture(0));
            fx.setTexture(1, item.getTexture(1));
            fx.render(t - item.startTime);
        }
    }

    /** One frame: begin, draw, read back, end, then move the clock. */
    public synchronized void step() {
        float t = renderTime;
        if (listener != null)
            listener.onBeginRender(t);
        renderFrame(false);
        int bytes = outputWidth * outputHeight * 4;
        if (renderMode == RenderMode.Output && readBuffer != null && bytes > 0 && bytes <= readBuffer.capacity()) {
            readBack(bytes);
        }
        if (listener != null)
            listener.onEndRender(t);
        if (renderMode == RenderMode.Output) {
            if (renderTime != t && frameSink != null && readBuffer != null)
                frameSink.onFrame(readBuffer.duplicate(), outputWidth, outputHeight);
        } else if (playing) {
            renderTime += FRAME_TIME;
        }
    }

    /**
     * Reads the frame into the engine's buffer as RGBA pixels. Without GL the frame is the colour
     * of the first active item's first input picture.
     */
    private void readBack(int bytes) {
        Vector<FxItem> video = new Vector<FxItem>();
        track.collectItems(renderTime, video, new Vector<FxItem>());
        Texture source = video.isEmpty() ? null : video.get(0).getTexture(0);
        int argb = source != null ? source.color : 0;
        readBuffer.clear();
        for (int i = 0; i < bytes; i += 4) {
            readBuffer.put(i, (byte) (argb >> 16));
            readBuffer.put(i + 1, (byte) (argb >> 8));
            readBuffer.put(i + 2, (byte) argb);
            readBuffer.put(i + 3, (byte) (argb >>> 24));
        }
    }

    void startLoop() {
        if (looping)
            return;
        looping = true;
        loopHandler.post(loop);
    }

    void stopLoop() {
        looping = false;
        loopHandler.removeCallbacks(loop);
    }
}
