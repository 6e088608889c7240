/*
 * Checks the feature guide pages in a Robolectric activity. The page count must be above one and
 * equal for the English and Chinese locales. The first page shows its image with the start button
 * invisible. The last page shows the button, and clicking it finishes the activity. Each page is
 * shown by putting a new fragment instance in place of the activity's content.
 */
package com.obsavel.videoeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuncGuideFragmentTest {

    /**
     * commitNow builds the fragment's view before returning, so findViewById works right after the
     * call. replace removes the previous page, so only one func_image and one func_guide_start can
     * be found.
     */
    private static void show(FragmentActivity activity, int page) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FuncGuideFragment.newInstance(page)).commitNow();
    }

    @Test
    public void eachPageShowsItsImageAndTheLastOneCloses() {
        int pages = FuncGuideFragment.getPageCount("en-US");
        assertTrue(pages > 1);
        assertEquals(pages, FuncGuideFragment.getPageCount("zh-CN"));
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();

        show(activity, 0);
        assertNotNull(activity.findViewById(R.id.func_image).getBackground());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.func_guide_start).getVisibility());

        show(activity, pages - 1);
        View start = activity.findViewById(R.id.func_guide_start);
        assertNotNull(activity.findViewById(R.id.func_image).getBackground());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(activity.isFinishing());
    }
}
