/*
 * Stores the QID tokens on a background thread, then posts to the main looper to start the next
 * activity. This keeps the preference write off the UI thread while startActivity runs on it.
 * setLastPageIntent and setCustomerPortal must be called before the posted Runnable runs, because
 * it reads both fields only then. Each execute() call starts a new thread.
 */
package com.lanmetro.customerportallibrary.qid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Signs the customer portal in with a QID account's tokens: keeps them as the portal's account,
 * then opens the portal page (the last page intent, on customerActivityClass). Without tokens the
 * QID sign-in page opens instead.
 */
public class QCP_GetQidInfoTask {
    private final Context mContext;
    private final String mUserId;
    private final String mAccessToken;
    private final String mRefreshToken;
    private final Class<?> mCustomerActivityClass;
    /**
     * When null, openNextPage builds a fresh Intent.
     */
    private Intent mLastPageIntent = null;
    /**
     * Consulted only when the user is not signed in.
     */
    private QCP_CustomerPortal mCustomerPortal = null;

    public QCP_GetQidInfoTask(Context context, String userId, String accessToken, String refreshToken, Class<?> customerActivityClass) {
        mContext = context;
        mUserId = userId;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mCustomerActivityClass = customerActivityClass;
    }

    public void setLastPageIntent(Intent intent) {
        mLastPageIntent = intent;
    }

    public void setCustomerPortal(QCP_CustomerPortal customerPortal) {
        mCustomerPortal = customerPortal;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the user id and access token must be non-empty; a null refresh token is
                // stored as "".
                final boolean signedIn = !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mAccessToken);
                if (signedIn) {
                    QCP_QIDInfoStroageUtil.setQCPQidInfo(mContext, mUserId, mAccessToken, mRefreshToken);
                }
                // The Handler is bound to the main looper, so openNextPage runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        openNextPage(signedIn);
                    }
                });
            }
        }).start();
    }

    private void openNextPage(boolean signedIn) {
        try {
            // The given intent is reused and modified, so its extras reach the page that opens.
            Intent intent = mLastPageIntent != null ? mLastPageIntent : new Intent();
            // Not signed in with a portal set: the portal prepares the sign-in intent. Otherwise
            // the page opens on mCustomerActivityClass when one is given. With neither, nothing
            // starts.
            if (!signedIn && mCustomerPortal != null) {
                mCustomerPortal.setQidLoginIntent(mContext, intent);
            } else if (mCustomerActivityClass != null) {
                intent.setClass(mContext, mCustomerActivityClass);
            } else {
                DebugLog.log("[QCP] signed in; no customer portal page is given");
                return;
            }
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
