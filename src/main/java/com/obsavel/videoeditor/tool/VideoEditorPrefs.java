/*
 * Reads and writes app settings in the private SharedPreferences file "VideoEditor". It also
 * offers read-only values from a bundled videoeditor.properties resource, loaded once when the
 * class initialises. Most settings, numbers included, are stored as strings through putString and
 * read through getString2, which returns an empty string when a key is absent or access fails. The
 * typed getters then treat empty or unparsable text as their default. getRateControlId instead
 * goes through getIntPref and the preferences' native int type.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStreamReader;
import java.util.Properties;

public class VideoEditorPrefs {

    /**
     * Filled by the static block. If the resource cannot be read it stays empty, and getProperty
     * then returns null for every key.
     */
    private static Properties properties = new Properties();

    private static String rateControlIdKey = "video_rate_control_id";

    private static String vipDateKey = "current_vip_date";

    static {
        // getResourceAsStream returns null for a missing resource, the reader constructor then
        // throws, and the catch leaves properties empty.
        try {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(VideoEditorPrefs.class.getResourceAsStream("/videoeditor.properties"), "UTF-8");
            properties.load(inputStreamReader);
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getProperty(final String propertyKey) {
        return properties.getProperty(propertyKey);
    }

    public static int getRateControlId(final Context context, final int defaultRateCtrlId) {
        // Read with getInt, so a value written under this key as a string makes getInt throw, and
        // getIntPref returns the default.
        return getIntPref(context, rateControlIdKey, defaultRateCtrlId);
    }

    public static boolean setExportEvaluateTips(final Context context, final int exportTips) {
        // Numbers are written as decimal strings, which the matching getters parse back.
        return putString(context, "export_evaluate_tips", exportTips + "");
    }

    public static boolean setExportType(final Context context, final int exportType) {
        return putString(context, "export_type", exportType + "");
    }

    public static boolean setOutputPathType(final Context context, final int outputPathType) {
        return putString(context, "output_path_type", outputPathType + "");
    }

    /**
     * Stores the value under the key that getRgbFormatFlag reads.
     */
    public static boolean setDecRgbFormatFlag(final Context context, final int dpi) {
        return putString(context, "video_dec_rgb24_or_rgb565_check_flag", dpi + "");
    }

    public static boolean setCameraRatioModeFlag(final Context context, final int cameraRatioModeFlag) {
        return putString(context, "camera_ratio_mode_flag", cameraRatioModeFlag + "");
    }

    public static boolean setAppRunningFlag(final Context context, final String flag) {
        return putString(context, "set_app_runing_flag", flag);
    }

    public static boolean setDebugLogPath(final Context context, final String debugLogPath) {
        return putString(context, "debug_log_path", debugLogPath);
    }

    public static boolean setExportFlag(final Context context, final String flag) {
        return putString(context, "export_flag", flag);
    }

    public static boolean setSelectVideoDpi(final Context context, final String dpi, int x, boolean isHardCodec) {
        // The key joins the index with 1 or 0 for the codec flag. For example, x = 2 with a hard
        // codec gives capture_select_video_dpi21; getSelectVideoDpi builds the same key.
        return putString(context, "capture_select_video_dpi" + x + (isHardCodec?1:0), dpi);
    }

    public static String getSelectVideoDpi(final Context context, int x, boolean isHardCodec) {
        try {
            return getString2(context, "capture_select_video_dpi" + x + (isHardCodec?1:0));
        } catch (Exception e) {
            e.printStackTrace();
            // Missing keys already yield an empty string from getString2, so callers get "" both
            // for unset keys and for failed reads.
            return "";
        }
    }

    public static boolean setSelectPhotoDpi(final Context context, final String dpi, int x, boolean isHardCodec) {
        return putString(context, "capture_select_photo_dpi" + x + (isHardCodec?1:0), dpi);
    }

    public static String getSelectPhotoDpi(final Context context, int x, boolean isHardCodec) {
        try {
            return getString2(context, "capture_select_photo_dpi" + x + (isHardCodec?1:0));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean checkSlideSettingFirstRun(final Context context) {
        boolean isFirstRun = false;
        // An empty or unparsable flag counts as 0. Anything below 1 is a first run and stores k +
        // 1, so the first call stores 1 and returns true, and later calls return false.
        String flg = getString2(context, "video_slidesetting_flag");
        int k = 0;
        try {
            if (!flg.equals("")) {
                k = Integer.parseInt(flg);
            }
        } catch (Exception e) {
        }
        if (k < 1) {
            isFirstRun = true;
        }
        if (isFirstRun) {
            putString(context, "video_slidesetting_flag", k + 1 + "");
        }
        return isFirstRun;
    }

    public static int getRgbFormatFlag(final Context context, final int defaultValue) {
        try {
            String d = getString2(context, "video_dec_rgb24_or_rgb565_check_flag");
            // Empty text gives the default. Text that is not an integer throws
            // NumberFormatException, which is also caught and turned into the default.
            return (d == null || d.equals("")) ? defaultValue : Integer.valueOf(d);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getOutputPathType(final Context context, final int defaultValue) {
        try {
            String outputPathType = getString2(context, "output_path_type");
            return (outputPathType == null || outputPathType.equals("")) ? defaultValue : Integer.valueOf(outputPathType);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getCameraRatioModeFlag(final Context context, final int defaultValue) {
        try {
            String cameraRatioModeFlag = getString2(context, "camera_ratio_mode_flag");
            return (cameraRatioModeFlag == null || cameraRatioModeFlag.equals("")) ? defaultValue : Integer.valueOf(cameraRatioModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getExportType(Context context, final int defaultValue) {
        try {
            String exportType = getString2(context, "export_type");
            return (exportType == null || exportType.equals("")) ? defaultValue : Integer.valueOf(exportType);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean setVipDate(final Context context, final int vipDate) {
        return putString(context, vipDateKey, vipDate + "");
    }

    public static boolean setFileScanNotificationOpen(final Context context, final int open) {
        return putString(context, "file_scan_notification_open_flag", open + "");
    }

    public static int getFileScanNotificationOpen(final Context context) {
        try {
            String open = getString2(context, "file_scan_notification_open_flag");
            // Unset or unparsable values read as 0.
            return (open == null || open.equals("")) ? 0 : Integer.valueOf(open);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getVipDate(final Context context) {
        try {
            String vipDate = getString2(context, vipDateKey);
            return (vipDate == null || vipDate.equals("")) ? 0 : Integer.valueOf(vipDate);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The first call stores 0 and returns true. Each later call increments and stores the counter,
     * returning true when it reaches a multiple of 5, so the calls that store 5, 10 and 15 return
     * true. A stored -1 turns the prompt off for good, and an unparsable value returns true
     * without changing it.
     */
    public static boolean shouldShowExportEvaluate(Context context) {
        try {
            String exportTipsString = getString2(context, "export_evaluate_tips");
            if ("".equals(exportTipsString)) {
                setExportEvaluateTips(context, 0);
                return true;
            }
            int exportTips = Integer.parseInt(exportTipsString);
            if (exportTips == -1)
                return false;
            exportTips++;
            setExportEvaluateTips(context, exportTips);
            exportTips = exportTips % 5;
            return (exportTips == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isSaveMusicThemeRaw(final Context context, int id) {
        boolean result = false;
        try {
            String res = getString2(context, "is_save_music_theme_raw_flag"+id);
            // Boolean.parseBoolean yields true only for "true" in any letter case; unset or other
            // text gives false.
            if (!res.equals("")) {
                result = Boolean.parseBoolean(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setSaveMusicThemeRaw(final Context context, boolean value, int id) {
        return putString(context, "is_save_music_theme_raw_flag"+id, value + "");
    }



    /**
     * Every string getter reads this one file. The empty-string default makes absent and empty
     * values look the same.
     */
    public static String getString2(Context context, String key) {
        try {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            return mySharedPreferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * commit writes to disk before returning, and the method reports true whenever no exception
     * occurs.
     */
    public static boolean putString(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns defaultValue if the key is missing, or if reading it throws, as getInt does when the
     * stored value is not an int.
     */
    public static int getIntPref(Context context, String flag, int defaultValue) {
        int result = defaultValue;
        try {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            result = mySharedPreferences.getInt(flag, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
