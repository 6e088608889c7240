package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog extends AlertDialog {

  /**
   * Being protected, it can only be called from subclasses or this package.
   */
  protected CustomAlertDialog(Context context) {
    super(context);
  }
}
