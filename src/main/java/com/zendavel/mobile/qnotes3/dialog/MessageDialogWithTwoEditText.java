/*
 * Shows an OK/Cancel dialog with an optional message and two labelled text fields, and hands both
 * field texts to a DialogWithTwoEditTextCallback when OK is tapped. The constructor only stores
 * the texts. show() builds the views, creates and displays the dialog, and only then installs the
 * range filter and the watchers. setCancelable, setError and dismiss use the dialog and field that
 * show() assigns, so show() must run first. Both watchers apply one rule that keeps OK off until
 * both fields have text, and each field takes typed input only while it still parses to a number
 * between the two count bounds.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zendavel.mobile.qnotes3.R;

public class MessageDialogWithTwoEditText {

    private Context context;
    private String title;
    private String message;
    private String hint1;
    private String hint2;
    private String editTextStr1;
    private String editTextStr2;
    private EditText editText1;
    private EditText editText2;
    private TextInputLayout textInputLayout1;
    private TextInputLayout textInputLayout2;
    private AlertDialog alertDialog;
    private boolean wantToCloseDialog = true;

    /**
     * These bounds are handed to InputFilterMinMax for both fields; with 1 and 11, a field may
     * read 1 through 11.
     */
    private int minRowColCount = 1;
    private int maxRowColCount = 11;


    public MessageDialogWithTwoEditText(Context context, String title,
                                        String message, String hint1, String hint2,
                                        String editTextStr1, String editTextStr2) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.hint1 = hint1;
        this.hint2 = hint2;
        this.editTextStr1 = editTextStr1;
        this.editTextStr2 = editTextStr2;

    }

    public void show(final DialogWithTwoEditTextCallback dialogCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        builder.setTitle(title);

        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_message_with_two_horizontal_edittext, null);
        textInputLayout1 = view.findViewById(com.zendavel.mobile.qnotes3.R.id.text_input_layout1);
        textInputLayout1.setHint(hint1);
        textInputLayout2 = view.findViewById(com.zendavel.mobile.qnotes3.R.id.text_input_layout2);
        textInputLayout2.setHint(hint2);

        editText1 = view.findViewById(com.zendavel.mobile.qnotes3.R.id.editText1);
        // A null string leaves the field empty instead of being appended.
        if (editTextStr1 != null) {
            editText1.append(editTextStr1);
        }

        editText2 = view.findViewById(R.id.editText2);
        if (editTextStr2 != null) {
            editText2.append(editTextStr2);
        }

        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields are read at click time, so the callback gets whatever they hold
                // then; the builder's button handling closes the dialog after this returns.
                dialogCallback.onPositiveButtonClick(editText1.getText().toString(), editText2.getText().toString());
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogCallback.onNegativeButtonButtonClick();
            }
        });

        TextView textView = view.findViewById(com.zendavel.mobile.qnotes3.R.id.dialog_message);
        if (message != null) {
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }

        alertDialog = builder.create();
        alertDialog.show();

        // Buttons exist only once the dialog is shown, so this check comes after show(); prefilled
        // text in both fields leaves OK enabled from the start.
        if (editText1.getText().length() == 0 || editText2.getText().length() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        // Filters are set after the prefill, so the starting text is never range-checked; only
        // later edits pass through the filter.
        editText1.setFilters(new InputFilter[]{new InputFilterMinMax(minRowColCount, maxRowColCount)});
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK stays disabled while either field is empty.
                if (editText1.getText().length() == 0 || editText2.getText().length() == 0) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        editText2.setFilters(new InputFilter[]{new InputFilterMinMax(minRowColCount, maxRowColCount)});
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is the same rule as editText1's watcher, so editing either field re-checks
                // both: typing into the second field while the first is empty keeps OK off.
                if (editText1.getText().length() == 0 || editText2.getText().length() == 0) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * alertDialog is null until show() runs, so call this only afterwards.
     */
    public void setCancelable(boolean status) {
        alertDialog.setCancelable(status);
    }

    /**
     * The error always goes on the first field, which is focused first.
     */
    public void setError(String errMsg) {
        editText1.requestFocus();
        editText1.setError(errMsg);
    }

    public void setWantToCloseDialog(boolean wantToCloseDialog) {
        this.wantToCloseDialog = wantToCloseDialog;
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Accepts an edit only when the text it would produce parses as an int within the two bounds.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the would-be text from the kept part before the edit, the new characters,
                // and the kept part after. With min 1 and max 11, a field holding "1" that gets
                // "2" typed becomes "12", which is out of range, so the "2" is dropped; typing "0"
                // gives "10", which is kept.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length()));
                // A null return tells the framework to keep the edit as typed.
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            // Returning "" replaces the incoming characters with nothing; non-numeric or
            // overflowing text reaches this point through NumberFormatException.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may come in either order and both ends are inclusive, so (1, 11, 5) and
            // (11, 1, 5) are both true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
