/*
 * Keeps the cancelable flag and the last dialog built, so setCancelable works before show (through
 * the builder) or after it (on the live dialog). Each show builds and shows a new dialog.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;

/**
 * Message dialog with a single OK button.
 */
public class MessageDialogWithOneBtn {
    private final Context context;
    private final String title;
    private final String message;
    private boolean cancelable = true;
    private AlertDialog alertDialog;

    public MessageDialogWithOneBtn(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (alertDialog != null) {
            // Also updates a dialog already built; the stored value is used by later shows.
            alertDialog.setCancelable(cancelable);
        }
    }

    public void show() {
        // With no callback, OK only closes the dialog.
        show(null);
    }

    public void show(final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callback is null when the no-argument show was used.
                if (callback != null) {
                    callback.onPositiveButtonClick();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
