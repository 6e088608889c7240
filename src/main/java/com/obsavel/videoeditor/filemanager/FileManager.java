/*
 * Builds the absolute paths where the app keeps its files on external storage, creating most of
 * those folders along the way. It also names camera output files and wraps bitmap loading. Many
 * paths start from getStorageRoot, which picks primary external storage or a removable card
 * through getSdCardPath. Others start from getAppBaseDir, which can rename the shared folderName,
 * or from FileUtil.getExternalRootPath. The camera path methods also write
 * CameraActivity.lastOutputPath. Directory strings usually end with a separator, but getAudioDir,
 * getMaterialDir, getMusicDownloadDir and getCameraPublicDir do not.
 */
package com.obsavel.videoeditor.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HashUtil;
import com.obsavel.videoeditor.util.StorageUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class FileManager {
    /**
     * Not final: getAppBaseDir renames this for the rest of the process to the suffixed name
     * whose folder it could create, and getCacheDirName follows the new name.
     */
    private static String folderName = "1VCamera";

    /**
     * Computed once at class load from the initial folderName, so this constant and the DCIM path
     * below keep the unsuffixed name even after getAppBaseDir renames folderName; the hidden and
     * DCIM folders can then differ from the base folder.
     */
    public static final String hiddenFolder = "." + folderName;
    public static final String hiddenFolderPath = File.separator + hiddenFolder;

    public static final String hiddenFolderPathWithSeparator = File.separator + hiddenFolder + File.separator;

    public static final String dcimFolderPath = "DCIM" + File.separator + folderName + File.separator;

    /**
     * This constant and the next hold the same relative path, so getCameraDir (photos) and
     * getDcimCameraDir (videos) both resolve to the same Camera folder.
     */
    private static final String dcimCameraDirRelative = "DCIM" + File.separator + "Camera" + File.separator;
    private static final String dcimCameraDirPath = "DCIM" + File.separator + "Camera" + File.separator;

    private static final String tmpDirPath = "tmp" + File.separator;

    /**
     * Filled by the first getSdCardPath call and never refreshed here, so storage mounted after
     * that call is not seen.
     */
    static Map<String, File> storageDirs = null;
    public static final String textPicDir = "textPic" + File.separator;

    static {
        // called once when the class loads; the result is not used
        FileUtil.getExternalRootPath();
    }

    public static String getDcimAppDir() {
        String appDirPath = getStorageRoot() + File.separator + dcimFolderPath;
        FileUtil.createDir(appDirPath);
        return appDirPath;
    }

    public static String getDatabaseDir() {
        // Databases sit under the hidden folder's workspace, not under getWorkspaceDir, which
        // builds on the visible base folder from getAppBaseDir.
        String dataBaseDir = getStorageRoot() + File.separator + hiddenFolder + File.separator + "workspace" + File.separator + "databases" + File.separator;
        FileUtil.createDir(dataBaseDir);
        return dataBaseDir;
    }

    /**
     * Unlike its neighbours this does not create the folder; isNewUser checks for it and creates
     * it.
     */
    public static String getHiddenAppDir() {
        return getStorageRoot() + File.separator + hiddenFolder + File.separator;
    }

    public static String getWriteFilesDir() {
        String dirPath = getStorageRoot() + File.separator + hiddenFolder + File.separator + "writefiles" + File.separator;
        FileUtil.createDir(dirPath);
        return dirPath;
    }

    public static String getImageCacheDir() {
        String cameraoDir = getAppBaseDir();
        if (cameraoDir != null) {
            String tmpPath = cameraoDir + "imagecache" + File.separator;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    public static String getAppBaseDir() {
        // pos counts attempts: the plain name is attempt 1, and suffixes _2 and _3 are tried next.
        int pos = 1;
        String name = folderName;
        String basePath = getStorageRoot() + File.separator + name + File.separator;

        // Trace: if "1VCamera" fails, "1VCamera_2" is tried, then "1VCamera_3"; if that also
        // fails, pos is 3 and the "_3" path is returned without changing folderName.
        while (!FileUtil.createDir(basePath)) {
            if (pos >= 3) {
                return basePath;
            }
            name = folderName + "_" + (++pos);
            basePath = getStorageRoot() + File.separator + name + File.separator;
        }
        // Reached only when createDir succeeds, so the working name is kept for later calls; a
        // later call starting from "1VCamera_2" that fails would then try "1VCamera_2_2".
        folderName = name;

        return basePath;
    }

    public static String getFfmpegLibPath(int mCpuVersion) {

        final PackageManager pm = VideoEditorApplication.getInstance().getPackageManager();
        // 获得应用程序的ApplicationInfo,里面有你需要的数据
        ApplicationInfo appInfo;
        String tmpPath = null;
        try {
            appInfo = pm.getApplicationInfo(
                    VideoEditorApplication.getInstance().getPackageName(),
                    0);
            // The library is looked up in the app's private data directory under "files".
            tmpPath = appInfo.dataDir + File.separator + "files";
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // A value of 1 selects the v6 build; every other value selects the x86 build.
        if (mCpuVersion == 1) {
            return tmpPath + File.separator + "libffmpegv6.so";
        } else {
            return tmpPath + File.separator + "libffmpegx86.so";
        }
    }

    public static String getCameraPhotoPath() {

        // A preset output path takes priority over the generated name and is also recorded as the
        // last output.
        if (CameraActivity.presetOutputPath != null) {
            CameraActivity.lastOutputPath = CameraActivity.presetOutputPath;
            return CameraActivity.presetOutputPath;
        }
        // Millisecond timestamp, so two calls within the same millisecond produce the same file
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String dateString = dateFormat.format(new Date());
        CameraActivity.lastOutputPath = getCameraDir() + dateString + ".jpg";
        return CameraActivity.lastOutputPath;
    }

    public static String getCameraDir() {
        String root = getStorageRoot();
        if (root != null) {
            String basePath = root + File.separator + dcimCameraDirPath;
            FileUtil.createDir(basePath);
            return basePath;
        } else {
            return null;
        }
    }

    /** Where exported videos are saved: the app's DCIM folder. */
    public static String getExportDir() {
        return getDcimAppDir();
    }

    /**
     * Sits under the base folder from getAppBaseDir, so it follows any suffix chosen there.
     */
    public static String getTmpDir() {
        String cameraoDir = getAppBaseDir();
        if (cameraoDir != null) {
            String tmpPath = cameraoDir + tmpDirPath;
            FileUtil.createDir(tmpPath);
            return tmpPath;
        }
        return null;
    }

    public static String getDcimCameraDir() {
        String sdCardPath = getStorageRoot();
        if (sdCardPath != null) {
            String dir = sdCardPath + File.separator + dcimCameraDirRelative;
            FileUtil.createDir(dir);
            return dir;
        }
        return null;
    }

    public static String getCameraVideoPath() {

        if (CameraActivity.presetOutputPath != null) {
            CameraActivity.lastOutputPath = CameraActivity.presetOutputPath;
            return CameraActivity.presetOutputPath;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String dateString = dateFormat.format(new Date());
        // Videos go to the same DCIM Camera folder as photos, with an .mp4 extension instead of
        // .jpg.
        CameraActivity.lastOutputPath = getDcimCameraDir() + dateString + ".mp4";
        return CameraActivity.lastOutputPath;
    }

    public static String getWorkspaceDir() {
        String baseDir = getAppBaseDir();
        if (baseDir != null) {
            String workspacePath = baseDir + "workspace" + File.separator;
            FileUtil.createDir(workspacePath);
            return workspacePath;
        }
        return null;
    }

    public static String getAudioDir() {
        // Built on primary external storage even when secondary storage is selected, so this can
        // differ from getStorageRoot-based folders.
        String audioDir = getExternalStoragePath() + hiddenFolderPathWithSeparator + "audio";
        FileUtil.createDir(audioDir);
        return audioDir;
    }

    public static String getBlankAacPath() {
        return getAppBaseDir() + "blank.aac";
    }

    public static String getDumpDir() {
        String cameraoDir = getAppBaseDir();
        String tmpPath = cameraoDir + "dump" + File.separator;
        FileUtil.createDir(tmpPath);
        return tmpPath;
    }

    /**
     * Only builds the path; the folder is not created here.
     */
    public static String getFxSoundDir() {
        String appDataDir = FileUtil.getExternalRootPath();
        return appDataDir + File.separator + "fx-sound" + File.separator;
    }

    /**
     * Relative name that follows folderName, so it reflects any rename made by getAppBaseDir.
     */
    public static String getCacheDirName() {
        return folderName + File.separator + "cache";
    }

    public static String getMusicDownloadDir() {
        String downloadDir = getExternalStoragePath() + hiddenFolderPathWithSeparator + "music/download";
        FileUtil.createDir(downloadDir);
        return downloadDir;
    }

    public static String getPreloadMusicDir() {
        String appDataDir = FileUtil.getExternalRootPath();
        return appDataDir + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as available.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getMaterialDir() {
        String materialDir = getExternalStoragePath() + hiddenFolderPathWithSeparator + "material";
        FileUtil.createDir(materialDir);
        return materialDir;
    }

    public static String getSubtitleStyleDir() {
        String appDataDir = FileUtil.getExternalRootPath();
        return appDataDir + File.separator + "subtitle-style" + File.separator + textPicDir;
    }

    public static String getCameraPublicDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir != null) {
            return dir.getAbsolutePath() + File.separator + "Camera";
        } else {
            return null;
        }
    }

    /**
     * Primary storage is used only when it is mounted and secondary storage is not selected; every
     * other case goes through getSdCardPath.
     */
    public static String getStorageRoot() {
        String storageRoot;
        if (isExternalStorageAvailable()) {
            if (!VideoEditorApplication.isUseSecondaryStorage()) {
                storageRoot = getExternalStoragePath();
            } else {
                storageRoot = getSdCardPath();
            }
        } else {
            storageRoot = getSdCardPath();
        }
        return storageRoot;
    }

    public static String getThemeDir() {
        String appDataDir = FileUtil.getExternalRootPath();
        return appDataDir + File.separator + "theme" + File.separator;
    }

    public static String getThemePinpDir() {
        String appDirPath = getHiddenAppDir() + "theme_pinp" + File.separator;
        FileUtil.createDir(appDirPath);
        return appDirPath;
    }

    public static String getSdCardPath() {
        if (storageDirs == null)
            storageDirs = StorageUtil.getStorageDirectories();
        // Fallback order: the "externalSdCard" entry, then Tools.getExternalSdPath, then primary
        // external storage.
        File f = storageDirs.get("externalSdCard");
        if (f == null) {
            String path = Tools.getExternalSdPath();
            if (path == null) {
                return getExternalStoragePath();
            } else {
                return path;
            }
        } else
            return f.getAbsolutePath();
    }

    public static String getEncodeVideoPath() {
        // Same fixed name on every call, inside the tmp folder.
        return getTmpDir() + "encode.m4v";
    }

    public static String buildFileName(Context context, String inputFileName, String savePath) {

        // Without a context no name can be built, so an empty string is returned.
        if (context == null)
            return "";

        AppConfigUtil.initConfig(context);
        int versionPart = AppConfigUtil.getVersionCode(context);

        // A given save path wins: ".mp4" is appended to it and inputFileName is ignored.
        if (!TextUtils.isEmpty(savePath))
            return savePath + ".mp4";
        else {
            String fileName = null;

            // The two Chinese-locale patterns embed the app version code and the current time; in
            // each branch inputFileName is appended after the formatted text.
            if (AppConfigUtil.getLanguage(context).equals("zh-CN")) {
                fileName = String.format("\u4e50\u79c0\u89c6\u9891\u7b2c%d\u90e8_%s", versionPart,
                        TimeUtil.formatTime(TimeUtil.currentTimeMillis(), false))
                        + inputFileName;
            } else if (AppConfigUtil.getLanguage(context).equals("zh-TW")) {
                fileName = String.format("\u6a02\u79c0\u8996\u983b\u7b2c%d\u90e8_%s", versionPart,
                        TimeUtil.formatTime(TimeUtil.currentTimeMillis(), false))
                        + inputFileName;
            } else {
                // The default pattern uses only the current time; the version code is not
                // included.
                fileName = String.format("Video_%s_by_videoshow",
                        TimeUtil.formatTime(TimeUtil.currentTimeMillis(), false)) + inputFileName;
            }

            LogUtil.debug("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + fileName);
            return fileName;
        }
    }

    /**
     * 1 selects primary storage, 2 the card path, and any other value the current storage root;
     * the folder is not created.
     */
    public static String getStorageDirByType(int type) {
        String str = null;
        if (1 == type) {
            str = FileManager.getExternalStoragePath();
        } else if (2 == type) {
            str = FileManager.getSdCardPath();
        } else {
            str = FileManager.getStorageRoot();
        }
        return str + File.separator + dcimFolderPath;
    }

    public static String getSoundsDir() {
        String storageRoot = getStorageRoot();
        String soundsDirPath = storageRoot + File.separator + hiddenFolder + File.separator + "sounds" + File.separator;
        FileUtil.createDir(soundsDirPath);
        return soundsDirPath;
    }

    // cache file name: md5 of path and file signature, fx version, original extension
    public static String getImageCachePath(String photo_path) {
        // This uses the hidden folder, not the base folder that getImageCacheDir uses, so the two
        // image cache locations differ.
        String storageRoot = getStorageRoot();
        String imagecacheDirPath = storageRoot + File.separator + hiddenFolder + File.separator + "imagecache"
                + File.separator;
        FileUtil.createDir(imagecacheDirPath);
        TimeUtil.markStart();
        int fx_version = FxConfig.getFxVersion(true);

        String signature = FileUtil.getFileSignature(photo_path);
        // The file signature is hashed together with the path, so a changed file at the same path
        // gets a new cache name.
        String md5 = HashUtil.getMd5(photo_path + signature, null);

        // Example: a photo "a.png" with fx version 5 maps to "<md5>.5.png", so a new fx version
        // also yields a new cache entry.
        String imagecacheFilePath = imagecacheDirPath + md5 + "." + fx_version + "." + FileUtil.getExtension(photo_path);
        // The timing from markStart is used only for this log line.
        LogUtil.debug(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.elapsedSinceStart());
        return imagecacheFilePath;
    }

    public static Bitmap loadBitmapResource(int resourceId) {
        return FileUtil.loadBitmapFromResource(VideoEditorApplication.getInstance().getApplicationContext(), resourceId);
    }

    public static Bitmap loadBitmapFile(String filepath) {
        return FileUtil.loadBitmapFromFile(filepath, (Options) null);
    }

    public static Bitmap loadBitmapFileWithOptions(String filepath, Options options) {
        return FileUtil.loadBitmapFromFile(filepath, options);
    }

    public static File getUserDatabaseFile(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    public static boolean isNewUser(Context context) {
        String newUserFilePath = FileManager.getHiddenAppDir();
        boolean ret = true;

        // a missing hidden app dir or an existing marker file in it flags a new user
        if (SettingsUtil.isFirstRun(context)) {
            LogUtil.debug("FileManager", "isNewUser-" + 1 + ":" + true);
        }
        else if (!FileUtil.isFileExist(newUserFilePath)) {
            // Creating the hidden folder here means the next call skips this branch and falls
            // through to the marker check.
            FileUtil.createDir(newUserFilePath);
            LogUtil.debug("FileManager", "isNewUser-" + 2 + ":" + true);
        }
        else if (FileUtil.isFileExist(newUserFilePath + "newuser.bin")) {
            LogUtil.debug("FileManager", "isNewUser-" + 3 + ":" + true);
        } else {
            ret = false;
        }

        LogUtil.debug("FileManager", "isNewUser-" + 4 + ":" + ret);

        // This block only logs the marker's length; this method never creates newuser.bin.
        if (ret && !FileUtil.isFileExist(newUserFilePath + "newuser.bin")) {
            String markPath = newUserFilePath;
            LogUtil.debug("FileManager", "isNewUser ret:" + FileUtil.getFileLength(markPath + "newuser.bin"));
        }
        LogUtil.debug("FileManager", "isNewUser-" + 5 + ":" + ret);

        return ret;
    }

}
