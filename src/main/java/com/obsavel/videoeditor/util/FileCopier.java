/*
 * Copies or unpacks one file to a destination and reports the outcome as a boolean. copy picks the
 * route. A zip, detected by its first four bytes, that goes into an existing folder is unpacked by
 * unzip. Anything else is streamed by write to the destination, or to a file of the same name
 * inside it when the destination is a folder. Every stream is closed in a finally block.
 */
package com.obsavel.videoeditor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Moves a downloaded payload to its place: into an existing directory a zip is unpacked and any
 * other file copied under its own name; otherwise it is copied to the destination file.
 */
public class FileCopier {

    /** False when the source is missing or the copy failed; never throws. */
    public static boolean copy(String src, String dst, boolean overwrite) {
        File source = new File(src);
        File target = new File(dst);
        // A missing source or a folder returns false before the target is touched.
        if (!source.isFile()) {
            return false;
        }
        try {
            // Unpacking needs the target to already be a folder; a zip sent to a file path is
            // copied as a plain file.
            if (target.isDirectory() && isZip(source)) {
                unzip(source, target);
            } else {
                if (target.isDirectory()) {
                    target = new File(target, source.getName());
                }
                // overwrite is checked only on this copy route; unzip writes over existing files.
                if (target.exists() && !overwrite) {
                    return false;
                }
                InputStream in = new FileInputStream(source);
                try {
                    write(in, target);
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // && stops at the first mismatch, and a file shorter than four bytes reads -1, so it
            // returns false; P, K, 3, 4 is the zip local file header signature.
            return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
        } finally {
            in.close();
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling such as /data/out2 from passing the startsWith
        // test for /data/out.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries whose resolved path leaves dir, such as names with ../, are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // write reads only up to the end of the current entry and does not close the
                    // zip stream, so the loop can go on to the next entry.
                    write(in, out);
                }
            }
        } finally {
            in.close();
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
