// Stand-in for the GL render engine's GL resource interface (hl.productor.fxlib.GLObject, not served).
package hl.productor.fxlib;

public interface GLObject {
    boolean isTextureReady();

    void initShaders();
}
