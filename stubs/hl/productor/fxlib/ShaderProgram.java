// Stand-in for the GL render engine's GLSL program (hl.productor.fxlib.ShaderProgram, not served).
// No GL: the program keeps its sources and the target, time, textures and uniforms set on it.
package hl.productor.fxlib;

import java.util.HashMap;
import java.util.Map;

public class ShaderProgram {
    private String vertexSource;
    private String fragmentSource;
    private FrameBuffer target;
    private float time;
    private boolean active;
    private final Map<Integer, Texture> textures = new HashMap<Integer, Texture>();
    private final Map<String, Object> uniforms = new HashMap<String, Object>();

    public ShaderProgram() {
    }

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void setFragmentSource(String fragmentSource) {
        this.fragmentSource = fragmentSource;
    }

    public String getFragmentSource() {
        return fragmentSource;
    }

    public String getVertexSource() {
        return vertexSource;
    }

    public void begin() {
        active = true;
    }

    public void end() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void setTarget(FrameBuffer target) {
        this.target = target;
    }

    public FrameBuffer getTarget() {
        return target;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }

    public void setTexture(int unit, Texture texture) {
        textures.put(unit, texture);
    }

    public Texture getTexture(int unit) {
        return textures.get(unit);
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform(String name, float[] value) {
        uniforms.put(name, value);
    }

    public Object getUniform(String name) {
        return uniforms.get(name);
    }
}
