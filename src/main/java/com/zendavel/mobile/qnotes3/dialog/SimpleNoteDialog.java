/*
 * Shows a fixed-height note dialog with a title field and a content field, and reports either the
 * two texts or a cancel to a Callback. show() attaches the button handlers inside the show
 * listener, so a tap no longer closes the dialog by itself; each path dismisses it explicitly.
 * Save stays off until either field has text. Cancel or Back on a non-empty note first asks for
 * confirmation through showCloseDialog. title, content and alertDialog are assigned in show() and
 * shared by every listener, so nothing else works before show() runs.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.util.MultiLineText;
import com.zendavel.mobile.qnotes3.util.UiUtils;

public class SimpleNoteDialog {

    public interface Callback {
        void onSave(String title, String content);
        void onCancel();
    }

    private Context context;
    private AlertDialog alertDialog;
    private MultiLineText title;
    private EditText content;

    public SimpleNoteDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public void show(final Callback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cast requires context to be an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_simple_note, null);

        title = (MultiLineText) view.findViewById(R.id.title_text);
        content = (EditText) view.findViewById(R.id.content_text);
        // Tapping anywhere in the content area, not just the field itself, focuses the content
        // field and brings up the keyboard.
        view.findViewById(R.id.content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.requestFocus();
                showKeyboard();
            }
        });


        builder.setView(view);

        // The listeners are null here; the real handlers are attached in onShow, which replaces
        // the builder's automatic dismiss on tap.
        builder.setPositiveButton(context.getString(R.string.save), null);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        alertDialog = builder.create();
        // With cancelable off, outside taps and Back don't close the dialog directly; Back is
        // handled by the key listener below.
        alertDialog.setCancelable(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onSave(title.getText().toString(), content.getText().toString());
                        alertDialog.dismiss();
                    }
                });

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With text in either field the user must confirm before closing; an empty
                        // note cancels at once.
                        if (title.getText().toString().length() > 0 || content.getText().toString().length() > 0) {
                            showCloseDialog(callback);
                        } else {
                            callback.onCancel();
                            alertDialog.dismiss();
                        }

                    }
                });
            }
        });

        alertDialog.show();
        // Save is disabled right after show(), the first point where getButton returns the button;
        // EditTextWatcher turns it back on.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // The width fills the parent and the height is 300 dp converted to pixels for this device.
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(UiUtils.dipToPixels(context, 300)));

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key release is handled, and it returns true to consume the event; the press
                // and all other keys return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (title.getText().toString().length() > 0 || content.getText().toString().length() > 0) {
                        showCloseDialog(callback);
                    } else {
                        callback.onCancel();
                        alertDialog.dismiss();
                    }

                    return true;
                }
                return false;
            }
        });

        title.addTextChangedListener(new EditTextWatcher());
        content.addTextChangedListener(new EditTextWatcher());
    }

    private void showCloseDialog(final Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.str_close_simple_dialog)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and dismiss run 250 ms after Yes, on the thread that created the
                        // Handler; the confirmation dialog closes itself on the tap first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                                alertDialog.dismiss();
                            }
                        }, 250);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // The empty handler just lets the confirmation close, leaving the note dialog
                    // open with its text.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void showKeyboard() {
        // Nothing happens unless a view in the dialog has focus; otherwise the keyboard is hidden
        // from that view's window and then shown for the content field.
        View view = alertDialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) ((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            inputMethodManager.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Save is enabled when either field has text, and clearing both disables it again.
            if (title.getText().toString().length() <= 0 && content.getText().toString().length() <= 0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

}
