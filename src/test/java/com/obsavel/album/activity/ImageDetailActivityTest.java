/*
 * Opens ImageDetailActivity on its own, without the album screens: a real scan of two files fills
 * the static pendingImageList, then the test favourites and deletes from the viewer until nothing
 * is left. Deletes finish on a worker thread, so each check waits with AlbumActivityTest.waitFor.
 */
package com.obsavel.album.activity;

import static album.scan.AlbumFixture.addMedia;
import static com.obsavel.album.activity.AlbumActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obsavel.album.vo.ImageInfo;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import album.scan.AlbumDbManager;
import album.scan.AlbumFixture;
import album.scan.AlbumManager;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AlbumFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        AlbumFixture.reset();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void standAloneViewerFavouritesAndDeletesUntilEmpty() throws Exception {
        File a = addMedia("DCIM/Camera/a.jpg", 1000);
        File b = addMedia("DCIM/Camera/b.jpg", 2000);
        AlbumFixture.Result scan = new AlbumFixture.Result();
        // The scan reports through the Result, and await() returns it with the album list as its
        // value.
        AlbumManager.getInstance().loadAlbums(RuntimeEnvironment.getApplication(), true, scan);
        ImageInfo album = ((List<ImageInfo>) scan.await().value).get(0);
        // The list is handed over through a static field before the activity is built; only type
        // and position travel as extras.
        ImageDetailActivity.pendingImageList = new ArrayList<>(album.images);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("type", "folder").putExtra("position", 0);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        // 1100 ms of looper time lets the viewer's delayed setup run; the title then shows b, the
        // image at position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("b", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        activity.findViewById(R.id.favouriteView).performClick();
        // A non-null record for b's path shows the favourite was stored.
        assertNotNull(AlbumDbManager.getInstance().deleteImageDetailInfoByPath(b.getAbsolutePath()));

        // the delete result comes on a worker thread; the pager is rebuilt on the UI thread
        activity.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !b.exists() && activity.pagerAdapter.items.size() == 1);
        assertEquals("a", activity.pagerAdapter.items.get(0).name.replace(".jpg", ""));
        // Deleting b also drops its favourite record.
        assertEquals(null, AlbumDbManager.getInstance().deleteImageDetailInfoByPath(b.getAbsolutePath()));

        activity.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last image finishes the activity.
        waitFor(() -> !a.exists() && activity.isFinishing());
        assertFalse(a.exists());
        // album.images was copied into pendingImageList, yet it is empty too, so the deletes also
        // remove entries from the scanned album's own list.
        assertTrue(album.images.isEmpty());
    }
}
