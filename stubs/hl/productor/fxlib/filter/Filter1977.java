// Stand-in for the render engine's shader effect Filter1977 (hl.productor.fxlib.filter, engine code not
// served): a filter with no shader of its own; the renderer draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class Filter1977 extends BaseFilter {
    public Filter1977() {
    }
}
