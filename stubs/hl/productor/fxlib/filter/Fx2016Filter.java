// Stand-in for the render engine's subtitle-style text effect Fx2016Filter (hl.productor.fxlib.filter, engine code not
// served): keeps its output size; draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class Fx2016Filter extends BaseFilter {
    /** Output size for instances built from now on (set by FxManager.setScreenSize). */
    public static int outputWidth;
    public static int outputHeight;

    public static void setWidthAndHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public final int width;
    public final int height;
    public boolean destroyed;

    public Fx2016Filter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void destroy() {
        destroyed = true;
    }
}
