// Stand-in for the effect engine's global state (hl.productor.fxlib.FxEngine, engine code not
// served). No GL: reset() only clears the pending render request before the camera screen builds
// a new preview.
package hl.productor.fxlib;

public class FxEngine {

    public static void reset() {
        FxConfig.setRenderFlag(false, 0);
    }
}
