/*
 * Builds a new AlertDialog on each show call and adds the check box as its custom view only when
 * showCheckBox is set. The box is created either way, so when it is not shown it stays unchecked
 * and both callbacks get false.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;

/**
 * Message dialog with OK and Cancel and a "do not show again" check box, whose state goes to
 * either button's callback.
 */
public class MessageDialogWithCheckBox {
    private final Context context;
    private final String title;
    private final String message;
    private final boolean showCheckBox;

    public MessageDialogWithCheckBox(Context context, String title, String message, boolean showCheckBox) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.showCheckBox = showCheckBox;
    }

    public void show(final DialogWithCheckboxCallback callback) {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(R.string.do_not_show_again);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (showCheckBox) {
            builder.setView(checkBox);
        }
        // The lambdas read the box at click time. A back press or outside tap closes the dialog
        // without calling either callback.
        builder.setPositiveButton(R.string.str_ok, (d, w) -> callback.onPositiveButtonClick(checkBox.isChecked()));
        builder.setNegativeButton(R.string.str_cancel, (d, w) -> callback.onNegativeButtonButtonClick(checkBox.isChecked()));
        builder.create().show();
    }
}
