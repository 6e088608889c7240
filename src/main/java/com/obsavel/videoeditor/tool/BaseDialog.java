package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog with the given theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
