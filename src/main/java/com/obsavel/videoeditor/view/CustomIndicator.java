/*
 * Shows a row of dot images and marks one as selected. The attribute constructor reads dot size,
 * spacing, count and the two drawables, then builds the dots. setCount rebuilds them and
 * setCurrentPosition restyles them. buildDots keeps the dots list and the child views in step, and
 * setCurrentPosition relies on this when it indexes dots by position.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xcamera.bvideo.cam.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends LinearLayout
{

    /**
     * Kept so buildDots can create the dot ImageViews.
     */
    private Context context;

    /**
     * 间隔
     */
    private int dotMargin;

    /**
     * 每个点大小
     */
    private int dotWidth;
    /**
     * A dotWidth or dotHeight of 0 makes buildDots use WRAP_CONTENT for that side, so the
     * drawable's own size decides it.
     */
    private int dotHeight;

    /**
     * 点的总数量
     */
    private int count = 0;

    /**
     * 当前位置
     */
    private int currentPosition = 0;

    private Drawable normalDrawable;

    private Drawable selectedDrawable;

    /**
     * Holds the same ImageViews that are added as children, in order, so index i is dot i.
     */
    private List<ImageView> dots = new ArrayList<ImageView>();

    public CustomIndicator(Context context)
    {
        super(context);
        this.context = context;
    }
    
    public CustomIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // The attribute indices must match the order of R.styleable.CustomIndicator. Missing
        // dimensions read as 0.
        TypedArray array = this.context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);

        dotMargin = (int) array.getDimension(2, 0.0F);
        dotWidth = (int) array.getDimension(5, 0.0F);
        dotHeight = (int) array.getDimension(1, 0.0F);
        count = array.getInteger(0, 0);
        normalDrawable = array.getDrawable(3);
        selectedDrawable = array.getDrawable(4);
        array.recycle();
        buildDots();
    }

    /**
     * This constructor and the one-argument one read no attributes, so count stays 0 and no dots
     * exist until setCount is called.
     */
    public CustomIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void buildDots()
    {
        // Both the list and the children are cleared first so a rebuild does not stack new dots
        // after the old ones.
        dots.clear();
        removeAllViews();
        for (int i = 0; i < count; i++)
        {
            ImageView iv = new ImageView(context);
            dots.add(iv);

            LayoutParams params = new LayoutParams(
                    dotWidth == 0 ? LayoutParams.WRAP_CONTENT : dotWidth,
                    dotHeight == 0 ? LayoutParams.WRAP_CONTENT : dotHeight);

            // The margin goes only between dots, so the last dot adds no trailing space; 3 dots
            // with a margin of 8 give two 8-pixel gaps.
            if (i != count - 1)
            {
                params.rightMargin = dotMargin;
            }
            iv.setLayoutParams(params);
            iv.setBackgroundDrawable(normalDrawable);
            addView(iv);
        }

        setCurrentPosition(0);
    }

    public void setCount(int count)
    {
        this.count = count;
        currentPosition = 0;
        buildDots();
    }

    public void setCurrentPosition(int position)
    {
        // The position is clamped into 0..count-1; with count 4, position 7 becomes 3. With count
        // 0 the clamp yields -1, which equals count-1, so the view is hidden and no dot is
        // touched.
        currentPosition = position;
        if (currentPosition < 0)
        {
            currentPosition = 0;
        }
        if (currentPosition > count - 1)
        {
            currentPosition = count - 1;
        }
        // The indicator is hidden while the last position is selected and shown otherwise.
        if (currentPosition == count - 1)
        {
            setVisibility(View.INVISIBLE);
        }else{
            setVisibility(View.VISIBLE);
        }
        // Every dot is reset before one is marked, so exactly one dot shows selectedDrawable when
        // count is positive.
        for (int i = 0; i < count; i++)
        {
            dots.get(i).setBackgroundDrawable(normalDrawable);
        }
        if (count > 0)
        {
            dots.get(currentPosition).setBackgroundDrawable(selectedDrawable);
        }
    }

}
