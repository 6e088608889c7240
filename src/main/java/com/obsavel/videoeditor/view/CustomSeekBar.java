/*
 * Draws a track, a filled part and a thumb for a progress value between 0 and maxProgress, laid
 * out horizontally or vertically, and lets touch set that value. onDraw sets each drawable's
 * bounds from the view size, thumbSize and the progress fraction. onTouchEvent reads the
 * background bounds left by the last draw and maps the touch point onto them. After construction
 * setProgress is the only place the value changes, and it redraws and notifies the listener.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.tool.LogUtil;

import com.xcamera.bvideo.cam.R;

/**
 * 自定义进度条，支持横向和纵向，拖动时根据触摸位置更新进度
 */
public class CustomSeekBar extends View
{
    public interface OnProgressChangeListener
    {
        /**
         * Called from setProgress for both touch-driven and programmatic changes, with the
         * accepted value.
         */
        void onProgressChanged(View view, int progress);
    }

    private Drawable backgroundDrawable;

    private Drawable progressDrawable;

    private Drawable thumbDrawable;

    private int orientation = 0; //orientation =0 横向，1纵向 

    private int trackThickness = 0;

    /**
     * thumbSize is both the width and height of the thumb, and half of it is inset at each end of
     * the track so the thumb's centre can reach both ends.
     */
    private int thumbSize = 0;

    /**
     * Fixed at 100; no method changes it.
     */
    private int maxProgress = 100;

    private int progress = 0;

    private OnProgressChangeListener listener;

    public CustomSeekBar(Context context)
    {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The attribute indices must match R.styleable.TvProgressBar. Orientation 0 is
        // horizontal and 1 is vertical. Any other value draws every part with empty bounds.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TvProgressBar,
                defStyle, 0);

        backgroundDrawable = typeArray.getDrawable(0);
        progressDrawable = typeArray.getDrawable(2);
        thumbDrawable = typeArray.getDrawable(5);

        trackThickness = typeArray.getDimensionPixelSize(3, 0);
        thumbSize = typeArray.getDimensionPixelSize(6, 0);
        orientation = typeArray.getInteger(1, 0);

        // The attribute value is stored as is, without the range check in setProgress and without
        // notifying a listener.
        progress = typeArray.getInteger(4, 0);
        typeArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        // Nothing is drawn before layout gives the view a size.
        if (width <= 0 || height <= 0)
        {
            return;
        }

        // The cast comes before the division so that 30 / 100 gives 0.3 rather than the integer 0.
        float percent = (float) progress / maxProgress;

        if (backgroundDrawable != null)
        {
            int backgroundLeft, backgroundTop, backgroundRight, backgroundBottom;
            if (orientation == 0)
            {
                // With width 200 and thumbSize 20 the horizontal track spans 10..190, centred
                // vertically with height trackThickness.
                backgroundLeft = thumbSize / 2;
                backgroundRight = width - thumbSize / 2;
                backgroundTop = (height - trackThickness) / 2;
                backgroundBottom = backgroundTop + trackThickness;
            }
            else if (orientation == 1)
            {
                backgroundLeft = (width - trackThickness) / 2;
                backgroundRight = backgroundLeft + trackThickness;
                backgroundTop = thumbSize / 2;
                backgroundBottom = height - thumbSize / 2;
            }
            else
            {
                backgroundLeft = backgroundRight = backgroundTop = backgroundBottom = 0;
            }

            backgroundDrawable.setBounds(backgroundLeft, backgroundTop, backgroundRight,
                    backgroundBottom);
            backgroundDrawable.draw(canvas);
        }

        if (progressDrawable != null)
        {
            int progressLeft, progressTop, progressRight, progressBottom;
            if (orientation == 0)
            {
                progressLeft = thumbSize / 2;
                // The filled part grows from the left inset by the fraction of the usable length;
                // width 200, thumbSize 20 and progress 50 give 10..100.
                progressRight = (int) (progressLeft + (width - thumbSize) * percent);
                progressTop = (height - trackThickness) / 2;
                progressBottom = progressTop + trackThickness;
            }
            else if (orientation == 1)
            {
                progressLeft = (width - trackThickness) / 2;
                progressRight = progressLeft + trackThickness;
                progressBottom = height - thumbSize / 2;
                // Vertically the filled part grows upward from the bottom inset, so its top moves
                // as progress rises.
                progressTop = (int) (progressBottom - (height - thumbSize) * percent);
            }
            else
            {
                progressLeft = progressRight = progressTop = progressBottom = 0;
            }

            progressDrawable.setBounds(progressLeft, progressTop, progressRight, progressBottom);
            progressDrawable.draw(canvas);
        }

        if (thumbDrawable != null)
        {
            int thumbLeft, thumbTop, thumbRight, thumbBottom;
            if (orientation == 0)
            {
                // The thumb's left edge travels over width - thumbSize; at progress 50 with width
                // 200 and thumbSize 20 it spans 90..110, centred on the end of the filled part.
                thumbLeft = (int) ((width - thumbSize) * percent);
                thumbRight = thumbLeft + thumbSize;
                thumbTop = (height - thumbSize) / 2;
                thumbBottom = thumbTop + thumbSize;
            }
            else if (orientation == 1)
            {
                thumbLeft = (width - thumbSize) / 2;
                thumbRight = thumbLeft + thumbSize;
                // Vertically the thumb rises from the bottom, touching it at 0 and the top at
                // maxProgress.
                thumbBottom = (int) (height - percent * (height - thumbSize));
                thumbTop = thumbBottom - thumbSize;
            }
            else
            {
                thumbLeft = thumbRight = thumbTop = thumbBottom = 0;
            }

            thumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
            thumbDrawable.draw(canvas);
        }
    }

    /**
     * The touch distance is measured from the start of the track: from the left edge horizontally,
     * and from the bottom edge upward vertically to match the upward fill.
     */
    private void updateProgressFromTouch(Rect backgroundRect, MotionEvent me)
    {
        int backgroudGap = 0;
        int totalGap = 0;

        if (backgroundRect == null)
        {
            return;
        }

        if (orientation == 0)
        {
            totalGap = backgroundRect.width();
            backgroudGap = (int) me.getX() - backgroundRect.left;
        }
        else if (orientation == 1)
        {
            totalGap = backgroundRect.height();
            backgroudGap = backgroundRect.bottom - (int) me.getY();
        }
        // Multiplying before dividing keeps precision; a track width of 180 and a touch 90 pixels
        // past its left edge give 100 * 90 / 180 = 50.
        int barProgress = maxProgress * backgroudGap / totalGap;

        LogUtil.debug(null, "onTouchEvent thumbGap:" + backgroudGap + " totalGap:" + totalGap
                + " progress:" + barProgress);
        // setProgress drops values outside 0..maxProgress, so a drag past an end leaves the last
        // accepted value instead of snapping to the end.
        setProgress(barProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int y = (int) event.getY();
        int x = (int) event.getX();
        Rect thumbRect = null;
        Rect backgroundRect = null;
        
        if (thumbDrawable != null)
        {
            thumbRect = thumbDrawable.getBounds();
        }

        if (backgroundDrawable != null)
        {
            backgroundRect = backgroundDrawable.getBounds();
        }

        LogUtil.debug(null, "onTouchEvent thumb:" + thumbRect + " background:" + backgroundRect);
        switch (event.getAction())
        {
            // A down event changes nothing; only move and up events update progress, so a tap sets
            // the value on release.
            case MotionEvent.ACTION_DOWN:
                if (thumbRect != null)
                {
                    thumbRect.contains(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                updateProgressFromTouch(backgroundRect, event);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                updateProgressFromTouch(backgroundRect, event);
                break;
            }
        }
        // Returning true for every event, including the down event, keeps this view receiving the
        // rest of the gesture.
        return true;
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener)
    {
        this.listener = listener;
    }

    public void setOrientation(int orientation)
    {
        // Touch mapping uses the background bounds, so it follows the new orientation only after
        // the redraw this triggers.
        this.orientation = orientation;
        invalidate();
    }

    public void setProgress(int progress)
    {
        // Out-of-range values are ignored rather than clamped, and an accepted value notifies the
        // listener even if it equals the current one.
        if (progress >= 0 && progress <= maxProgress)
        {
            this.progress = progress;
            invalidate();
            if (listener != null)
            {
                listener.onProgressChanged(this, this.progress);
            }
        }
    }

    public int getMaxProgress()
    {
        return maxProgress;
    }

    public int getProgress()
    {
        return progress;
    }
}
