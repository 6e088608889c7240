/*
 * Robolectric tests start the older MainActivity and check its delayed start sequence: it
 * registers itself in VideoEditorApplication.activityMap under "CameraActivity", clears the
 * first-run flag and sends the uninstall and install shortcut broadcasts, with the new shortcut
 * pointing at SplashActivity. The idle and toastText helpers are borrowed from HomeActivityTest,
 * so time advances as simulated milliseconds on the main looper. The remaining tests show that
 * destroying the activity before the delayed work runs, or a UMENG_CHANNEL of videoshowlabs in the
 * manifest metadata, leaves the first-run flag set.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.HomeActivityTest.idle;
import static com.obsavel.videoeditor.activity.HomeActivityTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The older startup activity: the start sequence with the channel check, and its shortcut to SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is mounted so the start passes its storage check, as in HomeActivityTest.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoEditorApplication.setUseSecondaryStorage(false);
    }

    @Test
    public void startMakesTheShortcutToTheSplashThatOpensHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertSame(main, VideoEditorApplication.activityMap.get("CameraActivity"));
        // 1300 ms of simulated time lets the delayed start, including the later install broadcast,
        // run in full.
        idle(1300);
        assertFalse(main.isFinishing());
        assertFalse(SettingsUtil.isFirstRun(app));
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent install = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        controller.pause().stop().destroy();
        assertEquals("false", app.getSharedPreferences("VideoEditor", 0).getString("set_app_runing_flag", null));

        // The splash is built from the shortcut's own intent; it starts HomeActivity and finishes
        // itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, target).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingBeforeTheStartRunsLeavesItUndone() {
        // The activity is destroyed at once, so when the delayed work comes due it does nothing
        // and first run stays set.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle(1300);
        assertTrue(SettingsUtil.isFirstRun(app));
    }

    @Test
    public void labChannelEndsTheStart() throws Exception {
        // Puts the channel value into the app's manifest metadata, which the start reads; the
        // start then shows the channel error toast, finishes and leaves first run set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "videoshowlabs");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertTrue(main.isFinishing());
        assertEquals("Umeng_channel is wrong,please check it!", toastText());
        assertTrue(SettingsUtil.isFirstRun(app));
    }
}
