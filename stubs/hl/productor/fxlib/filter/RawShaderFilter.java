// Stand-in for the render engine's shader effect loaded from a raw resource (hl.productor.fxlib.filter.
// RawShaderFilter, engine code not served): keeps the shader text; draws nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

public class RawShaderFilter extends BaseFilter {
    public final String source;

    public RawShaderFilter(String source) {
        this.source = source;
    }
}
