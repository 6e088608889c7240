package com.obsavel.videoeditor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.xcamera.bvideo.cam.R;

/**
 * The app's dialogs. Each show* method returns the dialog already shown.
 */
public class DialogUtil {

    /**
     * A one-button dialog that cannot be cancelled: the app name and an OK button that only runs
     * onClick; the dialog stays up (callers close it through their own key listener).
     */
    public static Dialog showDialog(Context context, View.OnClickListener onClick, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = (AlertDialog) showDialog(context, context.getString(R.string.app_name), null, null, null,
                false, false, onClick, null, onDismiss, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onClick);
        return dialog;
    }

    /**
     * A message dialog with an OK and, unless singleButton or cancelText is null, a cancel button.
     * A null okText or cancelText takes the system's OK or Cancel. Each button runs its listener
     * (if any) and closes the dialog.
     */
    public static Dialog showDialog(Context context, String title, String message, String okText, String cancelText,
                                    boolean cancelable, boolean cancelOnTouchOutside,
                                    final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                                    DialogInterface.OnDismissListener onDismiss, boolean singleButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(okText != null ? okText : context.getString(android.R.string.ok), null);
        if (!singleButton) {
            builder.setNegativeButton(cancelText != null ? cancelText : context.getString(android.R.string.cancel), null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
        bind(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), okListener);
        bind(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelListener);
        return dialog;
    }

    private static void bind(final Dialog dialog, Button button, final View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    /** An OK/cancel confirmation. */
    public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                           boolean cancelOnTouchOutside, View.OnClickListener okListener,
                                           View.OnClickListener cancelListener) {
        return showDialog(context, title, message, null, null, cancelable, cancelOnTouchOutside, okListener,
                cancelListener, null, false);
    }

    /** An OK/cancel confirmation of message; cancel only closes it. */
    public static Dialog showConfirm(Context context, String message, boolean cancelable, View.OnClickListener okListener) {
        return showDialog(context, null, message, null, null, cancelable, false, okListener, null, null, false);
    }

    /** A dialog with two actions (ok and cancel buttons). */
    public static Dialog showTwoButtonDialog(Context context, String title, String message, boolean cancelable,
                                             View.OnClickListener okListener, View.OnClickListener cancelListener) {
        AlertDialog dialog = (AlertDialog) showDialog(context, title, message, null, null, cancelable, false,
                okListener, cancelListener, null, false);
        // Callers reach the two buttons by id to set their texts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setId(R.id.bt_dialog_ok);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setId(R.id.bt_dialog_cancel);
        return dialog;
    }

    /**
     * The details of one album item (name, path, size, date) with a rename button
     * (R.id.bt_dialog_rename) that closes the dialog and runs onRename.
     */
    public static Dialog showDetailDialog(Context context, com.obsavel.album.vo.ImageDetailInfo info,
                                          final View.OnClickListener onRename) {
        View view = android.view.LayoutInflater.from(context).inflate(R.layout.album_dialog_detail, null);
        java.io.File file = new java.io.File(info.path);
        String size = new java.text.DecimalFormat("##0.0").format(file.length() / 1024f / 1024f) + " MB";
        String date = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString();
        ((android.widget.TextView) view.findViewById(R.id.detailTextView)).setText(
                context.getString(R.string.album_detail_text, file.getName(), file.getParent(), size, date));
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.album_details).setView(view)
                .create();
        view.findViewById(R.id.bt_dialog_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onRename != null) {
                    onRename.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /** An information dialog with one OK button; tag is kept as the dialog's tag on its window. */
    public static Dialog showMessageDialog(Context context, String title, String message, boolean cancelable,
                                           boolean cancelOnTouchOutside, String tag) {
        Dialog dialog = showDialog(context, title, message, null, null, cancelable, cancelOnTouchOutside, null, null,
                null, true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setTag(tag);
        }
        return dialog;
    }

    /**
     * The VIP offer: the yearly price text and a button that runs onBuy (the yearly purchase);
     * cancel only closes it.
     */
    public static Dialog showVipDialog(String priceText, Context context, View.OnClickListener onBuy) {
        return showDialog(context, context.getString(R.string.vcamera_vip), priceText,
                context.getString(R.string.string_vip_keep_try), null, true, false, onBuy, null, null, false);
    }

    /** Tells the user the VIP subscription is active; not yet shown. */
    public static Dialog createVipDialog(Context context) {
        return new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.vcamera_vip)
                .setMessage(R.string.vip_dialog_done)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** A spinning wait dialog, not yet shown. */
    public static Dialog createLoadingDialog(Context context, boolean cancelable, String title, String message,
                                             DialogInterface.OnCancelListener onCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message != null ? message : "");
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (onCancel != null) {
            dialog.setOnCancelListener(onCancel);
        }
        return dialog;
    }
}
