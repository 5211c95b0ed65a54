/*
 * Static helpers that build and show framework dialogs from plain arguments and return the shown
 * dialog, so the caller can dismiss it later. The message and choice dialogs use
 * AlertDialog.Builder. The transparent dialog builds its own layout in code. The waiting-dialog
 * handler reuses that transparent dialog and keeps the dialog it is showing in its own field, so
 * the show and hide messages sent to one handler act on the same dialog. dp converts dp sizes to
 * pixels for the layouts built in code.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Plain dialogs shared by the screens: message, confirmation (with an optional check box),
 * choice list under a message, a transparent waiting dialog, and a handler that shows (1) and
 * hides (2) a waiting dialog from any thread.
 */
public class QBU_DialogManager {

    /**
     * These are the msg.what values that the handler from getWaitingDialogHandler acts on. Any
     * other value is ignored.
     */
    public static final int MSG_SHOW_WAITING_DIALOG = 1;
    public static final int MSG_DISMISS_WAITING_DIALOG = 2;

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        // There is only an OK button, with no listener, so tapping it just closes the dialog.
        // Since showMessageDialog2 turns off cancelling, back does not close it.
        return showMessageDialog2(context, title, message, false, null, null,
                context.getString(android.R.string.ok), null, null, null);
    }

    /**
     * A message with a positive and, when negativeText is not empty, a negative button; with
     * showCheckBox a check box (checkBoxText) reports its state to checkedListener.
     */
    public static AlertDialog showMessageDialog2(Context context, String title, String message,
                                                 boolean showCheckBox, String checkBoxText,
                                                 CompoundButton.OnCheckedChangeListener checkedListener,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty or null title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (showCheckBox) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(checkBoxText);
            checkBox.setOnCheckedChangeListener(checkedListener);
            builder.setView(checkBox);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // Back and touches outside never close this dialog, so it closes only through a button.
        // With both button texts empty, only the returned dialog's dismiss can close it.
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * A message (HTML when isHtml) above a list of choices; a choice reaches listener with its
     * index and closes the dialog. Back cancels it (cancelListener); touching outside only when
     * canceledOnTouchOutside.
     */
    public static AlertDialog showChoiceDialog(Context context, String title, String message, boolean isHtml,
                                               CharSequence[] items, DialogInterface.OnClickListener listener,
                                               DialogInterface.OnKeyListener keyListener, boolean canceledOnTouchOutside,
                                               DialogInterface.OnCancelListener cancelListener) {
        // The title and message are placed in a custom title view so that the message sits above
        // the list that setItems fills.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        // dp rounds toward zero: with 20 dp at a density of 2 the padding is 40 px, and the bottom
        // is half of that, 20 px.
        int padding = dp(context, 20);
        header.setPadding(padding, padding, padding, padding / 2);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.addView(titleView);
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(isHtml ? Html.fromHtml(message) : message);
            messageView.setPadding(0, padding / 2, 0, 0);
            header.addView(messageView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(header);
        builder.setItems(items, listener);
        builder.setOnKeyListener(keyListener);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        // This is set on the created dialog, because the builder has no such setting.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /** A spinner (when showProgress) and message on a see-through window. */
    public static Dialog showTransparentDialog(Context context, boolean cancelable, boolean showProgress,
                                               String message, DialogInterface.OnKeyListener keyListener) {
        Dialog dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        if (showProgress) {
            content.addView(new ProgressBar(context));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            content.addView(messageView);
        }
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            // A transparent window background removes the dialog's frame, so only the spinner and
            // the white text appear over the dimmed screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        return dialog;
    }

    /** Message 1 shows the waiting dialog, message 2 hides it. */
    public static Handler getWaitingDialogHandler(final Activity activity, final String message, final boolean cancelable,
                                                  final DialogInterface.OnCancelListener cancelListener) {
        // The handler is bound to the main looper, so messages posted from any thread show or hide
        // the dialog on the UI thread.
        return new Handler(Looper.getMainLooper()) {
            // Each handler tracks at most one dialog. The dialog is kept between messages and
            // cleared on message 2.
            private Dialog mDialog = null;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_WAITING_DIALOG:
                        // A second show message while the dialog is up is ignored, and so is any
                        // show message once the activity is finishing, so no window is opened for
                        // an activity that is going away.
                        if (activity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
                            return;
                        }
                        mDialog = showTransparentDialog(activity, cancelable, true, message, null);
                        // The cancel listener is set after show. It runs when a cancelable waiting
                        // dialog is closed with back.
                        mDialog.setOnCancelListener(cancelListener);
                        break;
                    case MSG_DISMISS_WAITING_DIALOG:
                        if (mDialog != null && mDialog.isShowing()) {
                            try {
                                // Dismissing can throw when the activity's window is already gone.
                                // The error is only printed, and the field is still cleared below.
                                mDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The field is cleared even when no dialog was showing, so the next show
                        // message always builds a fresh dialog.
                        mDialog = null;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Converts dp to pixels with the screen density and drops the fraction: 20 dp at a density of
     * 1.5 gives 30 px.
     */
    static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
