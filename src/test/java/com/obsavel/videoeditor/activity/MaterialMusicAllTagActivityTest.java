/*
 * Opens the all-tags screen against a StoreFixture built with 1. It checks that the single tag
 * group, Mood, holds two tags and that its tag cloud shows two views. Clicking the second tag view
 * must start the music list screen with type 12 and the all-tags source marker.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.server.StoreFixture;
import com.obsavel.videoeditor.view.TagCloudView;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All tag groups; a tag opens its music list. */
@RunWith(RobolectricTestRunner.class)
public class MaterialMusicAllTagActivityTest {
    private StoreFixture store;

    @Before
    public void setUp() throws Exception {
        store = new StoreFixture(1);
    }

    @After
    public void tearDown() {
        store.stop();
    }

    @Test
    public void listsTagGroupsAndATagOpensItsMusic() throws Exception {
        MaterialMusicAllTagActivity activity = Robolectric.buildActivity(MaterialMusicAllTagActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_material_store);
        // Waits for the row view itself, not only the adapter, because the tag cloud inside that
        // row is read next.
        StoreFixture.await(() -> list.getChildCount() == 1);
        MusicAllTag group = (MusicAllTag) list.getAdapter().getItem(0);
        assertEquals("Mood", group.getName());
        assertEquals(2, group.getTaglist().size());

        TagCloudView cloud = (TagCloudView) list.getChildAt(0).findViewById(R.id.tag_cloud_view);
        assertEquals(2, cloud.getChildCount());
        View calm = cloud.getChildAt(1);
        // The click on a tag view starts the next screen itself, so the started intent can be read
        // straight after it.
        calm.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialMusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("category_type", 0));
        assertEquals("materialMusicAllTag", next.getStringExtra("material_music_tag_from"));
    }
}
