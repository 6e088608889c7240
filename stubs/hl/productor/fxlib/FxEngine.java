// Stand-in for the effect engine's global state (hl.productor.fxlib.FxEngine, engine code not
// served). No GL, so there is no engine state to clear before the camera screen builds a new preview.
package hl.productor.fxlib;

public class FxEngine {

    public static void reset() {
    }
}
