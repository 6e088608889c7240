package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Storage checks and bookkeeping of the theme materials offered by the server.
 */
public class StorageUtil {
    private static final String PREFS = "material_store";
    private static final String KEY_MATERIALS = "theme_materials";

    /**
     * The length a download's ".size" file (next to the file at path) stores, -1 when there is
     * none or it can't be read.
     */
    public static int getFileSize(String path) {
        java.io.DataInputStream in = null;
        try {
            in = new java.io.DataInputStream(new java.io.FileInputStream(path + ".size"));
            return in.readInt();
        } catch (java.io.IOException e) {
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    /** Free bytes on the SD card (external storage). */
    public static long getSdCardAvailableSize() {
        return getAvailableStorage();
    }

    /** Free bytes in the phone's internal storage. */
    public static long getPhoneAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /** Free bytes on the external storage that downloads go to. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Marks the materials whose theme is already unpacked on this device: their save path is set
     * to its folder (the one holding config.json).
     */
    public static void refreshMaterialStatus(Context context, List<Material> materials) {
        if (materials == null) {
            return;
        }
        for (Material material : materials) {
            String dir = FileManager.getThemePinpDir() + material.getId() + "material" + File.separator;
            if (FileUtil.isFileExist(dir + "config.json")) {
                material.setSave_path(dir);
            }
        }
    }

    /** Keeps the server's new materials (offered, not downloaded yet) for the next start. */
    public static void saveMaterials(Context context, List<Material> materials) {
        if (context == null || materials == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_MATERIALS, new Gson().toJson(materials)).apply();
    }
}
