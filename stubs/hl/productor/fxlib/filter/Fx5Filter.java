// Stand-in for the render engine's sticker and doodle overlay effect Fx5Filter (hl.productor.fxlib.filter, engine code not
// served): keeps its output size; draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class Fx5Filter extends BaseFilter {
    /** Output size for instances built from now on (set by FxManager.setScreenSize). */
    public static int outputWidth;
    public static int outputHeight;

    public static void setWidthAndHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public final int width;
    public final int height;
    public boolean released;

    public Fx5Filter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void release() {
        released = true;
    }
}
