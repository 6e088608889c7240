// Stand-in for the software render engine's player view (hl.productor.fxlib.PlayerCore, not
// served). A plain View: while attached to a window it steps its Renderer every 40 ms on the main
// looper.
package hl.productor.fxlib;

import android.content.Context;
import android.view.View;

public class PlayerCore extends View {
    private final VideoTrack track = new VideoTrack();
    private final Renderer renderer = new Renderer(track);

    public PlayerCore(Context context) {
        super(context);
    }

    public Renderer getRender() {
        return renderer;
    }

    public VideoTrack getVideoTrack() {
        return track;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        renderer.startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        renderer.stopLoop();
        super.onDetachedFromWindow();
    }
}
