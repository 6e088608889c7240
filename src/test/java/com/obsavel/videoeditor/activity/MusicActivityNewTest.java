/*
 * Tests the music picker screen under Robolectric. A fake MediaStore provider supplies two local
 * tracks, and ShadowMediaPlayer is told their durations. setUp must create the files and fill the
 * cursor before building the activity, because the screen queries them while it is set up. The
 * player, fragments, dialogs and timers are private, so they are reached by reflection. The tests
 * cover the returned SoundEntity, play history, loop playback, recreation, file picking, the
 * preload and history tabs, result code 12 and a round trip through the online store.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.fragment.MusicListFragment;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.server.StoreFixture;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.util.PlayerMusicDialog;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import album.scan.AlbumFixture;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityNewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's music as MediaStore answers it: the rows a test puts in. */
    public static class FakeMediaStore extends AlbumFixture.MediaProvider {
        /**
         * Static so that the provider instance Robolectric creates sees what the test fills in.
         * Every query hands back this same cursor, so a cursor closed by one list must be refilled
         * before another query.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true reports the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI, projection, selection and sort order, so every query gets all rows
            // in the order they were added.
            return rows;
        }
    }

    private ActivityController<MusicActivityNew> controller;
    private MusicActivityNew activity;
    private String song;
    private String tune;

    /**
     * Creates an empty file and registers its duration with ShadowMediaPlayer, so the shadow
     * player can open the path and report that length.
     */
    private String audioFile(String name, int durationMs) throws Exception {
        String path = tmp.newFile(name).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    /** The phone's two tracks, as a fresh cursor: a list that loads them closes it. */
    private void fillMediaStore() {
        // The duration column repeats the lengths registered with ShadowMediaPlayer in setUp, and
        // _data holds each file's path.
        FakeMediaStore.rows = new MatrixCursor(new String[]{"_id", "title", "artist", "album_id", "duration", "_data"});
        FakeMediaStore.rows.addRow(new Object[]{1L, "Song", "Artist", 5L, 10000, song});
        FakeMediaStore.rows.addRow(new Object[]{2L, "Tune", "Other", 6L, 8000, tune});
    }

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted. The preload test then creates files under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        song = audioFile("song.mp3", 10000);
        tune = audioFile("tune.ogg", 8000);
        fillMediaStore();
        // Registers the provider under the "media" authority, so queries against MediaStore URIs
        // reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // This intent gives REQUEST_CODE 1 and an empty project. The result-code-12 test builds
        // its own intent instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)
                .putExtra("REQUEST_CODE", 1).putExtra("serializableImgData", new MediaDatabase());
        controller = Robolectric.buildActivity(MusicActivityNew.class, intent).setup();
        activity = controller.get();
        // Runs the work that setup posted to the main looper, so the fragments have filled their
        // lists before a test starts.
        idle();
    }

    @After
    public void tearDown() {
        // These static fields outlive the activity, so they are reset after each test.
        MusicActivityNew.tempSound = null;
        MusicActivityNew.isSelectFileAudio = false;
    }

    private static void idle() {
        // Runs only the main-looper tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads localFragment only after the tab click has been processed.
     */
    private MusicListFragment localTab() {
        activity.findViewById(R.id.music_nav_local).performClick();
        idle();
        return ReflectionHelpers.getField(activity, "localFragment");
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(activity, "mp");
    }

    /**
     * The OK button lives in the dialog's private dialogView, so it is found through reflection.
     */
    private static void tapOk(PlayerMusicDialog dialog) {
        View view = ReflectionHelpers.getField(dialog, "dialogView");
        view.findViewById(R.id.bt_dialog_ok).performClick();
    }

    @Test
    public void localTabListsMediaStoreMusicAndReturnsTheConfirmedTrack() {
        MusicListFragment local = localTab();
        ListView list = (ListView) local.getView().findViewById(R.id.lv_music_list);
        // Both cursor rows are listed, in the order they were added.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Song", ((TextView) row.findViewById(R.id.tv_music_item_name)).getText().toString());
        assertEquals("Artist", ((TextView) row.findViewById(R.id.tv_music_item_artist)).getText().toString());

        // A tap only previews: it starts playback and shows the player dialog, and nothing is
        // returned yet.
        list.performItemClick(row, 0, 0);
        idle();
        assertTrue("tap previews the track", player().isPlaying());
        assertTrue(local.playerDialog.isShown());

        tapOk(local.playerDialog);
        ShadowActivity shadow = shadowOf(activity);
        // After OK the screen sets result 2 and finishes. The sound spans 0 to 10000 ms, the
        // duration registered for song.mp3.
        assertEquals(2, shadow.getResultCode());
        SoundEntity sound = (SoundEntity) shadow.getResultIntent().getSerializableExtra("item");
        assertEquals(song, sound.path);
        assertEquals(0, sound.start_time);
        assertEquals(10000, sound.end_time);
        assertTrue(sound.isLoop);
        assertEquals(50, sound.musicset_video);
        assertTrue(activity.isFinishing());
        // The confirmed track is also saved as the newest play-history entry.
        assertEquals(song, new MusicStore(activity).getHistory().get(0).path);
        assertFalse(local.playerDialog.isShown());
        assertTrue("OK stops the dialog's timer threads",
                ((ExecutorService) ReflectionHelpers.getField(local.playerDialog, "progressTimer")).isShutdown());
    }

    @Test
    public void loopPlaybackRestartsAtTheStartTime() throws Exception {
        MusicInfo info = new MusicInfo();
        info.path = song;
        info.time = "00:10.0";
        // onResult is called directly with start 2000 ms and end 5000 ms, so playback loops over
        // that span of the 10000 ms song.
        activity.onResult(0, 1, new Intent().putExtra("item", info).putExtra("music_start", 2000)
                .putExtra("music_end", 5000));
        idle();
        MediaPlayer mp = player();
        assertTrue(mp.isPlaying());
        // Moving the clock 5500 ms takes playback past the 5000 ms end. The loop then gives the
        // polling timer up to 100 rounds of a 20 ms sleep plus idle to seek back below 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        for (int i = 0; i < 100 && mp.getCurrentPosition() >= 5000; i++) {
            Thread.sleep(20);
            idle();
        }
        int position = mp.getCurrentPosition();
        // The position must be back inside the 2000 to 5000 ms span, and playback must still be
        // running.
        assertTrue("position " + position, position >= 2000 && position < 5000);
        assertTrue(mp.isPlaying());

        // closing the screen stops the polling timer
        Timer timer = ReflectionHelpers.getField(activity, "playTimer");
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
        // reaching fail means destroy left the timer running.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void afterARecreateTheTabsPlayAndAFilePickGoesBackToTheCaller() throws Exception {
        fillMediaStore(); // the first screen's query closed the rows
        // recreate() builds a new activity instance with restored fragments, so the activity field
        // must be read again from the controller.
        controller.recreate();
        activity = controller.get();
        idle();
        MusicListFragment local = null;
        // Restored fragments are found by their "type" argument, where 1 marks the local tab.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == 1) {
                local = (MusicListFragment) page;
            }
        }
        ListView list = (ListView) local.getView().findViewById(R.id.lv_music_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // dialogView is set once the player dialog has opened.
        assertNotNull("the player opens", ReflectionHelpers.getField(local.playerDialog, "dialogView"));
        assertTrue(player().isPlaying());

        // the screen does not know the restored local tab, so it starts again for the pick
        String picked = audioFile("picked.m4a", 7000);
        // The pick button starts a chooser for a result. It is answered with a file URI to the
        // newly registered file.
        local.getView().findViewById(R.id.btn_music_pick_file).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        // The screen is paused and resumed after the result is delivered; only then is the restart
        // expected.
        controller.pause().resume();
        ShadowActivity.IntentForResult again = shadow.getNextStartedActivityForResult();
        assertEquals(MusicActivityNew.class.getName(), again.intent.getComponent().getClassName());
        assertEquals("not for a result of its own", -1, again.requestCode);
        assertTrue("its result goes to the caller",
                (again.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedFormatIsRefusedAndBackThenLeaves() {
        MusicListFragment local = localTab();
        ListView list = (ListView) local.getView().findViewById(R.id.lv_music_list);
        // Row 1 is tune.ogg. After OK on it, the screen stays open with no result set and no
        // history entry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        tapOk(local.playerDialog);
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(new MusicStore(activity).getHistory().isEmpty());

        // With no dialog open, a single back press finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileFromOutsideTheListsIsReturned() throws Exception {
        // Registered at 7000 ms before the pick, so the duration of the returned sound can be
        // checked.
        String picked = audioFile("picked.m4a", 7000);
        MusicListFragment local = localTab();
        local.getView().findViewById(R.id.btn_music_pick_file).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the chooser request queued while its action is checked.
        Intent chooser = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        controller.pause().resume();
        // Advancing looper time by 200 ms lets the picked file open in the player dialog and start
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(local.playerDialog.isShown());
        assertTrue(player().isPlaying());
        tapOk(local.playerDialog);
        assertEquals(2, shadow.getResultCode());
        SoundEntity sound = (SoundEntity) shadow.getResultIntent().getSerializableExtra("item");
        assertEquals(picked, sound.path);
        assertEquals(7000, sound.duration);
        assertNotNull(new MusicStore(activity).getHistory().get(0).time);
    }
    @Test
    public void preloadAndHistoryTabsListTheirMusicAndBackClosesThePlayerFirst() throws Exception {
        // The preload tab is expected to list this single empty file under music/preload on
        // external storage, registered at 4000 ms. That is why setUp marks storage as mounted.
        File preloadDir = new File(Environment.getExternalStorageDirectory(), "music/preload");
        preloadDir.mkdirs();
        String preload = new File(preloadDir, "intro.mp3").getAbsolutePath();
        new File(preload).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preload), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MusicInfo used = new MusicInfo();
        used.path = tune;
        used.name = "Tune";
        // A track saved to MusicStore shows up in the history tab after the pause and resume.
        new MusicStore(activity).saveMusic(used);
        controller.pause().resume();
        idle();
        MusicListFragment history = ReflectionHelpers.getField(activity, "historyFragment");
        ListView historyList = (ListView) history.getView().findViewById(R.id.lv_music_list);
        assertEquals(1, historyList.getAdapter().getCount());
        assertEquals(tune, ((MusicInfo) historyList.getAdapter().getItem(0)).path);

        MusicListFragment pre = ReflectionHelpers.getField(activity, "preFragment");
        ListView list = (ListView) pre.getView().findViewById(R.id.lv_music_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(pre.playerDialog.isShown());
        assertTrue(player().isPlaying());

        // The first back press only closes the player dialog and stops playback; the second
        // finishes the screen.
        activity.onBackPressed();
        assertFalse(pre.playerDialog.isShown());
        assertFalse(player().isPlaying());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callerAskingForResult12GetsTheProjectBackWithTheSound() {
        MediaDatabase project = new MediaDatabase();
        // A caller passing RESULT_CODE 12 gets code 12 back after onResult delivers a sound, and
        // the project is returned too under serializableImgData.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)
                .putExtra("RESULT_CODE", 12).putExtra("serializableImgData", project);
        MusicActivityNew screen = Robolectric.buildActivity(MusicActivityNew.class, intent).setup().get();
        SoundEntity sound = new SoundEntity();
        screen.onResult(0, 2, new Intent().putExtra("item", sound));
        assertEquals(12, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("serializableImgData"));
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void trackTakenInTheOnlineStoreGoesBackToTheCamera() throws Exception {
        // Started inside this test and stopped in finally, because this class's setUp starts no
        // store.
        StoreFixture store = new StoreFixture(1);
        try {
            MusicListFragment pre = ReflectionHelpers.getField(activity, "preFragment");
            // The store button starts the category screen for a result with request code 1003, and
            // that intent builds the category screen here.
            pre.getView().findViewById(R.id.btn_music_store).performClick();
            ShadowActivity.IntentForResult toStore = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1003, toStore.requestCode);
            MaterialCategoryActivity categories =
                    Robolectric.buildActivity(MaterialCategoryActivity.class, toStore.intent).setup().get();
            SuperHeaderGridview grid = (SuperHeaderGridview) categories.findViewById(R.id.gv_material_music_category);
            StoreFixture.await(() -> grid.getAdapter().getCount() == 1);
            // the cell's title shows in full: its text's height fits in the title, inside the cell
            View cell = grid.getAdapter().getView(0, null, grid.getList());
            int side = cell.getLayoutParams().width;
            cell.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
            cell.layout(0, 0, side, side);
            TextView title = (TextView) cell.findViewById(R.id.tv_music_category_title);
            assertTrue(title.getHeight()
                    >= title.getLayout().getHeight() + title.getPaddingTop() + title.getPaddingBottom());
            assertTrue(title.getBottom() <= ((View) title.getParent()).getHeight());

            // Position 2 skips the two header cells and opens the only category's music list.
            grid.getList().performItemClick(null, 2, 0);
            ShadowActivity.IntentForResult toList = shadowOf(categories).getNextStartedActivityForResult();
            MaterialMusicActivity music =
                    Robolectric.buildActivity(MaterialMusicActivity.class, toList.intent).setup().get();
            ListView tracks = (ListView) music.findViewById(R.id.lv_material_store);
            StoreFixture.await(() -> tracks.getAdapter().getCount() == 1);
            Material sunny = (Material) tracks.getAdapter().getItem(0);
            tracks.performItemClick(null, 0, 0); // downloads it
            // The first tap downloads. Once the save path is set, the file is registered at 3000
            // ms so the trim dialog's player can open it.
            StoreFixture.await(() -> sunny.getSave_path() != null);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sunny.getMusicPath()),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            tracks.performItemClick(null, 0, 0); // opens the trim dialog, whose OK takes the track
            // The trim dialog is found among the window manager's views by its OK button, which is
            // then clicked.
            ShadowWindowManagerImpl windows = Shadow.extract(music.getSystemService(Context.WINDOW_SERVICE));
            for (View window : windows.getViews()) {
                if (window.findViewById(R.id.bt_dialog_ok) != null) {
                    window.findViewById(R.id.bt_dialog_ok).performClick();
                }
            }

            // Results are passed up by hand. The music list's result goes to the category screen,
            // which then finishes. The category screen's result goes to the picker, which must
            // answer with 12, the sound and the project.
            shadowOf(categories).receiveResult(toList.intent, shadowOf(music).getResultCode(),
                    shadowOf(music).getResultIntent());
            assertTrue(categories.isFinishing());
            shadowOf(activity).receiveResult(toStore.intent, shadowOf(categories).getResultCode(),
                    shadowOf(categories).getResultIntent());
            assertEquals(12, shadowOf(activity).getResultCode());
            Intent back = shadowOf(activity).getResultIntent();
            assertEquals("Sunny", ((SoundEntity) back.getSerializableExtra("item")).name);
            assertNotNull(back.getSerializableExtra("serializableImgData"));
            assertTrue(activity.isFinishing());
        } finally {
            store.stop();
        }
    }
}
