package com.obsavel.videoeditor.tool;

import android.content.Context;

import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StatsManager;

import java.io.IOException;

/**
 * The start work done once the storage check has passed: the built-in picture-in-picture themes
 * are put where FxManager.loadU3dTheme reads them, and the statistics SDK is set up with the app's
 * channel (from the manifest's UMENG_CHANNEL).
 */
public class AppStartupHelper {
    private static boolean started;

    public static void initStartup(Context context) {
        copyBuiltInThemes(context);
        if (started) {
            return;
        }
        started = true;
        StatsManager.getInstance().init(context.getApplicationContext(), null, true);
    }

    /**
     * The three built-in themes (FxManager.toFxThemeId(1..3)) go from assets/theme_pinp/<id>material/
     * to FileManager.getThemePinpDir(), each whose config.json is not there yet.
     */
    private static void copyBuiltInThemes(Context context) {
        try {
            for (int i = 1; i <= 3; i++) {
                String theme = FxManager.toFxThemeId(i) + "material";
                String dir = FileManager.getThemePinpDir() + theme + "/";
                if (FileUtil.isFileExist(dir + "config.json")) {
                    continue;
                }
                for (String name : context.getAssets().list("theme_pinp/" + theme)) {
                    FileUtil.copyStream(context.getAssets().open("theme_pinp/" + theme + "/" + name), dir + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
