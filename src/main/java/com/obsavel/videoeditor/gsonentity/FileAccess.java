package com.obsavel.videoeditor.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes into a file from a start position on (the resume point of a download).
 */
public class FileAccess {
    private final RandomAccessFile file;

    public FileAccess(String path, long startPos) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.seek(startPos);
    }

    public synchronized int write(byte[] buffer, int start, int length) throws IOException {
        file.write(buffer, start, length);
        return length;
    }

    public void close() throws IOException {
        file.close();
    }
}
