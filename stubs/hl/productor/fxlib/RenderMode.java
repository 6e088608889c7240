// Stand-in for the GL render engine's render mode (hl.productor.fxlib.RenderMode, engine code not
// served): preview on screen, or output frames for an export.
package hl.productor.fxlib;

public enum RenderMode {
    Preview, Output
}
