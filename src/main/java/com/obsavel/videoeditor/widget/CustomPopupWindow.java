/*
 * A PopupWindow subclass that adds no behaviour; its constructor only passes the context on.
 */
package com.obsavel.videoeditor.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The home screen's popup window.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(Context context) {
        super(context);
    }
}
