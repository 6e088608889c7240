// Stand-in for the GL render engine's effect base class (hl.productor.fxlib.FxBase, engine code not
// served). One class for the two names the code uses (FxBase, FxElement). No GL: the renderer hands
// an effect its input textures, its parameters and its frame time; nothing is drawn.
package hl.productor.fxlib;

public abstract class FxBase {

    public void setTexture(int index, Texture texture) {
    }

    public void setParam(String key, String value) {
    }

    public void setTarget(FrameBuffer target) {
    }

    /** Called by the renderer once per frame with the effect's local time in seconds. */
    public void render(float time) {
    }

    public void release() {
    }
}
