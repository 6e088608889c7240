// Stand-in for the GL render engine's frame buffer object (hl.productor.fxlib.FrameBuffer, not
// served). No GL: binding makes it the active target and its texture takes the buffer's size.
package hl.productor.fxlib;

public class FrameBuffer {
    public static FrameBuffer activeBuffer;

    private final Texture texture = new Texture();

    public FrameBuffer() {
    }

    public void create() {
    }

    public void resize(int width, int height) {
        texture.width = width;
        texture.height = height;
    }

    public void setSize(int width, int height) {
        resize(width, height);
    }

    public void bind(boolean clear) {
        activeBuffer = this;
    }

    public void unbind() {
        if (activeBuffer == this) {
            activeBuffer = null;
        }
    }

    public Texture getTexture() {
        return texture;
    }
}
