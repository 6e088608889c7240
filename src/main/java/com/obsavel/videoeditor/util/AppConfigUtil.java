package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.CamcorderProfile;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device and app information.
 */
public class AppConfigUtil {
    private static String pkgName;
    private static int versionCode;
    private static String versionName;
    private static Map<String, Object> deviceConfig;

    /** Reads the app's package name and version once. */
    public static void initConfig(Context context) {
        if (pkgName != null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            versionCode = 0;
            versionName = "";
        }
        pkgName = context.getPackageName();
    }

    public static String getPkgName(Context context) {
        initConfig(context);
        return pkgName;
    }

    public static int getVersionCode(Context context) {
        initConfig(context);
        return versionCode;
    }

    public static String getVersionName(Context context) {
        initConfig(context);
        return versionName;
    }

    /** The first ABI the device supports, e.g. "arm64-v8a". */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /** The processor name from /proc/cpuinfo ("Hardware" line), else the board. */
    public static String getCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    int index = line.indexOf(':');
                    return index < 0 ? line : line.substring(index + 1).trim();
                }
            }
        } catch (Exception e) {
            // falls through to the board name
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return Build.HARDWARE;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Language and country, e.g. "zh-CN", "en-US"; the language alone without a country. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        return country == null || country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Device capabilities the camera screen sizes its outputs by: model, API level, screen size and
     * the widest video the device records; loadExtendedConfig adds the processor.
     */
    public static Object getDeviceConfig(Context context) {
        loadDeviceConfig(context);
        return deviceConfig;
    }

    public static void loadDeviceConfig(Context context) {
        if (deviceConfig != null) {
            return;
        }
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("model", getDeviceModel());
        config.put("sdk", getSdkVersion());
        config.put("screenWidth", context.getResources().getDisplayMetrics().widthPixels);
        config.put("screenHeight", context.getResources().getDisplayMetrics().heightPixels);
        config.put("maxVideoWidth", getMaxVideoWidth(context));
        deviceConfig = config;
    }

    public static void loadExtendedConfig(Context context) {
        loadDeviceConfig(context);
        deviceConfig.put("cpuAbi", getCpuAbi());
        deviceConfig.put("cpuName", getCpuName());
    }

    /** Width of the largest video the back camera records: 1920 (1080p), 1280 (720p, also when unknown) or 720 (480p). */
    public static int getMaxVideoWidth(Context context) {
        try {
            if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_1080P)) {
                return 1920;
            }
            if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
                return 1280;
            }
            if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {
                return 720;
            }
        } catch (Exception e) {
            // no camera profiles on this device
        }
        return 1280;
    }

    /** Device and app lines put under a feedback mail. */
    public static String getFeedbackText(Context context) {
        return "\n\n\n" + "App: " + getPkgName(context) + " " + getVersionName(context) + "(" + getVersionCode(context) + ")"
                + "\nModel: " + getDeviceModel() + "\nAndroid: " + getOsVersion() + " (API " + getSdkVersion() + ")"
                + "\nCPU: " + getCpuAbi() + "\nLanguage: " + getLanguage(context);
    }
}
