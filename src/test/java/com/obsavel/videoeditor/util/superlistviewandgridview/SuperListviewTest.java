/*
 * Runs the list and grid widgets inside a Robolectric activity. A list reads its divider height
 * from attributes and calls its load-more listener once the last row is selected. A contest list
 * set not to scroll declines touch events, and a header grid widens its header to a full row. The
 * main looper is idled after each change so posted layout work runs before the asserts.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list widgets take their attributes, ask for more at the end, and can refuse scrolling. */
@RunWith(RobolectricTestRunner.class)
public class SuperListviewTest {

    @Test
    public void listAsksForMoreAtTheEndAndContestListCanStopScrolling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuperListview list = new SuperListview(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.superlv_dividerHeight, "3px").build());
        activity.setContentView(list);
        final List<Integer> asked = new ArrayList<Integer>();
        // The second argument goes in with the listener; the callback records the item count it
        // reports, so the test sees when and how often it fires.
        list.setupMoreListener(new RefreshLoadListener() {
            @Override
            public void onLoadMore(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                asked.add(numberOfItems);
            }
        }, 1);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            items.add("item " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getList().getDividerHeight());
        // Before any scrolling the end of the list is not reached, so nothing was asked.
        assertEquals(0, asked.size());
        // Selecting the last of 100 rows reaches the end; after idling, exactly one request
        // carries the full count of 100.
        list.getList().setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked.size());
        assertEquals(100, (int) asked.get(0));

        VSContestSuperListview contest = new VSContestSuperListview(activity, Robolectric.buildAttributeSet().build());
        contest.setCanScroll(false);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With scrolling turned off, a press is neither intercepted nor consumed, so the event
        // passes on.
        assertFalse(contest.onInterceptTouchEvent(down));
        assertFalse(contest.onTouchEvent(down));
    }

    @Test
    public void headerFillsAWholeRowOfAGridWithColumnsFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.numColumns, "3").build());
        grid.addHeaderView(new View(activity));
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        // With three columns the header takes one cell plus two blank fillers to complete its row,
        // 1 + 2, and the two items follow, so the adapter counts 5.
        assertEquals(5, grid.getAdapter().getCount());
    }
}
