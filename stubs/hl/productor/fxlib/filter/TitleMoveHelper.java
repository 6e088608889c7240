// Stand-in for the GL render engine's title/clip motion helper
// (hl.productor.fxlib.filter.TitleMoveHelper, not served). Motion is drawn by the engine; the
// stand-in moves nothing.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.PinManager;
import hl.productor.fxlib.VideoTrack;

public class TitleMoveHelper {
    public static void apply(TitleMoveHelper helper, VideoTrack track, PinManager pins, int moveType) {
    }
}
