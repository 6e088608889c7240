// Stand-in for the GL render engine's frame callbacks (hl.productor.fxlib.RenderListener, not
// served). The renderer calls onBeginRender before it draws a frame and onEndRender after it.
package hl.productor.fxlib;

public interface RenderListener {
    void onBeginRender(float time);

    void onEndRender(float time);

    void onRenderReady();
}
