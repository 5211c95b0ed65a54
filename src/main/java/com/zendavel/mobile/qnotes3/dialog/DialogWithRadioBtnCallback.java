/*
 * Receives a password string and a hint on OK, or a cancel notification.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithRadioBtnCallback {
    public void onPositiveButtonClick(String passwordStr, String hint);
    public void onNegativeButtonButtonClick();
}
