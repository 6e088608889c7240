/*
 * Each test builds a project of solid-colour PNG clips and opens the player through open(), which
 * sets the activity up, gives it window focus and runs 900 ms of looper time. It then drives the
 * player by clicks, seek-bar touches and messages posted straight to messageHandler. Checks read
 * private state such as playbackEngine, mediaDatabase and editorRenderTime through field()
 * reflection, and read toasts, dialogs and started intents from Robolectric's shadows. Service
 * instances created in setUp answer the player's binds, so tests can ask them what plays; tearDown
 * destroys any activity still open.
 */
package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.TimelineManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.MSeekbarFm;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import album.config.AlbumConfig;
import album.scan.AlbumDbManager;
import app.preview.PreviewView;

/**
 * The moment highlight player on projects of 3 s image clips that the tests make, opened the way
 * the album opens it (AlbumDbManager.startMomentHighlight), then driven through its views and the
 * engine's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentHighlightActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MomentHighlightActivity> controller;
    private MomentHighlightActivity activity;
    private AudioClipService audioService;
    private VoiceClipService voiceService;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it resolved for the first test's storage folders; each test has its own.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Static export and storage flags carry over between tests, so each test starts from
        // export state 0 on primary storage.
        ExportStateManager.setExportState(0);
        VideoEditorApplication.setUseSecondaryStorage(false);
        VideoEditorApplication.hasSecondStorage = false;
        // the player binds both services whenever it plays
        audioService = Robolectric.setupService(AudioClipService.class);
        voiceService = Robolectric.setupService(VoiceClipService.class);
        // Each bind intent is answered with the binder of the instance created here, so the
        // activity's bindService connects to these objects and not to new ones.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioClipService.class),
                new ComponentName(app, AudioClipService.class), audioService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VoiceClipService.class),
                new ComponentName(app, VoiceClipService.class), voiceService.onBind(null));
    }

    @After
    public void tearDown() {
        // Only a controller whose activity is still alive is destroyed, since several tests end it
        // themselves.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private String image(String name, int w, int h, int colour) throws Exception {
        // Writes a lossless PNG of one solid w by h colour into the app's files dir and returns
        // the path, which becomes a clip.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** n image clips of 64x48, 3 s each, clip i all in colour(i). */
    private MediaDatabase project(int n) throws Exception {
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < n; i++) {
            db.addClip(image("m" + i + ".png", 64, 48, colour(i)));
        }
        return db;
    }

    private static int colour(int i) {
        // << binds tighter than |, so the red value 40 + 40i lands in bits 16 to 23 over alpha
        // 0xFF and blue 0x80: colour(0) = 0xFF280080 and colour(1) = 0xFF500080; for up to six
        // clips, 40 + 40i stays below 256.
        return 0xFF000080 | (40 + 40 * i) << 16;
    }

    private String audio(String name, int durationMs) throws Exception {
        File f = new File(app.getFilesDir(), name);
        // An empty file is enough: ShadowMediaPlayer reports the registered duration for that
        // path, so the player's MediaPlayer code sees audio lasting durationMs.
        new FileOutputStream(f).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f.getPath();
    }

    /** The intent the album's launcher builds; editable shows Save and Settings as well. */
    private Intent launchIntent(MediaDatabase db, boolean editable, boolean deletable) {
        // A plain throwaway activity calls the real launcher, and the intent it started is taken
        // back instead of being run.
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumDbManager.getInstance().startMomentHighlight(album, db, AlbumConfig.SOURCE_DEFAULT, deletable);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(MomentHighlightActivity.class.getName(), intent.getComponent().getClassName());
        if (editable) {
            // justShow is overridden to false only for editable runs; otherwise the launcher's own
            // value is kept.
            intent.putExtra("justShow", false);
        }
        return intent;
    }

    /** Opens the player and lets the first window focus build the preview and load the project. */
    private MomentHighlightActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MomentHighlightActivity.class, intent).setup();
        activity = controller.get();
        controller.windowFocusChanged(true);
        idle(900);
        return activity;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = MomentHighlightActivity.class.getDeclaredField(name);
        // The cast is unchecked: a wrong expected type shows up as a ClassCastException where the
        // result is assigned.
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private PreviewView engine() throws Exception {
        return field("playbackEngine");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Toasts use a custom layout, so the text is read from its tv_toast_content view; returns
        // null when no toast was shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    private void send(int what, Object obj, String state) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // A state string, when given, travels in the message's data bundle under "state".
        if (state != null) {
            Bundle data = new Bundle();
            data.putString("state", state);
            msg.setData(data);
        }
        activity.messageHandler.sendMessage(msg);
        // idle(0) runs only what is due now, so the handler's work is done before the caller
        // asserts.
        idle(0);
    }

    /** Drags the seek bar's thumb to the given second and lets go. */
    private void drag(float seconds) throws Exception {
        MSeekbarFm bar = (MSeekbarFm) activity.findViewById(R.id.editor_seekbar);
        // Treats the track as inset by a quarter of the bar's height at each end: with width 400,
        // height 40 and 6 s total, 4.5 s maps to x = 10 + 380 * 0.75 = 295.
        float r = bar.getHeight() / 4.0f;
        float x = r + (bar.getWidth() - 2 * r) * seconds / (Float) field("totalTime");
        // Down, move and up all come at the same point, so the bar sees a press, a drag to x and a
        // release there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2.0f, 0));
            idle(0);
        }
    }

    private void pause() throws Exception {
        // Clicks only while playing, because the play button toggles and would resume a paused
        // player.
        if (engine().isPlaying()) {
            activity.findViewById(R.id.bt_video_play).performClick();
        }
    }

    @Test
    public void opensTheProjectFullScreenWithItsLengthAndClips() throws Exception {
        open(launchIntent(project(2), false, false));
        View glView = engine().getRenderView();
        // The engine's render view must be the first child of rl_fx_openglview and be sized to a
        // positive area.
        assertSame(glView, ((android.view.ViewGroup) activity.findViewById(R.id.rl_fx_openglview)).getChildAt(0));
        assertTrue(glView.getLayoutParams().width > 0 && glView.getLayoutParams().height > 0);
        TimelineManager timeline = field("timelineManager");
        assertEquals(2, timeline.getTimeline().getClipList().size());
        // Two 3 s clips give 6.0 s, shown as 00:06.
        assertEquals(6.0f, timeline.getTimeline().getTotalDuration(), 0.001f);
        assertEquals("00:06", text(R.id.tx_bar_2));
        // opened from the album: view only
        assertEquals(View.GONE, activity.findViewById(R.id.rl_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_slide_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_clip_delete).getVisibility());
        // the launcher asks to play: it runs from the start
        assertTrue(engine().isPlaying());
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        open(launchIntent(project(2), false, false));
        Button play = (Button) activity.findViewById(R.id.bt_video_play);
        play.performClick();
        assertFalse(engine().isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_control_view).getVisibility());
        // Render time stays frozen while paused: 500 ms more of looper time leaves it unchanged.
        float paused = engine().getRenderTime();
        idle(500);
        assertEquals(paused, engine().getRenderTime(), 0.0001f);
        play.performClick();
        assertTrue(engine().isPlaying());
        idle(200);
        assertTrue(engine().getRenderTime() > paused);
        // playing, the controls hide after the configured delay
        idle(activity.getResources().getInteger(R.integer.delay_control_view_time) + 100);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_control_view).getVisibility());
    }

    @Test
    public void seekBarMovesTheRenderTimeAndTheClip() throws Exception {
        open(launchIntent(project(2), false, false));
        pause();
        drag(4.5f);
        // 4.5 s lies in the second 3 s clip, so currentClip is clip 1 and the label truncates to
        // 00:04.
        assertEquals(4.5f, engine().getRenderTime(), 0.05f);
        assertEquals("00:04", text(R.id.tx_bar_1));
        MediaDatabase db = field("mediaDatabase");
        assertSame(db.getClip(1), field("currentClip"));
        // a drop within 1/50 of the length snaps to the start
        drag(0.05f);
        // One fiftieth of 6 s is 0.12 s, so a drop at 0.05 s lands on 0.
        assertEquals(0f, engine().getRenderTime(), 0.001f);
    }

    @Test
    public void engineEventsKeepTheLabelsAndTheClipInStep() throws Exception {
        open(launchIntent(project(3), false, false));
        pause();
        // Message 4 carries the total length as obj: 9.0 s updates the end label, and the current
        // label reads 00:00.
        send(4, 9.0f, null);
        assertEquals("00:09", text(R.id.tx_bar_2));
        assertEquals("00:00", text(R.id.tx_bar_1));
        // The engine is moved first so its render time agrees with the 7.2 s tick sent next.
        engine().seekTo(7.2f);
        Message tick = new Message();
        // Message 3 is a progress tick with cur_time and total_time in its data; 7.2 s falls in
        // the third clip (clips start at 0, 3 and 6 s), so the index becomes 2.
        tick.what = 3;
        Bundle data = new Bundle();
        data.putFloat("cur_time", 7.2f);
        data.putFloat("total_time", 9.0f);
        tick.setData(data);
        activity.messageHandler.sendMessage(tick);
        idle(0);
        assertEquals("00:07", text(R.id.tx_bar_1));
        MediaDatabase db = field("mediaDatabase");
        assertSame(db.getClip(2), field("currentClip"));
        assertEquals(2, (int) (Integer) field("currentClipIndex"));
        // the end: paused and rewound to the first clip
        send(0, null, null);
        assertFalse(engine().isPlaying());
        assertEquals(0f, engine().getRenderTime(), 0.001f);
        assertEquals(0f, ((MSeekbarFm) activity.findViewById(R.id.editor_seekbar)).getProgress(), 0.001f);
        // After the end message currentClipIndex is -1 while currentClip is clip 0.
        assertEquals(-1, (int) (Integer) field("currentClipIndex"));
        assertSame(db.getClip(0), field("currentClip"));
    }

    @Test
    public void musicAndVoiceServicesPlayWithThePreview() throws Exception {
        MediaDatabase db = project(2);
        SoundEntity music = new SoundEntity();
        music.name = "music";
        // An end time of 6000 ms covers the whole 6 s project, though the file itself lasts 20 s.
        music.path = audio("music.mp3", 20000);
        music.gVideoEndTime = 6000;
        db.addSoundEntity(music);
        SoundEntity voice = new SoundEntity();
        voice.path = audio("voice.m4a", 2000);
        // The voice covers 3000 to 5000 ms of the video, once, so it is not loaded at time 0.
        voice.gVideoStartTime = 3000;
        voice.gVideoEndTime = 5000;
        voice.isLoop = false;
        db.getVoiceList().add(voice);
        open(launchIntent(db, false, false));
        assertTrue(audioService.isPlaying());
        assertEquals("music", audioService.getCurrentSound().name);
        // At the start only the music plays; the voice service has no sound yet.
        assertNull(voiceService.getCurrentSound());
        pause();
        assertFalse(audioService.isPlaying());
        // a seek into the voice's range brings the voice in, still paused
        drag(3.5f);
        assertEquals(voice.path, voiceService.getCurrentSound().path);
        assertFalse(voiceService.isPlaying());
        activity.findViewById(R.id.bt_video_play).performClick();
        // Resuming inside the voice's range starts the voice.
        assertTrue(voiceService.isPlaying());
        // leaving the screen unbinds and stops both
        controller.pause().stop().destroy();
        assertFalse(audioService.isPlaying());
        assertNull(voiceService.getCurrentSound());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void screenButtonTurnsALandscapeVideoAndAConfigChangeRebuildsThePreview() throws Exception {
        Intent intent = launchIntent(project(2), false, false);
        // A 1920x1080 editor size marks the video as landscape, so the screen button requests
        // landscape orientation.
        intent.putExtra("glWidthEditor", 1920).putExtra("glHeightEditor", 1080);
        open(intent);
        activity.findViewById(R.id.bt_screen_play).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        pause();
        drag(4.0f);
        PreviewView before = engine();
        controller.configurationChange();
        idle(100);
        // configurationChange replaces the PreviewView, checked here by identity.
        assertNotSame(before, engine());
        // the new preview starts where the old one was
        assertEquals(4.0f, (Float) field("editorRenderTime"), 0.05f);
        assertEquals(4.0f, engine().getRenderTime(), 0.1f);
    }

    @Test
    public void aSquareVideoOnlyShowsATip() throws Exception {
        Intent intent = launchIntent(project(2), false, false);
        // With equal width and height the button only shows the rotate tip toast and leaves the
        // requested orientation as it was.
        intent.putExtra("glWidthEditor", 720).putExtra("glHeightEditor", 720);
        open(intent);
        int before = activity.getRequestedOrientation();
        activity.findViewById(R.id.bt_screen_play).performClick();
        assertEquals(app.getString(R.string.screen_play_ratate_tip_info), toast());
        assertEquals(before, activity.getRequestedOrientation());
    }

    @Test
    public void deleteRemovesTheCurrentClipAndReopensAtThePreviousOne() throws Exception {
        MediaDatabase db = project(3);
        FxTransEntityNew fade = new FxTransEntityNew();
        fade.transId = 1;
        fade.duration = 0.5f;
        // Clip 1 gets a 0.5 s transition, so the resume point below differs from that clip's plain
        // 3.0 s start.
        db.getClip(1).fxTransEntityNew = fade;
        String third = db.getClip(2).path;
        open(launchIntent(db, false, true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_clip_delete).getVisibility());
        pause();
        // 7.5 s is in clip 2, the third, which becomes the clip to delete.
        drag(7.5f);
        activity.findViewById(R.id.bt_clip_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_video_delete_msg), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(900);
        MediaDatabase now = field("mediaDatabase");
        assertEquals(2, now.getClipArray().size());
        assertFalse(third.equals(now.getClip(1).path));
        // The third clip's path is gone, and the clip now at position 1 carries index 1.
        assertEquals(1, now.getClip(1).index);
        // reopened past the transition into the previous clip (3.0 + 0.5 s)
        assertEquals(3.5f, (Float) field("editorRenderTime"), 0.001f);
        assertEquals(1, (int) (Integer) field("editorClipIndex"));
        // paused before the delete: the new preview holds there
        assertFalse(engine().isPlaying());
        assertEquals(3.5f, engine().getRenderTime(), 0.05f);
        // Two 3 s clips remain, so the length label reads 00:06.
        assertEquals("00:06", text(R.id.tx_bar_2));
    }

    @Test
    public void theLastClipCannotBeDeleted() throws Exception {
        open(launchIntent(project(1), false, true));
        pause();
        drag(1.0f);
        // Clearing the latest dialog first means assertNull shows that the delete click opened
        // none.
        ShadowDialog.reset();
        activity.findViewById(R.id.bt_clip_delete).performClick();
        // A single-clip project refuses deletion with the addimg_delete_info toast and keeps its
        // clip.
        assertEquals(app.getString(R.string.addimg_delete_info), toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((MediaDatabase) field("mediaDatabase")).getClipArray().size());
    }

    @Test
    public void slideshowSettingsReturnTheChosenMusicForTheWholeVideo() throws Exception {
        // A song file is placed in the preload music folder, so the settings screen lists it after
        // the none row.
        File preload = new File(com.obsavel.videoeditor.filemanager.FileManager.getPreloadMusicDir());
        preload.mkdirs();
        new FileOutputStream(new File(preload, "song.mp3")).close();
        open(launchIntent(project(2), true, false));
        pause();
        activity.findViewById(R.id.rl_slide_setting).performClick();
        // The settings screen is started for a result; the test builds it from the same intent and
        // later feeds its result back by hand.
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SlideshowSetting.class.getName(), settingsIntent.getComponent().getClassName());

        ActivityController<SlideshowSetting> settings = Robolectric.buildActivity(SlideshowSetting.class, settingsIntent).setup();
        ListView list = (ListView) settings.get().findViewById(R.id.lv_slideshow_music);
        assertEquals(app.getString(R.string.fm_sound_none), list.getAdapter().getItem(0));
        assertEquals("song.mp3", list.getAdapter().getItem(1));
        // Choosing a row finishes the settings screen at once.
        list.performItemClick(null, 1, 1);
        assertTrue(settings.get().isFinishing());
        shadowOf(activity).receiveResult(settingsIntent, shadowOf(settings.get()).getResultCode(),
                shadowOf(settings.get()).getResultIntent());
        idle(300);
        MediaDatabase db = field("mediaDatabase");
        // The chosen song becomes the single sound entry, spanning 0 to 6000 ms, the whole 6 s
        // video, and playback resumes.
        assertEquals(1, db.getSoundList().size());
        assertEquals(0, db.getSoundList().get(0).gVideoStartTime);
        assertEquals(6000, db.getSoundList().get(0).gVideoEndTime);
        assertTrue(engine().isPlaying());

        // "none" clears the music
        activity.findViewById(R.id.rl_slide_setting).performClick();
        settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SlideshowSetting.class, settingsIntent).setup();
        ((ListView) settings.get().findViewById(R.id.lv_slideshow_music)).performItemClick(null, 0, 0);
        // RESULT_OK is passed explicitly here along with the result data from row 0, and the sound
        // list ends up empty.
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings.get()).getResultIntent());
        idle(300);
        assertTrue(((MediaDatabase) field("mediaDatabase")).getSoundList().isEmpty());
    }

    @Test
    public void slideDurationRebuildsFromTheStartAndBackChangesNothing() throws Exception {
        open(launchIntent(project(2), true, false));
        activity.findViewById(R.id.rl_slide_setting).performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SlideshowSetting> settings = Robolectric.buildActivity(SlideshowSetting.class, settingsIntent).setup();
        // The 5 s duration button rebuilds the project: two clips of 5 s give 00:10 and a new
        // PreviewView.
        settings.get().findViewById(R.id.bt_slideshow_duration_5).performClick();
        PreviewView before = engine();
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings.get()).getResultIntent());
        idle(900);
        assertNotSame(before, engine());
        assertEquals("00:10", text(R.id.tx_bar_2));
        // back from the settings: no result data, nothing changes
        MediaDatabase db = field("mediaDatabase");
        activity.findViewById(R.id.rl_slide_setting).performClick();
        settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        idle(300);
        // Identity of mediaDatabase, not just equal content, shows that the project was not
        // rebuilt.
        assertSame(db, field("mediaDatabase"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void saveHandsTheProjectToShareActivityWhichWritesAndSharesTheVideo() throws Exception {
        // 1,000,000 blocks, all free and available, so the space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        MediaDatabase db = project(2);
        open(launchIntent(db, true, false));
        // 2000 ms of looper time lets loading finish before Save is pressed.
        idle(2000);
        activity.findViewById(R.id.rl_save).performClick();
        idle(0);
        // Save finishes the player, releases its engine to null and leaves export state 4, and
        // ShareActivity is started with the project.
        assertTrue(activity.isFinishing());
        assertNull(engine());
        assertEquals(4, ExportStateManager.getExportState());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The extras carry export type "4", the 00:06 length, the highlight flag and both clips in
        // the serialized project.
        assertEquals("4", share.getStringExtra("exporttype"));
        assertEquals("00:06", share.getStringExtra("videoLength"));
        assertTrue(share.getBooleanExtra("isHighlightShow", false));
        assertEquals(2, ((MediaDatabase) share.getSerializableExtra("serializableImgData")).getClipArray().size());

        ActivityController<ShareActivity> exporter = Robolectric.buildActivity(ShareActivity.class, share).setup();
        Button shareButton = (Button) exporter.get().findViewById(R.id.bt_share_video);
        assertFalse(shareButton.isEnabled());
        // Export runs off the main thread, and the share button stays disabled until it ends;
        // polled up to 200 times with 20 ms of real sleep and 200 ms of looper time each.
        for (int i = 0; i < 200 && !shareButton.isEnabled(); i++) {
            Thread.sleep(20);
            idle(200);
        }
        assertTrue(shareButton.isEnabled());
        // the encoder stand-in's raw RGBA frames, 64x64 (the clips' size, squared): 6 s at 25 a second,
        // the first 3 s in the first clip's colour, the rest in the second's
        File video = new File(ExportStateManager.exportFilePath);
        ByteBuffer frames = ByteBuffer.wrap(Files.readAllBytes(video.toPath()));
        // Bytes per frame: 64 * 64 * 4 = 16,384, so 150 frames make 2,457,600 bytes.
        int frame = 64 * 64 * 4;
        assertEquals(150 * frame, frames.capacity());
        for (int f = 0; f < 150; f++) {
            // f / 75 picks clip 0 for frames 0 to 74 and clip 1 for 75 to 149; shifting the ARGB
            // colour left 8 and or-ing 0xFF gives the big-endian RGBA pixel, colour(0) becoming
            // 0x280080FF, checked at each frame's first and last pixel.
            assertEquals(colour(f / 75) << 8 | 0xFF, frames.getInt(f * frame));
            assertEquals(colour(f / 75) << 8 | 0xFF, frames.getInt(f * frame + frame - 4));
        }
        // Export has finished, so the exporting flag is clear before sharing.
        assertFalse(PreviewView.isExporting);
        shareButton.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        exporter.pause().stop().destroy();
    }

    @Test
    public void saveStopsWithAToastWhenSpaceIsShort() throws Exception {
        // 100 blocks with only 1 free and available makes the space check fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        open(launchIntent(project(2), true, false));
        idle(2000);
        activity.findViewById(R.id.rl_save).performClick();
        idle(0);
        // The toast begins with the no-space message; the player stays open and starts nothing.
        assertTrue(toast().startsWith("Only one sd card~" + app.getString(R.string.noenough_space_ex)));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void saveRefusesOversizeAndUnexportableProjects() throws Exception {
        MediaDatabase db = project(2);
        MediaClip big = db.getClip(1);
        // Clip 1 turned into an 8000x6000 video makes Save stop with the too_big_video toast.
        big.mediaType = VideoEditData.VIDEO_TYPE;
        big.width = 8000;
        big.height = 6000;
        open(launchIntent(db, true, false));
        idle(2000);
        activity.findViewById(R.id.rl_save).performClick();
        assertEquals(app.getString(R.string.too_big_video), toast());
        ((MediaDatabase) field("mediaDatabase")).convertType = -1;
        idle(1100);
        Thread.sleep(1000); // isDoubleClick reads the wall clock, which idle does not move
        activity.findViewById(R.id.rl_save).performClick();
        assertEquals(app.getString(R.string.export_info), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exportDialogCancelsOnTheSecondPress() throws Exception {
        open(launchIntent(project(2), true, false));
        // Message 21 while the export state is 2 shows activity.dialog.
        ExportStateManager.setExportState(2);
        activity.messageHandler.sendEmptyMessage(21);
        idle(0);
        assertTrue(activity.dialog.isShowing());
        PreviewView.isExporting = true;
        Button cancel = (Button) activity.dialog.findViewById(R.id.bt_dialog_ok);
        // The first press only warns with pressagain_stopexport and leaves the dialog up.
        cancel.performClick();
        assertEquals(app.getString(R.string.pressagain_stopexport), toast());
        assertTrue(activity.dialog.isShowing());
        Thread.sleep(100);
        // A second press, 100 ms of real time later, closes and clears the dialog and drops the
        // exporting flag.
        cancel.performClick();
        assertNull(activity.dialog);
        assertFalse(PreviewView.isExporting);
    }

    @Test
    public void settingsTipShowsOnTheFirstRunOnly() throws Exception {
        open(launchIntent(project(2), true, false));
        // tipPopup exists on the first run; after that activity is destroyed, a new one shows no
        // tip, so the first-run mark outlives the instance.
        assertNotNull(field("tipPopup"));
        controller.pause().stop().destroy();
        open(launchIntent(project(2), true, false));
        assertNull(field("tipPopup"));
    }

    @Test
    public void backPausesAndLeaves() throws Exception {
        open(launchIntent(project(2), false, false));
        // Back pauses playback and finishes the activity.
        activity.findViewById(R.id.rl_back).performClick();
        assertFalse(engine().isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spaceWarningSwitchesToTheSecondStorage() {
        // showSpaceWarning is static: a last argument of 1 switches to secondary storage and shows
        // the given string as a toast, and 0 switches back.
        MomentHighlightActivity.showSpaceWarning(app, R.string.export_not_enough_space_change_config_tip_sd_udisk, 1);
        assertTrue(VideoEditorApplication.isUseSecondaryStorage());
        assertEquals(app.getString(R.string.export_not_enough_space_change_config_tip_sd_udisk), toast());
        MomentHighlightActivity.showSpaceWarning(app, R.string.export_not_enough_space_change_config_tip_udisk_sd, 0);
        assertFalse(VideoEditorApplication.isUseSecondaryStorage());
    }

    @Test
    public void exportIsRecordedInThePrefs() throws Exception {
        // Six clips and one music track; export state 2 plus message 21 makes the player record
        // the export in the VideoEditor preferences.
        MediaDatabase db = project(6);
        SoundEntity music = new SoundEntity();
        music.path = "/music/a.mp3";
        db.addSoundEntity(music);
        open(launchIntent(db, true, false));
        ExportStateManager.setExportState(2);
        activity.messageHandler.sendEmptyMessage(21);
        idle(0);
        android.content.SharedPreferences prefs = app.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
        assertEquals("exporting", prefs.getString("export_flag", null));
        assertEquals("3", prefs.getString("export_type", null));
        // Clip 4's path is stored under export_file_4, yet nothing is stored under export_file_5
        // although the project has six clips.
        assertEquals(db.getClip(4).path, prefs.getString("export_file_4", null));
        assertNull(prefs.getString("export_file_5", null));
        // The music count and first path are stored as strings, and export_start_info only has to
        // exist.
        assertEquals("1", prefs.getString("export_bg_music_size", null));
        assertEquals("/music/a.mp3", prefs.getString("export_bg_music_path_0", null));
        assertNotNull(prefs.getString("export_start_info", null));
    }
}
