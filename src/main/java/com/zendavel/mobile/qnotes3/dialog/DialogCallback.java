/*
 * Receives positive and negative button clicks from a dialog, with no data attached.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogCallback {
    void onPositiveButtonClick();
    void onNegativeButtonButtonClick();
}
