// Stand-in for the GL render engine's view (hl.productor.fxlib.GLEngine, a GLSurfaceView in the
// engine, not served). A plain View with no GL thread: while attached to a window and not
// suspended it steps its Renderer every 40 ms on the main looper.
package hl.productor.fxlib;

import android.content.Context;
import android.view.View;

import java.nio.ByteBuffer;

public class GLEngine extends View {
    private final VideoTrack track = new VideoTrack();
    private final Renderer renderer = new Renderer(track);
    private boolean suspended;
    private boolean attached;

    public GLEngine(Context context) {
        super(context);
    }

    public Renderer getRender() {
        return renderer;
    }

    public VideoTrack getVideoTrack() {
        return track;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void suspend() {
        suspended = true;
        renderer.stopLoop();
    }

    public void resume() {
        suspended = false;
        if (attached)
            renderer.startLoop();
    }

    public void release() {
        renderer.stopLoop();
        renderer.stop();
        track.clearAll();
    }

    /** Frames read back after drawing go into this buffer. */
    public void setBuffer(ByteBuffer buffer) {
        renderer.setReadBuffer(buffer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (!suspended)
            renderer.startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        renderer.stopLoop();
        super.onDetachedFromWindow();
    }
}
