/*
 * Relays the page a ViewPager selects to a CustomIndicator so it marks that page; scroll events
 * are ignored.
 */
package com.obsavel.videoeditor.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.obsavel.videoeditor.view.CustomIndicator;

public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    private CustomIndicator indicator;

    public IndicatorPageListener(Context context, CustomIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // indicator is set only in the constructor, and each selection passes the page index
        // through unchanged.
        indicator.setCurrentPosition(position);
    }

}
