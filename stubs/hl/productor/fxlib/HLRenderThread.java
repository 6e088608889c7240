// Stand-in for the GL render engine's render thread (hl.productor.fxlib.HLRenderThread, not
// served). The stand-in engines render on the main looper, so there is no thread to stop.
package hl.productor.fxlib;

public class HLRenderThread {
    public static void stopRender() {
    }

    public static void releaseRender() {
    }
}
