package com.obsavel.videoeditor.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.obsavel.videoeditor.VideoEditorApplication;

import org.xvideo.videoeditor.database.ConfigServer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * A store folder for tests (n categories "Cat i", tags 11 happy / 12 calm in group "Mood", music
 * 101 "Sunny" = sunny.mp3 of 2038 bytes in category 1 tagged happy, 102 "Rain" = rain.m4a of
 * 5000 bytes in category 2 tagged calm), served by MaterialServer on a free local port that
 * ConfigServer points at.
 */
public class StoreFixture {
    public final File folder;
    public final MaterialServer server;

    public StoreFixture(int categories) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = Files.createTempDirectory("store").toFile();
        Files.write(new File(folder, "sunny.mp3").toPath(), bytes(2038));
        Files.write(new File(folder, "rain.m4a").toPath(), bytes(5000));
        writeStore(categories, "Cat 1");
        server = MaterialServer.start(folder, 0);
        ConfigServer.setBaseUrl(VideoEditorApplication.getInstance(), server.getUrl());
    }

    public void writeStore(int categories, String firstName) throws IOException {
        StringBuilder cats = new StringBuilder();
        for (int i = 1; i <= categories; i++) {
            cats.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"")
                    .append(i == 1 ? firstName : "Cat " + i).append("\",\"icon\":\"c.png\",\"ver_code\":2}");
        }
        String json = "{\"categories\":[" + cats + "],"
                + "\"tags\":[{\"id\":11,\"name\":\"happy\"},{\"id\":12,\"name\":\"calm\"}],"
                + "\"tagGroups\":[{\"name\":\"Mood\",\"icon\":\"m.png\",\"tags\":[11,12]}],"
                + "\"materials\":[{\"id\":101,\"name\":\"Sunny\",\"file\":\"sunny.mp3\",\"type\":7,\"category\":1,\"tags\":[11]},"
                + "{\"id\":102,\"name\":\"Rain\",\"file\":\"rain.m4a\",\"type\":7,\"category\":2,\"tags\":[12]}]}";
        Files.write(new File(folder, "store.json").toPath(), json.getBytes("UTF-8"));
    }

    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + i / 256);
        }
        return b;
    }

    /** Runs the main looper until the condition holds (background threads post their results). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public void stop() {
        server.stop();
    }
}
