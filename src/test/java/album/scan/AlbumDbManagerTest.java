/*
 * Exercises AlbumDbManager on Robolectric against media files and provider rows made by
 * AlbumFixture: favourite records with their renames and removals, local records with the day's
 * moment, recent images whose files are gone, and the editor canvas size from computeVideoSize.
 * setUp must run AlbumFixture.setUp before getInstance, and tearDown resets the statics again, so
 * each test works on a freshly built manager. Loaders that answer on a callback are read through
 * AlbumFixture.Result, whose await pumps the main looper until the answer comes.
 */
package album.scan;

import static album.scan.AlbumFixture.addMedia;
import static album.scan.AlbumFixture.root;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import album.config.AlbumConfig;
import hl.productor.fxlib.FxConfig;

@RunWith(RobolectricTestRunner.class)
public class AlbumDbManagerTest {
    private Application app;
    private AlbumDbManager db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must precede getInstance: it registers the provider and clears the singleton that
        // getInstance would otherwise hand back from the previous test.
        AlbumFixture.setUp();
        db = AlbumDbManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AlbumFixture.reset();
    }

    /**
     * Builds a record for a file; the tests use imageType 2 for favourites and 1 for local
     * records, and md5Path is made from the file name so each file gets its own value.
     */
    private static ImageDetailInfo item(File file, int id, int imageType, String date, long time) {
        ImageDetailInfo info = new ImageDetailInfo();
        info.path = file.getAbsolutePath();
        info.id = id;
        info.imageType = imageType;
        info.date = date;
        info.addedTime = time;
        info.favouriteTime = time;
        info.md5Path = "md5-" + file.getName();
        return info;
    }

    @SuppressWarnings("unchecked")
    private List<ImageDetailInfo> favourites() throws Exception {
        AlbumFixture.Result result = new AlbumFixture.Result();
        db.loadFavouriteImages(result);
        return (List<ImageDetailInfo>) result.await().value;
    }

    @Test
    public void favouritesAreStoredListedNewestFirstAndFollowRenames() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1);
        File b = addMedia("DCIM/Camera/b.jpg", 2);
        db.insertImageDetailInfo(item(a, 11, 2, "2026-01-01", 1000));
        db.insertImageDetailInfo(item(b, 12, 2, "2026-01-01", 2000));
        db.insertImageDetailInfo(item(b, 12, 1, "2026-01-01", 3000)); // a local record, not a favourite
        // The test treats this call as a lookup by path: a's row is still present afterwards,
        // since two favourites are listed next.
        assertNotNull(db.deleteImageDetailInfoByPath(a.getAbsolutePath()));

        List<ImageDetailInfo> list = favourites();
        // Two rows, a and b: b's type-1 row is not a favourite, and b (time 2000) comes before a
        // (time 1000).
        assertEquals(2, list.size());
        assertEquals(b.getAbsolutePath(), list.get(0).path);

        assertTrue(b.delete()); // a favourite whose file is gone is dropped from the table
        assertEquals(1, favourites().size());
        assertNull(db.deleteImageDetailInfoByPath(b.getAbsolutePath()));

        // Same id 11 as a's favourite, a new path and no time; trip.jpg is never written, as the
        // row is only looked up here, not listed.
        ImageDetailInfo renamed = item(new File(root(), "DCIM/Camera/trip.jpg"), 11, 2, null, 0);
        db.updateFavouriteImagePaths(Arrays.asList(renamed));
        assertNull(db.deleteImageDetailInfoByPath(a.getAbsolutePath()));
        // After the rename the row is found only under the new path; deleteImageDetailInfo then
        // removes it, as the null lookup shows.
        ImageDetailInfo row = db.deleteImageDetailInfoByPath(renamed.path);
        assertNotNull(row);
        db.deleteImageDetailInfo(row);
        assertNull(db.deleteImageDetailInfoByPath(renamed.path));

        db.insertImageDetailInfo(item(a, 11, 2, "2026-01-01", 1000));
        db.deleteFavouriteImagesByPath(Arrays.asList(item(a, 11, 2, null, 0)));
        assertNull(db.deleteImageDetailInfoByPath(a.getAbsolutePath()));
    }

    @Test
    public void localRecordsKeepTheDaysMomentCountDraftAndCover() throws Exception {
        // Needed for the moment cover path built below; reset nulls it between tests.
        AlbumConfig.packageName = app.getPackageName();
        String day = "2026-02-03";
        File a = addMedia("DCIM/Camera/a.jpg", 1);
        File b = addMedia("DCIM/Camera/b.jpg", 2);
        File c = addMedia("DCIM/Camera/c.jpg", 3);
        db.insertImageDetailIfAbsent(item(a, 1, 1, day, 100));
        db.insertImageDetailIfAbsent(item(b, 2, 1, day, 300));
        db.insertImageDetailIfAbsent(item(c, 3, 1, day, 200));
        db.insertImageDetailIfAbsent(item(c, 3, 1, day, 200));
        // With true the rows come back newest first: b (time 300) leads.
        List<ImageDetailInfo> rows = db.queryImageDetailsByDate(day, true);
        assertEquals(3, rows.size());
        assertEquals(b.getAbsolutePath(), rows.get(0).path);

        File draft = new File(root(), "draft.dat");
        assertTrue(draft.createNewFile());
        MomentsInfo older = new MomentsInfo();
        older.dateStr = "2026-01-01";
        db.insertMomentIfAbsent(older);
        MomentsInfo moment = new MomentsInfo();
        moment.dateStr = day;
        moment.imageCount = 3;
        moment.isDraft = 1;
        moment.draftPath = draft.getAbsolutePath();
        db.insertMomentIfAbsent(moment);
        db.insertMomentIfAbsent(moment);
        assertEquals(day, db.queryLatestMoment().dateStr);

        // Removing one of the three with true deletes the draft file, lowers the moment's count
        // from 3 to 2 and clears its draft flag.
        db.deleteImageDetails(new ArrayList<>(rows.subList(0, 1)), true, app);
        assertFalse(draft.exists());
        MomentsInfo after = db.queryLatestMoment();
        assertEquals(2, after.imageCount);
        assertEquals(0, after.isDraft);
        assertEquals(2, db.queryImageDetailsByDate(day, true).size());

        File cover = new File(root() + "/Android/data/" + app.getPackageName() + "/files/moment/moment_" + day + ".jpg");
        cover.getParentFile().mkdirs();
        assertTrue(cover.createNewFile());
        // Removing the day's remaining rows with false still deletes the cover and the moment, so
        // the earlier moment becomes the latest.
        db.deleteImageDetails(db.queryImageDetailsByDate(day, true), false, app);
        assertFalse(cover.exists());
        assertEquals("2026-01-01", db.queryLatestMoment().dateStr);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void recentImagesWithoutTheirFilesArePruned() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1);
        // A real thumbnail for both records; only the first record's image file exists.
        File thumb = addMedia("thumbs/a.jpg", 1);
        ImageInfo kept = new ImageInfo();
        kept.id = 1;
        kept.path = a.getAbsolutePath();
        kept.thumbPath = thumb.getAbsolutePath();
        kept.lastModified = 10;
        db.insertImageInfo(kept);
        ImageInfo gone = new ImageInfo();
        gone.id = 2;
        gone.path = root() + "/missing.jpg";
        gone.thumbPath = thumb.getAbsolutePath();
        db.insertImageInfo(gone);
        kept.lastModified = 20;
        // Moves lastModified from 10 to 20; the loaded record must show 20, so the stored row was
        // rewritten.
        db.updateImageInfo(kept);

        AlbumFixture.Result result = new AlbumFixture.Result();
        db.loadRecentImages(result);
        List<ImageInfo> list = (List<ImageInfo>) result.await().value;
        assertEquals(1, list.size());
        assertEquals(20, list.get(0).lastModified);
        AlbumFixture.Result again = new AlbumFixture.Result();
        db.loadRecentImages(again);
        assertEquals(1, ((List<ImageInfo>) again.await().value).size());
    }

    @Test
    public void editorSizeFollowsTheClips() {
        VideoEditorApplication.screenWidth = 1080;
        VideoEditorApplication.screenHeight = 1920;
        MediaDatabase project = new MediaDatabase();
        assertArrayEquals(new int[]{0, 1080, 1080, 0}, db.computeVideoSize(project));
        project = new MediaDatabase();
        project.getClipArray().add(clip(1920, 1080));
        project.getClipArray().add(clip(1280, 720));
        // all landscape: width follows the widest clip (clamped), height the screen width
        assertArrayEquals(new int[]{2, 1080, 1080, 1}, db.computeVideoSize(project));
        // videoMode starts at -1 and becomes the size class 2 (all landscape); the last value 1
        // matches getClipType's 1080p flag, as 1920x1080 has a shorter side of 1080.
        assertEquals(2, project.videoMode);
        assertTrue(FxConfig.followClipRatio);

        MediaDatabase portrait = new MediaDatabase();
        portrait.getClipArray().add(clip(720, 1280));
        portrait.videoMode = 0;
        assertArrayEquals(new int[]{1, 1080, 1920, 0}, db.computeVideoSize(portrait));
    }

    @Test
    public void aLandscapeClipWithoutHeightGetsTheScreenWidth() {
        VideoEditorApplication.screenWidth = 1080;
        VideoEditorApplication.screenHeight = 1920;
        MediaDatabase project = new MediaDatabase();
        project.getClipArray().add(clip(1920, 0));
        // 1920x0 counts as landscape because width >= height, so class 2; its shorter side is 0,
        // so the last value is 0, and the height falls back to the screen width 1080.
        assertArrayEquals(new int[]{2, 1080, 1080, 0}, db.computeVideoSize(project));
    }

    private static MediaClip clip(int w, int h) {
        MediaClip clip = new MediaClip();
        clip.width = w;
        clip.height = h;
        return clip;
    }
}
