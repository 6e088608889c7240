/*
 * Adds the divider colour and height, read from the same styleable array as the base attributes,
 * for a ListView subclass to apply.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.resources.drawable.StyleableAttrs;

/**
 * A ListRefreshController over a ListView, which adds the divider colour and height.
 */
public abstract class SuperListviewBase extends ListRefreshController {
    /**
     * These fields have no initializers because they are set during the base constructor, and an
     * initializer would reset them afterwards.
     */
    protected int dividerColor;
    protected float dividerHeight;

    public SuperListviewBase(Context context) {
        super(context);
    }

    public SuperListviewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperListviewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        // Obtains the array a second time for indices 1 and 2; both default to 0.
        super.initAttributes(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.superlistview);
        try {
            dividerColor = a.getColor(1, 0);
            dividerHeight = a.getDimension(2, 0.0f);
        } finally {
            a.recycle();
        }
    }
}
