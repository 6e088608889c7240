package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

/**
 * File helpers: folders, names, sizes, manifest metadata and bitmap files.
 */
public class FileUtil {

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The root of the app's files on external storage. */
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The folder part of a path, with its trailing separator. */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : path.substring(0, index + 1);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** Creates an empty file (and its folders) unless it exists. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with its content. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /** Copies a stream (a raw resource, an asset) to a file, and closes it. */
    public static boolean copyStream(InputStream in, String dest) {
        OutputStream out = null;
        try {
            File destFile = new File(dest);
            if (destFile.getParentFile() != null) {
                destFile.getParentFile().mkdirs();
            }
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Adds the paths of the files in dir to paths and their names without extension to names;
     * with recursive, the sub-folders' files too.
     */
    public static void collectFiles(List<String> paths, List<String> names, String dir, boolean recursive) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(paths, names, file.getAbsolutePath(), true);
                }
            } else {
                paths.add(file.getAbsolutePath());
                names.add(getBaseName(file.getName()));
            }
        }
    }

    /** The extension without its dot, or "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }

    /** The file name without folder and extension. */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? name : name.substring(0, index);
    }

    /** Size and modification time: changes when the file changes. */
    public static String getFileSignature(String path) {
        File file = new File(path);
        return file.length() + "_" + file.lastModified();
    }

    /** bytes in the given unit with 2 decimals, e.g. (1610612736, 1073741824) gives "1.50". */
    public static String formatSize(long bytes, long unit) {
        return getAvailableSizeText(bytes, 2, unit);
    }

    /** bytes in the given unit with the given number of decimals. */
    public static String getAvailableSizeText(long bytes, int decimals, long unit) {
        return new BigDecimal(bytes).divide(new BigDecimal(unit), decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** bytes in MB. */
    public static double getFreeSpaceMb(long bytes) {
        return bytes / 1048576.0;
    }

    /** Free space of the storage holding path, in MB. */
    public static double getFreeSpaceMb(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : getFreeSpaceMb(file.getUsableSpace());
    }

    /** A string meta-data value of the application in the manifest, or def. */
    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return def;
            }
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }

    public static Bitmap loadBitmapFromFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadBitmapFromResource(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Draws overlay on top of background, scaled to the background's size; with recycle, the
     * background is recycled.
     */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap overlay, boolean recycle) {
        if (background == null) {
            return null;
        }
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        if (recycle && result != background) {
            background.recycle();
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return saveJpeg(bitmap, path, quality, 0);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path, int quality, int rotation) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality, rotation);
    }

    public static boolean savePng(Bitmap bitmap, String path, int quality, int rotation) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, quality, rotation);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality, int rotation) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap out = bitmap;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        FileOutputStream stream = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            stream = new FileOutputStream(file);
            return out.compress(format, quality, stream);
        } catch (IOException e) {
            return false;
        } finally {
            close(stream);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
