// Stand-in for the GL render engine's GL helper (hl.productor.fxlib.GlUtils, not served): keeps the
// registered GL objects; without a GL context there is nothing to check or rebuild.
package hl.productor.fxlib;

import java.util.ArrayList;
import java.util.List;

public class GlUtils {
    private static final List<GLObject> objects = new ArrayList<GLObject>();

    public static synchronized void registerObject(GLObject object) {
        objects.add(object);
    }

    public static void checkError() {
    }

    /** Forgets every registered object (a new GL context rebuilds them). */
    public static synchronized void reset() {
        objects.clear();
    }
}
