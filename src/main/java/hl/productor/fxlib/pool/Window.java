package hl.productor.fxlib.pool;

/**
 * A buffer window of a fixed number of bytes.
 */
public class Window {

    public final int size;

    Window(int size) {
        this.size = size;
    }

    public static Window of(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("window size: " + size);
        }
        return new Window(size);
    }
}
