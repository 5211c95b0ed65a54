/*
 * Builds and shows a password-entry alert dialog from the dialog_note_decrypt layout, with a hint,
 * an optional message line, optional prefilled text and a right-hand icon that switches the field
 * between masked and visible. show() has to run first, because it creates the field and the
 * AlertDialog that setCancelable, setError and dismiss then act on. The OK button starts disabled
 * when the field is empty, and after each edit it is enabled only for lengths 6 to 32. OK passes
 * the current text to the DialogWithEditTextCallback, and Cancel notifies the same callback.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.util.PasswordEditText;

public class DecryptNoteDialog {

    /**
     * These strings are stored as the field's view tag and name the state that the next icon click
     * applies.
     */
    private final String show = "show";
    private final String hide = "hide";

    private AlertDialog alertDialog;
    private Context context;
    private String title;
    private String message;
    private String hint;
    private String editTextStr;
    private TextInputLayout textInputLayout;
    private PasswordEditText editText;
    private boolean wantToCloseDialog = true;

    public DecryptNoteDialog(Context context, String title, String message, String hint, String editTextStr) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.editTextStr = editTextStr;
    }

    public void show(final DialogWithEditTextCallback dialogCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // context must be an Activity, because any other Context fails this cast with a
        // ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        builder.setTitle(title);
        final View view = inflater.inflate(R.layout.dialog_note_decrypt,null);
        textInputLayout = view.findViewById(R.id.text_input_layout);
        textInputLayout.setHint(hint);
        editText = (PasswordEditText) view.findViewById(R.id.editText);
        // The field starts masked, and its tag is hide.
        editText.setTag(hide);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setDrawableClickListener(new PasswordEditText.DrawableClickListener() {

            @Override
            public void onClick(PasswordEditText.DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT: {
                        // Each click applies the state named by the tag and then stores the other
                        // tag. Tag show switches to the visible-password type with the
                        // btn_showup_on icon, and tag hide switches to the masked type with the
                        // btn_showup_off icon.
                        String tag = (String) editText.getTag();
                        if (tag.equals(show)) {
                            editText.setTag(hide);
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            // Puts the cursor back after the last character once the input type
                            // has changed.
                            editText.setSelection(editText.length());
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.btn_showup_on, 0);
                        } else if (tag.equals(hide)) {
                            editText.setTag(show);
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            editText.setSelection(editText.getText().length());
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.btn_showup_off, 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // append leaves the cursor after the prefilled text. With null nothing is added and the
        // field stays empty.
        if(editTextStr!=null){
            editText.append(editTextStr);
        }
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at click time, so the callback gets whatever the field holds
                // then. The dialog then closes, as AlertDialog buttons do by default.
                dialogCallback.onPositiveButtonClick(editText.getText().toString());
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogCallback.onNegativeButtonButtonClick();
            }
        });
        TextView messageTextView = view.findViewById(R.id.dialog_message);
        // Without a message, the message line is hidden instead of being left blank.
        if(message != null){
            messageTextView.setText(message);
        }else{
            messageTextView.setVisibility(View.GONE);
        }
        alertDialog = builder.create();
        alertDialog.show();
        // getButton only returns the button once the dialog exists, so this check has to follow
        // show(). An empty field starts with OK disabled.
        if(editText.getText().length() == 0){
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        // The watcher is registered after the prefill, so the length rule applies only to edits
        // made from this point on.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 5 characters shows the password_length_limit error and disables OK,
                // 6 or 32 clears the error and enables OK, and 33 disables OK again.
                if(s.length() >= 6 && s.length() <= 32 ){
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }else{
                    textInputLayout.setError(context.getString(R.string.password_length_limit));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    textInputLayout.setErrorEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * alertDialog is only assigned in show, so this method and dismiss need show to have run
     * first.
     */
    public void setCancelable(boolean cancelable){
        alertDialog.setCancelable(cancelable);
    }

    /**
     * Focuses the field and puts the message on the EditText itself, apart from the layout-level
     * length error.
     */
    public void setError(String errorMessage){
        editText.requestFocus();
        editText.setError(errorMessage);
    }

    public void setWantToCloseDialog(boolean wantToCloseDialog) {
        this.wantToCloseDialog = wantToCloseDialog;
    }

    public void dismiss(){
        this.alertDialog.dismiss();
    }

}
