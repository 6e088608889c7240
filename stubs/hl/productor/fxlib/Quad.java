// Stand-in for the GL render engine's full-screen mesh (hl.productor.fxlib.Quad, not served); draws nothing.
package hl.productor.fxlib;

public class Quad {
    public Quad(float width, float height) {
    }

    public void draw() {
    }
}
