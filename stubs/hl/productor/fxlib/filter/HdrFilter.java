// Stand-in for the render engine's shader effect HdrFilter (hl.productor.fxlib.filter, engine code not
// served): a filter with no shader of its own; the renderer draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class HdrFilter extends BaseFilter {
    public HdrFilter() {
    }
}
