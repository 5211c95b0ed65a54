package com.zendavel.helpdesk;

import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;

/** The customer portal (feedback, contact support, help request pages) as the helpdesk opens it. */
public class QHL_CustomerPortal extends QCP_CustomerPortal {
    public QHL_CustomerPortal(int pageType) {
        super(pageType);
    }
}
