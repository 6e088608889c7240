/*
 * Robolectric tests start the home screen through ActivityController and check its start sequence:
 * tile sizes, the running flag in the VideoEditor preferences, the receiver for home_show_ad, the
 * launcher shortcut broadcasts, the storage check, camera permission handling, navigation from
 * each tile, the once-a-day pay page, the billing check at start, the double-back exit and the
 * theme list loaded from a local MaterialServer. setUp resets static state that would otherwise
 * outlive a test: storage state, VideoEditorApplication's activity map and theme JSON, the billing
 * helper singleton and the billing client. Because the start posts delayed work, start() advances
 * the main looper 500 ms of simulated time, and click() drains due tasks before returning the next
 * started intent.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.server.MaterialServer;
import com.obsavel.videoeditor.server.StoreFixture;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The home screen as the launcher starts it: start sequence, tiles, daily pay page, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A mounted state lets the start pass its storage check;
        // unwritableStorageEndsTheStartWithItsToast overrides the directory to make it fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoEditorApplication.setUseSecondaryStorage(false);
        VideoEditorApplication.activityMap.clear();
        // An empty string is the baseline the theme test expects to stay in place when the server
        // fails.
        VideoEditorApplication.themesJson = "";
        // Nulling the singleton by reflection forces the billing check at each start to use a
        // fresh helper.
        Field instance = BillingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingClient.reset();
    }

    @After
    public void tearDown() {
        // Cameras added through ShadowCamera are static and would otherwise still exist in the
        // next test, which expects no camera.
        ShadowCamera.clearCameraInfo();
    }

    private HomeActivity start() {
        // Each call replaces controller and home, so tests that start twice check the second
        // activity.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle(500);
        return home;
    }

    static void idle(long ms) {
        // Advances the simulated clock by ms and runs every task due by then; idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        idle(0);
        // Returns null when the click started nothing; because the returned intent is removed from
        // the queue, each call sees only newer starts.
        return shadowOf(home).getNextStartedActivity();
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void startShowsTheTilesAndMakesTheShortcutOnce() {
        start();
        assertFalse(home.isFinishing());
        // Two tiles share a row with three 16 dp gaps: for a 320 px dimension at density 1, (320 -
        // 48) / 2 = 136 px wide, and the pip tile is 136 * 300 / 477 = 85 px high after integer
        // division.
        int wid = (VideoEditorApplication.getScreenDimension(home, true) - org.xutils.common.util.DensityUtil.dip2px(16) * 3) / 2;
        assertEquals(wid, home.findViewById(R.id.ll_camera_filter).getLayoutParams().width);
        assertEquals(wid * 300 / 477, home.findViewById(R.id.ll_camera_pip).getLayoutParams().height);
        // The flag reads "true" while the screen is alive and "false" after destroy, as checked
        // further down.
        assertEquals("true", app.getSharedPreferences("VideoEditor", 0).getString("set_app_runing_flag", null));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction("home_show_ad")));
        // first run: the old shortcut is removed, the new one (to this screen) made 800 ms later
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the uninstall broadcast is sent right away; the install broadcast needs another 800
        // ms of simulated time.
        assertEquals(1, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        idle(800);
        Intent install = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // A duplicate extra of false is asserted by reading it with true as the default, so a
        // missing extra would also fail.
        assertFalse(install.getBooleanExtra("duplicate", true));
        assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(SettingsUtil.isFirstRun(app));

        controller.pause().stop().destroy();
        assertEquals("false", app.getSharedPreferences("VideoEditor", 0).getString("set_app_runing_flag", null));
        // A second start on the same app sends no more shortcut broadcasts, so the count stays at
        // 2.
        start();
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void unwritableStorageEndsTheStartWithItsToast() throws Exception {
        File file = Files.createTempFile("storage", ".txt").toFile();
        // The storage path lies under a regular file, so nothing can be created there; the start
        // finishes with the SD error toast and never clears the first-run flag.
        ShadowEnvironment.setExternalStorageDirectory(new File(file, "sdcard").toPath());
        start();
        assertTrue(home.isFinishing());
        assertEquals(app.getString(R.string.error_sd), toastText());
        assertTrue(SettingsUtil.isFirstRun(app));
    }

    @Test
    public void cameraTilesAskForPermissionsThenOpenTheCameraModes() {
        start();
        // Without permissions the pip tile starts the system permission request instead of the
        // camera, using request code 1 and the three permissions in this order.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.ll_camera_pip).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Denying only the camera shows the missing-permission tip.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(app.getString(R.string.camera_no_camera_permission_tip), toastText());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Permissions are granted but no camera is registered yet, so nothing starts and the
        // no-camera tip is shown.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0, 0});
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.camera_util_no_camera_tip), toastText());

        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        int[] tiles = {R.id.ll_camera_pip, R.id.ll_camera_filter, R.id.ll_home_music_cam};
        // With camera 0 present, the tile at index type opens CameraActivity with camera_type
        // equal to that index: pip 0, filter 1, music 2.
        for (int type = 0; type < 3; type++) {
            Intent camera = click(tiles[type]);
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(type, camera.getIntExtra("camera_type", -1));
        }
    }

    @Test
    public void deniedStorageEndsThePermissionRequestWithTheToast() {
        start();
        click(R.id.ll_camera_pip);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera and audio are granted but storage is denied in the result.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        // no new request, which a permanently denied storage permission would refuse at once, again and again
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(app.getString(R.string.camera_no_camera_permission_tip), toastText());
    }

    @Test
    public void otherTilesOpenTheirScreens() {
        start();
        assertEquals(AlbumActivity.class.getName(), click(R.id.ll_home_album).getComponent().getClassName());
        assertEquals(GooglePayListActivity.class.getName(), click(R.id.iv_vip).getComponent().getClassName());
        // The featured tile starts no activity.
        assertNull(click(R.id.ll_home_featured));
        Class<?>[] screens = {SettingActivity.class, MySelfAdsActivity.class};
        int[] tiles = {R.id.rl_home_setting, R.id.ll_home_tools};
        for (int i = 0; i < tiles.length; i++) {
            Intent intent = click(tiles[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is built from the intent the tile started and must not finish on
            // creation.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void payPageShowsOnceADayToNonSubscribers() {
        start();
        // The first focus for a non-subscriber opens the pay page and stores today's day of the
        // year as the shown date.
        controller.windowFocusChanged(true);
        assertEquals(GooglePayListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        assertEquals(today, VideoEditorPrefs.getVipDate(app));
        idle(1000);
        // No dialog appears on the home screen even a second after the pay page was started.
        assertNull(ShadowDialog.getLatestDialog());

        // Focus regained on the same day starts nothing, because the stored date already equals
        // today.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Stores a different day so the page shows again: day 150 becomes 149, and day 1 becomes 2
        // so the value never falls to 0.
        VideoEditorPrefs.setVipDate(app, today == 1 ? 2 : today - 1);
        controller.windowFocusChanged(true);
        assertEquals(GooglePayListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billingStatusAtStartDecidesTheSubscription() throws Exception {
        // a stale flag: the store owns nothing, so the start clears it
        SettingsUtil.setSubscribed(app, true);
        start();
        assertFalse(SettingsUtil.isSubscribed(app));

        // An acknowledged year purchase is recorded; the next start stores the subscription, and
        // gaining focus then starts no pay page.
        BillingClient.recordPurchase(new Purchase("{\"productId\":\"camera.year\",\"purchaseToken\":\"t\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"acknowledged\":true}", "sig"));
        start();
        assertTrue(SettingsUtil.isSubscribed(app));
        controller.windowFocusChanged(true);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void doubleBackExitsTheApp() {
        // A second activity in the shared map shows that the exit finishes every registered
        // screen, not only home.
        Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        VideoEditorApplication.activityMap.put("other", other);
        start();
        // The first back press only shows the exit tip; this toast is read as plain text rather
        // than through toastText's custom view.
        home.onBackPressed();
        assertEquals(app.getString(R.string.app_exit_toast_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void themeListComesFromTheServer() throws Exception {
        File folder = Files.createTempDirectory("themes").toFile();
        Files.write(new File(folder, "store.json").toPath(),
                "{\"materials\":[{\"id\":501,\"name\":\"Beach\",\"file\":\"beach.zip\",\"type\":5}]}".getBytes("UTF-8"));
        // The server serves the folder holding store.json, which lists a single material named
        // Beach.
        MaterialServer server = MaterialServer.start(folder, 0);
        try {
            ConfigServer.setBaseUrl(app, server.getUrl());
            // While the server fails, the theme JSON stays empty and the home screen keeps
            // running.
            server.setFailing(true);
            start();
            // The request runs off the main looper, so real time must pass before draining the
            // looper can deliver its result.
            Thread.sleep(300);
            idle(100);
            assertEquals("", VideoEditorApplication.themesJson);
            assertFalse(home.isFinishing());

            server.setFailing(false);
            start();
            // Polls until the loaded theme list contains the Beach material.
            StoreFixture.await(() -> VideoEditorApplication.themesJson.contains("\"Beach\""));
        } finally {
            // Stopping in finally keeps the server from running on after a failed assertion.
            server.stop();
        }
        // Calling the callback directly checks parsing: an interface_url in the response sets
        // interfaceUrl and isCloudFront.
        home.VideoShowActionApiCallBake("/themeClient/getThemes.htm", 1, "{\"interface_url\":\"https://d1.cloudfront.net\"}");
        assertEquals("https://d1.cloudfront.net", VideoEditorApplication.interfaceUrl);
        assertTrue(VideoEditorApplication.isCloudFront);
        // A body that is not JSON leaves the theme list empty.
        home.VideoShowActionApiCallBake("/themeClient/getThemes.htm", 1, "not json");
        assertEquals("", VideoEditorApplication.themesJson);
    }
}
