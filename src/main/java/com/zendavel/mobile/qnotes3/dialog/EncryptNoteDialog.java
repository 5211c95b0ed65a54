/*
 * Asks for a password twice and returns the first entry through DialogWithEditTextCallback. Two
 * watchers keep the fields in step. The first-field watcher checks the length range 6 to maxLength
 * and enables or disables the confirmation field, while the confirmation watcher compares the two
 * entries. OK starts disabled, and the watchers enable it only when the confirmation is non-empty
 * and equals the first entry. Each field also switches input type through its right-hand drawable,
 * tracked by a string tag on the view.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.util.PasswordEditText;

public class EncryptNoteDialog {
    private AlertDialog alertDialog;
    private String title, message, messageTwo, hint, hintTwo, editTextStr;
    /**
     * Upper length limit for the first field; the lower limit is fixed at 6. Only the values 32
     * and 40 select an error message.
     */
    private int maxLength;
    /**
     * Tag values stored on each field to record which of its two input types is active; both
     * fields start tagged hide.
     */
    private final String show = "show", hide = "hide";
    private Context context;
    private PasswordEditText editText, editTextTwo;
    private TextInputLayout textInputLayout, textTwoInputLayout;
    private ImageButton imageViewOne, imageViewTwo;
    private EditTextWatcher editTextWatcher;
    private EditTextTwoWatcher editTextTwoWatcher;

    public EncryptNoteDialog(Context context, String title, String message, String messageTwo, String hint, String hintTwo, String editTextStr, int maxLength){
        this.context = context;
        this.title = title;
        this.message = message;
        this.messageTwo = messageTwo;
        this.hint = hint;
        this.hintTwo = hintTwo;
        this.editTextStr = editTextStr;
        this.maxLength = maxLength;
    }
    /**
     * Builds and shows the dialog. The confirmation field starts disabled and is enabled only by
     * the first-field watcher, once the first entry has an acceptable length.
     */
    public void show(final DialogWithEditTextCallback dialogCallback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        alertDialogBuilder.setTitle(title);
        View dialogView = layoutInflater.inflate(R.layout.dialog_message_with_two_edittext, null);
        textInputLayout = dialogView.findViewById(R.id.editText_text_input_layout);
        textTwoInputLayout = dialogView.findViewById(R.id.editText_two_text_input_layout);
        editText = (PasswordEditText)dialogView.findViewById(R.id.editText);
        editTextTwo = (PasswordEditText)dialogView.findViewById(R.id.editText_two);
        editTextTwo.setEnabled(false);
        editText.setTag(hide);
        editTextTwo.setTag(hide);


        editTextWatcher = new EditTextWatcher();
        editTextTwoWatcher = new EditTextTwoWatcher();

        //EditText setting
        editText.setDrawableClickListener(new PasswordEditText.DrawableClickListener(){

                    @Override
                    public void onClick(DrawablePosition target) {
                        // Only the RIGHT drawable reacts. Each tap flips the tag between hide and
                        // show and applies the input type and icon of the new state. It then moves
                        // the cursor to the end so typing continues after the last character.
                        switch (target) {
                            case RIGHT:
                                //Do something (show or hide password)
                                String state = (String)editText.getTag();
                                if(state.equals(show)){
                                    editText.setTag("hide");
                                    editText.setInputType(144);
                                    editText.setSelection(editText.length());
                                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_showup_on,0);
                                }else if(state.equals(hide)){
                                    editText.setTag("show");
                                    editText.setInputType(129);
                                    editText.setSelection(editText.getText().length());
                                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_showup_off,0);
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    });
            editTextTwo.setDrawableClickListener(new PasswordEditText.DrawableClickListener(){

                @Override
                public void onClick(DrawablePosition target) {
                    // Same toggle as the first field, acting on the confirmation field's own tag.
                    switch (target) {
                        case RIGHT:
                            //Do something (show or hide password)
                            String state = (String)editTextTwo.getTag();
                            if(state.equals(show)){
                                editTextTwo.setTag("hide");
                                editTextTwo.setInputType(144);
                                editTextTwo.setSelection(editTextTwo.length());
                                editTextTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_showup_on,0);
                            }else if(state.equals(hide)){
                                editTextTwo.setTag("show");
                                editTextTwo.setInputType(129);
                                editTextTwo.setSelection(editTextTwo.getText().length());
                                editTextTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_showup_off,0);
                            }
                            break;

                        default:
                            break;
                    }
                }

            });

            textInputLayout.setHint(message);
            textTwoInputLayout.setHint(messageTwo);

            editText.setInputType(129);
            editTextTwo.setInputType(129);

        // Prefilled text is appended before the watchers are attached, so it is not validated. The
        // confirmation field stays disabled until the first field is edited.
        if (editTextStr != null) {
            editText.append(editTextStr);
        }

        alertDialogBuilder.setView(dialogView);
        // Only the first entry is returned; the confirmation field serves to gate the OK button.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //... User - action - is - YES
                dialogCallback.onPositiveButtonClick(editText.getText().toString());
            }
        });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //... User - action - is - NO
                dialogCallback.onNegativeButtonButtonClick();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
            // Disabled only after show(), because getButton has no button before the dialog is
            // shown; it stays off until the two entries match.
            alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        //Initial EditText function
        editText.addTextChangedListener(editTextWatcher);
        // Both watchers call alertDialog.getButton on every change, so they are attached last,
        // once the dialog exists.
        editTextTwo.addTextChangedListener(editTextTwoWatcher);
    }
    /**
     * Requires show() to have run, since alertDialog is assigned there.
     */
    public void setCancelable(boolean cancelable){
        alertDialog.setCancelable(cancelable);
    }

    /**
     * Compares the confirmation with the first entry after each change. For example, first
     * "secret1" and confirmation "secret" shows the mismatch error and disables OK; typing the
     * final "1" clears the error and enables OK.
     */
    private class EditTextTwoWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!editTextTwo.getText().toString().equals("")){
                if(!editText.getText().toString().equals(editTextTwo.getText().toString())){
                    textTwoInputLayout.setError(context.getString(R.string.incorrect_password));
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    textTwoInputLayout.setErrorEnabled(true);
                }else{
                    textTwoInputLayout.setError(null);
                    textTwoInputLayout.setErrorEnabled(false);
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }else{
                // An empty confirmation shows no error, but OK stays off.
                textTwoInputLayout.setError(null);
                textTwoInputLayout.setErrorEnabled(false);
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * Checks the first entry's length and controls the confirmation field. It then reconciles OK
     * with the match state, because editing the first entry can make an existing confirmation
     * match or stop matching.
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!editText.getText().toString().equals("")){
                // With maxLength 32, "abc" (3 characters) or a 33-character entry fails. The
                // confirmation field is disabled so it cannot be filled against an out-of-range
                // entry.
                if(editText.getText().toString().length() < 6 || editText.getText().toString().length() > maxLength) {

                    if(maxLength == 32){
                        textInputLayout.setError(context.getString(R.string.password_length_limit));
                    }
                    else if(maxLength == 40){
                        textInputLayout.setError(context.getString(R.string.password_length_limit_40));
                    }
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    textInputLayout.setErrorEnabled(true);
                    editTextTwo.setEnabled(false);

                    // A filled confirmation is emptied. Its watcher is detached around setText("")
                    // so the confirmation watcher does not run for this programmatic change.
                    if(!editTextTwo.getText().toString().equals("")) {
                        textInputLayout.setError(null);
                        textInputLayout.setErrorEnabled(false);
                        editTextTwo.removeTextChangedListener(editTextTwoWatcher);
                        editTextTwo.setText("");
                        editTextTwo.addTextChangedListener(editTextTwoWatcher);
                    }
                }else{
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    editTextTwo.setEnabled(true);
                }
            }else{
                // An empty first entry clears the confirmation's error and locks both the
                // confirmation field and OK, but leaves any confirmation text in place.
                textTwoInputLayout.setError(null);
                textTwoInputLayout.setErrorEnabled(false);
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                editTextTwo.setEnabled(false);
            }

            // Final reconciliation: first "secret1" with confirmation "secret1" enables OK.
            // Editing the first entry to "secret12" makes them differ, so the next check disables
            // OK again.
            if(!editTextTwo.getText().toString().equals("")) {
                if (editText.getText().toString().equals(editTextTwo.getText().toString())) {
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
            if(!editText.getText().toString().equals(editTextTwo.getText().toString())){
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }
}
