/*
 * Exercises the music list screen for a category or tag, and the screen that lists downloaded
 * music, against a StoreFixture server built with 2 and restarted for every test. open() builds
 * the list screen from a source marker and a type, then returns its ListView once that list has a
 * row. The download test follows one track through several checks in order: the tap, the finished
 * status, the saved database row, the file bytes and the row's button label. It then checks the
 * server's usage report and the settings screen, which must list the same track.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.server.StoreFixture;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The music list of a category or tag, its download and report, the settings list. */
@RunWith(RobolectricTestRunner.class)
public class MaterialMusicActivityTest {
    private StoreFixture store;

    @Before
    public void setUp() throws Exception {
        store = new StoreFixture(2);
    }

    @After
    public void tearDown() {
        store.stop();
    }

    /**
     * Each call builds a new activity. The method returns only after the adapter has at least one
     * row, so callers can read items at once.
     */
    private ListView open(String from, int type) throws Exception {
        Intent intent = new Intent(VideoEditorApplication.getInstance(), MaterialMusicActivity.class);
        intent.putExtra("material_music_tag_from", from);
        intent.putExtra("category_type", type);
        MaterialMusicActivity activity = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_material_store);
        StoreFixture.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void categoryAndTagListTheirOwnMusic() throws Exception {
        // The category source with type 1 and the header-tag source with type 12 each get their
        // own one-track list from the fixture.
        ListView byCategory = open("materialMusicCategory", 1);
        assertEquals(1, byCategory.getAdapter().getCount());
        assertEquals("Sunny", ((Material) byCategory.getAdapter().getItem(0)).getMaterial_name());
        ListView byTag = open("materialMusicHeaderTag", 12);
        assertEquals(1, byTag.getAdapter().getCount());
        assertEquals("Rain", ((Material) byTag.getAdapter().getItem(0)).getMaterial_name());
    }

    @Test
    public void downloadsWholeFileReportsItAndSettingsListIt() throws Exception {
        ListView list = open("materialMusicCategory", 1);
        // 2038 bytes: the size at which a chunk counted twice used to end the download at 1024.
        list.performItemClick(null, 0, 0);
        // The download is taken as finished once the application's status map holds 3 under
        // material id "101". The database and file checks only run after that.
        StoreFixture.await(() -> Integer.valueOf(3).equals(
                VideoEditorApplication.getInstance().getMaterialStatusMap().get("101")));
        // Downloaded music is looked up under type 7, and exactly one row is expected.
        List<Material> saved = VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterialsByType(7);
        assertEquals(1, saved.size());
        File music = new File(saved.get(0).getMusicPath());
        assertEquals("sunny.mp3", music.getName());
        // A byte-for-byte match with the fixture's source file catches a file cut short or a chunk
        // written twice.
        assertArrayEquals(Files.readAllBytes(new File(store.folder, "sunny.mp3").toPath()),
                Files.readAllBytes(music.toPath()));
        // The row's action button shows the use label only after the list redraws, so the test
        // waits for it.
        StoreFixture.await(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.btn_material_music_action)).getText().toString()
                .equals(list.getContext().getString(R.string.material_store_use)));

        // The usage report reaches the fixture server on its own, so the test waits for it before
        // checking that it names material 101.
        StoreFixture.await(() -> !store.server.getReports().isEmpty());
        assertTrue(store.server.getReports().get(0).contains("\"materialId\":101"));

        // Built without extras, the settings screen must list the one track downloaded above.
        MaterialCategorySettingActivity settings =
                Robolectric.buildActivity(MaterialCategorySettingActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.lv_material_store);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Sunny", ((Material) rows.getAdapter().getItem(0)).getMaterial_name());
    }
}
