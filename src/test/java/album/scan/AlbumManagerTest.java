/*
 * Tests the album scanner singleton under Robolectric, using media files and rows created through
 * AlbumFixture. It covers scanning into per-folder albums, the cached album list, merging recent
 * captures, deleting images and albums, copying with unique names, and renaming. Each test seeds
 * media first, then calls the manager. setUp and tearDown wrap every test with AlbumFixture.setUp
 * and reset, so the shared singleton starts each test from the same fixture state. Results come
 * through AlbumFixture.Result callbacks, and tests await them before reading value, results or
 * errors.
 */
package album.scan;

import static album.scan.AlbumFixture.addMedia;
import static album.scan.AlbumFixture.addRow;
import static album.scan.AlbumFixture.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {
    private Application app;
    private AlbumManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AlbumFixture.setUp();
        manager = AlbumManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AlbumFixture.reset();
    }

    @SuppressWarnings("unchecked")
    private List<ImageInfo> scan() throws Exception {
        // Builds a Result whose instance initializer starts a forced load (second argument true)
        // with itself as the callback. It then blocks in await and returns the delivered value as
        // the album list. The anonymous subclass lets the callback pass itself to loadAlbums
        // inside one expression.
        return (List<ImageInfo>) new AlbumFixture.Result() {
            {
                manager.loadAlbums(app, true, this);
            }
        }.await().value;
    }

    /**
     * Linear search by display name that returns the first match, or null when no album has that
     * name.
     */
    private static ImageInfo album(List<ImageInfo> albums, String name) {
        for (ImageInfo info : albums) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void scanGroupsMediaIntoFolderAlbumsNewestFirst() throws Exception {
        // The second addMedia argument orders the album newest first: b (3000), then v (2000),
        // then a (1000).
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        File b = addMedia("DCIM/Camera/b.jpg", 3000);
        File v = addMedia("DCIM/Camera/v.mp4", 2000);
        addMedia("Pictures/p.png", 1500);
        addRow(root() + "/DCIM/Camera/empty.jpg", 4000, 0, false); // no file: size 0, dropped
        addRow("nopath.jpg", 4000, 10, false); // no folder: dropped

        // Only Camera and Pictures survive, because both raw rows are dropped.
        List<ImageInfo> albums = scan();
        assertEquals(2, albums.size());
        ImageInfo camera = album(albums, "Camera");
        assertEquals(3, camera.count);
        assertEquals(b.getAbsolutePath(), camera.coverPath);
        assertEquals(b.getAbsolutePath(), camera.images.get(0).path);
        assertEquals(v.getAbsolutePath(), camera.images.get(1).path);
        assertEquals(a.getAbsolutePath(), camera.images.get(2).path);
        // The video maps to media type 0 and the jpg maps to 1.
        assertEquals(0, camera.images.get(1).mediaType);
        assertEquals(1, camera.images.get(0).mediaType);
        // The time given to the fixture comes back multiplied by 1000: 3000 becomes 3000_000.
        assertEquals(3000_000L, camera.images.get(0).addedTime);
        assertEquals(1, album(albums, "Pictures").count);
        // the cached list comes back at once, on the caller's thread
        AlbumFixture.Result cached = new AlbumFixture.Result();
        manager.loadAlbums(app, false, cached);
        assertSame(albums, cached.value);
        // The detail lookup, keyed by album path, returns the same list object as the album's
        // images, so both views share one list.
        assertSame(camera.images, manager.getAlbumDetails(camera.path));
        // True here because files sit directly in DCIM/Camera; the next test shows a subfolder
        // does not count.
        assertTrue(manager.hasCameraMedia(app));
    }

    @Test
    public void noCameraMediaWithoutFilesDirectlyInDcimCamera() throws Exception {
        addMedia("DCIM/Camera/sub/a.jpg", 1000);
        assertFalse(manager.hasCameraMedia(app));
    }

    @Test
    public void recentCapturesGoAtTheHeadOfTheirAlbum() throws Exception {
        String folder = root() + "/DCIM/Camera";
        AlbumFixture.Result beforeScan = new AlbumFixture.Result();
        // Before any scan has built the cache, the recent load delivers null, and it does so once.
        manager.loadRecentDetails(app, 1000_000L, folder, beforeScan);
        assertNull(beforeScan.await().value);
        assertEquals(1, beforeScan.results);

        addMedia("Pictures/p.png", 500);
        // Scans once so a cache exists; the Camera files are added only afterwards and are found
        // by the recent load alone.
        scan();
        File a = addMedia("DCIM/Camera/a.jpg", 2000);
        File b = addMedia("DCIM/Camera/b.jpg", 3000);
        AlbumFixture.Result recent = new AlbumFixture.Result();
        // With a cutoff of 1000_000, a (2000 becomes 2,000,000) and b (3000 becomes 3,000,000)
        // pass, so the Camera album holds both captures with b first.
        manager.loadRecentDetails(app, 1000_000L, folder, recent);
        ImageInfo album = (ImageInfo) recent.await().value;
        assertEquals(2, album.count);
        assertEquals(b.getAbsolutePath(), album.coverPath);
        assertEquals(a.getAbsolutePath(), album.images.get(1).path);
        // The album built by the recent load is also the one the detail cache returns.
        assertSame(album.images, manager.getAlbumDetails(folder));
    }

    @Test
    public void deleteImagesRemovesFilesAndCachedItems() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        File b = addMedia("DCIM/Camera/b.jpg", 2000);
        ImageInfo camera = scan().get(0);
        List<ImageDetailInfo> selected = new ArrayList<>();
        // Index 1 is a, the older file, since images are sorted newest first.
        selected.add(camera.images.get(1));
        AlbumFixture.Result result = new AlbumFixture.Result();
        manager.deleteImages(app, selected, result);
        result.await();
        assertEquals(1, result.results);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // Deletion updates the same ImageInfo the scan returned: its count and its image list both
        // shrink to 1.
        assertEquals(1, camera.count);
        assertEquals(1, camera.images.size());

        // items of a folder that is not scanned: only the error comes back
        ImageDetailInfo stranger = new ImageDetailInfo();
        stranger.path = root() + "/Other/x.jpg";
        selected.clear();
        selected.add(stranger);
        AlbumFixture.Result error = new AlbumFixture.Result();
        manager.deleteImages(app, selected, error);
        error.await();
        // Gives any stray success callback time to arrive before the test checks that none did.
        Thread.sleep(50);
        assertEquals(1, error.errors);
        assertEquals(0, error.results);
    }

    @Test
    public void deleteAlbumsRemovesFolderFilesAndCacheEntry() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        addMedia("Pictures/p.png", 2000);
        List<ImageInfo> albums = scan();
        List<ImageInfo> selected = new ArrayList<>();
        selected.add(album(albums, "Camera"));
        AlbumFixture.Result result = new AlbumFixture.Result();
        // Deleting an album removes its files and the now-empty folder, drops it from getAlbums,
        // and clears its detail entry.
        manager.deleteAlbums(app, selected, result);
        assertEquals(1, result.await().results);
        assertFalse(a.exists());
        assertFalse(a.getParentFile().exists());
        assertEquals(1, manager.getAlbums().size());
        assertNull(manager.getAlbumDetails(a.getParent()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void copyGivesUniqueNamesAndJoinsTheTargetAlbum() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        addMedia("Pictures/a.jpg", 2000);
        List<ImageInfo> albums = scan();
        ImageInfo pictures = album(albums, "Pictures");
        List<ImageDetailInfo> selected = new ArrayList<>(album(albums, "Camera").images);
        AlbumFixture.Result result = new AlbumFixture.Result();
        // Pictures already holds a.jpg, so the copy takes the suffix _0 before the extension. The
        // Pictures album's count rises in place.
        manager.copyImagesToFolder(app, selected, pictures.path, result);
        List<ImageDetailInfo> copies = (List<ImageDetailInfo>) result.await().value;
        assertEquals(pictures.path + "/a_0.jpg", copies.get(0).path);
        assertTrue(new File(copies.get(0).path).exists());
        assertTrue(a.exists());
        assertEquals(2, pictures.count);

        // The target folder was never scanned and does not exist yet. The copy creates it, keeps
        // the original name, and registers a detail list of one item.
        String fresh = root() + "/DCIM/Trip";
        AlbumFixture.Result second = new AlbumFixture.Result();
        manager.copyImagesToFolder(app, selected, fresh, second);
        second.await();
        assertTrue(new File(fresh, "a.jpg").exists());
        assertEquals(1, manager.getAlbumDetails(fresh).size());
    }

    @Test
    public void renameMovesTheFileAndUpdatesThePath() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        ImageDetailInfo info = scan().get(0).images.get(0);
        String target = a.getParent() + "/trip.jpg";
        AlbumFixture.Result result = new AlbumFixture.Result();
        // Reports 1 on success and rewrites info.path in place.
        manager.renameImage(app, info, target, result);
        assertEquals(1, result.await().value);
        assertEquals(target, info.path);
        assertFalse(a.exists());

        ImageDetailInfo gone = new ImageDetailInfo();
        gone.path = a.getAbsolutePath();
        AlbumFixture.Result failed = new AlbumFixture.Result();
        // The file at gone.path has already been renamed away, so the rename reports 0.
        manager.renameImage(app, gone, a.getParent() + "/y.jpg", failed);
        assertEquals(0, failed.await().value);
    }
}
