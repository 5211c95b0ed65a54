/*
 * Receives any number of values on OK, or a cancel notification.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithSpinnerCallback {
    public void onPositiveButtonClick(Object... obj);
    public void onNegativeButtonButtonClick();
}
