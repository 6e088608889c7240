// Stand-in for the U3D particle/3D effect player of the render engine (app.overlay.U3dFx, also named
// app.u3d.U3dFxElement by FxManager; not served): keeps the effect file, its aspect and output size;
// draws nothing without GL.
package app.overlay;

import hl.productor.fxlib.FxBase;

public class U3dFx extends FxBase {
    public final String path;
    public final int mode;
    private float aspect;
    public int outputWidth;
    public int outputHeight;
    public boolean released;

    private U3dFx(String path, float aspect, int mode) {
        this.path = path;
        this.aspect = aspect;
        this.mode = mode;
    }

    public static U3dFx create(String path, int mode) {
        return new U3dFx(path, 0f, mode);
    }

    public static U3dFx createWithAspect(String path, float aspect, int mode) {
        return new U3dFx(path, aspect, mode);
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void release() {
        released = true;
    }
}
