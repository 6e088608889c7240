/*
 * Runs the album screens end to end over three files added with AlbumFixture.addMedia: a and b in
 * DCIM/Camera and p in Pictures, so the album list holds two folders. Tests move from album list
 * to folder grid to image viewer by tapping through the views' own listeners, then check files on
 * disk, database records, started intents and the title bar. Scans, deletes and copies run on
 * worker threads that post to the main looper, so waitFor mixes real sleeps with looper idling
 * until a condition holds. Helpers depend on order: openFolder before openViewer, and detailButton
 * only while the viewer fragment is current.
 */
package com.obsavel.album.activity;

import static album.scan.AlbumFixture.addMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obsavel.album.vo.ImageDetailInfo;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import album.scan.AlbumDbManager;
import album.scan.AlbumFixture;
import app.album.detail.AlbumFragment;
import app.album.detail.FavouriteFragment;
import app.album.detail.FolderListFragment;
import app.album.detail.FolderSelectFragment;
import app.album.detail.ImageDetailFragment;
import app.album.detail.MomentFragment;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private AlbumActivity activity;
    private File a;
    private File b;
    private File p;

    @Before
    public void setUp() throws Exception {
        AlbumFixture.setUp();
        // Grid order follows the second argument, highest first: b (2000) sits before a (1000),
        // and c (3000), added in some tests, goes before both.
        a = addMedia("DCIM/Camera/a.jpg", 1000);
        b = addMedia("DCIM/Camera/b.jpg", 2000);
        p = addMedia("Pictures/p.jpg", 1500);
        // opened through the home screen's album tile
        com.obsavel.videoeditor.activity.HomeActivity home =
                Robolectric.buildActivity(com.obsavel.videoeditor.activity.HomeActivity.class).setup().get();
        // The intent the tile started is captured and used to build AlbumActivity, so the test
        // covers whatever extras the tile passes.
        home.findViewById(R.id.ll_home_album).performClick();
        activity = Robolectric.buildActivity(AlbumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Setup ends only after the scan has listed both folders, Camera and Pictures.
        waitFor(() -> list(R.id.albumListView) != null && list(R.id.albumListView).getCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // let the album's worker threads post their last UI work into this test, not the next
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AlbumFixture.reset();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, each 10 ms of real sleep for worker threads plus 100 ms of looper
        // time for delayed posts, so about 3 s real and 30 s virtual; the final assertTrue turns a
        // timeout into a failure.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    AbsListView list(int id) {
        return (AbsListView) activity.findViewById(id);
    }

    /** Taps row position of a list or grid the way a finger would: through its click listener. */
    void tap(int id, int position, boolean longPress) throws Exception {
        AbsListView view = list(id);
        // A row built by the adapter is passed as the clicked view, so the tap does not depend on
        // layout having created that child.
        View row = view.getAdapter().getView(position, null, view);
        if (longPress) {
            // Long presses call the listener directly, with the position given as both position
            // and id.
            view.getOnItemLongClickListener().onItemLongClick(view, row, position, position);
        } else {
            view.performItemClick(row, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openFolder(String name) throws Exception {
        AbsListView albums = list(R.id.albumListView);
        for (int i = 0; i < albums.getCount(); i++) {
            // Every row whose ImageInfo name matches is tapped; a name that is absent taps nothing
            // and the wait below fails.
            if (((com.obsavel.album.vo.ImageInfo) albums.getItemAtPosition(i)).name.equals(name)) {
                tap(R.id.albumListView, i, false);
            }
        }
        // Returns only once the grid is non-empty and its first item already has a path.
        waitFor(() -> activity.currentFragment instanceof FolderListFragment && list(R.id.folderListGridView) != null
                && list(R.id.folderListGridView).getCount() > 0
                && ((ImageDetailInfo) list(R.id.folderListGridView).getItemAtPosition(0)).path != null);
    }

    ViewPager openViewer(int position) throws Exception {
        tap(R.id.folderListGridView, position, false);
        waitFor(() -> activity.currentFragment instanceof ImageDetailFragment && activity.findViewById(R.id.viewPager) != null);
        // An extra 600 ms of looper time lets the viewer's delayed work run before the pager is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    View detailButton(int id) {
        return activity.currentFragment.getView().findViewById(id);
    }

    View drawerItem(int id) {
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.drawer);
        // Drawer ids are searched only inside the drawer's second child.
        return drawer.getChildAt(1).findViewById(id);
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumsOpenAFolderGridThenTheViewerAndBackAgain() throws Exception {
        // The first screen is AlbumFragment, AlbumConfig.hasCameraMedia is set, and
        // FileScanService is the service the album started.
        assertTrue(activity.currentFragment instanceof AlbumFragment);
        assertTrue(album.config.AlbumConfig.hasCameraMedia);
        assertEquals(com.obsavel.album.service.FileScanService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        openFolder("Camera");
        assertEquals(2, list(R.id.folderListGridView).getCount());
        // a new capture reaches the open grid: MediaStore change, rescan, event 31
        addMedia("DCIM/Camera/c.jpg", 3000);
        new com.obsavel.album.service.ImageContentObserver(activity, null).onChange(false);
        waitFor(() -> list(R.id.folderListGridView).getCount() == 3);
        // Grid order is now c, b, a, so position 2 opens a and the pager starts at that same
        // index.
        ViewPager pager = openViewer(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("a", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());
        // Moving to page 1 retitles the bar to b; titles are file names without the extension.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", activity.getSupportActionBar().getTitle());

        // Back walks one level at a time: viewer, then grid, then album list.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof FolderListFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof AlbumFragment);
        // the volume keys are left to the system
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void favouriteIsStoredListedAndUnfavoured() throws Exception {
        openFolder("Camera");
        // Position 0 of the grid is b, so the favourite is stored for b's path; a non-null result
        // from the lookup shows the record exists.
        openViewer(0);
        detailButton(R.id.favouriteView).performClick();
        assertNotNull(AlbumDbManager.getInstance().deleteImageDetailInfoByPath(b.getAbsolutePath()));

        // The drawer's favourites entry lists exactly one image, which the viewer then opens as b.
        drawerItem(R.id.favouriteView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.currentFragment instanceof FavouriteFragment && list(R.id.folderListGridView).getCount() == 1);
        ViewPager pager = openViewer(0);
        assertEquals("b", activity.getSupportActionBar().getTitle());
        detailButton(R.id.favouriteView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unfavouring removes b's record and empties the favourites pager, since its only item is
        // gone.
        assertNull(AlbumDbManager.getInstance().deleteImageDetailInfoByPath(b.getAbsolutePath()));
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void shareAndOpenHandTheFileToOtherApps() throws Exception {
        openFolder("Camera");
        // Position 1 is a, so the SEND intent's stream must end with /a.jpg.
        openViewer(1);
        detailButton(R.id.shareView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.jpg"));
        detailButton(R.id.editcenter).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void renameFromTheDetailsDialogRefusesAnEmptyName() throws Exception {
        openFolder("Camera");
        openViewer(1);
        // The details dialog is reached through the fragment's options menu, and its rename button
        // opens a second dialog.
        activity.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_details));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.fileNameView);
        // The field is prefilled with the name without its extension.
        assertEquals("a", name.getText().toString());
        name.setText("");
        // An empty name is refused with the info_enter_name toast, and OK does not rename.
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(activity.getString(R.string.info_enter_name), ShadowToast.getTextOfLatestToast());
        name.setText("trip");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        // The extension is kept: "trip" becomes trip.jpg in a's folder, and the bar's title
        // follows.
        File renamed = new File(a.getParent(), "trip.jpg");
        waitFor(() -> renamed.exists() && "trip".equals(activity.getSupportActionBar().getTitle()));
        assertFalse(a.exists());
        assertEquals(activity.getString(R.string.info_enter_alert4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneInTheViewerAndSeveralInTheGrid() throws Exception {
        openFolder("Camera");
        ViewPager pager = openViewer(0);
        // Viewer position 0 is b; confirming deletes the file and shrinks the pager to a alone.
        detailButton(R.id.deleteView).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !b.exists() && pager.getAdapter().getCount() == 1);
        assertEquals(a.getAbsolutePath(), ((app.album.core.adapter.ImageDetailAdapter) pager.getAdapter()).items.get(0).path);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the grid enters select mode, from which select_all and delete act on
        // every image left in the folder.
        tap(R.id.folderListGridView, 0, true);
        assertTrue(activity.currentFragment.selectMode);
        activity.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.select_all));
        activity.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // the grid's list is the scan cache the delete thread shrinks: let it finish before any layout
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Spins on real time only, without idling, until refreshType becomes 1 or about 3 s pass.
        for (int i = 0; i < 300 && album.config.AlbumConfig.refreshType != 1; i++) {
            Thread.sleep(10);
        }
        waitFor(() -> !a.exists() && !activity.currentFragment.selectMode);
        // p lives in Pictures, so a folder-wide delete in Camera must leave it.
        assertTrue(p.exists());
    }

    @Test
    public void deletingAMiddleImageShowsTheNextOne() throws Exception {
        openFolder("Camera");
        addMedia("DCIM/Camera/c.jpg", 3000);
        new com.obsavel.album.service.ImageContentObserver(activity, null).onChange(false);
        waitFor(() -> list(R.id.folderListGridView).getCount() == 3);
        // With c added the grid reads c, b, a; the path at position 2 is a, the image after b.
        String next = ((com.obsavel.album.vo.ImageDetailInfo) list(R.id.folderListGridView).getItemAtPosition(2)).path;
        ViewPager pager = openViewer(1);
        detailButton(R.id.deleteView).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting b at page 1 leaves the pager on the image that followed it, not the one before.
        assertEquals(next, ((app.album.core.adapter.ImageDetailAdapter) pager.getAdapter()).items.get(pager.getCurrentItem()).path);
    }

    @Test
    public void copyAndMoveToAFolderAndToANewAlbum() throws Exception {
        openFolder("Camera");
        tap(R.id.folderListGridView, 0, true);
        // b is selected by the long press at position 0, and copy switches to the folder picker.
        activity.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof FolderSelectFragment);
        AbsListView targets = list(R.id.folderListView);
        // Three target rows: the two existing folders and, last, the row that creates a new album.
        assertEquals(3, targets.getCount());
        // Folder order in the picker is not fixed, so Pictures is looked for at row 0 and
        // otherwise taken to be row 1.
        int pictures = "Pictures".equals(((com.obsavel.album.vo.ImageInfo) targets.getItemAtPosition(0)).name) ? 0 : 1;
        tap(R.id.folderListView, pictures, false);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        File copy = new File(p.getParent(), "b.jpg");
        waitFor(() -> copy.exists() && activity.currentFragment instanceof FolderListFragment);
        // Copying leaves the source in place.
        assertTrue(b.exists());

        tap(R.id.folderListGridView, 0, true);
        activity.currentFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_move));
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.folderListView, list(R.id.folderListView).getCount() - 1, false);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        press(create, DialogInterface.BUTTON_POSITIVE);
        // An empty album name keeps the dialog on screen with the info_enter_name toast.
        assertTrue(create.findViewById(R.id.folderNameView).isAttachedToWindow());
        assertEquals(activity.getString(R.string.info_enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.folderNameView)).setText("Trip");
        press(create, DialogInterface.BUTTON_POSITIVE);
        assertFalse(create.findViewById(R.id.folderNameView).isAttachedToWindow());
        // Creating Trip adds a fourth row; the test takes row 2 as Trip and confirms the move into
        // it.
        assertEquals(4, list(R.id.folderListView).getCount());
        tap(R.id.folderListView, 2, false);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // New albums are created under DCIM, as this expected path shows.
        File moved = new File(AlbumFixture.root() + "/DCIM/Trip/b.jpg");
        waitFor(() -> moved.exists() && !b.exists() && activity.currentFragment instanceof FolderListFragment);
    }

    @Test
    public void momentsPageShowsTheLatestDayAndItsCollage() throws Exception {
        com.obsavel.album.service.FileScanService service = Robolectric
                .buildService(com.obsavel.album.service.FileScanService.class).create().get();
        // The scan service is started directly here, and the wait lasts until the latest moment
        // counts all three images.
        service.onStartCommand(null, 0, 1);
        waitFor(() -> AlbumDbManager.getInstance().queryLatestMoment() != null
                && AlbumDbManager.getInstance().queryLatestMoment().imageCount == 3);
        Thread.sleep(200);
        drawerItem(R.id.momentsView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof MomentFragment);
        // Three images in the moment give three grid cells, and the cover view holds a drawable.
        assertEquals(3, list(R.id.momentGridView).getCount());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.momentCoverView)).getDrawable());
    }

    @Test
    public void rateUsSendsFeedbackOrOpensTheStore() throws Exception {
        drawerItem(R.id.rateUSView).performClick();
        // OK in the rate dialog opens a chooser around an ACTION_SENDTO mail intent; cancel opens
        // an ACTION_VIEW intent instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        drawerItem(R.id.rateUSView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void gridSortsByDateSizeAndNameTogglingDirection() throws Exception {
        openFolder("Camera");
        // Sizes are written straight into the grid's items before sorting; a's 3,000,000,000 is
        // above Integer.MAX_VALUE (2,147,483,647), so size order must hold beyond int range.
        AbsListView grid = list(R.id.folderListGridView);
        ((ImageDetailInfo) grid.getItemAtPosition(0)).size = 10; // b
        ((ImageDetailInfo) grid.getItemAtPosition(1)).size = 3000000000L; // a
        FolderListFragment fragment = (FolderListFragment) activity.currentFragment;
        // Starting from b first, sortImages("date") puts a, the one with the lower value, first.
        fragment.sortImages("date");
        assertEquals(a.getAbsolutePath(), ((ImageDetailInfo) grid.getItemAtPosition(0)).path);
        // Repeating a key flips its direction: the first size call puts the smaller b first, the
        // second puts a first.
        fragment.sortImages("size");
        assertEquals(b.getAbsolutePath(), ((ImageDetailInfo) grid.getItemAtPosition(0)).path);
        fragment.sortImages("size");
        assertEquals(a.getAbsolutePath(), ((ImageDetailInfo) grid.getItemAtPosition(0)).path);
        // Name order puts a before b.
        fragment.sortImages("name");
        assertEquals(a.getAbsolutePath(), ((ImageDetailInfo) grid.getItemAtPosition(0)).path);
    }
}
