package album.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the album.
 */
public class FileTypeUtil {

    /**
     * Extension after the last dot, without the dot; "" when there is none.
     */
    public static String getExtension(String pathOrName) {
        if (pathOrName == null) {
            return "";
        }
        int slash = pathOrName.lastIndexOf('/');
        int dot = pathOrName.lastIndexOf('.');
        if (dot <= slash) {
            return "";
        }
        return pathOrName.substring(dot + 1);
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Day key of a time, "yyyy-MM-dd": sorts by date and is safe in file names.
     */
    public static String formatDate(long ms) {
        return formatDate(ms, "yyyy-MM-dd");
    }

    public static String formatDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }
}
