package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;

public class CustomAlertDialog extends AlertDialog {

  /**
   * Passes a null Context to AlertDialog. Being protected, it can only be called from subclasses
   * or this package.
   */
  protected CustomAlertDialog() {
    super(null);
  }
}
