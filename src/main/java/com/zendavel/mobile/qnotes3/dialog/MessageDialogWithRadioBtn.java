/*
 * Builds its view in code: a RadioGroup with two buttons and a password field that is enabled only
 * while the passcode option is checked. OK passes the chosen option and code to
 * DialogWithRadioBtnCallback, and Cancel calls the negative callback. Each show call builds a new
 * layout and a new dialog.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zendavel.mobile.qnotes3.R;

/**
 * Public link dialog for a notebook, section or note: a plain public link, or one protected by a
 * passcode. The callback gets the option ("1" plain, "2" with passcode) and the passcode (null
 * for a plain link).
 */
public class MessageDialogWithRadioBtn {
    /**
     * The option value passed to the callback for a plain link.
     */
    public static final String OPTION_PUBLIC = "1";
    /**
     * The option value passed to the callback together with a non-empty passcode.
     */
    public static final String OPTION_PASSCODE = "2";

    private final Context context;
    private final String title;
    private final String message;
    private final String notebookID;
    private final String sectionID;
    private final String noteID;
    private final String mountUserID;
    private final String connectionID;
    private final CoordinatorLayout coordinatorLayout;

    public MessageDialogWithRadioBtn(Context context, String title, String message, String notebookID, String sectionID,
                                     String noteID, String mountUserID, String connectionID, CoordinatorLayout coordinatorLayout) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.notebookID = notebookID;
        this.sectionID = sectionID;
        this.noteID = noteID;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
        this.coordinatorLayout = coordinatorLayout;
    }

    public void show(final DialogWithRadioBtnCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of side padding, half that at the top and none at the bottom; for example, density
        // 3.0 gives 60 px sides and 30 px top.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        final RadioGroup radioGroup = new RadioGroup(context);
        final RadioButton plain = new RadioButton(context);
        // Each button gets a generated id so the group can keep one checked and the listener can
        // compare checkedId with withPasscode's id.
        plain.setId(View.generateViewId());
        plain.setText(R.string.public_link);
        final RadioButton withPasscode = new RadioButton(context);
        withPasscode.setId(View.generateViewId());
        withPasscode.setText(R.string.password);
        radioGroup.addView(plain);
        radioGroup.addView(withPasscode);
        final EditText passcode = new EditText(context);
        passcode.setHint(R.string.password);
        passcode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Starts disabled because the plain option is checked below.
        passcode.setEnabled(false);
        layout.addView(radioGroup);
        layout.addView(passcode);
        // Checked before the listener is attached, so this first check does not run it and the
        // field stays disabled.
        plain.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Going back to the plain option disables the field but keeps its text, which OK
                // then ignores.
                passcode.setEnabled(checkedId == withPasscode.getId());
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = passcode.getText().toString();
                        // Decided by which button is checked, not by whether the field holds text.
                        if (withPasscode.isChecked()) {
                            // With the passcode option and an empty field, no callback runs,
                            // though the dialog still closes on the click.
                            if (!TextUtils.isEmpty(code)) {
                                // The code is passed untrimmed, so " ab " keeps its spaces.
                                callback.onPositiveButtonClick(OPTION_PASSCODE, code);
                            }
                        } else {
                            callback.onPositiveButtonClick(OPTION_PUBLIC, null);
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeButtonButtonClick();
                    }
                })
                .show();
    }
}
