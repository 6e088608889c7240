/*
 * Collects static helpers for the editor: it loads the native ffmpeg library and exposes native
 * calls for trimming and probing videos, classifies files by extension, detects the CPU
 * architecture, measures storage cards and shows debug export info. initNativeLibrary must run
 * before any native method here, because the JNI bindings exist only once the library is loaded.
 * Static fields carry state across calls: cpuArch caches the architecture, debuggableState caches
 * the debuggable flag, and checkPending is cleared by initNativeLibrary. The storage size helpers
 * all build on getSdCardInfoList, which queries the file system again on every call.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.SDCardInfoBean;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StorageUtil;
import com.obsavel.videoeditor.util.AppConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.xvideo.videoeditor.database.SerializeEditData;

public class Tools {
    /**
     * Cached architecture: -1 means not yet computed, and getCpuArchitecture leaves it at 6 or 7
     * once it returns.
     */
    private static int cpuArch = -1;

    static {
        final String[] VOD_QUERY_PROJECTION = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MINI_THUMB_MAGIC,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
        };

        String rgb565PathDat = Environment.getExternalStorageDirectory() + "/rgb565.dat";

        Uri mediaUri = MediaStore.Video.Media.getContentUri("external");

        Paint myPaint = new Paint();
    }

    /**
     * Called by initNativeLibrary right after the library loads, with the application context; its
     * return value is ignored there.
     */
    public static native int nativeCheckAuthority(Context con);

    /****
     * 用于视频区间保存操作
     *
     * @param serializeEditData
     * @return
     */
    public static native int nativeAVTrim(SerializeEditData serializeEditData);

    /**
     * 用于获取视频真实宽度与高度
     *
     * @param videopath
     * @return [width,height]
     */
    public static native int[] getVideoRealWidthHeight(String videopath);

    /**
     * 获取视频FPS
     *
     * @param videopath file path
     * @return fps
     */
    public static native float getVideoFPS(String videopath);

    /**
     * Clears checkPending, loads the native library, then runs the native authority check; the
     * load must come before that check and before any other native method, or the call fails with
     * UnsatisfiedLinkError.
     */
    public static void initNativeLibrary() {
        checkPending = false;
        System.loadLibrary("ffmpeg");
        nativeCheckAuthority(VideoEditorApplication.getInstance().getApplicationContext());
    }

    /**
     * Runs before an export: the export state keeper starts a new export (nothing encoded or
     * muxed yet).
     */
    public static void prepareExport() {
        ExportStateManager.resetState();
    }

    /***
     * 判断文件媒体类型：0视频，1音频，2图像，-1其他
     *
     * @param path
     * @return
     */
    public static int getMediaType(String path) {
        // Checks run video, then audio, then image, and the first match decides the result.
        if (isVideoFile(path)) return 0;
        if (isAudioFile(path)) return 1;
        if (isImageFile(path)) return 2;

        return -1;
    }

    /***
     * 获取设备CPU架构信息
     *
     * @return
     */
    public static int getCpuArchitecture() {
        // Once a value has been computed it is returned directly and no detection runs again.
        if (cpuArch != -1) {
            return cpuArch;
        }

        String cpuAbi = AppConfigUtil.getCpuAbi();

        // An ABI string containing v7 or v8 in any case, such as armeabi-v7a or arm64-v8a, settles
        // on 7 without reading /proc/cpuinfo.
        if (cpuAbi != null && (cpuAbi.toUpperCase().contains("V7") || cpuAbi.toUpperCase().contains("V8"))) {
            cpuArch = 7;
            reportParams("LOAD_LIB_GET_ARCHI_V7_1", null);
            return cpuArch;
        }

        try {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            try {
                // Neon is only noticed on lines read before the CPU architecture line, because the
                // loop stops at that line; a neon mention later in the file is never seen.
                boolean hasNeon = false;
                while (true) {
                    String line = br.readLine();
                    String[] pairs = line.split(":");
                    if (line.indexOf("neon") > 0) {
                        hasNeon = true;
                    }
                    // Lines without exactly one colon, such as blank separator lines, are skipped.
                    if (pairs.length != 2) continue;

                    String nameProcessor = pairs[0].trim();
                    String valueProcessor = pairs[1].trim();
                    if (nameProcessor.compareToIgnoreCase("CPU architecture") == 0) {
                        // Only the first character of the value is parsed: "6" gives 6, any other
                        // digit ("7", "8") gives 7. A non-digit there throws NumberFormatException,
                        // which the outer catch turns into 7.
                        cpuArch = Integer.parseInt(valueProcessor.substring(0, 1));
                        if (cpuArch == 6) {
                            reportParams("LOAD_LIB_GET_ARCHI_V6_1", null);
                        } else {
                            cpuArch = 7;
                            reportParams("LOAD_LIB_GET_ARCHI_V7_2", null);
                        }
                        // Without neon the result drops to 6 even when the digit was 7 or 8; for
                        // example "CPU architecture: 7" with no earlier neon line gives 6.
                        if (hasNeon == false) {
                            cpuArch = 6;
                            reportParams("LOAD_LIB_GET_ARCHI_V6_2", null);
                        }
                        break;
                    }
                }
            } finally {
                br.close();
                ir.close();
                is.close();
                // Runs after the streams are closed and stores 6 when no architecture line set a
                // value.
                if (cpuArch == -1) {
                    reportParams("LOAD_LIB_GET_ARCHI_V6_3", null);
                    Tools.cpuArch = 6;
                }
            }
        } catch (Exception e) {
            // Any exception from opening or reading the file ends here and sets 7, which overrides
            // a 6 already stored by the finally block, since finally runs before this catch.
            cpuArch = 7;
            reportParams("LOAD_LIB_GET_ARCHI_V7_3", null);
        }

        if (Tools.cpuArch == 6) {
            reportParams("LOAD_LIB_GET_ARCHI_V6_4", null);
        } else {
            reportParams("LOAD_LIB_GET_ARCHI_V7_4", null);
        }
        return Tools.cpuArch;
    }

    /***
     * 判断是否是音频文件
     *
     * @param path
     * @return
     */
    public static boolean isAudioFile(String path) {
        if (path == null || path == "") {
            return false;
        }
        // Matching ignores case, so Song.MP3 counts as audio.
        String extension = FileUtil.getExtension(path.toLowerCase());
        
        if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("aac") || extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("amr")) {
            return true;
        }
        return false;
    }

    /***
     * 判断是否是图像文件
     *
     * @param path
     * @return
     */
    public static boolean isImageFile(String path) {
        if (path == null || path == "") {
            return false;
        }
        String extension = FileUtil.getExtension(path.toLowerCase());
        
        if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")
                || extension.equalsIgnoreCase("gif")) {
            return true;
        }
        return false;
    }

    /***
     * 判断是否是视频文件
     *
     * @param path
     * @return
     */
    public static boolean isVideoFile(String path) {
        if (path == null || path == "") {
            return false;
        }

        String extension = FileUtil.getExtension(path.toLowerCase());
        
        // Only exact extensions match: clip.rm and clip.rmvb both count as video, while clip.m4v
        // returns false.
        if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mov")
                || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("rmvb") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("rm")) {
            return true;
        }
        return false;
    }

    /**
     * Looks only at the last path segment, so a dot in a folder name is ignored: /a.b/Clip.MP4
     * gives mp4, while "clip", "clip.", null and an empty path all give null.
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            String name = getFileName(path);
            name = name.toLowerCase();
            int i = name.lastIndexOf('.');
            if (i < 0 || i == name.length() - 1)
                return null;

            return name.substring(i + 1).toLowerCase();

        }
        return null;
    }

    /**
     * 获取存储卡列表
     *
     * @return
     */
    private static ArrayList<SDCardInfoBean> getSdCardInfoList() {
        // Returns an empty list when primary external storage is not mounted and null when reading
        // any storage fails, so callers check for both.
        ArrayList<SDCardInfoBean> mInfoList = new ArrayList<SDCardInfoBean>();
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {

            return mInfoList;
        }
        try {
            // The keys sdCard and externalSdCard select the two storage roots; either may be
            // absent, and each one present adds one entry numbered 1 or 2.
            Map<String, File> map = StorageUtil.getStorageDirectories();
            //内置sd卡
            File sdCard = map.get("sdCard");
            //外置sd卡
            File externalSdCard = map.get("externalSdCard");

            if (sdCard != null) {
                StatFs sf = new StatFs(sdCard.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                SDCardInfoBean sdcardInfo = new SDCardInfoBean();
                // Sizes are computed as long values from block size times block count; for example
                // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which would
                // not fit in an int.
                sdcardInfo.totalSize = blockSize * blockCount;
                sdcardInfo.freeSize = availCount * blockSize;
                sdcardInfo.sdCardNum = 1;
                sdcardInfo.sdCardPath = sdCard.getPath();
                mInfoList.add(sdcardInfo);
            }

            if (externalSdCard != null) {
                StatFs sf = new StatFs(externalSdCard.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                SDCardInfoBean sdcardInfo = new SDCardInfoBean();
                sdcardInfo.totalSize = blockSize * blockCount;
                sdcardInfo.freeSize = availCount * blockSize;
                sdcardInfo.sdCardNum = 2;
                sdcardInfo.sdCardPath = externalSdCard.getPath();
                mInfoList.add(sdcardInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mInfoList;
    }

    /**
     * 通过读取 /proc/mounts 文件获取sd卡路径(不准确)
     *
     * @return
     */
    public static String getExternalSdPath() {

        // Collects the mount point, the second space-separated field, of each vold or fuse device
        // line in /proc/mounts, skipping lines that mention secure or asec.
        List<String> paths = new ArrayList<String>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts")); // 读取文件/proc/mounts，并扫描

            while (scanner.hasNext()) {
                String line = scanner.nextLine(); // 读取到换行符
                if (line.contains("secure") || line.contains("asec"))
                    continue;

                // 找到以“/dev/block/vold/”开头的行
                if (line.startsWith("/dev/block/vold/")) {
                    // 用空格断开
                    String[] strs = line.split(" ");

                    // 当长度大于1
                    if (strs != null && strs.length > 1) {
                        // 添加到列表的末尾
                        paths.add(strs[1]); // 第二个字符串“/mnt/sdcard”
                    }
                } else if (line.startsWith("/dev/fuse")) {
                    // 用空格断开
                    String[] strs = line.split(" ");

                    // 当长度大于1
                    if (strs != null && strs.length > 1) {
                        // 添加到列表的末尾
                        paths.add(strs[1]);// 第二个字符串“/mnt/sdcard”
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // If /proc/mounts is missing, the list stays empty and the method returns null.
            e.printStackTrace();
        } finally {
            // 最后一定不要忘记关闭资源
            // 如果scanner对象不为空，调用close方法关闭资源
            if (scanner != null) {
                scanner.close();
            }
        }

        String mInternalPath = Environment.getExternalStorageDirectory().getPath();
        LogUtil.debug("VIDEOEDIT", "Environment.getExternalStorageDirectory " + mInternalPath);

        for (int i = 0; i < paths.size(); i++) {
            LogUtil.debug("VIDEOEDIT", "sdcard info_" + i + ":" + paths.get(i));
        }
        // With two or more candidates the second is picked, otherwise the first, and the pick
        // becomes null when it equals the primary external storage path; for example
        // [/storage/emulated, /storage/sdcard1] gives /storage/sdcard1.
        if (paths.size() > 1) {
            String tmp = paths.get(1);
            if (mInternalPath.equals(tmp))
                return null;
            else
                return tmp;
        } else if (paths.size() > 0) {
            String tmp = paths.get(0);
            if (tmp.equals(mInternalPath)) {
                return null;
            } else {
                return paths.get(0);
            }
        } else {
            return null;
        }
    }

    /*****
     * 得到应用程序版本号
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Starts empty so that a failed lookup returns "" rather than null; a null or empty
        // versionName also yields "".
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 空实现
    public static void applyBitmapFilter(Bitmap bitmap1, int filterid) {

        return;

    }

    // 空实现
    public static void blendBitmaps(Bitmap bitmap1, Bitmap sprite) {


        return;

    }

    private static void reportParams(String strKey, HashMap params) {
    }

    /**
     * Starts true and is set to false by initNativeLibrary before the library is loaded.
     */
    public static boolean checkPending = true;
    /**
     * Stays -1 until isDebuggable succeeds once, then holds 1 for debuggable or 0 for not.
     */
    private static int debuggableState = -1;

    /**
     * 获取当前SD卡可用存储
     *
     * @param sdCardNum sd卡类型1或2
     * @return Byte单位
     */
    public static long getSdCardFreeSize(int sdCardNum) {
        long freeSizeByte = 0;
        ArrayList<SDCardInfoBean> mInfoList = getSdCardInfoList();
        // A null list from a storage error and an empty list both give 0.
        if (mInfoList != null && mInfoList.size() > 0) {
            Iterator<SDCardInfoBean> sdCardIterator = mInfoList.iterator();
            while (sdCardIterator.hasNext()) {
                SDCardInfoBean bean = sdCardIterator.next();
                if (bean.sdCardNum == sdCardNum) {
                    freeSizeByte = bean.freeSize;
                    break;
                }
            }
            // A zero result, whether the requested card is missing or simply has no free space,
            // falls back to the first listed card; for example asking for card 2 with only the
            // internal card mounted returns the internal card's free size.
            if (freeSizeByte == 0) {
                sdCardIterator = mInfoList.iterator();
                while (sdCardIterator.hasNext()) {
                    SDCardInfoBean bean = sdCardIterator.next();
                    freeSizeByte = bean.freeSize;
                    break;
                }
            }

        }
        return freeSizeByte;
    }

    /**
     * Returns width in pixels, height in pixels and display density, in that order, as floats.
     */
    public static float[] getScreenMetrics(Activity activity) {
        float[] metrics = new float[3];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        metrics[0] = displayMetrics.widthPixels;
        metrics[1] = displayMetrics.heightPixels;
        metrics[2] = displayMetrics.density;
        return metrics;
    }

    /**
     * 进行视频区间的选取与保存
     *
     * @param outputEditableVideoInfo
     * @return
     */
    public static int trimVideo(SerializeEditData outputEditableVideoInfo) {
        // The native trim result code is passed back unchanged.
        int trimType = Tools.nativeAVTrim(outputEditableVideoInfo);

        return trimType;
    }


    /**
     * 是否为调试模式
     *
     * @param context
     * @return
     */
    public static boolean isDebuggable(Context context) {
        // A cached answer skips the lookup; a failed lookup leaves the cache at -1, so the next
        // call tries again.
        if (debuggableState == 1) {
            return true;
        } else if (debuggableState == 0) {
            return false;
        }
        // A null context falls back to the application context.
        if (context == null) {
            context = VideoEditorApplication.getInstance().getApplicationContext();
        }
        boolean debuggable = false;

        try {

            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

            if (debuggable) {
                debuggableState = 1;
            } else {
                debuggableState = 0;
            }
        } catch (Exception eee) {
            /* debuggable variable will remain false */
            eee.printStackTrace();
        }

        return debuggable;
    }

    /**
     * 在调试模式显示编辑信息
     *
     * @param filefreeSize
     * @param needfreeSize
     * @param outPutWidth
     * @param outPutHeight
     * @param orignSize
     */
    public static void showExportInfo(long filefreeSize, long needfreeSize, int outPutWidth, int outPutHeight, long orignSize) {
        /**
         * 非DEBUG模式不显示
         */
        if (!isDebuggable(VideoEditorApplication.getInstance())) {
            return;
        }
        // The sizes arrive in kilobytes and are scaled to bytes before formatting; for example
        // 2048 becomes 2,097,152.
        filefreeSize *= 1024;
        needfreeSize *= 1024;
        orignSize *= 1024;
        String tempStr = "";
        // Picks one of three layouts: output dimensions when a width is given, else the original
        // size when it is nonzero, else only the free and needed sizes; the height appears only in
        // the first layout.
        if (outPutWidth != 0) {
            tempStr = "Export Video Info:\n" +
                    "outPutWidth:" + outPutWidth + "\n" +
                    "outPutHeight:" + outPutHeight + "\n" +
                    "freeSize:" + FileUtil.formatSize(filefreeSize, 1024 * 1024 * 1024) + "\n" +
                    "needSize:" + FileUtil.formatSize(needfreeSize, 1024 * 1024 * 1024);
        } else if (orignSize != 0) {
            tempStr = "Export Video Info:\n" +
                    "orignSize:" + FileUtil.formatSize(orignSize, 1024 * 1024 * 1024) + "\n" +
                    "freeSize:" + FileUtil.formatSize(filefreeSize, 1024 * 1024 * 1024) + "\n" +
                    "needSize:" + FileUtil.formatSize(needfreeSize, 1024 * 1024 * 1024);
        } else {
            tempStr = "Export Video Info:\n" +
                    "freeSize:" + FileUtil.formatSize(filefreeSize, 1024 * 1024 * 1024) + "\n" +
                    "needSize:" + FileUtil.formatSize(needfreeSize, 1024 * 1024 * 1024);
        }
        // The same text is shown as a long toast and logged on one line, with its newlines
        // replaced by spaces.
        Toast.makeText(VideoEditorApplication.getInstance(), tempStr, Toast.LENGTH_LONG).show();
        LogUtil.debug("Tools", tempStr.replaceAll("\n", " "));
    }

    /***
     * 从路径中获取文件名
     *
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        String name = "";
        // Splitting on / drops trailing empty pieces, so a/b/ gives b; a path made only of slashes
        // yields no pieces, logs a message and returns "".
        String tstr[] = path.split("/");
        if (tstr.length > 0) {
            name = tstr[tstr.length - 1];
        } else {
            LogUtil.debug("UNIPLAYER", "Path formar error???????");
        }
        return name;

    }

    /**
     * 获取存储卡大小(总大小)
     *
     * @param sdCardNum
     * @return
     */
    public static long getSdCardTotalSize(int sdCardNum) {
        // Unlike getSdCardFreeSize there is no fallback: an unknown card number gives 0, and
        // without a break the last matching entry wins.
        long totalSizeByte = 0;
        ArrayList<SDCardInfoBean> mInfoList = getSdCardInfoList();
        if (mInfoList != null && mInfoList.size() > 0) {
            Iterator<SDCardInfoBean> sdCardIterator = mInfoList.iterator();
            while (sdCardIterator.hasNext()) {
                SDCardInfoBean bean = sdCardIterator.next();
                if (bean.sdCardNum == sdCardNum) {
                    totalSizeByte = bean.totalSize;
                }
            }
        }
        return totalSizeByte;
    }

    public static long getSdCardFreeSizeKb(int sdCardNum) {
        long freeSizeByte = getSdCardFreeSize(sdCardNum);
        // Integer division truncates, so 1,536 free bytes are reported as 1 KB.
        return freeSizeByte / 1024;
    }

    //读取assets中的gdpr.txt文本
    public static String readGdprText(Context context) {
        // Every line, including the last, gets a trailing newline; an I/O error while reading
        // returns the text read so far.
        String result = "";
        BufferedReader bufferedReader = null;
        try {
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("gdpr.txt")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                result += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
