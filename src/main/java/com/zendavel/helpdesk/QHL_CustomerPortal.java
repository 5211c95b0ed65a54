package com.zendavel.helpdesk;

import android.content.Context;
import android.content.Intent;

import com.zendavel.helpdesk.base.QHL_HelpdeskBaseActivity;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;

/**
 * The customer portal (feedback, contact support, help request pages) as the helpdesk opens it:
 * signed in, the help desk opens; else its QID sign-in page.
 */
public class QHL_CustomerPortal extends QCP_CustomerPortal {
    public QHL_CustomerPortal(int pageType) {
        super(pageType);
    }

    @Override
    public void start(Context context) {
        // The help desk activity is the page opened once the user is signed in.
        start(context, QHL_HelpdeskBaseActivity.class);
    }

    @Override
    public void setQidLoginIntent(Context context, Intent intent) {
        // Sends sign-in to this library's own QID page, so that QHL_QidLoginFragment receives the
        // returned tokens.
        intent.setClass(context, QHL_QidLogin.class);
    }
}
