/*
 * Builds the album test environment: a ContentProvider under the MediaStore authority answering
 * from in-memory SQLite, real media files under external storage with matching rows, and
 * reflective resets of the album singletons and config statics. setUp must run before addMedia or
 * addRow, since the provider's database exists only after onCreate. Result lets a test wait on
 * asynchronous callbacks.
 */
package album.scan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test help: a MediaStore provider over rows the test makes, real media files, and resets of the album statics. */
public class AlbumFixture {

    /** MediaStore stand-in: two SQLite tables (images, video) queried with the caller's own selection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so addRow can insert directly; onCreate replaces it on each setUp, so rows never
         * outlive a test.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                // Columns carry MediaStore's names, so callers' projections, selections and sort
                // orders resolve against these tables.
                db.execSQL("create table " + t + " (_id integer primary key, _data text, bucket_display_name text,"
                        + " date_modified integer, date_added integer, _size integer, duration integer)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        static String table(Uri uri) {
            // Any URI containing "/video/" reads the video table and every other URI the images
            // table.
            return uri.toString().contains("/video/") ? "video" : "images";
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the resolver do nothing; rows come only from addRow.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Never reset, so _id values stay unique across all tests of a run.
     */
    private static int nextId = 1;

    public static void setUp() throws Exception {
        // xUtils keeps the first Application it was given; each test has its own (and its own files).
        field(Class.forName("org.xutils.x$Ext"), "app").set(null, org.robolectric.RuntimeEnvironment.getApplication());
        // FileProvider keeps the roots it resolved for the first test's storage folders; each test has its own.
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one storage root, with DCIM under it as on a phone
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Registering under MediaStore.AUTHORITY routes media content URIs to MediaProvider;
        // create runs onCreate, which makes the fresh tables.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        reset();
    }

    /** Clears the process-wide album state (caches, database handle, flags). */
    public static void reset() throws Exception {
        // The old manager's database is closed before the singleton is dropped, so its handle is
        // not left open.
        Object db = field(AlbumDbManager.class, "instance").get(null);
        if (db != null) {
            Object database = field(AlbumDbManager.class, "database").get(db);
            if (database != null) {
                ((org.xutils.DbManager) database).close();
            }
        }
        field(AlbumDbManager.class, "instance").set(null, null);
        field(AlbumManager.class, "instance").set(null, null);
        field(app.album.detail.FragmentCache.class, "instance").set(null, null);
        // Each non-final public static of AlbumConfig goes back to its zero: false for boolean, 0
        // for int and long, null for references.
        for (Field f : album.config.AlbumConfig.class.getFields()) {
            if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                Object zero = null;
                if (f.getType() == boolean.class) zero = Boolean.FALSE;
                if (f.getType() == int.class) zero = 0;
                if (f.getType() == long.class) zero = 0L;
                f.set(null, zero);
            }
        }
        app.album.detail.ImageDetailFragment.pendingImages = null;
    }

    /**
     * getDeclaredField sees only fields declared on c itself, private ones included, which
     * setAccessible then opens.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Writes a real file (a JPEG for images, bytes otherwise) under external storage and records its row. */
    public static File addMedia(String relPath, long addedSeconds) throws Exception {
        File file = new File(root(), relPath);
        file.getParentFile().mkdirs();
        // Only a ".mp4" path counts as video; any other gets a decodable 40x30 JPEG.
        boolean video = relPath.endsWith(".mp4");
        FileOutputStream out = new FileOutputStream(file);
        if (video) {
            // 64 zero bytes, not playable; the row supplies a fixed duration of 5000.
            out.write(new byte[64]);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
        addRow(file.getAbsolutePath(), addedSeconds, file.length(), video);
        return file;
    }

    public static void addRow(String path, long addedSeconds, long size, boolean video) {
        ContentValues v = new ContentValues();
        v.put("_id", nextId++);
        v.put("_data", path);
        // The folder path before the last '/', and its last segment as the bucket:
        // ".../DCIM/Camera/a.jpg" gives "Camera"; with no '/' both are empty.
        String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        v.put("bucket_display_name", parent.substring(parent.lastIndexOf('/') + 1));
        v.put("date_modified", addedSeconds);
        v.put("date_added", addedSeconds);
        v.put("_size", size);
        if (video) {
            v.put("duration", 5000);
        }
        MediaProvider.db.insert(video ? "video" : "images", null, v);
    }

    /** A callback that records its result and lets the test wait for worker threads. */
    public static class Result implements AlbumCallback {
        /**
         * One count: the first onResult or onError releases await, and later calls only change the
         * counters.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Volatile because callbacks may arrive on worker threads while the test thread reads.
         */
        public volatile Object value;
        public volatile int results;
        public volatile int errors;

        @Override
        public void onResult(Object o, Object o2) {
            value = o;
            results++;
            latch.countDown();
        }

        @Override
        public void onError() {
            errors++;
            latch.countDown();
        }

        public Result await() throws Exception {
            // Up to 500 rounds: idling the main looper runs callbacks posted to it, then a 10 ms
            // wait; if nothing arrives await still returns, with value null.
            for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                latch.await(10, TimeUnit.MILLISECONDS);
            }
            // One more idle runs anything posted after the latch was released.
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }
}
