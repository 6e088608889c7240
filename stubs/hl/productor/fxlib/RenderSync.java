// Stand-in for the GL render engine's output sync flag (hl.productor.fxlib.RenderSync, not served).
// Without a GL thread nothing is ever waiting to be synced.
package hl.productor.fxlib;

public class RenderSync {
    static boolean pending;

    public static boolean isPending() {
        return pending;
    }
}
