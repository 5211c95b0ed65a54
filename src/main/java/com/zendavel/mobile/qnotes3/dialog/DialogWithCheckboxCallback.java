/*
 * Receives button clicks together with the checkbox state at the time of the click.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithCheckboxCallback {
    public void onPositiveButtonClick(boolean isChecked);
    public void onNegativeButtonButtonClick(boolean isChecked);
}
