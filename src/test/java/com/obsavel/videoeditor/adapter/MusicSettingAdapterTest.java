/*
 * Walks one downloaded music row of MusicSettingAdapter through play, seek and delete. Row clicks
 * start PlayService through the activity, and the test hands each recorded intent to a service it
 * built itself, with start ids 1, 2 and 3 in order. It then reads the service's player by
 * reflection. Deleting needs a confirmation dialog, and after it the test checks that the file,
 * the play history entry, the database record and the status map entry are gone, and that messages
 * for the registered ids 2 and 7 were dispatched.
 */
package com.obsavel.videoeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.message.IMsgListener;
import com.obsavel.videoeditor.message.MyMsg;
import com.obsavel.videoeditor.music.PlayService;
import com.xcamera.bvideo.cam.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicSettingAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedMusicPlaysSeeksAndIsDeletedAfterConfirmation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = tmp.newFile("beat.mp3");
        // Registers the file with ShadowMediaPlayer as a source of 10000 ms with no preparation
        // delay, so the player can prepare and play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        Material material = new Material();
        material.setId(42);
        material.setMaterial_name("Beat");
        material.setMaterial_type(7);
        material.setSave_path(file.getAbsolutePath());
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        app.getDbManager().materialDao.saveMaterial(material);
        // Marks material 42 with status 3 in the shared map, so that its removal from the map can
        // be checked after the deletion.
        app.getMaterialStatusMap().put("42", 3);
        MusicInfo info = new MusicInfo();
        info.path = file.getAbsolutePath();
        // A history entry for the same path, which the deletion is expected to clear.
        MusicStore history = new MusicStore(activity);
        history.saveMusic(info);
        // A second material of type 3 keeps a row in the list once the first is removed, and it is
        // deleted in turn at the end.
        Material clip = new Material();
        clip.setId(43);
        clip.setMaterial_type(3);
        clip.setSave_path(tmp.newFile("clip.aac").getAbsolutePath());
        List<Material> materials = new ArrayList<Material>();
        materials.add(material);
        materials.add(clip);
        // Collects each dispatched message as id:obj, in the order the messages arrive.
        final List<String> events = new ArrayList<String>();
        IMsgListener onRemoved = new IMsgListener() {
            @Override
            public void handleMsg(MyMsg message) {
                events.add(message.getId() + ":" + message.getObj());
            }
        };
        EventDispatcher.getInstance().register(2, onRemoved);
        EventDispatcher.getInstance().register(7, onRemoved);
        MusicSettingAdapter adapter = new MusicSettingAdapter(activity, materials);
        View row = adapter.getView(0, null, new FrameLayout(activity));
        // Robolectric only records started services and does not run them, so the service is
        // created here and given each recorded start intent by hand.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        ShadowActivity shadow = shadowOf(activity);

        row.findViewById(R.id.rl_play_setting_item).performClick();
        service.onStartCommand(shadow.getNextStartedService(), 0, 1);
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_sound_play_icon_setting_item).getVisibility());

        SeekBar bar = (SeekBar) row.findViewById(R.id.seekbar_setting_item);
        // The 5000 ms checked below is half of the registered 10000 ms duration.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        service.onStartCommand(shadow.getNextStartedService(), 0, 2);
        // Runs the main looper's pending work before the player position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player.getCurrentPosition());

        row.findViewById(R.id.btn_remove_emoji_setting_item).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before the dialog is confirmed, both rows and the file are still there.
        assertEquals(2, adapter.getCount());
        assertTrue(file.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.onStartCommand(shadow.getNextStartedService(), 0, 3);
        assertFalse(player.isPlaying());
        assertEquals(1, adapter.getCount());
        // The history is polled every 20 ms, up to 100 times (two seconds), because its removal is
        // not finished when the click returns.
        for (int i = 0; i < 100 && !history.getHistory().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(file.exists());
        assertTrue(history.getHistory().isEmpty());
        assertTrue(app.getDbManager().materialDao.getMaterialsByType(7).isEmpty());
        assertFalse(app.getMaterialStatusMap().containsKey("42"));

        // the next removal is told by its own material's type
        adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.btn_remove_emoji_setting_item)
                .performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clip was saved without a name, and its dialog message is empty.
        assertEquals("", ((TextView) second.findViewById(android.R.id.message)).getText().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && new File(clip.getSave_path()).exists(); i++) {
            Thread.sleep(20);
        }
        // Idles the main looper so that messages posted to it have been dispatched before the
        // events list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2:0, 7:0]", events.toString());
    }
}
