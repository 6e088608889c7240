/*
 * Draws two dots in equal slots across the view, the one at selectIndex in opaque white and the
 * other translucent.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots (video / photo mode); the selected dot is drawn solid, the others faint.
 */
public class LnkPageIndicator extends View {

    private static final int COUNT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectIndex;

    public LnkPageIndicator(Context context) {
        super(context);
    }

    public LnkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) COUNT;
        // A 100 by 20 view gets slots of 50, a radius of 5, and centres at 25 and 75.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < COUNT; i++) {
            // An index outside 0..1 leaves both dots faint.
            paint.setColor(i == selectIndex ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
