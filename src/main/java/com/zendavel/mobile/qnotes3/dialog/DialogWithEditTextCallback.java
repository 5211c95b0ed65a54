/*
 * Receives the entered text on OK, or a cancel notification. DecryptNoteDialog uses this
 * interface.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithEditTextCallback {
    public void onPositiveButtonClick(String editTextStr);
    public void onNegativeButtonButtonClick();
}
