/*
 * Lists the music choices and offers three duration buttons. The list starts with a "none" entry,
 * followed by the audio files of the preload folder and then those of the download folder, each
 * folder sorted by file name. Each choice ends the screen through finishWith, which always returns
 * RESULT_OK with the sound, the project and the rebuild flag. A music pick passes its entry
 * through unchanged. A duration pick changes the project's image clips in place and passes a null
 * sound.
 */
package com.obsavel.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.filemanager.FileManager;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Music and slide duration of a moment video. Opened by MomentHighlightActivity for request 14 with
 * the project in "serializableImgData". Picking a music returns it as "sound" ("none" clears the
 * music) with the project; picking a duration sets it on the image clips and returns the project
 * with "isClickUserVideoShow" so the player rebuilds from the start. Back returns nothing.
 */
public class SlideshowSetting extends BaseActivity {
    /** Seconds an image clip may show. */
    static final int[] DURATIONS = {2, 3, 5};

    /**
     * The project as received. Duration buttons change it in place, and every result sends it
     * back.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Its order matches the adapter's positions: index 0 is the none entry, then the files in the
     * order they were added.
     */
    private final ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_setting);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        // The none entry has a name but no path.
        SoundEntity none = new SoundEntity();
        none.name = getString(R.string.fm_sound_none);
        sounds.add(none);
        addMusicFiles(FileManager.getPreloadMusicDir());
        addMusicFiles(FileManager.getMusicDownloadDir());
        ArrayList<String> names = new ArrayList<String>();
        for (SoundEntity sound : sounds) {
            names.add(sound.name);
        }
        ListView musicList = (ListView) findViewById(R.id.lv_slideshow_music);
        musicList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Since names were built from sounds in the same order, the clicked position
                // indexes sounds directly.
                finishWith(sounds.get(position), false);
            }
        });

        // Button order lines up with DURATIONS by index; both hold three entries.
        int[] buttonIds = {R.id.bt_slideshow_duration_2, R.id.bt_slideshow_duration_3, R.id.bt_slideshow_duration_5};
        for (int i = 0; i < buttonIds.length; i++) {
            // Captured for each button's listener, so the second button always applies 3.
            final int seconds = DURATIONS[i];
            Button button = (Button) findViewById(buttonIds[i]);
            button.setText(getString(R.string.slideshow_duration_seconds, seconds));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (MediaClip clip : mediaDatabase.getClipArray()) {
                        if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                            // Seconds become milliseconds, for example 3 gives 3000. Only image
                            // clips are touched; video clips keep their timing.
                            clip.duration = seconds * 1000;
                            clip.startTime = 0;
                            clip.endTime = 0;
                        }
                    }
                    finishWith(null, true);
                }
            });
        }
        findViewById(R.id.rl_slideshow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the normal back path, which sets no result, so the caller receives
                // RESULT_CANCELED without data.
                onBackPressed();
            }
        });
    }

    /** The audio files of a folder, by name, as music choices. */
    private void addMusicFiles(String dirPath) {
        // A null path, a missing folder or an unreadable folder gives a null array and adds
        // nothing.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        // File compares by path, so within one folder this orders the files by name.
        Arrays.sort(files);
        for (File file : files) {
            // Lowercased with Locale.US only for the extension test, so ".MP3" also matches; the
            // shown name keeps its original case.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".mp3") || name.endsWith(".aac") || name.endsWith(".m4a")
                    || name.endsWith(".wav") || name.endsWith(".ogg"))) {
                SoundEntity sound = new SoundEntity();
                sound.name = file.getName();
                sound.path = file.getAbsolutePath();
                sounds.add(sound);
            }
        }
    }

    private void finishWith(SoundEntity sound, boolean isClickUserVideoShow) {
        Intent data = new Intent();
        // The sound may be null when the result comes from a duration button.
        data.putExtra("sound", sound);
        data.putExtra("serializableImgData", mediaDatabase);
        data.putExtra("isClickUserVideoShow", isClickUserVideoShow);
        setResult(RESULT_OK, data);
        finish();
    }
}
