/*
 * Drives the music category store screen under Robolectric against a local store server from
 * StoreFixture, which setUp starts for each test and tearDown stops. open() builds the activity
 * and caches its header grid, and category(i) reads items from that grid, so open() must run
 * before category(). Each test waits with StoreFixture.await for loads that arrive after setup
 * returns. It then checks the grid contents, the tag row, the failure toast, the fallback to a
 * cached reply, and the intents started for a category, a tag, the all-tags entry and the settings
 * menu item.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.MaterialMusicCategoryFragment;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.network.MusicConfig;
import com.obsavel.videoeditor.server.StoreFixture;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.xcamera.bvideo.cam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The category store page, opening a category or tag, the settings entry. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCategoryActivityTest {
    /**
     * Built fresh in each setUp with 53, matching the 53 categories the first test ends up listing
     * as a page of 50 plus 3 more.
     */
    private StoreFixture store;
    private MaterialCategoryActivity activity;
    private SuperHeaderGridview grid;

    @Before
    public void setUp() throws Exception {
        store = new StoreFixture(53);
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the server started in setUp is always
        // stopped.
        store.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. The failing-server and cache
     * tests configure those before calling this, because the first load starts while the activity
     * is being built.
     */
    private void open() {
        Intent intent = new Intent(VideoEditorApplication.getInstance(), MaterialCategoryActivity.class);
        intent.putExtra("categoryTitle", "Music");
        activity = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        grid = (SuperHeaderGridview) activity.findViewById(R.id.gv_material_music_category);
    }

    /**
     * Indexes adapter data, so 0 is the first category. The list click positions used below
     * differ: they count the two-cell tag header row first.
     */
    private MaterialCategory category(int i) {
        return (MaterialCategory) grid.getAdapter().getItem(i);
    }

    @Test
    public void listsServerCategoriesWithTagsThenLoadsMoreAndRefreshes() throws Exception {
        open();
        // Waits for the first page to reach the adapter before reading any item from it.
        StoreFixture.await(() -> grid.getAdapter().getCount() == 50);
        assertEquals("Cat 1", category(0).getName());
        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.hlv_music_tag);
        assertEquals(3, tags.getAdapter().getItemCount()); // "all tags", happy, calm
        // Visibility is read from the tag list's parent container, which is the view that shows or
        // hides the whole tag row.
        assertEquals(View.VISIBLE, ((View) tags.getParent()).getVisibility());

        // Scrolling to the end asks for the next page (nextStartId 50).
        grid.getList().setSelection(grid.getList().getCount() - 1);
        StoreFixture.await(() -> grid.getAdapter().getCount() == 53);
        assertEquals("Cat 53", category(52).getName());

        // Pull to refresh, from the top of the list, reloads the first page in place.
        grid.getList().setSelection(0);
        // Rewrites the store with the same 53 entries under a new name, so the refresh can be
        // detected by the first item's name.
        store.writeStore(53, "Renamed");
        MaterialMusicCategoryFragment fragment =
                (MaterialMusicCategoryFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Calls the refresh handler of the first fragment in the activity's fragment manager
        // directly, instead of simulating the pull gesture.
        fragment.onRefresh();
        StoreFixture.await(() -> "Renamed".equals(category(0).getName()));
        // A refresh keeps only the first page, so the count drops from 53 back to 50.
        assertEquals(50, grid.getAdapter().getCount());
    }

    @Test
    public void serverErrorShowsNetworkBad() throws Exception {
        // The server fails from the start, so the very first load is the one that fails.
        store.server.setFailing(true);
        open();
        StoreFixture.await(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom layout, so its text is read from the tv_toast_content child
        // view.
        assertEquals(activity.getString(R.string.network_bad), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nodata_material).getVisibility());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void tappingTheHeaderRowAfterAFailedLoadOpensNothing() throws Exception {
        store.server.setFailing(true);
        open();
        StoreFixture.await(() -> ShadowToast.getLatestToast() != null);
        // With nothing loaded, a click at position 0, in the header row, must start no activity.
        grid.getList().performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cachedReplyOfSameVersionIsUsedWithoutServer() throws Exception {
        store.server.setFailing(true);
        // The cache is stored with the current music category version, and that match is what lets
        // the screen show it although the server fails.
        SettingsUtil.setMusicCategoryCache(VideoEditorApplication.getInstance(),
                "{\"retCode\":1,\"nextStartId\":1,\"musicTypelist\":[{\"id\":7,\"name\":\"Cached\",\"ver_code\":1}]}");
        SettingsUtil.setMusicCategoryCacheVersion(VideoEditorApplication.getInstance(), MusicConfig.musicCategoryVersion);
        open();
        StoreFixture.await(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Cached", category(0).getName());
    }

    @Test
    public void categoryAndTagOpenTheirMusicListAndMenuOpensSettings() throws Exception {
        open();
        StoreFixture.await(() -> grid.getAdapter().getCount() == 50);
        // Positions 0 and 1 are the tag header row of the 2-column grid.
        grid.getList().performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialMusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("category_type", 0));
        assertEquals("materialMusicCategory", next.getStringExtra("material_music_tag_from"));

        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.hlv_music_tag);
        // The tag row's child views appear only after layout, so the test waits for three of them
        // before clicking.
        StoreFixture.await(() -> tags.getChildCount() == 3);
        // Child 2 is the second tag after the all-tags entry. Its intent carries type 12 and the
        // tag name with a leading #.
        tags.getChildAt(2).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialMusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("category_type", 0));
        assertEquals("#calm", next.getStringExtra("categoryTitle"));

        // Child 0, the all-tags entry, opens the full tag screen instead of a music list.
        tags.getChildAt(0).performClick();
        assertEquals(MaterialMusicAllTagActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The menu handler is called directly with a RoboMenuItem carrying the settings id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(MaterialCategorySettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((TextView) tags.getChildAt(1).findViewById(R.id.tv_tag)).getText().toString().contains("happy"));
    }
}
