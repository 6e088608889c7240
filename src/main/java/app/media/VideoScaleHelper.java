package app.media;

/**
 * Per-pixel factors of the recorded video's data rate: pixels * factor / 24 is the estimated
 * number of bytes per second. Frames of 230400 pixels (640x360) and more take the high-res factor,
 * smaller frames the low-res one, which spends more bits on each pixel.
 */
public class VideoScaleHelper {

    private static final float HIGH_RES_FACTOR = 24.0F;
    private static final float LOW_RES_FACTOR = 36.0F;

    public static float getHighResFactor(int width, int height) {
        return HIGH_RES_FACTOR;
    }

    public static float getLowResFactor(int width, int height) {
        return LOW_RES_FACTOR;
    }
}
