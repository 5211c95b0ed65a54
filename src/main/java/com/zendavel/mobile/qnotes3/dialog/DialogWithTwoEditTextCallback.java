/*
 * Receives both entered strings on OK, or a cancel notification.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithTwoEditTextCallback {
    public void onPositiveButtonClick(String editTextStr, String editTextStr2);
    public void onNegativeButtonButtonClick();
}
