package com.obsavel.videoeditor.util;

import java.security.MessageDigest;

/**
 * Hashes as lower-case hex text.
 */
public class HashUtil {

    /** The MD5 of text in the given charset (null = UTF-8), or "" if it cannot be computed. */
    public static String getMd5(String text, String charset) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(charset == null ? "UTF-8" : charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
