/*
 * Checks the dot indicator. It builds one child per dot from its count, sizes and spaces the dots
 * from attributes, and marks the current dot by giving it the shared selected drawable. It hides
 * itself on the last position. A pager listener drives it from page changes, and positions outside
 * the range are clamped.
 */
package com.obsavel.videoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.videoeditor.indicator.IndicatorPageListener;
import com.xcamera.bvideo.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomIndicatorTest {

    /**
     * Each dot is a child view whose background is either the normal or the selected drawable, so
     * comparing backgrounds shows which dot is current.
     */
    private static Drawable dot(CustomIndicator indicator, int i) {
        return indicator.getChildAt(i).getBackground();
    }

    @Test
    public void dotsFromXmlFollowThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorCount, "3")
                .addAttribute(R.attr.indicatorWidth, "10px")
                .addAttribute(R.attr.indicatorHeight, "12px")
                .addAttribute(R.attr.indicatorMargin, "6px")
                .addAttribute(R.attr.indicatorNormal, "@drawable/empty_photo")
                .addAttribute(R.attr.indicatorSelected, "@drawable/btn_ad_open")
                .build();
        CustomIndicator indicator = new CustomIndicator(activity, attrs);
        // the count attribute alone makes the dots
        indicator.setCurrentPosition(1);
        assertEquals(3, indicator.getChildCount());
        // Setting the same count again rebuilds the dots rather than appending, so there are still
        // three.
        indicator.setCount(3);
        assertEquals(3, indicator.getChildCount());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getChildAt(0).getLayoutParams();
        assertEquals(10, params.width);
        assertEquals(12, params.height);
        // The first dot has the 6 px right margin and the last has none, so no gap trails the row.
        assertEquals(6, params.rightMargin);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) indicator.getChildAt(2).getLayoutParams()).rightMargin);
        // After the count is set, the first dot holds the selected drawable; it is kept here to
        // compare identity later.
        Drawable selected = dot(indicator, 0);

        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The listener forwards page changes to the indicator; moving to item 1 without smoothing
        // moves the selected drawable from dot 0 to dot 1.
        pager.addOnPageChangeListener(new IndicatorPageListener(activity, indicator));
        pager.setCurrentItem(1, false);
        assertSame(selected, dot(indicator, 1));
        assertNotSame(selected, dot(indicator, 0));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The last page hides the indicator.
        pager.setCurrentItem(2, false);
        assertSame(selected, dot(indicator, 2));
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    @Test
    public void positionsAreClampedAndCodeBuiltIndicatorsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomIndicator indicator = new CustomIndicator(activity);
        indicator.setCount(4);
        assertEquals(4, indicator.getChildCount());
        // With four dots, position 9 is clamped to the last one, 3, which hides the indicator just
        // as the last pager page does.
        indicator.setCurrentPosition(9);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // A negative position is clamped to 0, and showing the first dot makes the indicator
        // visible again.
        indicator.setCurrentPosition(-2);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // a new count replaces the dots, down to none
        indicator.setCount(2);
        assertEquals(2, indicator.getChildCount());
        indicator.setCount(0);
        // With no dots, setting a position must neither add children nor throw.
        indicator.setCurrentPosition(1);
        assertEquals(0, indicator.getChildCount());
    }
}
