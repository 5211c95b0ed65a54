/*
 * Helpers that either pass straight to QBU_DialogManager or build an AlertDialog themselves. The
 * overloads that take resource ids look up the button texts with context.getString and then call
 * QBU_DialogManager.showMessageDialog2, so they share its rule that the dialog cannot be
 * cancelled. The software-update dialogs rely on QCL_SoftwareUpdateHelper: one starts its
 * download-and-install task, and the other records the shown version when it closes.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;

/**
 * Second set of dialog helpers: messages with buttons given as string resources, the new-version
 * and what's-new dialogs of the software update, and a confirmation with an icon. The plain
 * dialogs are QBU_DialogManager's.
 */
public class QBU_DialogManagerV2 {

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        return QBU_DialogManager.showMessageDialog(context, title, message);
    }

    /**
     * This overload passes no negative text, so the dialog has only the positive button.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, int positiveResId,
                                                DialogInterface.OnClickListener positiveListener) {
        return QBU_DialogManager.showMessageDialog2(context, title, message, false, null, null,
                context.getString(positiveResId), positiveListener, null, null);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message,
                                                boolean showCheckBox, String checkBoxText,
                                                CompoundButton.OnCheckedChangeListener checkedListener,
                                                int positiveResId, int negativeResId,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        // Both resource ids are resolved here, so this overload always shows both buttons.
        return QBU_DialogManager.showMessageDialog2(context, title, message, showCheckBox, checkBoxText, checkedListener,
                context.getString(positiveResId), positiveListener, context.getString(negativeResId), negativeListener);
    }

    public static AlertDialog showMessageDialog2(Context context, String title, String message,
                                                 boolean showCheckBox, String checkBoxText,
                                                 CompoundButton.OnCheckedChangeListener checkedListener,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        return QBU_DialogManager.showMessageDialog2(context, title, message, showCheckBox, checkBoxText, checkedListener,
                positiveText, positiveListener, negativeText, negativeListener);
    }

    public static Handler getWaitingDialogHandler(Activity activity, String message, boolean cancelable,
                                                  DialogInterface.OnCancelListener cancelListener) {
        return QBU_DialogManager.getWaitingDialogHandler(activity, message, cancelable, cancelListener);
    }

    /**
     * A message (HTML when isHtml) with OK and Cancel, and an icon when iconResId is not 0.
     */
    public static AlertDialog showAlertDialog3(Context context, String title, String message, int iconResId, boolean isHtml,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener,
                                               DialogInterface.OnCancelListener cancelListener,
                                               boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        // With isHtml the message is parsed as HTML markup. Otherwise it is shown as plain text.
        builder.setMessage(isHtml ? Html.fromHtml(message) : message);
        // Both buttons use the framework's own OK and Cancel strings. Tapping either one calls its
        // listener and then closes the dialog.
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        builder.setNegativeButton(android.R.string.cancel, negativeListener);
        // The cancel listener runs only when the dialog is closed by back or, with
        // canceledOnTouchOutside, by a touch outside. It does not run for the buttons.
        builder.setOnCancelListener(cancelListener);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /** Offers the new version at downloadUrl; Update downloads and installs it. */
    public static AlertDialog showNewVersionReleaseDialog(final Activity activity, final String downloadUrl, String newVersion,
                                                          boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.qbu_software_update);
        // A null version is passed to the format string as an empty string, so the literal text
        // null is never shown.
        builder.setMessage(activity.getString(R.string.qbu_new_version_available, newVersion == null ? "" : newVersion));
        builder.setPositiveButton(R.string.qbu_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task receives the activity it was captured from, and the URL is passed as
                // the task's only argument.
                new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(activity).execute(downloadUrl);
            }
        });
        // Cancel has no listener, so it only closes the dialog and nothing is downloaded.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(cancelable);
        return builder.show();
    }

    /** Tells what is new in the installed version; once seen, it is not shown again for it. */
    public static AlertDialog showSoftwareFeatureDialog(final Activity activity, final String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.qbu_whats_new, version));
        builder.setMessage(R.string.qbu_whats_new_message);
        builder.setPositiveButton(android.R.string.ok, null);
        // The dismiss listener runs however the dialog closes, by OK or by back, so the version is
        // recorded in every case.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                QCL_SoftwareUpdateHelper.setSoftwareVersion(activity, version);
            }
        });
        return builder.show();
    }
}
