// Stand-in for the hardware video decoder (app.media.MediaCodecDecoder, MediaCodec to a
// SurfaceTexture in the engine, not served). No codec: it reads a file's length and size through
// the platform's MediaPlayer, then each decodeNextFrame moves one 1/25 s frame through the trimmed
// range; getElapsedTime gives the time since the start in microseconds, or -1 past the end.
package app.media;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;

import hl.productor.fxlib.Texture;

public class MediaCodecDecoder {
    private static final long FRAME_US = 40000;
    public static int videoRotation;
    public int outputWidth, outputHeight, videoWidth, videoHeight;
    private Handler handler;
    private long startUs, endUs, ptsUs = -1;
    private boolean ended;
    private SurfaceTexture surfaceTexture;
    private final Texture videoTexture = new Texture();

    public void setHandler(Handler h) {
        handler = h;
    }

    public void open(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            endUs = mp.getDuration() * 1000L;
            videoWidth = outputWidth = mp.getVideoWidth();
            videoHeight = outputHeight = mp.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        videoRotation = 0;
    }

    public void seekTo(long us) {
        startUs = us;
        ptsUs = -1;
    }

    public void setEndTime(long us) {
        endUs = us;
    }

    public void decodeNextFrame() {
        if (ended)
            return;
        long next = ptsUs < 0 ? startUs : ptsUs + FRAME_US;
        if (next >= endUs)
            ended = true;
        else
            ptsUs = next;
    }

    /** Every decode call yields a frame or the end, so there is always something to hand on. */
    public boolean shouldRender() {
        return true;
    }

    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null)
            surfaceTexture = new SurfaceTexture(0);
        return surfaceTexture;
    }

    public Texture getVideoTexture() {
        return videoTexture;
    }

    public void releaseOutput() {
    }

    public long getElapsedTime() {
        return ended ? -1 : ptsUs - startUs;
    }

    public void release() {
        if (surfaceTexture != null)
            surfaceTexture.release();
        surfaceTexture = null;
        ended = true;
    }
}
