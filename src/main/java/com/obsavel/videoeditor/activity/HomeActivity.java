/*
 * Serves as the app's home screen, sending taps on its tiles to the camera modes, the album, the
 * tools page, settings and the subscription list. onCreate starts the billing query, initialises
 * ads once per process and requests the theme list. It also schedules a delayed handler message
 * that checks storage, installs the launcher shortcut on first run, starts lifecycle tracking and
 * sends an analytics view. A camera tile first checks permissions; if any is missing, the request
 * result (code 1) reopens the camera with the remembered cameraType. After the first window focus
 * an ad dialog is scheduled, and any focus gain can open the subscription list once per day for
 * users who are not subscribed.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.AppExitHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.analytics.EventTracker;
import com.obsavel.videoeditor.lifecycle.AppLifecycleTracker;
import com.obsavel.videoeditor.event.FlagHolder;
import com.obsavel.videoeditor.config.AdConfigManager;
import com.obsavel.videoeditor.tool.AppStartupHelper;
import org.xutils.common.util.DensityUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AudioPermissionUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.SdCardChecker;
import com.obsavel.videoeditor.util.StatsManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, VSApiInterFace{
    private LinearLayout cameraMusicLayout;
    private LinearLayout toolsLayout;
    private LinearLayout cameraPipLayout;
    private LinearLayout cameraFilterLayout;
    private LinearLayout albumLayout;
    private LinearLayout featuredLayout;
    private RelativeLayout settingLayout;
    private Context context;
    private String logTag = HomeActivity.class.getSimpleName();
    private boolean adShown;
    private Dialog adDialog;
    /**
     * Mode of the last camera tile pressed (0, 1 or 2 from onClick), kept so
     * onRequestPermissionsResult can reopen the same mode after the user grants access.
     */
    private int cameraType = 0;
    /**
     * Set in onCreate and cleared on the first focus gain, so the ad dialog is scheduled once per
     * activity instance rather than on every focus change.
     */
    private boolean firstFocus = false;
    /**
     * Zero means no earlier back press; otherwise the epoch millis of the press that started the
     * two-press exit window.
     */
    long lastBackPressTime = 0;
    /**
     * Registered for the "home_show_ad" action in onCreate through registerAdReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("home_show_ad")){
            }
        }
    };
    private ImageView vipImage;
    private com.obsavel.videoeditor.widget.CustomPopupWindow  popupWindow;

    /**
     * All three permissions must already be held; if any one is missing, all three are requested
     * together under code 1. The camera hardware is checked only after permissions pass, so a
     * device without a camera gets a toast instead of CameraActivity.
     */
    private void openCamera(int type){
        cameraType = type;
        LogUtil.info(logTag,"cameraType============="+cameraType);
        if (AudioPermissionUtil.hasPermission(this.context, Manifest.permission.CAMERA) && AudioPermissionUtil.hasPermission(this.context, Manifest.permission.RECORD_AUDIO)
                && AudioPermissionUtil.hasPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(this.context, CameraActivity.class);
            intent.putExtra("camera_type", type);
            if (CameraUtil.hasCamera(this.context)){
                startActivity(intent);
            }else {
                ToastHelper.showStringRes(R.string.camera_util_no_camera_tip);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    /**
     * The billing helper must be initialised before the owned-purchase query. The callback stores
     * the subscription flag in settings and posts it as a FlagHolder on the EventBus so
     * subscribers can react, then queries subscriptions. Exceptions are caught so that a billing
     * failure does not abort onCreate.
     */
    private void initBilling() {
        BillingHelper.getInstance().init();
        try {
            BillingHelper.getInstance()
                    .queryOwnedPurchases(this, null, new BillingHelper.OwnedCallback() {
                        @Override
                        public void onOwned(String productId, boolean isSubOwned) {
                            SettingsUtil.setSubscribed(HomeActivity.this, isSubOwned);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(isSubOwned));
                            BillingHelper.getInstance().querySubscriptions(HomeActivity.this, null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerAdReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("home_show_ad");
        registerReceiver(adReceiver, intentFilter);
    }

    /**
     * Tries the current storage choice first; on failure it flips the secondary-storage flag and
     * retries once with a cleared path list. The flag stays flipped whatever the second result. If
     * both attempts fail, a 6000 ms toast is shown, using the permission message when the first
     * collected entry contains "EACCES". A false result makes the handler finish the activity.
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

    private void showAdDialog() {
        // adShown is set before the config and subscription check, so a dialog that is skipped on
        // the first call is not tried again on this instance.
        if (adShown) {
            return;
        }
        adShown = true;
        if(AdConfigManager.getInstance().shouldShowAdDialog(this.context) && !SettingsUtil.isSubscribed(this.context)){
            adDialog = DialogUtil.showDialog(this.context,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, null);
            adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Checking repeat count 0 reacts only to the initial back press, not to
                    // auto-repeat while the key is held.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        System.exit(0);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. For example, presses at 10000 and 11500 ms
        // differ by 1500 and exit, while a second press at 12500 ms differs by 2500, so it only
        // restarts the window and shows the toast again. Before exiting, a live CameraActivity
        // releases its camera and stats are stopped.
        if (lastBackPressTime > 0 && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            if (CameraActivity.currentInstance != null) {
                CameraActivity.currentInstance.releaseCamera();
            }
            StatsManager.getInstance().onActivityStopped();
            //关闭所有Activity
            AppExitHelper.getInstance().exit(this.context);
            super.onBackPressed();

        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getResources().getString(R.string.app_exit_toast_tips),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each camera tile passes its own mode to openCamera: PIP 0, filter 1, music 2.
        switch (v.getId()) {
            case R.id.ll_camera_pip:
                openCamera(0);
                break;
            case R.id.rl_home_setting:
                ActivityLauncher.startSettings(context);
                break;
            case R.id.ll_camera_filter:
                openCamera(1);
                break;
            case R.id.ll_home_album:
                intent = new Intent(this.context, AlbumActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home_music_cam:
                openCamera(2);
                break;
            case R.id.iv_vip:
                //订阅页面
                //点击订阅
                EventTracker.getInstance(this.context).logEvent("SUB_CLICK", "点击订阅");
                intent = new Intent(this, GooglePayListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_tools:
                intent = new Intent(this.context, MySelfAdsActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the popup once the activity is no longer visible, if it is showing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PopupWindow popup = this.popupWindow;
        if (popup != null && popup.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be assigned first, because openCamera, checkStorage, the handler and the
        // billing code all read this.context.
        context = this;
        setContentView(R.layout.activity_home);
        firstFocus = true;
        StatsManager.reportEvent("APP_OPEN");
        VideoEditorApplication.getInstance().init();
        LogUtil.info("StartAppTimer", "CameraActivity.onCreate 2");
        VideoEditorPrefs.setAppRunningFlag(context, "true");
        // The startup checks run 500 ms later on the main thread through the handler below rather
        // than inside onCreate.
        handler.sendEmptyMessageDelayed(0, 500);
        initBilling();
        LogUtil.info("StartAppTimer", "CameraActivity.onCreate 3");
        // init ads
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        requestThemes();
        settingLayout = (RelativeLayout) findViewById(R.id.rl_home_setting);
        cameraMusicLayout = (LinearLayout) findViewById(R.id.ll_home_music_cam);
        toolsLayout = (LinearLayout) findViewById(R.id.ll_home_tools);
        LinearLayout functionLayout = (LinearLayout) findViewById(R.id.ll_function);
        LinearLayout cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);
        cameraPipLayout = (LinearLayout) findViewById(R.id.ll_camera_pip);
        cameraFilterLayout = (LinearLayout) findViewById(R.id.ll_camera_filter);
        albumLayout = (LinearLayout) findViewById(R.id.ll_home_album);
        featuredLayout=(LinearLayout)findViewById(R.id.ll_home_featured);
        vipImage = (ImageView) findViewById(R.id.iv_vip);
        // The two camera tiles sit side by side: each width is (screen dimension minus three 16 dp
        // gaps) / 2, and the height keeps a 300:477 ratio. For example, with 1080 px and 16 dp =
        // 48 px, wid = (1080 - 144) / 2 = 468 and hig = 468 * 300 / 477 = 294 after integer
        // division.
        int wid = (VideoEditorApplication.getScreenDimension(context, true) - DensityUtil.dip2px(16) * 3) / 2;
        int hig = wid * 300 / 477;
        // One params object with 3 dp margins on every side is shared by both tiles.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, hig);
        int dip3 = DensityUtil.dip2px(3);
        params.setMargins(dip3, dip3, dip3, dip3);
        cameraPipLayout.setLayoutParams(params);
        cameraFilterLayout.setLayoutParams(params);
        settingLayout.setOnClickListener(this);
        cameraPipLayout.setOnClickListener(this);
        cameraFilterLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        cameraMusicLayout.setOnClickListener(this);
        toolsLayout.setOnClickListener(this);
        featuredLayout.setOnClickListener(this);
        vipImage.setOnClickListener(this);
        registerAdReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending handler messages and runnables, so the delayed startup, shortcut creation
        // and ad dialog cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        AppLifecycleTracker.stop();
        VideoEditorPrefs.setAppRunningFlag(context, "false");
        try {
            // unregisterReceiver throws if the receiver is not registered, hence the catch.
            unregisterReceiver(adReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" +
                LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults));
        // Code 1 is the request issued by openCamera, and success re-enters it with the saved
        // cameraType.
        if (requestCode == 1) {
            // Every requested permission must be granted. An empty
            // result array counts as a denial.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                openCamera(cameraType);
            } else {
                ToastHelper.showStringRes(R.string.camera_no_camera_permission_tip);
            }
        }
    }

    @Override
    public void VideoShowActionApiCallBake(String param, int actionID, String msg) {
        LogUtil.warn("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        // Only the theme request path with actionID 1 is handled; other responses are ignored.
        if (param.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                JSONObject appStoreJsonObject = new JSONObject(msg);
                if (appStoreJsonObject.has("interface_url")) {
                    // The interface URL is stored globally, and isCloudFront records whether it
                    // contains ".cloudfront".
                    VideoEditorApplication.interfaceUrl = appStoreJsonObject.getString("interface_url");
                    if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                        VideoEditorApplication.isCloudFront = true;
                    } else {
                        VideoEditorApplication.isCloudFront = false;
                    }
                }
                if (actionID == 1) {
                    LogUtil.warn(logTag, "result" + msg);
                    VideoEditorApplication.themesJson = msg;
                } else {
                    LogUtil.warn(logTag, "获取失败,没有更新......");
                    VideoEditorApplication.themesJson = "";
                }
            } catch (Exception e) {
                // A JSON parse failure leaves themesJson empty so that readers see no themes
                // rather than malformed text.
                VideoEditorApplication.themesJson = "";
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped entirely when there is no network. The action path set here is the one the callback
     * compares against, and this activity is passed as both the context and the callback receiver.
     */
    private void requestThemes() {
        boolean resolve = NetworkUtil.isConnected(this);
        if (!resolve) {
            return;
        }
        try {
            ThemeRequestParam requestParams = new ThemeRequestParam();
            requestParams.setStartId(0);
            requestParams.setActionId("/themeClient/getThemes.htm");
            requestParams.setLang(VideoEditorApplication.language);
            requestParams.setMaterialType("5");
            requestParams.setOsType("1");
            requestParams.setPkgName(VideoEditorApplication.pkgName);
            requestParams.setVersionCode("" + VideoEditorApplication.versionCode);
            requestParams.setVersionName(VideoEditorApplication.versionName);
            requestParams.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
            VSCommunityRequest vsrequest = VSCommunityRequest.getInstance();
            vsrequest.putParam(requestParams, this, this);
            vsrequest.sendRequest("/themeClient/getThemes.htm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The ad dialog is posted 1000 ms after the first focus gain; the subscription check below
        // runs on every focus gain.
        if (this.firstFocus && hasFocus) {
            this.firstFocus = false;
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    HomeActivity.this.showAdDialog();
                }
            }, 1000);
        }
        if (hasFocus) {
            showPayListIfNeeded();
        }
    }

    /**
     * Asks the launcher to add a home-screen icon named after the app that opens HomeActivity as a
     * MAIN/LAUNCHER intent; the "duplicate" extra set to false asks for no second copy.
     */
    public void createShortcut() {
        LogUtil.info("coder", "------createShortCut--------");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    /**
     * The name and target intent mirror createShortcut, so the launcher can match the icon it
     * should remove.
     */
    public void removeShortcut() {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), HomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the subscription list at most once per day of year for users who are not subscribed.
     * For example, a stored 45 on day 46 opens it and stores 46, and later focus gains on day 46
     * skip it. A stored 0 means it was never shown, since DAY_OF_YEAR starts at 1. The year is not
     * stored, so the same day number a year later is also skipped.
     */
    protected void showPayListIfNeeded() {
        if(SettingsUtil.isSubscribed(this)){
            return;
        }
        int vipDate = VideoEditorPrefs.getVipDate(this);
        int nowDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (vipDate == 0 || vipDate != nowDate) {
            Intent iPay = new Intent(this, GooglePayListActivity.class);
            startActivity(iPay);
            VideoEditorPrefs.setVipDate(this, nowDate);
        }
    }

    /**
     * handleMessage does not look at msg.what, so every message delivered to this handler runs the
     * whole startup sequence. The handler is also passed to AdsInitUtil.initAllAds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!checkStorage()) {
                HomeActivity.this.finish();
                return;
            }
            AppStartupHelper.initStartup(HomeActivity.this.context);
            if (SettingsUtil.isFirstRun(HomeActivity.this.context)) {

                try {
                    removeShortcut();
                    // The old shortcut is removed first and the new one is added 800 ms later. The
                    // runnable goes to the runnable queue and does not re-enter handleMessage.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createShortcut();
                        }
                    }, 800);

                    // The first-run flag is cleared right after scheduling, so the shortcut is
                    // installed only on the first launch.
                    SettingsUtil.setFirstRun(HomeActivity.this.context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppLifecycleTracker.start(HomeActivity.this);
            // get tracker
            Tracker t = GoogleAnalytics.getInstance(HomeActivity.this).newTracker(R.xml.ga_tracker_config_normal);
            t.setScreenName("MainActivity_V4_VideoShow");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    };

}
