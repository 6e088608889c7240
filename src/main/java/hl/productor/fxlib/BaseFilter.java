package hl.productor.fxlib;

/**
 * Base of the shader filters. The renderer hands a filter its output target and its input
 * textures, then asks it for a frame; the filter binds them to its shader program and draws.
 * The input images are one array under two names: textures (most filters) and inputTextures
 * (BeautyFilter).
 */
public abstract class BaseFilter extends FxBase {
    protected FrameBuffer target = null;
    protected Texture[] textures = new Texture[2];
    protected Texture[] inputTextures = textures;

    public BaseFilter() {
    }

    @Override
    public void setTexture(int index, Texture texture) {
        textures[index] = texture;
    }

    @Override
    public void setTarget(FrameBuffer target) {
        this.target = target;
    }

    @Override
    public void render(float time) {
        renderFrame(time);
    }

    protected void renderFrame(float time) {
        onRender(time);
    }

    protected void onRender(float t) {
    }

    public void setParameter(String name, String value) {
        setParam(name, value);
    }

    @Override
    public void setParam(String k, String v) {
    }

    @Override
    public void release() {
    }
}
