/*
 * Keeps the range as two doubles that the setters hold in order: the start never passes the end
 * and neither leaves 0..1. A press picks the nearer thumb, moves drag it, and each step reports
 * both values as percentages boxed as Double through an unchecked cast to T. progress is drawn as
 * a white tick at that fraction between the thumbs.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range of a track, and a mark of the play position inside the
 * range. Thumb positions are normalized (0..1); the listener receives them as percentages
 * (0..100), with the thumb moved (-1 none, 0 start, 1 end) and the MotionEvent action.
 */
public class MusicRangeSeekBar<T extends Number> extends View {
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int thumbIndex, T minValue, T maxValue,
                                         int motionAction);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    private float progress;
    private int pressedThumb = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public MusicRangeSeekBar(Context context) {
        super(context);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNormalizedMinValue(double value) {
        // Clamped to 0..normalizedMax, so a start beyond the end is pinned to the end. For
        // example, with the end at 0.6, a value of 0.8 gives 0.6.
        normalizedMin = Math.max(0, Math.min(value, normalizedMax));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // Mirrors the start: clamped to normalizedMin..1, so the thumbs can meet but never cross.
        normalizedMax = Math.min(1, Math.max(value, normalizedMin));
        invalidate();
    }

    /** Play position as a fraction (0..1) of the chosen range. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float toX(double normalized) {
        float r = thumbRadius();
        return (float) (r + normalized * (getWidth() - 2 * r));
    }

    private double toNormalized(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        // The inverse of toX: with no usable width it gives 0, and outside the track it clamps.
        // For example, width 220 and height 40 give r 10, and x 120 gives (120 - 10) / 200 = 0.55.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - r) / width));
    }

    @SuppressWarnings("unchecked")
    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, pressedThumb, (T) Double.valueOf(normalizedMin * 100),
                    (T) Double.valueOf(normalizedMax * 100), action);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // Picks the thumb nearer the finger, and on a tie, such as both thumbs at one
                // spot, the start thumb wins. The press itself does not move the thumb.
                pressedThumb = Math.abs(x - toX(normalizedMin)) <= Math.abs(x - toX(normalizedMax)) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyListener(action);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb pressed (-1), a move still notifies, with the values unchanged.
                if (pressedThumb == 0) {
                    setNormalizedMinValue(toNormalized(event.getX()));
                } else if (pressedThumb == 1) {
                    setNormalizedMaxValue(toNormalized(event.getX()));
                }
                notifyListener(action);
                // Up or cancel ends the drag, so a later move without a new press changes nothing.
                if (action != MotionEvent.ACTION_MOVE) {
                    pressedThumb = -1;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        float minX = toX(normalizedMin);
        float maxX = toX(normalizedMax);
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(0xFFFF9800);
        canvas.drawLine(minX, cy, maxX, cy, paint);
        paint.setColor(Color.WHITE);
        // The tick's x is minX + progress * (maxX - minX), so progress 0.5 with thumbs at 60 and
        // 160 px draws at 110. Its stroke is half the radius and its height twice the radius.
        canvas.drawLine(minX + progress * (maxX - minX), cy - r, minX + progress * (maxX - minX), cy + r, paint);
        canvas.drawCircle(minX, cy, r, paint);
        canvas.drawCircle(maxX, cy, r, paint);
    }
}
