/*
 * Wraps a click listener and forwards a click only when more than 800 ms of uptime have passed
 * since the previous click; a null wrapped listener turns every click into a no-op.
 */
package com.lanmetro.base.ui.widget.listener;

import android.os.SystemClock;
import android.view.View;

public class QBU_OnSingleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 800;
    private long mLastClickTime;

    private View.OnClickListener mOnClickListener;

    public QBU_OnSingleClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null) {
            return;
        }

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Updated before the interval check, so a rejected click also restarts the waiting window.
        mLastClickTime = currentClickTime;

        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }

        mOnClickListener.onClick(v);
    }
}
