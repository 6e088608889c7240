/*
 * Exercises the media pin, which loads an image, video or camera source into its renderer texture
 * for preview or export passes. Pins share static state: one media player, one hardware decoder, a
 * frame buffer, a camera surface texture and counters, plus flags on FxConfig, PreviewView and
 * CameraActivity. setUp and tearDown reset that state around each test. Video work goes through
 * the shared player, whose state messages reach a recording handler, and export frames come from
 * the decoder on a clock that advances with each call.
 */
package hl.productor.fxlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.entity.TrimSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.preview.PreviewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Media pins drawing images, videos and the camera into their textures, and the shared player. */
@RunWith(RobolectricTestRunner.class)
public class MediaPinTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copies of the messages sent to the preview UI handler, in arrival order.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private String videoPath;

    @Before
    public void setUp() throws Exception {
        // Static state survives between tests, so it is cleared first and the flags it depends on
        // are set to known values.
        MediaPin.clear();
        MediaPin.setPrepareFlag(false);
        PreviewView.isSeeking = false;
        CameraActivity.recordMode = 0;
        FxConfig.directRender = false;
        FxConfig.hwDecodeEnabled = true;
        MediaPin.isDecoderReady = true;
        PreviewView.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once it is handled, so a copy is stored instead of
                // the original.
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
        // An empty file gives the player a real path; the shadow player reports it as 3000 ms long
        // with no preparation delay, matching the 3 s duration set in the trims.
        File mp4 = new File(context.getFilesDir(), "v.mp4");
        new FileOutputStream(mp4).close();
        videoPath = mp4.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        // Configuration flags that tests change are put back, and the decoder is stopped before
        // clearing so the next test starts without one.
        FxConfig.cropToSquare = false;
        FxConfig.seekEnabled = true;
        FxConfig.hwDecodeEnabled = true;
        MediaPin.stopDecoder();
        MediaPin.clear();
    }

    /**
     * Builds a pin with a fresh texture renderer and a trim given in seconds against a 3 s clip.
     */
    private MediaPin pin(SourceType type, String path, float trimStart, float trimEnd) {
        MediaPin pin = new MediaPin();
        pin.setSourceType(type);
        pin.setSourcePath(path);
        pin.setRenderer(new Texture());
        TrimSettings trim = new TrimSettings();
        trim.trimStartTime = trimStart;
        trim.trimEndTime = trimEnd;
        trim.duration = 3;
        pin.setTrimSettings(trim);
        return pin;
    }

    /**
     * Writes a blank PNG of the given size so the pin decodes a real file; the name carries the
     * size so files of different sizes do not overwrite each other.
     */
    private String image(int w, int h) throws Exception {
        File f = new File(context.getFilesDir(), "i" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void imageIsDecodedUploadedAndFreed() throws Exception {
        MediaPin pin = pin(SourceType.Image, image(64, 48), 0, 0);
        pin.setRotation(true, 90);
        assertTrue(pin.prepareFromMode(RenderMode.Preview, 0f, null));
        assertTrue(pin.bitmapUpdated);
        // Once uploaded to the renderer the preview bitmap is released, and the texture takes the
        // file's 64x48 size.
        assertNull(pin.previewBitmap);
        assertEquals(64, pin.getRenderer().getWidth());
        assertEquals(48, pin.getRenderer().getHeight());
        // the locked rotation is kept although the file has none
        assertEquals(90, pin.rotateDegree);

        FxConfig.cropToSquare = true;
        MediaPin square = pin(SourceType.Image, image(48, 64), 0, 0);
        square.prepareFromMode(RenderMode.Preview, 0f, null);
        // Cropping to a square keeps the shorter side, so 48x64 becomes 48x48.
        assertEquals(48, square.getRenderer().getWidth());
        assertEquals(48, square.getRenderer().getHeight());
        // a clip turned by 90 degrees crops its square in the turned picture
        MediaPin turned = pin(SourceType.Image, image(64, 48), 0, 0);
        turned.rotation = 90;
        turned.prepareFromMode(RenderMode.Preview, 0f, null);
        assertTrue(turned.bitmapUpdated);
        assertEquals(48, turned.getRenderer().getWidth());

        // an export pass decodes it again from its first frame
        int count = MediaPin.latestPicOutputCount;
        pin.prepareFromMode(RenderMode.Output, 0f, null);
        // bitmapUpdated stays false on this path, while the output picture count goes up by one.
        assertFalse(pin.bitmapUpdated);
        assertEquals(count + 1, MediaPin.latestPicOutputCount);
    }

    @Test
    public void aMissingImageLeavesThePinUnloaded() {
        MediaPin pin = pin(SourceType.Image, new File(context.getFilesDir(), "none.png").getPath(), 0, 0);
        pin.prepareFromMode(RenderMode.Preview, 0f, null);
        assertFalse(pin.bitmapUpdated);
    }

    @Test
    public void sampleSizeFitsTheScreenAndKeepsOrientation() {
        VideoEditorApplication.screenWidth = 1080;
        VideoEditorApplication.screenHeight = 1920;
        // The same factor of 3 comes out for both orientations with the two sizes swapped; an
        // image that already fits the 1080x1920 screen keeps factor 1 and its own size.
        assertArrayEquals(new int[]{3, 1333, 999}, MediaPin.computeSampleSizes(4000, 3000));
        assertArrayEquals(new int[]{3, 999, 1333}, MediaPin.computeSampleSizes(3000, 4000));
        assertArrayEquals(new int[]{1, 640, 480}, MediaPin.computeSampleSizes(640, 480));
    }

    @Test
    public void videoPreviewLoadsThePlayerAndDrawsItsFrames() throws Exception {
        MediaPin pin = pin(SourceType.Video, videoPath, 0, 0);
        assertTrue(pin.prepareFromMode(RenderMode.Preview, 0f, null));
        // A ready player counts one pass with video data.
        assertEquals(1, MediaPin.hasVideoDataTimes);
        pin.playVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting playback posts a message whose state entry is true; idling the looper delivers
        // it to the recording handler.
        assertTrue(messages.get(messages.size() - 1).getData().getBoolean("state"));
        pin.playVideoForce();
        assertTrue(pin.isVideoPlaying());
        pin.setVideoVolume(0.5f, true);
        assertEquals(0.5f, shadowOf(MediaPin.mediaPlayer).getLeftVolume(), 0f);
        pin.setVideoMuteExt(true, true);
        pin.setVideoMultiVolume(60, true);
        // Mute set before the multi-volume call still gives 0, so mute takes precedence over the
        // level of 60.
        assertEquals(0f, shadowOf(MediaPin.mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void aVideoThatCannotBeOpenedLeavesNoPlayer() {
        String broken = new File(context.getFilesDir(), "broken.mp4").getPath();
        // Opening this path throws IOException, so loading must give up and leave no player
        // behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        // a player asked to stop before it was prepared throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        try {
            pin(SourceType.Video, broken, 0, 0).loadPreviewVideo();
            assertNull(MediaPin.mediaPlayer);
        } finally {
            // The create listener is static, so it is removed even when the test fails, keeping
            // later players lenient.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    @Test
    public void withoutSeekFramesAVideoPassWaitsForAFrame() {
        FxConfig.seekEnabled = false;
        MediaPin pin = pin(SourceType.Video, videoPath, 0, 0);
        // With seeking off, the first pass returns false and counts no video data until the player
        // signals a frame.
        assertFalse(pin.prepareFromMode(RenderMode.Preview, 0f, null));
        assertEquals(0, MediaPin.hasVideoDataTimes);
        pin.onFrameAvailable(null);
        assertTrue(pin.prepareFromMode(RenderMode.Preview, 0.04f, null));
        assertEquals(1, MediaPin.hasVideoDataTimes);
    }

    private int framesUntilEnd(MediaPin pin) {
        int calls = 0;
        // Calls at 0.04 s steps until the pin reports the end; the cap of 200 makes a pin that
        // never ends fail instead of looping, and every call must yield a frame.
        while (!pin.outputEnd && calls < 200) {
            calls++;
            assertTrue(pin.prepareFromMode(RenderMode.Output, 0.04f * calls, null));
        }
        return calls;
    }

    @Test
    public void videoExportDecodesTheTrimmedRangeOnTheOutputClock() {
        // hardware decoder: 1 s from 1 s to 2 s, 25 frames of 0.04 s and then the end
        PreviewView.outputVideoClipCount = 0;
        PreviewView.outputDurationDelay = 0;
        MediaPin hw = pin(SourceType.Video, videoPath, 1, 2);
        // One second of trim at 0.04 s per frame is 25 calls, and the finished clip is counted
        // once.
        assertEquals(25, framesUntilEnd(hw));
        assertEquals(1, PreviewView.outputVideoClipCount);

        // Resetting the stored video path makes the next pin load the file again, this time with
        // hardware decoding off.
        MediaPin.resetVideoFilePath();
        FxConfig.hwDecodeEnabled = false;
        MediaPin sw = pin(SourceType.Video, videoPath, 1, 2);
        assertEquals(25, framesUntilEnd(sw));
    }

    @Test
    public void anOutputResetStartsTheCurrentClipAgain() {
        PreviewView.outputVideoClipCount = 0;
        MediaPin hw = pin(SourceType.Video, videoPath, 0, 2);
        for (int i = 1; i <= 10; i++) {
            // Ten frames take the clip to 0.40 s.
            hw.prepareFromMode(RenderMode.Output, 0.04f * i, null);
        }
        // After a render block, the next pass starts the clip over.
        PreviewView.blockRender();
        hw.prepareFromMode(RenderMode.Output, 0.44f, null);
        // the first output frame of the clip, at 0.04 s, not 0.44 s
        assertEquals(40000, MediaPin.mediaCodecDecoder.getElapsedTime());
    }

    @Test
    public void aHardwareDecoderThatNeverDeliveredSwitchesExportToSoftwareDecoding() {
        MediaPin.loadVideo(videoPath);
        // The decoder is marked as never having delivered, so stopping it also turns hardware
        // decoding off for later exports.
        MediaPin.isDecoderReady = false;
        MediaPin.stopDecoder();
        assertNull(MediaPin.mediaCodecDecoder);
        assertFalse(FxConfig.hwDecodeEnabled);
        MediaPin.isDecoderReady = true;
    }

    @Test
    public void cameraPinHandsItsTextureToTheCameraThenDrawsItsFrames() {
        CameraActivity.recordMode = 1;
        CameraActivity.isCameraReady = false;
        MediaPin pin = new MediaPin();
        pin.setSourceType(SourceType.Camera);
        // The first pass hands a new surface texture to the camera and marks the camera ready, but
        // it has no frame yet, so it returns false.
        assertFalse(pin.prepareFromMode(RenderMode.Preview, 0f, null));
        assertTrue(CameraActivity.isCameraReady);
        assertNotNull(MediaPin.cameraSurfaceTexture);
        assertTrue(pin.prepareFromMode(RenderMode.Preview, 0f, null));
        // The second pass draws camera frames at the preview size.
        assertEquals(CameraActivity.previewSize.getWidth(), pin.getRenderer().getWidth());
        CameraActivity.recordMode = 0;
    }

    @Test
    public void staticControlsDriveTheOneSharedPlayer() {
        MediaPin pin = pin(SourceType.Video, videoPath, 0, 0);
        pin.loadPreviewVideo();
        // The static controls act on the single shared player, so the pin sees their effect.
        MediaPin.playVideoStaticForce();
        assertTrue(pin.isVideoPlaying());
        MediaPin.pauseVideoStatic();
        assertFalse(pin.isVideoPlaying());
        MediaPin.seekVideoStatic(1200);
        // Seeking completes through the looper, so the looper is idled before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1200, MediaPin.currentPosition());
        MediaPin.stopVideoStatic();
        // Stopping releases the player; with no player, the position reads 0.
        assertNull(MediaPin.mediaPlayer);
        assertEquals(0, MediaPin.currentPosition());
    }

    @Test
    public void clearForgetsTheVideoAndPlayerAndKeepsOneFrameBuffer() {
        MediaPin pin = pin(SourceType.Video, videoPath, 0, 0);
        pin.prepareFromMode(RenderMode.Preview, 0f, null);
        MediaPin shared = MediaPin.getInstance();
        // The frame buffer is kept to check that clear leaves the same buffer in place while it
        // replaces the shared instance.
        assertNotNull(MediaPin.frameBuffer);
        java.nio.ByteBuffer buffer = MediaPin.frameBuffer;
        MediaPin.clear();
        assertNull(MediaPin.mediaPlayer);
        assertTrue(shared != MediaPin.getInstance());
        assertTrue(buffer == MediaPin.frameBuffer);
        // the same file loads again on the next pass
        pin.prepareFromMode(RenderMode.Preview, 0.04f, null);
        assertNotNull(MediaPin.mediaPlayer);
    }

    @Test
    public void shadersAreBuiltForVideoAndCameraWhileImagesWaitForTheirUpload() {
        MediaPin video = pin(SourceType.Video, videoPath, 0, 0);
        video.initShaders();
        assertTrue(video.isTextureReady());
        MediaPin image = pin(SourceType.Image, "x.png", 0, 0);
        // An image texture stays not ready until its bitmap is uploaded, even with shaders built.
        image.initShaders();
        assertFalse(image.isTextureReady());
    }
}
