/*
 * Opens the music setting dialog on a temporary file that the shadow media player reports as 10
 * seconds long, then drives it by touch and clicks. The tests read the time labels and the
 * SoundEntity handed to the listener. They reach the dialog's player through reflection and check
 * the MusicStore play history. The cases cover accepting a range, a keeping at least one second
 * wide with playback inside it, and refusing a .wav file.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.xcamera.bvideo.cam.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.SoundEntity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicSettingDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private Intent selected;
    private View view;
    private MusicRangeSeekBar<?> range;

    /**
     * The registered MediaInfo gives the path a 10000 ms duration and no preparation delay. The
     * dialog view is read from the private dialogView field. It is measured and laid out at
     * 1000x1600 by hand, so the range bar has a real width and height for drag.
     */
    private MusicSettingDialog open(String fileName) throws Exception {
        String path = tmp.newFile(fileName).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Material material = new Material();
        material.setMaterial_name("Beat");
        material.setMaterial_type(7);
        material.setSave_path(path);
        MusicSettingDialog dialog = new MusicSettingDialog(activity, material,
                new MusicSettingDialog.OnMusicSelectedListener() {
                    @Override
                    public void onMusicSelected(Intent intent) {
                        selected = intent;
                    }
                });
        dialog.open();
        view = ReflectionHelpers.getField(dialog, "dialogView");
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1600);
        range = (MusicRangeSeekBar<?>) view.findViewById(R.id.music_rangeseekbar);
        return dialog;
    }

    /** Drags a thumb of the range bar from one fraction of the track to another. */
    private void drag(float from, float to) {
        // Takes the thumb radius as a quarter of the bar height, and the track as the bar width
        // less one radius at each end. So fraction 0 lands at x = r and fraction 1 at x = r +
        // width. Down, move and up share one timestamp and y = 5.
        float r = range.getHeight() / 4f;
        float width = range.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * width, 5, 0));
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r + to * width, 5, 0));
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r + to * width, 5, 0));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rangeVolumesAndLoopComeBackAsTheChosenSound() throws Exception {
        open("beat.mp3");
        // On the 10 s track, the left thumb goes from 0 to 0.2, which is 2 s, and the right thumb
        // from 1 to 0.6, which is 6 s. These give the labels 00:02 and 00:06 and bounds of 2000
        // and 6000 ms, checked to within 10 ms.
        drag(0f, 0.2f);
        drag(1f, 0.6f);
        assertEquals("00:02", text(R.id.tx_music_starttime));
        assertEquals("00:06", text(R.id.tx_music_endtime));
        SeekBar voice = (SeekBar) view.findViewById(R.id.voice_seekbar);
        voice.setProgress(30);
        view.findViewById(R.id.bt_musicopen_loop).performClick();
        view.findViewById(R.id.bt_dialog_ok).performClick();

        // The listener receives an Intent whose "item" extra is the SoundEntity. After OK, the
        // chosen path heads the MusicStore history, one click of the loop button has left isLoop
        // false, and the dialog view is detached.
        SoundEntity sound = (SoundEntity) selected.getSerializableExtra("item");
        assertEquals(2000, sound.start_time, 10);
        assertEquals(6000, sound.end_time, 10);
        assertEquals(10000, sound.duration);
        assertEquals(30, sound.musicset_video);
        assertFalse(sound.isLoop);
        assertEquals(sound.path, new MusicStore(activity).getHistory().get(0).path);
        assertEquals(null, view.getParent());
    }

    @Test
    public void rangeKeepsOneSecondAndPlaybackStaysInside() throws Exception {
        MusicSettingDialog dialog = open("beat.m4a");
        drag(0f, 0.5f);
        // The start sits at 0.5, which is 5 s, and the end is dragged down to 0.52, about 5.2 s,
        // closer than one second to the start. The start label then reads 00:04.
        drag(1f, 0.52f);
        assertEquals("start pulled back to keep 1 s", "00:04", text(R.id.tx_music_starttime));
        view.findViewById(R.id.bt_musicsetting_item_play).performClick();
        MusicPlayerController player = ReflectionHelpers.getField(dialog, "player");
        assertTrue(player.isPlaying());
        // Idling the main looper for 1.5 s advances the shadow player. Starting near 4 s, an
        // unchecked run would reach about 5.5 s, so the 5300 ms upper bound checks that playback
        // is held within the selected range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        android.media.MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        int position = mp.getCurrentPosition();
        assertTrue("position " + position, position >= 4000 && position <= 5300);
    }

    @Test
    public void silentMusicAndUnsupportedFilesAreRefused() throws Exception {
        open("beat.wav");
        SeekBar voice = (SeekBar) view.findViewById(R.id.voice_seekbar);
        voice.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand. For
        // this file it sets the bar back to 50 and the label to 50%.
        shadowOf(voice).getOnSeekBarChangeListener().onStopTrackingTouch(voice);
        assertEquals(50, voice.getProgress());
        assertEquals("50%", text(R.id.tx_voice_musicset2));

        // For the .wav file, OK sends nothing to the listener and adds nothing to the play
        // history.
        view.findViewById(R.id.bt_dialog_ok).performClick();
        assertNull(selected);
        assertTrue(new MusicStore(activity).getHistory().isEmpty());
    }
}
