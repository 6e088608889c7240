// Stand-in for the render engine's text overlay effect Fx4Filter (hl.productor.fxlib.filter, engine code not
// served): keeps its output size; draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class Fx4Filter extends BaseFilter {
    public final int width;
    public final int height;
    public boolean released;

    public Fx4Filter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void release() {
        released = true;
    }
}
