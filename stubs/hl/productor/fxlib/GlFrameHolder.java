// Stand-in for the GL render engine's offscreen camera target (hl.productor.fxlib.GlFrameHolder,
// not served). No GL: it draws into its own Texture, whose id it hands out.
package hl.productor.fxlib;

public class GlFrameHolder {
    private static int nextId = 1000;
    private final int textureId = nextId++;
    private final Texture target = new Texture();

    public int getTextureId() {
        return textureId;
    }

    public void drawTexture(Texture src, float[] matrix, int width, int height) {
        target.copyFromFramebuffer(width, height);
    }
}
