/*
 * Drives HomeAdAdapter with two promoted-app entries that Gson parses from JSON into
 * HomeAppListBean objects, one with install_app 0 and one with install_app 1. Each row is checked
 * for its title, its brief and the background resource of its action button. A click on each row
 * is then followed to the activity it starts: a view intent for the entry that is not installed,
 * and the app's own launcher activity for the installed one.
 */
package com.obsavel.videoeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.bean.MySelfAdResponse.HomeAppListBean;
import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAdAdapterTest {
    /**
     * The second entry has an empty click_url, so a click on its row can only lead to launching
     * its package.
     */
    private static final String ADS = "["
            + "{\"icon_url\":\"\",\"app_name\":\"Photo Studio\",\"app_brief\":\"Edit photos\",\"install_app\":0,"
            + "\"package_name\":\"com.example.photo\",\"click_url\":\"market://details?id=com.example.photo\"},"
            + "{\"icon_url\":\"\",\"app_name\":\"Music Box\",\"app_brief\":\"Play music\",\"install_app\":1,"
            + "\"package_name\":\"com.example.music\",\"click_url\":\"\"}]";

    /**
     * Returns the drawable resource id that the view's background was created from, read through
     * Robolectric's ShadowDrawable, so the button state can be compared with R.drawable ids.
     */
    private static int backgroundRes(View view) {
        Drawable background = view.getBackground();
        return ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(background)).getCreatedFromResId();
    }

    @Test
    public void rowsShowThePromotedAppsAndTheirAction() {
        // A set-up activity gives the adapter a context whose shadow records the intents that the
        // row clicks start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<HomeAppListBean> ads = new Gson().fromJson(ADS, new TypeToken<List<HomeAppListBean>>() {}.getType());
        HomeAdAdapter adapter = new HomeAdAdapter(activity);
        adapter.setAds(ads);
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, null);
        assertEquals("Photo Studio", ((TextView) first.findViewById(R.id.tv_share_ad_title)).getText().toString());
        assertEquals("Edit photos", ((TextView) first.findViewById(R.id.tv_share_ad_content)).getText().toString());
        assertEquals(R.drawable.btn_ad_download, backgroundRes(first.findViewById(R.id.btn_ad_action_share_item)));
        // Not installed: the store link opens (here the market page, as there is no Play Store).
        first.findViewById(R.id.la_share_ad).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNotNull(store.getData());

        // Passing the first row back as the recycled view checks that its title and button are
        // rebound to the second entry and do not keep the first entry's values.
        View second = adapter.getView(1, first, null);
        assertEquals("Music Box", ((TextView) second.findViewById(R.id.tv_share_ad_title)).getText().toString());
        assertEquals(R.drawable.btn_ad_open, backgroundRes(second.findViewById(R.id.btn_ad_action_share_item)));
        // Installed: the app is launched.
        ComponentName component = new ComponentName("com.example.music", "com.example.music.Main");
        // These two calls give the package an activity with a MAIN action and LAUNCHER category
        // filter, which is the entry a launch intent for a package is resolved from. They come
        // before the click so that the launch can be found.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        second.findViewById(R.id.la_share_ad).performClick();
        assertEquals("com.example.music", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
