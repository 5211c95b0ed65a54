/*
 * Inflates dialog_message_with_edittext into an AlertDialog, optionally prefilled with text. On OK
 * it passes the trimmed entry to DialogWithEditTextCallback, and Cancel calls the negative
 * callback. The OK button's enabled state is set once after show and then kept in step with the
 * text by a TextWatcher.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;

/**
 * Dialog asking for one line of text (a name); OK stays disabled while the text is blank.
 */
public class MessageDialogWithEditText {
    private final Context context;
    private final String title;
    private final String message;
    private final String hint;
    private final String text;

    public MessageDialogWithEditText(Context context, String title, String message, String hint, String text) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.text = text;
    }

    public void show(final DialogWithEditTextCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_with_edittext, null);
        final EditText editText = view.findViewById(R.id.editText);
        editText.setHint(hint);
        if (text != null) {
            editText.setText(text);
            // Places the cursor after the prefilled text; for example, "Notes" puts it at index 5.
            editText.setSelection(text.length());
        }
        builder.setView(view);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "  Work " arrives as "Work". The value is never blank, because OK is disabled
                // while the text is blank.
                callback.onPositiveButtonClick(editText.getText().toString().trim());
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegativeButtonButtonClick();
            }
        });
        final AlertDialog dialog = builder.create();
        // Must come before getButton: the dialog's buttons exist only once it is shown, and
        // getButton would return null before then.
        dialog.show();
        // Starts disabled when text is null, empty or only spaces.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(editText.getText().toString().trim()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit; for example, "   " keeps OK disabled.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }
}
