package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AppConfigUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;

/**
 * The application: global state shared by every screen (screen size, app info, storage choice,
 * open activities, server replies).
 */
public class VideoEditorApplication extends Application {
    private static final String TAG = "VideoEditorApplication";

    private static VideoEditorApplication instance;

    public static int screenWidth;
    public static int screenHeight;
    public static String language = "en";
    public static String pkgName = "";
    public static int versionCode;
    public static String versionName = "";
    public static String interfaceUrl = "";
    public static boolean isCloudFront = false;
    public static String themesJson = "";
    public static String storeWebUrl = "";
    public static String GOOGLE_RUL = "";
    public static String musicPath = "";
    public static int shareState;
    /** Whether a second (removable) storage exists. */
    public static boolean hasSecondStorage = false;
    public static Object deviceConfig;
    /** Open activities by name. */
    public static Map<String, Context> activityMap = new HashMap<String, Context>();
    public static int screenLongSide;

    /** Use the second storage (SD card) instead of the primary one. */
    private static boolean useSecondaryStorage = false;
    private static long lastClickTime;
    private static final Map<String, Object> themeMusicMap = new HashMap<String, Object>();

    public VSApiInterFace vsApiListener;
    private boolean initialized;
    private com.obsavel.videoeditor.db.MaterialDbManager dbManager;

    /** The database of downloaded materials, opened on first use. */
    public synchronized com.obsavel.videoeditor.db.MaterialDbManager getDbManager() {
        if (dbManager == null) {
            dbManager = new com.obsavel.videoeditor.db.MaterialDbManager(this);
        }
        return dbManager;
    }

    /** Told of every material download's progress, end and errors (SiteFileFetch). */
    public com.obsavel.videoeditor.materialdownload.DownloadListener downloadListener;
    private final Map<String, Object> materialMap = new java.util.concurrent.ConcurrentHashMap<String, Object>();
    private final Map<String, Integer> materialStatusMap = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    private final Map<String, com.obsavel.videoeditor.gsonentity.SiteInfoBean> downloadTaskMap =
            new java.util.concurrent.ConcurrentHashMap<String, com.obsavel.videoeditor.gsonentity.SiteInfoBean>();

    /** Materials in use, by material id. */
    public Map<String, Object> getMaterialMap() {
        return materialMap;
    }

    /** Download state by material id: 1 downloading, 3 done. */
    public Map<String, Integer> getMaterialStatusMap() {
        return materialStatusMap;
    }

    /** The download of each material, by material id. */
    public Map<String, com.obsavel.videoeditor.gsonentity.SiteInfoBean> getDownloadTaskMap() {
        return downloadTaskMap;
    }

    /** Starts the download of bean's material, marked as downloading, unless one for it runs already. */
    public void startDownload(com.obsavel.videoeditor.gsonentity.SiteInfoBean bean) {
        if (Integer.valueOf(1).equals(materialStatusMap.get(bean.materialID))) {
            return;
        }
        materialStatusMap.put(bean.materialID, 1);
        downloadTaskMap.put(bean.materialID, bean);
        new com.obsavel.videoeditor.materialdownload.SiteFileFetch(bean).start();
    }

    public VideoEditorApplication() {
        instance = this;
    }

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        init();
    }

    /** Reads the app and device information once. */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        pkgName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, e.toString());
        }
        language = AppConfigUtil.getLanguage(this);
        getScreenDimension(this, true);
        GOOGLE_RUL = "market://details?id=" + pkgName;
        storeWebUrl = GOOGLE_RUL;
    }

    /** Re-reads the storage choice; the paths are built from it on each call. */
    public void refreshStoragePath() {
        hasSecondStorage = com.obsavel.videoeditor.util.StorageUtil.getStorageDirectories().containsKey("externalSdCard");
    }

    /**
     * The screen width (width = true) or height; also stores both in screenWidth and screenHeight.
     */
    public static int getScreenDimension(Context context, boolean width) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof android.content.ContextWrapper && ((android.content.ContextWrapper) context).getBaseContext() == null) {
            // An activity still in its constructor has no window yet: the system display stands in.
            dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        }
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        screenLongSide = screenHeight;
        return width ? screenWidth : screenHeight;
    }

    /** Size of the video buffer: the screen side rounded down to a multiple of 16. */
    public static int getVideoBufferSize(Context context, boolean width) {
        int side = getScreenDimension(context, width);
        return side / 16 * 16;
    }

    public static void setUseSecondaryStorage(boolean use) {
        useSecondaryStorage = use;
    }

    public static boolean isUseSecondaryStorage() {
        return useSecondaryStorage;
    }

    /** Whether the Play Store (and so Google billing) is on this device. */
    public static boolean isBillingAvailable() {
        try {
            getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** True when called again within 500 ms of the last accepted click. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static Map<String, Object> getThemeMusicMap() {
        return themeMusicMap;
    }

    public void displayImage(String url, ImageView imageView, ImageOptions options) {
        x.image().bind(imageView, url, options);
    }
}
