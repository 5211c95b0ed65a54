/*
 * Builds a new AlertDialog on each show call, with a positive and a negative button. Button labels
 * passed to the constructor replace the defaults str_ok and str_cancel. The cancelable flag and
 * the last dialog are kept, so setCancelable works before show or after it. A null callback makes
 * both buttons just close the dialog.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;

/**
 * Message dialog with a positive and a negative (cancel) button.
 */
public class MessageDialogWithTwoBtn {
    private final Context context;
    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private boolean cancelable = true;
    private AlertDialog alertDialog;

    public MessageDialogWithTwoBtn(Context context, String title, String message, String positiveText) {
        // The negative label stays null, so Cancel gets the default str_cancel text.
        this(context, title, message, positiveText, null);
    }

    public MessageDialogWithTwoBtn(Context context, String title, String message, String positiveText, String negativeText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Also updates a dialog already built; the stored value is used by later shows.
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
    }

    public void show(final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // Only null falls back to str_ok; any other text is used as given.
        builder.setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveButtonClick();
                        }
                    }
                });
        // Only null falls back to str_cancel.
        builder.setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A back press or outside tap, while cancelable, closes the dialog without
                        // calling either callback.
                        if (callback != null) {
                            callback.onNegativeButtonButtonClick();
                        }
                    }
                });
        // Each call replaces alertDialog, so setCancelable acts on the latest dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }
}
