/*
 * Drives each utility with hand-built inputs instead of a device. Size lists come from width,
 * height pairs, and cameras are registered on ShadowCamera. Permissions are granted on the shadow
 * application, and clip stubs have only their two times set. Bitmap options carry only the decoded
 * dimensions.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioFormat;

import com.obsavel.videoeditor.entity.MediaClip2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The camera screen's utilities: size choice and ordering, camera lookup, orientation, audio
 * checks, clip ordering and thumbnail sampling.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {

    @After
    public void tearDown() {
        // Removes the cameras registered through ShadowCamera, so a following lookup starts from
        // none, as the first -1 in backCameraIdPrefersTheBackFacingCamera requires.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Takes flat width, height pairs, so sizes(1280, 720, 640, 480) gives two sizes. An odd count
     * reads past the end of the array.
     */
    private static List<Size> sizes(int... wh) {
        List<Size> list = new ArrayList<Size>();
        for (int i = 0; i < wh.length; i += 2) {
            list.add(new Size(wh[i], wh[i + 1]));
        }
        return list;
    }

    @Test
    public void sizesSortByWidthThenHeightEitherWay() {
        List<Size> list = sizes(1280, 720, 1920, 1080, 1280, 960, 640, 480);
        // Direction -1 sorts by width descending, then height descending, so 1280x960 comes before
        // 1280x720. Direction 1 reverses both keys, and arguments that are not sizes compare
        // equal.
        Collections.sort(list, new CameraSizeComparator(-1));
        assertEquals(sizes(1920, 1080, 1280, 960, 1280, 720, 640, 480), list);
        Collections.sort(list, new CameraSizeComparator(1));
        assertEquals(sizes(640, 480, 1280, 720, 1280, 960, 1920, 1080), list);
        assertEquals(0, new CameraSizeComparator(1).compare("a", "b"));
    }

    @Test
    public void optimalSizeMatchesTheRatioAndTheClosestHeight() {
        List<Size> list = sizes(1920, 1080, 1280, 720, 1440, 1080, 960, 540);
        // portrait request: width and height are swapped to 1280x720
        assertEquals(new Size(1280, 720), CameraUtil.getOptimalSize(list, 720, 1280));
        // A landscape request is not swapped, and 1920x1080 matches both the ratio and the height
        // exactly. A null list gives null instead of throwing.
        assertEquals(new Size(1920, 1080), CameraUtil.getOptimalSize(list, 1920, 1080));
        // no 21:9 size: the closest height at any ratio
        assertEquals(new Size(1280, 720), CameraUtil.getOptimalSize(list, 1680, 720));
        assertNull(CameraUtil.getOptimalSize(null, 1920, 1080));
    }

    @Test
    public void bestPreviewSizeStaysWithinTheOutput() {
        List<Size> list = sizes(1920, 1080, 1280, 720, 960, 540);
        // For a 1000x600 output, 1920x1080 and 1280x720 are too large, and 960x540 is the largest
        // that fits. For 1280x720, the exact size fits.
        assertEquals(new Size(1280, 720), CameraUtil.getBestPreviewSize(list, 1280, 720));
        assertEquals(new Size(960, 540), CameraUtil.getBestPreviewSize(list, 1000, 600));
        // nothing fits: the closest height, even if larger
        assertEquals(new Size(960, 540), CameraUtil.getBestPreviewSize(list, 640, 480));
    }

    @Test
    public void backCameraIdPrefersTheBackFacingCamera() {
        // With no cameras the lookup gives -1. With only a front camera at id 0 it gives 0. Once a
        // back-facing camera is added at id 1, that id wins.
        assertEquals(-1, CameraUtil.getBackCameraId());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        assertEquals(0, CameraUtil.getBackCameraId());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        assertEquals(1, CameraUtil.getBackCameraId());
        assertTrue(CameraUtil.hasCamera(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void orientationDetectorPassesTheAngleOn() {
        final int[] seen = {-1};
        OrientationDetector detector = new OrientationDetector(RuntimeEnvironment.getApplication(),
                new OrientationDetector.OrientationListener() {
                    public void onOrientation(int orientation) {
                        seen[0] = orientation;
                    }
                });
        // Calls onOrientationChanged directly, with no sensor involved. The 270 degrees must reach
        // the listener unchanged.
        detector.onOrientationChanged(270);
        assertEquals(270, seen[0]);
    }

    @Test
    public void audioPermissionAndMicrophoneProbe() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application starts with no granted permissions, so RECORD_AUDIO is denied
        // until grantPermissions adds it.
        assertFalse(AudioPermissionUtil.hasPermission(app, Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AudioPermissionUtil.hasPermission(app, Manifest.permission.RECORD_AUDIO));
        // Robolectric's minimum buffer fits mono 16-bit frames only
        AudioPermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        assertTrue(AudioPermissionUtil.canRecordAudio(app));
    }

    @Test
    public void supportedAudioIsMp3AacM4aByExtension() {
        // The file must end in a dot and one of the extensions mp3, m4a or aac, in any letter
        // case. A bare name ending in mp3 fails, .wav fails, and null gives false instead of
        // throwing.
        assertTrue(AudioFormatUtil.isSupportedAudioFile("/music/a.mp3"));
        assertTrue(AudioFormatUtil.isSupportedAudioFile("/music/b.M4A"));
        assertTrue(AudioFormatUtil.isSupportedAudioFile("c.aac"));
        assertFalse(AudioFormatUtil.isSupportedAudioFile("/music/d.wav"));
        assertFalse(AudioFormatUtil.isSupportedAudioFile("/music/mp3"));
        assertFalse(AudioFormatUtil.isSupportedAudioFile(null));
    }

    private static MediaClip2 clip(float start, float end) {
        MediaClip2 clip = new MediaClip2();
        clip.gVideoStartTime = start;
        clip.gVideoEndTime = end;
        return clip;
    }

    @Test
    public void clipsSortByStartThenEndTime() {
        MediaClip2 a = clip(0.2f, 1f);
        MediaClip2 b = clip(0.5f, 2f);
        MediaClip2 c = clip(0.2f, 0.8f);
        List<MediaClip2> list = new ArrayList<MediaClip2>(Arrays.asList(a, b, c));
        // Direction 1 sorts by start time ascending and breaks the 0.2 tie between a and c by end
        // time, 0.8 before 1. Direction -1 gives the exact reverse order.
        Collections.sort(list, new ClipTimeComparator(1));
        assertEquals(Arrays.asList(c, a, b), list);
        Collections.sort(list, new ClipTimeComparator(-1));
        assertEquals(Arrays.asList(b, a, c), list);
    }

    @Test
    public void thumbnailSampleSizeIsTheSmallerRoundedRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For a 4000x3000 image, the target 400x300 gives ratios of 10 and 10, so the result is
        // 10. The target 800x300 gives 5 by width and 10 by height, and the smaller, 5, is used. A
        // target equal to the image gives 1.
        assertEquals(10, ThumbnailHelper.calculateInSampleSize(options, 400, 300));
        assertEquals(5, ThumbnailHelper.calculateInSampleSize(options, 800, 300));
        assertEquals(1, ThumbnailHelper.calculateInSampleSize(options, 4000, 3000));
    }
}
