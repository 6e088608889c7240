// Stand-in for the software video decoder (hl.productor.fxlib.VideoProvider, native in the
// engine, not served). No codec: it reads a file's length and size through the platform's
// MediaPlayer and then hands out one frame per 1/25 s of the trimmed range (timestamps in ms from
// the clip start, pixels left as they are), then reports the end.
package hl.productor.fxlib;

import android.media.MediaPlayer;

import java.nio.ByteBuffer;

public class VideoProvider {
    private static final double FPS = 25.0;
    private static int durationMs, width, height;
    private static int startMs, endMs, nextPtsMs;
    private static boolean open;

    public static synchronized void loadFromFile(String path) {
        durationMs = width = height = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            durationMs = mp.getDuration();
            width = mp.getVideoWidth();
            height = mp.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        startMs = 0;
        endMs = durationMs;
        nextPtsMs = 0;
        open = true;
    }

    public static synchronized void AbortEncoding() {
        open = false;
    }

    public static double getFPS() {
        return FPS;
    }

    public void SetStartTime(float seconds) {
        synchronized (VideoProvider.class) {
            startMs = (int) (seconds * 1000);
            nextPtsMs = 0;
        }
    }

    public void SetEndTime(float seconds) {
        synchronized (VideoProvider.class) {
            endMs = (int) (seconds * 1000);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoRotation() {
        return 0;
    }

    /** {1, ptsMs} for a frame, {0, -1} at the end or when nothing is open. */
    public int[] nextFrame(ByteBuffer dst, int rgb24Flag) {
        synchronized (VideoProvider.class) {
            if (!open || startMs + nextPtsMs >= endMs)
                return new int[]{0, -1};
            int pts = nextPtsMs;
            nextPtsMs += (int) (1000 / FPS);
            return new int[]{1, pts};
        }
    }
}
