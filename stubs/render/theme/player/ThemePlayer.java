// Stand-in for the theme animation player of the render engine (render.theme.player.ThemePlayer, not
// served): keeps the theme path, its size, its input texture and the last frame time; draws nothing.
package render.theme.player;

import hl.productor.fxlib.Texture;

public class ThemePlayer {
    public final String path;
    public int width;
    public int height;
    public float frameTime = -1f;
    public boolean released;
    private final Texture[] textures = new Texture[2];

    private ThemePlayer(String path) {
        this.path = path;
    }

    public static ThemePlayer load(String path, int flags) {
        return new ThemePlayer(path);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTexture(int index, Texture texture) {
        textures[index] = texture;
    }

    public Texture getTexture(int index) {
        return textures[index];
    }

    public void drawFrame(float time) {
        frameTime = time;
    }

    public void release() {
        released = true;
    }
}
