/*
 * Shows a progress dialog as an overlay window. Once the user sends it away, the same progress
 * keeps being reported through a status-bar notification, and tapping that notification brings the
 * dialog back. Title, message, progress value and display flags are kept in fields shared by both
 * views, and mIsDialogShowing decides which view each update goes to. Every update method posts
 * its work to the main looper, so callers may report from any thread. The expected order is the
 * constructor, setDialogParam, show, any number of updates, and finally setDialogTerminated, which
 * stops further notifications and releases the receiver.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

public class QBU_ProgressDialog {
    private Context mContext = null;
    private AlertDialog.Builder builder;
    private AlertDialog mDialog = null;
    private boolean mIsDialogShowing = false;
    private String mTitle = "";
    private CharSequence mMessage = "";
    private boolean mIsShowProgress = true;
    private boolean mIsProgressIndeterminate = true;
    private boolean mCanceledOnTouchOutside = false;
    private boolean mIsDialogTerminated = false;
    private int mProgressValue = 0;

    /**
     * Serves both as the notification id and as the PendingIntent request code. The receiver
     * resumes the dialog only when a broadcast carries this same value.
     */
    private int mNotificationId = 10001;
    private int mNotificationIconResId;
    private NotificationManager mNotificationManager = null;
    private NotificationCompat.Builder mNotificationBuilder = null;
    /**
     * This string is the broadcast action and, from API 26, also the notification channel id.
     */
    public static final String NOTIFI_ACTION = "com.android.qnap.Qsync.NotificationReceiver";
    public static final String INTENT_EXTRA_NOTIFI_ID = "com.android.qnap.Qsync.intent_extra_notifi_id";
    /**
     * Platform drawable that setDialogProgressCompleted swaps in as the small icon.
     */
    public static final int NOTIFI_ICON_COMPLETED = android.R.drawable.ic_input_get;

    private int mPositiveButtonResId;
    private int mNegativeButtonResId;
    private int mNeutralButtonResId;
    private View.OnClickListener mPositiveButtonOnClickListener;
    private View.OnClickListener mNegativeButtonOnClickListener;
    private View.OnClickListener mNeutralButtonButtonOnClickListener;

    public QBU_ProgressDialog(Context context) {
        mContext = context;
        builder = new AlertDialog.Builder(context);
        // mBroadcastReceiver is declared further down, but as a field initializer it is already
        // set when this body runs. Each instance registers its own receiver, which stays
        // registered until setDialogTerminated.
        IntentFilter filter = new IntentFilter(NOTIFI_ACTION);
        // Tiramisu (API 33) 以上，需增加 RECEIVER_EXPORTED
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Only stores values; they take effect at the next showDialog or showNotification. A button
     * resource id of 0 or less hides that button. A null listener leaves the button doing nothing
     * beyond its built-in behaviour.
     */
    public void setDialogParam(String title, String message, boolean isShowProgress, boolean isProgressIndeterminate,
                               boolean canceledOnTouchOutside, int notificationId, int notificationIconResId,
                               int positiveButtonResId, View.OnClickListener positiveButtonOnClickListener,
                               int negativeButtonResId, View.OnClickListener negativeButtonOnClickListener,
                               int neutralButtonResId, View.OnClickListener neutralButtonButtonOnClickListener) {
        mTitle = title;
        mMessage = message;
        mIsShowProgress = isShowProgress;
        mIsProgressIndeterminate = isProgressIndeterminate;
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        mNotificationId = notificationId;
        mNotificationIconResId = notificationIconResId;
        mPositiveButtonResId = positiveButtonResId;
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
        mNegativeButtonResId = negativeButtonResId;
        mNegativeButtonOnClickListener = negativeButtonOnClickListener;
        mNeutralButtonResId = neutralButtonResId;
        mNeutralButtonButtonOnClickListener = neutralButtonButtonOnClickListener;
    }

    /**
     * Builds a new AlertDialog from the stored fields on each call and must run on the main
     * thread, which show arranges. Once setDialogTerminated has cleared the builder, it returns
     * before creating a dialog.
     */
    public void showDialog() {
        // Set before the dialog exists so that the progress update posted further down is sent to
        // the dialog rather than to the notification.
        mIsDialogShowing = true;
        View view = View.inflate(mContext, R.layout.qbu_progress_dialog, null);
        ViewGroup positive_layout = view.findViewById(R.id.button_positive_layout);
        ViewGroup negative_layout = view.findViewById(R.id.button_negative_layout);
        ViewGroup neutral_layout = view.findViewById(R.id.button_neutral_layout);
        Button positive_button = view.findViewById(R.id.button_positive);
        Button negative_button = view.findViewById(R.id.button_negative);
        Button neutral_button = view.findViewById(R.id.button_neutral);

        if (mPositiveButtonResId > 0) {
            positive_button.setText(mPositiveButtonResId);
            positive_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing fires the dismiss listener, which clears mIsDialogShowing. From
                    // then on, updates go to the notification this button posts after the caller's
                    // listener runs.
                    mDialog.dismiss();
                    if (mPositiveButtonOnClickListener != null) {
                        mPositiveButtonOnClickListener.onClick(v);
                    }
                    showNotification();
                }
            });
            positive_layout.setVisibility(View.VISIBLE);
        } else {
            positive_layout.setVisibility(View.GONE);
        }

        // Unlike the positive button, the negative and neutral buttons only close the dialog and
        // post no notification of their own.
        if (mNegativeButtonResId > 0) {
            negative_button.setText(mNegativeButtonResId);
            negative_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mNegativeButtonOnClickListener != null) {
                        mNegativeButtonOnClickListener.onClick(v);
                    }
                }
            });
            negative_layout.setVisibility(View.VISIBLE);
        } else {
            negative_layout.setVisibility(View.GONE);
        }

        if (mNeutralButtonResId > 0) {
            neutral_button.setText(mNeutralButtonResId);
            neutral_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mNeutralButtonButtonOnClickListener != null) {
                        mNeutralButtonButtonOnClickListener.onClick(v);
                    }
                }
            });
            neutral_layout.setVisibility(View.VISIBLE);
        } else {
            neutral_layout.setVisibility(View.GONE);
        }
        if (builder == null) {
            return;
        }
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        mDialog = builder.create();
        mDialog.setView(view);
        //设置空白处是否能关闭本对话框
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // The update is posted rather than applied at once, so it reaches the bar after show
        // below. It replays the stored value, which is 0 on a first show.
        setDialogProgress(mProgressValue);
        // 更改弹出窗的类型为系统提示窗
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // An overlay window lets the dialog appear above other apps; the platform requires the
        // draw-over-other-apps permission for this window type.
        mDialog.getWindow().setType(type);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIsDialogShowing = false;
                showNotification();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsDialogShowing = false;
            }
        });
        mDialog.show();
    }

    public void show() {
        // A main-looper Handler makes showDialog run on the UI thread even when show is called
        // from a worker thread.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                showDialog();
            }
        });
    }


    public final void setDialogProgress(final int value) {
        // Until showDialog has created the dialog, calls return here without storing the value.
        if (mDialog == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                mProgressValue = value;
                if (mIsDialogShowing) {
                    ProgressBar progressBar = null;
                    if (mDialog != null) {
                        progressBar = mDialog.findViewById(R.id.qbu_dialog_progressBar);
                    }
                    if (progressBar != null) {
                        if (mIsProgressIndeterminate) {
                            // An indeterminate bar is pinned at 100 so that a notification built
                            // later treats the work as at its end. For example, showNotification
                            // then calls setProgress(100, 100, true).
                            mProgressValue = 100;
                            progressBar.setIndeterminate(true);
                            progressBar.setProgress(100);
                        } else {
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(value);
                        }
                        progressBar.setVisibility(mIsShowProgress ? View.VISIBLE : View.GONE);
                    }
                } else if (mNotificationBuilder != null) {
                    if (mIsShowProgress) {
                        // The value is read as out of 100, so a value of 40 fills 40% of the
                        // notification bar.
                        mNotificationBuilder.setProgress(100, value, mIsProgressIndeterminate);
                    } else {
                        mNotificationBuilder.setProgress(0, 0, mIsProgressIndeterminate);
                    }
                    // A posted update that runs after setDialogTerminated skips notify here, so it
                    // cannot re-post the notification that was cancelled.
                    if (!mIsDialogTerminated) {
                        mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                    }
                }
            }
        });
    }

    public final void setDialogMessage(final CharSequence message) {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Unlike progress, the message is stored even before the dialog exists, so a
                // dialog or notification built later starts with this text.
                mMessage = message;
                if (mIsDialogShowing) {
                    if (mDialog != null) {
                        mDialog.setMessage(message);
                    }
                } else if (mNotificationBuilder != null) {
                    mNotificationBuilder.setContentText(message);
                    if (!mIsDialogTerminated) {
                        mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                    }
                }
            }
        });
    }

    /**
     * Also drops the call when no dialog exists. It sets progress to 100 and the completed icon in
     * the fields too, so a notification built after this shows the finished title, text and icon.
     */
    public final void setDialogProgressCompleted(final String title, final String message, final boolean isShowProgress) {
        if (mDialog == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                mTitle = title;
                mMessage = message;
                mProgressValue = 100;
                mIsShowProgress = isShowProgress;
                mNotificationIconResId = NOTIFI_ICON_COMPLETED;
                if (mIsDialogShowing && mDialog != null) {
                    mDialog.setTitle(title);
                    mDialog.setMessage(message);
                    ProgressBar progressBar = mDialog.findViewById(R.id.qbu_dialog_progressBar);
                    if (progressBar != null) {
                        // An indeterminate bar cannot show completion, so it is hidden whatever
                        // isShowProgress says.
                        if (mIsProgressIndeterminate) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setProgress(mProgressValue);
                            progressBar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
                        }
                    }
                } else if (mNotificationBuilder != null) {
                    mNotificationBuilder.setContentTitle(title);
                    mNotificationBuilder.setContentText(message);
                    mNotificationBuilder.setSmallIcon(mNotificationIconResId);
                    // A max of 0 with indeterminate false removes the bar from the notification.
                    mNotificationBuilder.setProgress(0, 0, false);
                    if (!mIsDialogTerminated) {
                        mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                    }
                }
            }
        });
    }

    /**
     * Unlike the completed case, mProgressValue and the icon keep their last values. A determinate
     * bar therefore stays where it was, and the notification keeps its earlier title and bar.
     */
    public final void setDialogProgressFailed(final String title, final String message, final boolean isShowProgress) {
        if (mDialog == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                mTitle = title;
                mMessage = message;
                mIsShowProgress = isShowProgress;
                if (mIsDialogShowing && mDialog != null) {
                    mDialog.setTitle(title);
                    mDialog.setMessage(message);
                    ProgressBar progressBar = mDialog.findViewById(R.id.qbu_dialog_progressBar);
                    if (progressBar != null) {
                        if (mIsProgressIndeterminate) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setProgress(mProgressValue);
                            progressBar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
                        }
                    }
                } else if (mNotificationBuilder != null) {
                    mNotificationBuilder.setContentText(message);
                    mNotificationBuilder.setSmallIcon(mNotificationIconResId);
                    if (!mIsDialogTerminated) {
                        mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than being posted. The flag is set first so that updates
     * already queued on the main looper skip their notify call.
     */
    public final void setDialogTerminated() {
        mIsDialogTerminated = true;
        try {
            // This throws if the receiver is no longer registered, for example on a second call;
            // catching it lets the rest of the cleanup still run.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (builder != null) {
            // With the builder gone, a later showDialog returns before creating a dialog.
            builder = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
            mNotificationManager = null;
            mNotificationBuilder = null;
        }
    }

    /**
     * Creates a new notification builder from the stored fields each time. It is called when the
     * dialog is left through the positive button or by a cancel.
     */
    private void showNotification() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel again with the same id does not add a second one; low
                // importance keeps the frequent progress updates silent.
                mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFI_ACTION, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            mNotificationBuilder = new NotificationCompat.Builder(mContext, NOTIFI_ACTION);
            mNotificationBuilder.setContentTitle(mTitle).setContentText(mMessage);
            mNotificationBuilder.setSmallIcon(mNotificationIconResId);
            // At 100, a determinate bar is removed as finished and an indeterminate one keeps
            // spinning. Below 100, for example at 40, it calls setProgress(100, 40, false).
            if (mIsShowProgress) {
                if (mProgressValue == 100) {
                    if (!mIsProgressIndeterminate) {
                        mNotificationBuilder.setProgress(0, 0, false);
                    } else {
                        mNotificationBuilder.setProgress(100, mProgressValue, true);
                    }
                } else {
                    mNotificationBuilder.setProgress(100, mProgressValue, false);
                }
            }
            Intent intent = new Intent(NOTIFI_ACTION);
            intent.putExtra(INTENT_EXTRA_NOTIFI_ID, mNotificationId);
            // Using the id as the request code gives dialogs with different ids separate
            // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extra of an existing one. Apps
            // targeting API 31 or later must state mutability, which FLAG_IMMUTABLE does.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationBuilder.setContentIntent(pendingIntent);
            if (!mIsDialogTerminated) {
                mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
            }
        }
    }

    /**
     * Cancels the notification and shows the same dialog again with the latest stored title,
     * message and progress.
     */
    private void resumeDialog() {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(mNotificationId);
                }
                // Set before setDialogProgress so its posted update, which runs after show, goes
                // to the dialog's bar rather than to the notification.
                mIsDialogShowing = true;
                if (mDialog != null) {
                    mDialog.setTitle(mTitle);
                    mDialog.setMessage(mMessage);
                    setDialogProgress(mProgressValue);
                    mDialog.show();
                }
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int nofifi_id = -1;
            if (intent != null) {
                nofifi_id = intent.getIntExtra(INTENT_EXTRA_NOTIFI_ID, -1);
            }
            // Broadcasts with another id, or with no extra (read as -1), do not match and are
            // ignored.
            if (nofifi_id == mNotificationId) {
                DebugLog.log("BroadcastReceiver, intent");
                // Before the first show, or after termination, mDialog is null and there is
                // nothing to resume.
                if (mDialog != null) {
                    resumeDialog();
                }
            }
        }
    };
}
