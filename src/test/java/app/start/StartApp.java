/*
 * A single test method launches the app end to end. It prepares a materials folder, starts a local
 * server on it, stores the server address in the app settings and resolves the launcher activity.
 * It then walks through screens, each started by the one before. For every screen it advances the
 * main looper, prints the view tree through print and writes a picture through save. The server is
 * stopped in a finally block whatever fails.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.server.MaterialServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app (README, "Start the app"): the local material server on a free port, serving
 * -Dstart.materials=DIR (an empty store without it), the app's server setting pointed at it, then
 * the launcher activity under Robolectric with its start sequence. Prints each screen that shows
 * (the launcher's, then any it opens) and saves a picture of each in -Dstart.out (target/start).
 * Not a test: its name is outside surefire's default includes; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("start.materials");
        // Without the property, a temporary folder holding a store.json with an empty JSON object
        // serves as the store.
        File folder = dir != null ? new File(dir) : Files.createTempDirectory("materials").toFile();
        if (dir == null) {
            Files.write(new File(folder, "store.json").toPath(), "{}".getBytes("UTF-8"));
        }
        MaterialServer server = MaterialServer.start(folder, 0);
        File out = new File(System.getProperty("start.out", "target/start")).getAbsoluteFile();
        out.mkdirs();
        try {
            System.out.println("Material server: " + server.getUrl() + " serving " + folder.getAbsolutePath());
            // Set before any activity is built so the app's requests reach this server.
            ConfigServer.setBaseUrl(RuntimeEnvironment.getApplication(), server.getUrl());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // The first activity answering the launcher intent is used; get(0) throws if none
            // does.
            launch.setClassName(launch.getPackage(), launchers.get(0).activityInfo.name);
            System.out.println("Launcher activity: " + launch.getComponent().getClassName());

            Intent next = launch;
            Activity opener = null;
            // Stops after five screens or as soon as a screen starts no other activity.
            for (int n = 1; next != null && n <= 5; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start, post-create and resume and
                // makes it visible; window focus is then given explicitly.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                controller.windowFocusChanged(true);
                Activity activity = controller.get();
                // the start sequence: the 500 ms start message, the billing and theme replies
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                System.out.println();
                System.out.println("Screen " + n + ": " + type.getName()
                        + (opener != null ? " (opened by " + opener.getClass().getSimpleName() + ")" : "")
                        + (activity.isFinishing() ? " [finished]" : ""));
                // Toasts are kept for the whole run, so the one printed may have been shown on an
                // earlier screen.
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                View root = activity.getWindow().getDecorView();
                // The printed tree starts at the content view, while the picture covers the whole
                // decor view.
                print(activity.findViewById(android.R.id.content), "  ");
                File png = new File(out, "screen-" + n + "-" + type.getSimpleName() + ".png");
                save(root, png);
                System.out.println("  picture: " + png + " (" + root.getWidth() + "x" + root.getHeight() + ")");
                if (n == 1) {
                    String themes = VideoEditorApplication.themesJson;
                    System.out.println("  theme list from the server: "
                            + (themes.length() > 300 ? themes.substring(0, 300) + "..." : themes));
                }
                opener = activity;
                // Takes the intent this activity started, if any, as the next screen to build.
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Prints a view, then its children indented two more spaces. A view that is not VISIBLE is
     * skipped with its whole subtree. Bounds are left and top within the parent, then width x
     * height.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id without a resource entry makes the lookup throw, and its number is printed
                // instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the view into an ARGB bitmap and writes it as PNG, whose lossless format ignores the
     * quality argument. Width and height are at least 1 because createBitmap throws on zero, so a
     * view never laid out still gives a 1x1 file.
     */
    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
    }
}
