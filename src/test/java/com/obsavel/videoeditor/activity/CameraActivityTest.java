package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AudioPermissionUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.preview.PreviewView;

/**
 * The camera screen as HomeActivity opens it (extra camera_type 0 pip/theme, 1 filter, 2 music),
 * with a back and a front camera, a flash, free storage and every permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        CameraActivity.presetOutputPath = null;
        // Robolectric's AudioRecord reports a minimum buffer (22050 bytes) that fits mono 16-bit
        // frames only, so the microphone probe records mono here.
        AudioPermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        CameraActivity.lastOutputPath = null;
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    private CameraActivity launch(int cameraType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("camera_type", cameraType);
        return launch(intent);
    }

    private CameraActivity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        activity = controller.get();
        activity.onWindowFocusChanged(true);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.cameraOpened;
            }
        });
        idle(600);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.call()) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.err.println("THREAD " + e.getKey().getName() + " " + java.util.Arrays.toString(e.getValue()).substring(0, Math.min(600, java.util.Arrays.toString(e.getValue()).length())));
            }
            System.err.println("READY " + CameraActivity.isCameraReady);
        }
        assertTrue("condition not reached", condition.call());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = CameraActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Renders frames, as the engine does every 40 ms on screen, until the requested photo is saved. */
    private void renderFrame() throws Exception {
        final PreviewView view = field("adHelper");
        await(new Callable<Boolean>() {
            public Boolean call() {
                view.renderer.step();
                String path = CameraActivity.lastOutputPath;
                return path != null && new File(path).length() > 0;
            }
        });
    }

    private void photoMode() {
        if ((Integer) fieldQuiet("shootMode") == 1) {
            click(R.id.rl_shooting_icon_videomode);
        }
    }

    private void videoMode() {
        if ((Integer) fieldQuiet("shootMode") == 0) {
            click(R.id.rl_shooting_icon_videomode);
        }
        assertEquals(1, (int) (Integer) fieldQuiet("shootMode"));
    }

    private Object fieldQuiet(String name) {
        try {
            return field(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void openingStartsTheBackCameraPreview() throws Exception {
        launch(1);
        assertTrue(CameraActivity.isCameraReady);
        assertNotNull(CameraActivity.surfaceTexture);
        Camera camera = field("camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void shutterInPhotoModeSavesAPhotoInTheCameraFolder() throws Exception {
        launch(1);
        photoMode();
        click(R.id.bt_toggle);
        assertTrue(PreviewView.needCaptureVideo);
        renderFrame();
        String path = CameraActivity.lastOutputPath;
        assertNotNull(path);
        assertTrue(path.startsWith(FileManager.getCameraDir()));
        assertTrue(new File(path).length() > 0);
        assertFalse(PreviewView.needCaptureVideo);
    }

    @Test
    public void shutterInVideoModeRecordsUntilTappedAgain() throws Exception {
        launch(1);
        videoMode();
        click(R.id.bt_toggle);
        idle(300);
        assertTrue((Boolean) field("isRecording2"));
        String path = field("currentPipPath");
        PreviewView view = field("adHelper");
        for (int i = 0; i < 3; i++) {
            view.renderer.step();
        }
        idle(1100);
        click(R.id.bt_toggle);
        idle(300);
        assertFalse((Boolean) field("isRecording2"));
        assertTrue(new File(path).length() > 0);
        assertTrue(path.startsWith(FileManager.getDcimCameraDir()));
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        launch(1);
        photoMode();
        click(R.id.bt_timer_parent);
        click(R.id.bt_toggle);
        TextView countdown = activity.findViewById(R.id.tv_countdown);
        assertEquals("3", countdown.getText().toString());
        assertFalse(PreviewView.needCaptureVideo);
        idle(1000);
        assertEquals("2", countdown.getText().toString());
        idle(2500);
        assertEquals(View.GONE, countdown.getVisibility());
        renderFrame();
        assertTrue(CameraActivity.lastOutputPath.startsWith(FileManager.getCameraDir()));
    }

    @Test
    public void switchButtonReopensTheFrontCamera() throws Exception {
        launch(1);
        click(R.id.bt_switch_shoot_parent);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.cameraOpened && (Integer) field("cameraIndex") == 1;
            }
        });
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() throws Exception {
        launch(1);
        Camera camera = field("camera");
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        idle(1100);
        click(R.id.bt_flashlight_parent);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        idle(1100);
        click(R.id.bt_flashlight_parent);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void beautyButtonSelectsTheBeautyFilter() throws Exception {
        launch(1);
        click(R.id.bt_beauty_parent);
        assertEquals(100, (int) (Integer) field("beautyLevel"));
        click(R.id.bt_beauty_parent);
        assertEquals(0, (int) (Integer) field("beautyLevel"));
    }

    @Test
    public void ratioButtonCyclesFullFourThreeSquare() throws Exception {
        launch(1);
        int start = (Integer) field("cameraFacing");
        click(R.id.bt_ratio_parent);
        int next = (Integer) field("cameraFacing");
        assertEquals((start + 1) % 3, next);
        assertEquals(next, VideoEditorPrefs.getCameraRatioModeFlag(activity, -1));
        if (next == 1) {
            assertEquals(CameraActivity.captureAreaWidth * 4 / 3, CameraActivity.captureAreaHeight);
        } else if (next == 2) {
            assertEquals(CameraActivity.captureAreaWidth, CameraActivity.captureAreaHeight);
        }
    }

    @Test
    public void resolutionMenuStoresTheChosenSize() throws Exception {
        launch(1);
        click(R.id.bt_more_parent);
        ListView list = activity.findViewById(R.id.dpi_listview);
        assertTrue(list.getAdapter().getCount() > 0);
        String chosen = (String) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(500);
        String[] wh = chosen.split("×");
        assertEquals(Integer.parseInt(wh[0]), CameraActivity.pictureSize.getWidth());
        assertEquals(Integer.parseInt(wh[1]), CameraActivity.pictureSize.getHeight());
        assertEquals(chosen, VideoEditorPrefs.getSelectPhotoDpi(activity, 0, false));
    }

    @Test
    public void filterStripAppliesAFilterAndSendsVipFiltersToTheStore() throws Exception {
        launch(1);
        click(R.id.rl_filter);
        HorizontalListView strip = field("effectListView");
        CaptureFilterAdapter adapter = (CaptureFilterAdapter) strip.getAdapter();
        int vip = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).lockType == 1) {
                vip = i;
            }
        }
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        idle(500);
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(2, (int) (Integer) field("lastVolume"));
        assertTrue(vip >= 0);
        strip.performItemClick(strip.getChildAt(vip), vip, vip);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GooglePayListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(2, adapter.getSelectedPosition());
    }

    @Test
    public void themeGridSwitchesTheTheme() throws Exception {
        launch(0);
        click(R.id.rl_pinp_theme);
        GridView grid = field("themeGrid");
        assertNotNull(grid);
        assertTrue(grid.getAdapter().getCount() >= 4);
        View cell = grid.getAdapter().getView(1, null, grid);
        AdapterView.OnItemClickListener listener = grid.getOnItemClickListener();
        listener.onItemClick(grid, cell, 1, 1);
        idle(500);
        FilterItem item = (FilterItem) grid.getAdapter().getItem(1);
        assertEquals(item.id, (int) (Integer) field("currentThemeId"));
    }

    @Test
    public void musicChosenInTheMusicPickerComesBack() throws Exception {
        launch(2);
        click(R.id.rl_music_parent);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicActivityNew.class.getName(), picker.getComponent().getClassName());
        SoundEntity song = new SoundEntity();
        song.name = "song";
        song.path = "/sdcard/song.mp3";
        Intent result = new Intent().putExtra("item", song);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        assertEquals("song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void thumbnailOpensTheAlbumAfterAShot() throws Exception {
        launch(1);
        photoMode();
        click(R.id.bt_toggle);
        renderFrame();
        idle(500);
        click(R.id.clip_rotate_layout);
        idle(500);
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(album);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("isFromCameraActivity", false));
    }

    @Test
    public void thirdPartyImageCaptureReturnsThePhoto() throws Exception {
        SettingsUtil.setSubscribed(RuntimeEnvironment.getApplication(), true);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "third.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        launch(intent);
        click(R.id.bt_toggle);
        renderFrame();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_camera_preview).getVisibility());
        click(R.id.ll_preview_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out.getAbsolutePath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(out.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreenAndReleasesTheCamera() throws Exception {
        launch(1);
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertNull(field("camera"));
        controller.destroy();
    }

    @Test
    public void destroyedScreenNoLongerReceivesCaptureEvents() throws Exception {
        launch(1);
        controller.pause().stop().destroy();
        Object info = field("imageInfo");
        EventDispatcher.getInstance().dispatch(5, "/sdcard/late.jpg");
        idle(0);
        assertNull(((com.obsavel.album.vo.ImageDetailInfo) info).path);
    }
}
