/*
 * Runs app startup without a layout of its own. It registers itself in activityMap, marks the app
 * as running, initialises ads once per process and restarts logcat capture on a worker thread.
 * After 500 ms a handler checks storage and the channel metadata, finishing the activity if either
 * fails. It then installs a first-run shortcut to SplashActivity, starts the lifecycle tracker and
 * sends an analytics view. onDestroy undoes the handler, logcat, tracker and running-flag steps.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.xcamera.bvideo.cam.R;
import app.logcat.LogcatHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.lifecycle.AppLifecycleTracker;
import com.obsavel.videoeditor.tool.AppStartupHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SdCardChecker;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    public Context context;

    /**
     * Ignores msg.what, so any message delivered here, including the delayed one from onCreate,
     * runs the full sequence. The storage check runs before the channel check, and each returns
     * early after finish().
     */
    private Handler startHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!checkStorage()) {
                MainActivity.this.finish();
                return;
            }
            if (!checkUmengChannel()) {
                MainActivity.this.finish();
                return;
            }

            AppStartupHelper.initStartup(context);
            if (SettingsUtil.isFirstRun(context)) {
                {
                    removeShortcut();
                    // The shortcut is re-added 800 ms after removal through a runnable, which does
                    // not re-enter handleMessage.
                    startHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createShortcut();
                        }
                    }, 800);
                }
                SettingsUtil.setFirstRun(context, false);
            }

            AppLifecycleTracker.start(MainActivity.this);

            // get tracker
            Tracker t = GoogleAnalytics.getInstance(MainActivity.this).newTracker(R.xml.ga_tracker_config_normal);
            t.setScreenName("MainActivity_V4_VideoShow");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    };

    /**
     * Reads the channel from manifest metadata with a default. A null value, the default itself or
     * the second listed value (compared ignoring case) shows a toast and returns false, which ends
     * startup.
     */
    private boolean checkUmengChannel() {
        String channel = FileUtil.getMetaData(this.context, "UMENG_CHANNEL", "VIDEOSHOWLABS");
        if (channel == null || channel.equalsIgnoreCase("VIDEOSHOWLABS") || channel.equalsIgnoreCase("VIDEOSHOWLITE")) {
            ToastHelper.showText("Umeng_channel is wrong,please check it!");
            return false;
        }
        return true;
    }

    /**
     * Tries the current storage choice, then flips the secondary-storage flag and retries once. If
     * both attempts fail it shows a 6000 ms toast, using the permission message when the first
     * entry contains "EACCES".
     */
    private boolean checkStorage() {
        ArrayList<String> sdPaths = new ArrayList<>();
        boolean isSdcardAvailable = SdCardChecker.isSdCardAvailable(sdPaths);
        if (!isSdcardAvailable) {
            VideoEditorApplication.setUseSecondaryStorage(!VideoEditorApplication.isUseSecondaryStorage());
            sdPaths.clear();
            isSdcardAvailable = SdCardChecker.isSdCardAvailable(sdPaths);
        }
        if (!isSdcardAvailable) {
            if (sdPaths.size() > 0 && sdPaths.get(0).contains("EACCES")) {
                ToastHelper.showStringResWithGravity(R.string.sd_permission_invalid, -1,
                        6000);
            } else {
                ToastHelper.showStringResWithGravity(R.string.error_sd, -1, 6000);
            }
        }
        return isSdcardAvailable;
    }

    /**
     * Restarts logcat capture off the main thread, using the application context so the worker
     * thread does not hold this activity.
     */
    private void startBackgroundTask() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = VideoEditorApplication.getInstance();
                    if (LogcatHelper.hasContext(context)) {
                        LogcatHelper.getInstance(context).restartLogcat();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        VideoEditorApplication.getInstance().init();
        VideoEditorPrefs.setAppRunningFlag(this.context, "true");
        // Registers this activity in the shared map under the key "CameraActivity".
        VideoEditorApplication.activityMap.put("CameraActivity", this.context);
        startHandler.sendEmptyMessageDelayed(0, 500);
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(this, this.startHandler);
        }
        startBackgroundTask();
    }

    @Override
    protected void onDestroy() {
        // Pending startup messages and the shortcut runnable are removed before teardown so they
        // cannot fire on a destroyed activity.
        startHandler.removeCallbacksAndMessages(null);
        if (LogcatHelper.hasContext(this)) {
            LogcatHelper.getInstance(this).stopLogcat();
        }
        AppLifecycleTracker.stop();
        VideoEditorPrefs.setAppRunningFlag(this.context, "false");
        super.onDestroy();
    }

    /**
     * Unlike HomeActivity, this shortcut targets SplashActivity.
     */
    public void createShortcut() {
        LogUtil.info("coder", "------createShortCut--------");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建快捷方式
        shortcut.putExtra("duplicate", false);
        // 应用的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 应用的图标

        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        //桌面快捷键跳转到主视界
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    /**
     * Must use the same name and SplashActivity target as createShortcut for the launcher to match
     * the icon.
     */
    public void removeShortcut() {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 快捷键显示名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // 对应的组件
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
