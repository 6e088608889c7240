/*
 * Maps seconds to x positions between one thumb radius from each edge, so the thumb circle stays
 * inside the view; the radius is a quarter of the height. Callers set max and progress, and
 * setList derives the marks from the clip durations. When touchable, a drag updates progress
 * itself and reports it through OnSeekListener, with the same clamping used for drawing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.ArrayList;

/**
 * The full-screen player's seek bar. Values are seconds. It draws the track, the played part, a
 * mark where each clip of the project starts, and the thumb; dragging reports the value under the
 * finger.
 */
public class MSeekbarFm extends View {

    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeekMove(float value);

        void onSeekEnd(float value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float max;
    private float progress;
    private boolean touchable;
    private OnSeekListener listener;
    /** Start of each clip after the first, in seconds. */
    private final ArrayList<Float> clipMarks = new ArrayList<Float>();

    public MSeekbarFm(Context context) {
        this(context, null);
    }

    public MSeekbarFm(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
        markPaint.setColor(Color.YELLOW);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Takes the clip starts of the project for the marks. */
    public void setList(MediaDatabase mediaDatabase) {
        clipMarks.clear();
        if (mediaDatabase != null) {
            // A running sum of clip durations in ms: before clip i is added, the sum is where that
            // clip starts. For example, clips of 3000 and 5000 ms give one mark at 3.0 s, and the
            // first clip gets none.
            int start = 0;
            ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
            for (int i = 0; i < clips.size(); i++) {
                if (i > 0) {
                    clipMarks.add(start / 1000.0f);
                }
                start += clips.get(i).getClipDuration();
            }
        }
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(OnSeekListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 4.0f;
    }

    private float toX(float value) {
        float left = radius();
        float width = getWidth() - 2 * radius();
        // The fraction is clamped to 0..1, so a progress past max draws at the right end, and with
        // max 0 everything sits at the left. For example, width 200 and height 40 give radius 10,
        // and value 5 of max 20 maps to 10 + 180 * 0.25 = 55.
        return max > 0 ? left + width * Math.min(1f, Math.max(0f, value / max)) : left;
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * radius();
        // A view not yet laid out, or one with no max, gives 0 instead of dividing by zero.
        if (width <= 0 || max <= 0) {
            return 0;
        }
        return Math.min(1f, Math.max(0f, (x - radius()) / width)) * max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2.0f;
        float r = radius();
        // Track thickness is a third of the radius but at least 2 px. Marks are drawn twice that
        // tall so they stand out.
        float line = Math.max(2f, r / 3);
        canvas.drawRect(r, cy - line / 2, getWidth() - r, cy + line / 2, trackPaint);
        canvas.drawRect(r, cy - line / 2, toX(progress), cy + line / 2, progressPaint);
        for (Float mark : clipMarks) {
            float x = toX(mark);
            canvas.drawRect(x - 1, cy - line, x + 1, cy + line, markPaint);
        }
        canvas.drawCircle(toX(progress), cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no further events of that gesture reach this view.
        if (!touchable || max <= 0) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag, so horizontal moves keep
                // reaching this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                progress = value;
                if (listener != null) {
                    listener.onSeekStart(value);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                progress = value;
                if (listener != null) {
                    listener.onSeekMove(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported as an end at the last position, so the listener gets a closing
            // call either way.
            case MotionEvent.ACTION_CANCEL:
                progress = value;
                if (listener != null) {
                    listener.onSeekEnd(value);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
