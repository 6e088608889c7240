/*
 * Drives the camera activity end to end under Robolectric: each test launches it with a
 * camera_type extra or a capture intent, waits until the activity reports cameraOpened, then
 * clicks views, sends broadcasts, sensor and touch events, and inspects private fields by
 * reflection plus the activity's static fields. setUp fakes storage, permissions, two cameras and
 * a flash before every launch, and tearDown shuts the activity and clears the shadow camera list,
 * since static state otherwise carries into the next test. No frames arrive on their own: photos
 * and recordings only reach disk when a test steps the preview's renderer by hand. Some tests
 * start a local HTTP or material server to feed the theme list and theme downloads.
 */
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
import android.hardware.Sensor;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import album.scan.AlbumFixture;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.entity.U3dThemeEntity;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.server.MaterialServer;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AudioPermissionUtil;
import com.obsavel.videoeditor.util.OrientationDetector;
import com.obsavel.videoeditor.view.CustomSeekBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.SoundEntity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.preview.PreviewView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.Renderer;
import hl.productor.fxlib.filter.OriginalFilter;

/**
 * The camera screen as HomeActivity opens it (extra camera_type 0 pip/theme, 1 filter, 2 music),
 * with a back and a front camera, a flash, free storage and every permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Set by launch and used by tearDown and by tests that drive pause, stop, restart or destroy
     * themselves; it stays null in any test that never launches.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Storage is reported as mounted with 100000 blocks total, free and available on both
        // external and data storage, so free-space checks before shooting find room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        // All four permissions are granted up front, so no test ever meets a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Camera id 0 faces back with orientation 90 and id 1 faces front with orientation 270;
        // the opening test expects id 0 to open first and the switch test expects id 1 afterwards.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Declaring the flash feature makes the device report a flash, which the torch test relies
        // on.
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        // Static fields of CameraActivity survive from one test to the next in the same JVM, so
        // both output paths are reset before every launch.
        CameraActivity.presetOutputPath = null;
        // Robolectric's AudioRecord reports a minimum buffer (22050 bytes) that fits mono 16-bit
        // frames only, so the microphone probe records mono here.
        AudioPermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // With lastOutputPath null, renderFrame can only succeed on a file written by the current
        // test, not one left by an earlier test.
        CameraActivity.lastOutputPath = null;
    }

    @After
    public void tearDown() {
        // Tests that already destroyed the activity themselves are skipped here, so the lifecycle
        // is never driven past destroy twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Clears the static camera list so the next setUp registers ids 0 and 1 on an empty list.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Opens the screen the way the home screen does, with only the camera_type extra set.
     */
    private CameraActivity launch(int cameraType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("camera_type", cameraType);
        return launch(intent);
    }

    private CameraActivity launch(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before any test
        // code runs.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        activity = controller.get();
        // Window focus is reported by hand; cameraOpened then serves as the ready signal, and the
        // 600 ms of looper time lets tasks posted after opening run before the test acts.
        activity.onWindowFocusChanged(true);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.cameraOpened;
            }
        });
        idle(600);
        return activity;
    }

    /**
     * Advances the main looper's fake clock by ms and runs each task due by then; idle(0) runs
     * only tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Polls up to 100 times with a 50 ms real sleep, about 5 seconds, running due main-looper
     * tasks after each sleep so work posted from background threads can finish. The condition is
     * checked once more after the loop, so a timeout fails with a message instead of passing
     * silently.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = CameraActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    /**
     * The click is followed by idle(0) so tasks the click handler posts have run before the test
     * asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Renders frames, as the engine does every 40 ms on screen, until the requested photo is saved. */
    private void renderFrame() throws Exception {
        // Each poll steps the renderer once and succeeds only when lastOutputPath names a file
        // that exists with a non-empty length; an empty file keeps the loop going.
        final PreviewView view = field("previewView");
        await(new Callable<Boolean>() {
            public Boolean call() {
                view.renderer.step();
                String path = CameraActivity.lastOutputPath;
                return path != null && new File(path).length() > 0;
            }
        });
    }

    /**
     * shootMode 0 is treated as photo and 1 as video, and the mode button flips between them; the
     * click happens only when the mode differs.
     */
    private void photoMode() {
        if ((Integer) fieldQuiet("shootMode") == 1) {
            click(R.id.rl_shooting_icon_videomode);
        }
    }

    private void videoMode() {
        if ((Integer) fieldQuiet("shootMode") == 0) {
            click(R.id.rl_shooting_icon_videomode);
        }
        // Unlike photoMode, this helper asserts the result, because the recording tests need video
        // mode for certain.
        assertEquals(1, (int) (Integer) fieldQuiet("shootMode"));
    }

    /**
     * Wraps reflection exceptions in an AssertionError so the mode helpers can read fields without
     * declaring checked exceptions.
     */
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
        // The shadow camera reports whether startPreview was called and the preview not yet
        // stopped.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void shutterInPhotoModeSavesAPhotoInTheCameraFolder() throws Exception {
        launch(1);
        photoMode();
        click(R.id.bt_toggle);
        // The shutter in photo mode only raises this flag; the file is written when the renderer
        // next draws, and the flag is cleared again afterwards.
        assertTrue(PreviewView.needCaptureVideo);
        renderFrame();
        String path = CameraActivity.lastOutputPath;
        assertNotNull(path);
        // Photos go under getCameraDir, while the video test expects getDcimCameraDir.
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
        assertTrue((Boolean) field("isRecordingStarted"));
        // recordable seconds: free bytes over the estimated bytes per second
        int pixels = CameraActivity.recordVideoSize.getWidth() * CameraActivity.recordVideoSize.getHeight();
        double bytesPerSecond = pixels * (pixels >= 230400 ? 24.0 : 36.0) / 24.0 + 16384.0;
        assertEquals((Double) field("freeSpaceMb") * 1024 * 1024 / bytesPerSecond, (Double) field("maxRecordSeconds"), 0.01);
        String path = field("currentPipPath");
        PreviewView view = field("previewView");
        // Three renderer steps feed frames to the recording so the output file is not empty when
        // it stops.
        for (int i = 0; i < 3; i++) {
            view.renderer.step();
        }
        // Looper time also moves past a second, so any delayed tasks posted when recording began
        // have run before the second tap.
        idle(1100);
        Thread.sleep(1000); // the shutter ignores taps within 1 s of wall-clock time
        click(R.id.bt_toggle);
        idle(300);
        assertFalse((Boolean) field("isRecordingStarted"));
        assertTrue(new File(path).length() > 0);
        // The recording's path is read before stopping, and the non-empty file at that path proves
        // that stopping kept what was recorded.
        assertTrue(path.startsWith(FileManager.getDcimCameraDir()));
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        launch(1);
        photoMode();
        // With the timer on, the shutter starts a countdown at "3" instead of asking for a frame.
        click(R.id.bt_timer_parent);
        click(R.id.bt_toggle);
        TextView countdown = activity.findViewById(R.id.tv_countdown);
        assertEquals("3", countdown.getText().toString());
        assertFalse(PreviewView.needCaptureVideo);
        // After 1000 ms the text reads "2"; by 3500 ms the countdown is gone and a capture has
        // been requested, so renderFrame can finish the photo.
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
                // Both conditions are needed: cameraOpened alone could still be true from the back
                // camera before the reopen.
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
        // Only off and torch are declared as supported flash modes, and they are written back to
        // the camera before any tap.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // Every tap comes after more than a second of looper time; the expected sequence is torch,
        // off, torch.
        idle(1100);
        click(R.id.bt_flashlight_parent);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        idle(1100);
        click(R.id.bt_flashlight_parent);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        idle(1100);
        click(R.id.bt_flashlight_parent);
        assertTrue(flashIcon().contains("open"));
        // low battery turns the torch off, and the icon with it
        idle(1100);
        // Level 10 of scale 100 is a 10% battery; that broadcast must switch the torch off and
        // swap the icon.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        idle(0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(flashIcon().contains("close"));
    }

    private String flashIcon() {
        ImageView icon = activity.findViewById(R.id.bt_flashlight);
        // Maps the icon's drawable back to its resource id and then to its entry name, so the
        // checks rest on the substrings "open" and "close" in the resource names.
        return activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void beautyButtonSelectsTheBeautyFilter() throws Exception {
        // theme mode: no filter strip has been built
        launch(0);
        // One tap sets the level to 100, both in the activity field and in the global FxConfig the
        // renderer reads.
        click(R.id.bt_beauty_parent);
        assertEquals(100, (int) (Integer) field("beautyLevel"));
        assertEquals(100, FxConfig.beautyLevel);
        // the bar is dragged from its thumb to the middle of its track
        CustomSeekBar bar = activity.findViewById(R.id.csb_beauty);
        idle(0);
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap once, so the custom bar has been laid out and drawn
        // before touches are dispatched to it.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = android.os.SystemClock.uptimeMillis();
        // The press lands 10 px from the right end, where the thumb rests at level 100, and is
        // dragged to half the width, which yields progress 50.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 10, bar.getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, bar.getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() / 2, 0));
        assertEquals(50, bar.getProgress());
        assertEquals(50, FxConfig.beautyLevel);
        // A second tap on the beauty button turns the level down to 0.
        click(R.id.bt_beauty_parent);
        assertEquals(0, (int) (Integer) field("beautyLevel"));
    }

    @Test
    public void ratioButtonCyclesFullFourThreeSquare() throws Exception {
        launch(1);
        // The step cycles modulo 3, so from step 2 the next step is 0; the new step must also be
        // stored in preferences, read here with a default of -1 so a missing value fails.
        int start = (Integer) field("ratioStep");
        click(R.id.bt_ratio_parent);
        int next = (Integer) field("ratioStep");
        assertEquals((start + 1) % 3, next);
        assertEquals(next, VideoEditorPrefs.getCameraRatioModeFlag(activity, -1));
        if (next == 1) {
            // Step 1 makes the height four thirds of the width, for example 720 → 960; step 2 is
            // square; step 0 is not checked for size.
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
        // Entries are written as width, multiplication sign, height, for example "1280×720" →
        // width 1280 and height 720 for the picture size.
        String[] wh = chosen.split("×");
        assertEquals(Integer.parseInt(wh[0]), CameraActivity.pictureSize.getWidth());
        assertEquals(Integer.parseInt(wh[1]), CameraActivity.pictureSize.getHeight());
        // The chosen text is also stored in preferences as the photo resolution.
        assertEquals(chosen, VideoEditorPrefs.getSelectPhotoDpi(activity, 0, false));
    }

    @Test
    public void filterStripAppliesAFilterAndSendsVipFiltersToTheStore() throws Exception {
        launch(1);
        click(R.id.rl_filter);
        HorizontalListView strip = field("effectListView");
        CaptureFilterAdapter adapter = (CaptureFilterAdapter) strip.getAdapter();
        // The loop keeps overwriting vip, so it ends at the last entry with lockType 1.
        int vip = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).lockType == 1) {
                vip = i;
            }
        }
        // performItemClick is given the child at index 2, which stands for position 2 only while
        // the strip is scrolled to its start.
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        idle(500);
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(2, (int) (Integer) field("selectedFilterPosition"));
        // The expected class comes from FxManager for the fx id mapped from strip position 2.
        assertEquals(filterClass(2), cameraEffect().getClass());
        assertTrue(vip >= 0);
        strip.performItemClick(strip.getChildAt(vip), vip, vip);
        // Tapping a locked filter starts the store screen, keeps the previous selection at 2 and
        // leaves the lock badge shown.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GooglePayListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(View.VISIBLE, strip.getChildAt(vip).findViewById(R.id.itemLock).getVisibility());
        // a subscription bought elsewhere unlocks the strip through the broadcast
        SettingsUtil.setSubscribed(RuntimeEnvironment.getApplication(), true);
        activity.sendBroadcast(new Intent("sub_su_sp_pager"));
        idle(0);
        assertEquals(View.GONE, strip.getChildAt(vip).findViewById(R.id.itemLock).getVisibility());
        strip.performItemClick(strip.getChildAt(vip), vip, vip);
        idle(0);
        assertEquals(vip, adapter.getSelectedPosition());
        assertEquals(filterClass(vip), cameraEffect().getClass());
        // the first entry is "none": the camera is drawn with the original, unfiltered picture
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        idle(0);
        assertEquals(OriginalFilter.class, cameraEffect().getClass());
    }

    private Class<?> filterClass(int index) {
        // mapFxIndexToId turns a strip position into an effect id, and getFxInstance builds that
        // effect, so only its class is compared.
        return FxManager.getFxInstance(activity, FxManager.mapFxIndexToId(index)).getClass();
    }

    /** The camera effect PreviewView hands the renderer when it next draws a frame. */
    private Object cameraEffect() throws Exception {
        PreviewView view = field("previewView");
        // One renderer step lets the preview pass its pending effect to the renderer before the
        // private cameraEffect field is read.
        view.renderer.step();
        Field effect = Renderer.class.getDeclaredField("cameraEffect");
        effect.setAccessible(true);
        return effect.get(view.renderer);
    }

    @Test
    public void builtInThemeShippedWithTheAppAppliesAfterStart() throws Exception {
        // The home screen runs first and gets 500 ms of looper time; after that, the camera's
        // theme grid lists id 60001 at index 1.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle(500);
        launch(0);
        click(R.id.rl_pinp_theme);
        GridView grid = field("themeGrid");
        assertEquals(60001, ((FilterItem) grid.getAdapter().getItem(1)).id);
        chooseTheme(grid, 60001);
        assertEquals(60001, (int) (Integer) field("currentThemeId"));
        // Choosing the theme writes it into the project's MediaDatabase, and its first effect must
        // exist as a file on disk.
        U3dThemeEntity theme = ((MediaDatabase) field("mediaDatabase")).getFxThemeU3DEntity();
        assertEquals(60001, theme.fxThemeId);
        assertTrue(new File(theme.u3dThemeEffectArr.get(0).u3dEffectPath).isFile());
    }

    /** Taps the cell of the theme with this id in the theme popup (as a tap, not a repeat). */
    private void chooseTheme(GridView grid, int id) throws Exception {
        // lastClickTime is static and reset to 0 on every call, so the click guard in
        // VideoEditorApplication does not reject back-to-back chooseTheme calls.
        Field last = VideoEditorApplication.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FilterItem) grid.getAdapter().getItem(i)).id == id) {
                // The item-click listener is called directly with a freshly built cell view, and
                // every cell whose id matches is tapped.
                grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        idle(500);
    }

    @Test
    public void themeListComesFromTheServerAtTheSetBaseUrl() throws Exception {
        // Port 0 lets the system pick a free port; asked[0] records the path of the last request.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] asked = new String[1];
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().getPath();
                byte[] body = ("{\"resource_url\":\"http://127.0.0.1/res/\",\"materiallist\":[{\"id\":9001,"
                        + "\"material_name\":\"Sea\",\"ver_code\":2,\"material_icon\":\"sea.png\"}]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // The base URL is set before launch, so the theme list request made while opening goes
            // to this local server.
            ConfigServer.setBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort());
            launch(0);
            await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return field("materialList") != null;
                }
            });
            assertEquals("/themeClient/getThemes.htm", asked[0]);
            GridView grid = field("themeGrid");
            // The server's entry is expected last in the grid, after the themes already there.
            FilterItem last = (FilterItem) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1);
            assertEquals(9001, last.id);
            assertEquals("Sea", last.title);
            assertEquals(1, last.downloadState);
            assertEquals("http://127.0.0.1/res/sea.png", last.path);
            // download progress of that theme reaches its cell
            SiteInfoBean download = new SiteInfoBean();
            download.materialID = "9001";
            download.fileSize = 1000;
            download.downloadLength = 500;
            activity.onProgress(download);
            idle(0);
            ProgressBar bar = grid.findViewWithTag("pb9001");
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(50, bar.getProgress());
            assertEquals("50%", ((TextView) grid.findViewWithTag("tv_process9001")).getText().toString());
        } finally {
            // The server is stopped even when an assertion fails, so its port and threads do not
            // outlive the test.
            server.stop(0);
        }
    }

    @Test
    public void malformedThemeListSaysTheNetworkIsBad() throws Exception {
        launch(1);
        ShadowToast.reset();
        // The API callback is called directly with the theme path, a status of 1 and a body that
        // is not JSON, and must answer with the network_bad toast in the custom toast layout.
        activity.VideoShowActionApiCallBake("/themeClient/getThemes.htm", 1, "not json");
        idle(0);
        assertEquals(activity.getString(R.string.network_bad),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
    }

    @Test
    public void themeChosenInThePopupIsDownloadedThenApplies() throws Exception {
        // A temporary folder holds the catalog, store.json, which lists materials 9001 and 9002 as
        // type 5.
        File folder = java.nio.file.Files.createTempDirectory("themes").toFile();
        java.nio.file.Files.write(new File(folder, "store.json").toPath(), ("{\"materials\":[{\"id\":9001,"
                + "\"name\":\"Sea\",\"file\":\"sea.zip\",\"type\":5,\"ver_code\":2},{\"id\":9002,"
                + "\"name\":\"Sky\",\"file\":\"sky.zip\",\"type\":5,\"ver_code\":2}]}").getBytes("UTF-8"));
        // sea.zip holds the theme's config.json and the effect it names; sky.zip is missing
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "sea.zip")));
        zip.putNextEntry(new ZipEntry("config.json"));
        zip.write(("{\"effectList\":[{\"type\":1,\"duration\":5000,\"start_time\":0,\"end_time\":5000,"
                + "\"path\":\"sea.u3d\"}]}").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("sea.u3d"));
        // The effect is 2000 zero bytes; it only has to exist as a file after unpacking.
        zip.write(new byte[2000]);
        zip.close();
        // Port 0 again picks a free port; getUrl gives the address used as base URL.
        MaterialServer server = MaterialServer.start(folder, 0);
        try {
            ConfigServer.setBaseUrl(RuntimeEnvironment.getApplication(), server.getUrl());
            launch(0);
            await(() -> field("materialList") != null);
            GridView grid = field("themeGrid");
            // The status map is keyed by material id as a string; after a download it reaches 3,
            // and after a failed download the key is removed.
            final Map<String, Integer> states = VideoEditorApplication.getInstance().getMaterialStatusMap();
            chooseTheme(grid, 9001);
            await(() -> Integer.valueOf(3).equals(states.get("9001")));
            idle(600);
            // The zip is unpacked under the theme pinp folder, in a subfolder named by the id
            // followed by "material".
            assertTrue(new File(FileManager.getThemePinpDir() + "9001material/sea.u3d").isFile());
            assertEquals(9001, VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterialsByType(5).get(0).getId());
            assertEquals(View.GONE, grid.findViewWithTag("iv_down9001").getVisibility());
            // The first tap on a theme not yet downloaded only downloads it; the second tap, after
            // the badge is gone, applies it to the project.
            chooseTheme(grid, 9001);
            MediaDatabase project = field("mediaDatabase");
            assertEquals(9001, project.getFxThemeU3DEntity().fxThemeId);
            // the server lacks the other theme's file: the download fails, says so, and nothing applies
            chooseTheme(grid, 9002);
            // Waiting for the key to disappear is how the failed download is detected; the error
            // toast, the badge shown again and the theme still being 9001 all follow from that.
            await(() -> !states.containsKey("9002"));
            idle(100);
            assertEquals(activity.getString(R.string.download_fail_try_again),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
            assertEquals(View.VISIBLE, grid.findViewWithTag("iv_down9002").getVisibility());
            assertEquals(9001, project.getFxThemeU3DEntity().fxThemeId);
        } finally {
            // MaterialServer has its own stop, also reached when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void musicChosenInTheMusicPickerComesBack() throws Exception {
        launch(2);
        click(R.id.rl_music_parent);
        // The music button starts the picker for a result, and the intent is taken from the shadow
        // so the answer can be delivered to it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicActivityNew.class.getName(), picker.getComponent().getClassName());
        SoundEntity song = new SoundEntity();
        song.name = "song";
        song.path = "/sdcard/song.mp3";
        // Pause and stop must release the camera, as when the screen is left for the picker.
        controller.pause().stop();
        assertFalse(activity.cameraOpened);
        Intent result = new Intent().putExtra("item", song);
        // The result is delivered while stopped, then the activity is restarted, resumed and
        // focused again, as on a real return from the picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        controller.restart().start().resume();
        activity.onWindowFocusChanged(true);
        assertEquals("song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        // back from the picker the preview runs again
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.cameraOpened;
            }
        });
    }

    @Test
    public void aShotRefreshesTheAlbumThumbnail() throws Exception {
        launch(1);
        // Before any shot the thumbnail is not a BitmapDrawable; the wait below ends only once a
        // bitmap of the new photo has been set.
        assertFalse(((ImageView) activity.findViewById(R.id.bt_clip)).getDrawable() instanceof BitmapDrawable);
        photoMode();
        click(R.id.bt_toggle);
        renderFrame();
        final ImageView thumbnail = activity.findViewById(R.id.bt_clip);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() instanceof BitmapDrawable;
            }
        });
        // imageInfo must point at the photo just saved.
        assertEquals(CameraActivity.lastOutputPath, ((ImageDetailInfo) field("imageInfo")).path);
    }

    @Test
    public void theThumbnailOpensTheAlbumOnTheCameraFolder() throws Exception {
        // AlbumFixture prepares media the album scan can see; the timestamp is in seconds, and
        // reset() in finally undoes the setup.
        AlbumFixture.setUp();
        try {
            final File photo = AlbumFixture.addMedia("DCIM/Camera/a.jpg", System.currentTimeMillis() / 1000);
            launch(1);
            // At launch the thumbnail must pick up the newest photo in the camera folder before
            // the tap opens the album.
            await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return photo.getPath().equals(((ImageDetailInfo) field("imageInfo")).path);
                }
            });
            click(R.id.clip_rotate_layout);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
            Intent album = shadowOf(activity).getNextStartedActivity();
            assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
            // The album opens on the camera folder, with that photo as its cover.
            ImageInfo folder = album.getParcelableExtra("folder");
            assertEquals(FileManager.getCameraPublicDir(), folder.path);
            assertEquals(photo.getPath(), folder.coverPath);
        } finally {
            AlbumFixture.reset();
        }
    }

    @Test
    public void modeSwitchTogglesPhotoAndVideo() throws Exception {
        launch(1);
        int before = (Integer) field("shootMode");
        click(R.id.rl_shooting_icon_videomode);
        assertEquals(1 - before, (int) (Integer) field("shootMode"));
        RadioGroup group = activity.findViewById(R.id.rg_capture_mode);
        // The radio group shows the mode just switched to: video when the mode was photo before,
        // photo otherwise.
        assertEquals(before == 0 ? R.id.rb_video_mode : R.id.rb_photo_mode, group.getCheckedRadioButtonId());
    }

    @Test
    public void movingOrTappingFocusesTheCamera() throws Exception {
        launch(1);
        Camera camera = field("camera");
        Camera.Parameters parameters = camera.getParameters();
        // Auto is declared as a focus mode with one focus area, and focus is set to fixed so any
        // refocus shows as a change.
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        camera.setParameters(parameters);
        // the phone is moved: the camera refocuses on its own
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The first reading only sets the baseline and leaves focus fixed; the second moves x by
        // 6, which must trigger autofocus.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, camera.getParameters().getFocusMode());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{6f, 0f, 9.8f}).build());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        // Writing the saved parameters back resets focus to fixed, so the tap below must set auto
        // again by itself.
        camera.setParameters(parameters);
        View gl = activity.findViewById(R.id.rl_fx_openglview);
        long t = android.os.SystemClock.uptimeMillis();
        // A tap at (200, 300) in the preview must set auto focus with one focus area and show the
        // focus marker.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        idle(0);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_override_focus).getVisibility());
    }

    /**
     * Builds a two-finger event with both fingers at y 300 and x at 100 and 100 + spacing, with x
     * and y precision set to 1.
     */
    private static MotionEvent pinch(long time, int action, float spacing) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * spacing;
            coords[i].y = 300;
        }
        return MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsInAndShowsTheRatioForAWhile() throws Exception {
        launch(1);
        Camera camera = field("camera");
        Camera.Parameters parameters = camera.getParameters();
        // Raw parameter keys turn zoom on: maximum index 4, five ratios from 100 to 300 at indexes
        // 0 to 4, current index 0.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,250,300");
        parameters.set("zoom", "0");
        camera.setParameters(parameters);
        Field steps = CameraActivity.class.getDeclaredField("availableZoomSteps");
        steps.setAccessible(true);
        steps.set(activity, null); // the ratios of the camera as now configured are read again
        View gl = activity.findViewById(R.id.rl_fx_openglview);
        long t = android.os.SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action bits starts the pinch
        // with the fingers 100 px apart.
        gl.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The spread grows by captureAreaWidth / 20 + 1 px; for a width of 720 that is 37 px, so
        // the fingers end 137 px apart.
        gl.dispatchTouchEvent(pinch(t + 20, MotionEvent.ACTION_MOVE, 100 + CameraActivity.captureAreaWidth / 20 + 1));
        idle(0);
        // three zoom steps for that spread: ratio 250 of the camera's list
        assertEquals(3, camera.getParameters().getZoom());
        View zoomLabel = activity.findViewById(R.id.ln_zoom);
        assertEquals(View.VISIBLE, zoomLabel.getVisibility());
        // The label shows the ratio divided by 100, so 250 appears as "x2.5".
        assertEquals("x2.5", ((TextView) activity.findViewById(R.id.tv_zoom)).getText().toString());
        // After 2.6 s the label is made INVISIBLE rather than GONE.
        idle(2600);
        assertEquals(View.INVISIBLE, zoomLabel.getVisibility());
    }

    @Test
    public void iconsTurnUprightWhenTheDeviceTurns() throws Exception {
        launch(1);
        OrientationDetector.OrientationListener listener = field("cameraCallback");
        // The orientation callback is called directly; after 1 s the icons are turned by -90
        // degrees and the static deviceOrientation holds 90.
        listener.onOrientation(90);
        idle(1000);
        assertEquals(-90f, activity.findViewById(R.id.bt_flashlight).getRotation(), 0.1f);
        assertEquals(90, CameraActivity.deviceOrientation);
    }

    @Test
    public void thirdPartyCaptureStaysLockedWithoutSubscription() throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // No subscription is set here, so a capture request from another app meets a lock dialog.
        launch(intent);
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // OK does not pass the lock
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(lock.isShowing());
        assertFalse(activity.isFinishing());
        // back closes it and the camera, with no result for the caller
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertFalse(lock.isShowing());
        assertTrue(activity.isFinishing());
        // The result is cancelled and carries no intent, so the caller receives nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void thirdPartyImageCaptureReturnsThePhoto() throws Exception {
        // Subscribed before launch, so no lock dialog blocks the capture.
        SettingsUtil.setSubscribed(RuntimeEnvironment.getApplication(), true);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "third.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        launch(intent);
        // The shutter is pressed without photoMode: the image capture request takes a photo on its
        // own.
        click(R.id.bt_toggle);
        renderFrame();
        idle(500);
        // The review panel must show before OK returns the file named in EXTRA_OUTPUT and finishes
        // the activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_camera_preview).getVisibility());
        click(R.id.ll_preview_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out.getAbsolutePath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(out.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdPartyVideoCaptureReturnsTheVideo() throws Exception {
        SettingsUtil.setSubscribed(RuntimeEnvironment.getApplication(), true);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "third.mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        launch(intent);
        click(R.id.bt_toggle);
        idle(300);
        // A video capture request records on the shutter; three frames and a second of both clocks
        // pass before the stopping tap.
        assertTrue((Boolean) field("isRecordingStarted"));
        PreviewView view = field("previewView");
        for (int i = 0; i < 3; i++) {
            view.renderer.step();
        }
        idle(1100);
        Thread.sleep(1000); // the shutter ignores taps within 1 s of wall-clock time
        click(R.id.bt_toggle);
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
        // Pausing and stopping after back must leave the camera field null, so no camera stays
        // held.
        assertNull(field("camera"));
        // Destroyed here, so the tearDown check sees a destroyed activity and does not destroy it
        // again.
        controller.destroy();
    }

    @Test
    public void destroyedScreenNoLongerReceivesCaptureEvents() throws Exception {
        launch(1);
        controller.pause().stop().destroy();
        // The imageInfo object is taken before event 5 is sent with a path, and its path must stay
        // null because the destroyed screen no longer handles the event.
        Object info = field("imageInfo");
        EventDispatcher.getInstance().dispatch(5, "/sdcard/late.jpg");
        idle(0);
        assertNull(((com.obsavel.album.vo.ImageDetailInfo) info).path);
    }
}
