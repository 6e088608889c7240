/*
 * While started, draws one white ring that grows from the centre to half the smaller side and
 * fades as it grows, repeating every second. Each draw schedules the next frame until
 * stopRippleAnimation clears the flag.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Ring that spreads out from the album thumbnail after a capture, until stopped.
 */
public class RippleSingleBackground extends RelativeLayout {

    private static final long PERIOD_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rippling;
    private long startTime;

    public RippleSingleBackground(Context context) {
        this(context, null);
    }

    public RippleSingleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFFFFFFFF);
    }

    public void startRippleAnimation() {
        rippling = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRippleAnimation() {
        rippling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rippling) {
            return;
        }
        // The fraction of the current period: 1250 ms after the start gives 0.25, which draws a
        // ring at a quarter of the maximum radius with alpha 191.
        float phase = ((System.currentTimeMillis() - startTime) % PERIOD_MS) / (float) PERIOD_MS;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (255 * (1f - phase)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, paint);
        // Reached only while rippling, since the early return above ends the redraw loop.
        postInvalidateOnAnimation();
    }
}
