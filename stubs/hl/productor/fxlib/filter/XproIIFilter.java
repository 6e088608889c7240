// Stand-in for the render engine's shader effect XproIIFilter (hl.productor.fxlib.filter, engine code not
// served): a filter with no shader of its own; the renderer draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class XproIIFilter extends BaseFilter {
    public XproIIFilter() {
    }
}
