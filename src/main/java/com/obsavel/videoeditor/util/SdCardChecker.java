/*
 * Tests whether the app's storage directory is writable by creating a file with a unique name
 * there and deleting it again; success means the file was created.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * SDCard检测助手
 *
 */
public class SdCardChecker {

    /**
     * 返回SDCard是否可用，或者Android系统拒绝写入
     *
     * @param errorInfo SDCard不可用的异常信息
     * @return true:可用 false:不可用
     */
    public synchronized static boolean isSdCardAvailable(final ArrayList<String> errorInfo) {
        boolean sdCardAvailableFlag = false;
        String outputPath;
        File file = null;

        try {
            // A null directory leaves the result false and records no error.
            outputPath = FileManager.getStorageDirByType(3);
            LogUtil.debug("SdCardUtil", "detectSDCardAvailability outPutPath:" + outputPath);
            if (null != outputPath) {
                FileUtil.createDir(outputPath);
                // The file name is appended directly to the directory string, so the directory
                // must end with a separator for the file to land inside it.
                file = new File(outputPath + TimeUtil.currentTimeMillis()
                        + ".test");
                // Only a successful createNewFile counts; if a file with that name already exists
                // it returns false, and the probe reports the card as unavailable.
                sdCardAvailableFlag = file.createNewFile();
                file.delete();
            }
        } catch (Exception e) {
            // Exception messages are added to the caller's list when one is given; the method is
            // synchronized, so concurrent probes do not overlap.
            if (null != errorInfo) {
                errorInfo.add(e.getMessage());
            }
            e.printStackTrace();
            LogUtil.error("SdCardUtil", "detectSDCardAvailability", e);
        }
        return sdCardAvailableFlag;
    }


}
