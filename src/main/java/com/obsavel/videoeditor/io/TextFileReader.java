package com.obsavel.videoeditor.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads small text files such as theme configs.
 */
public class TextFileReader {

    /**
     * The whole file as UTF-8 text, or null if it is missing or cannot be read.
     */
    public static String readText(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
