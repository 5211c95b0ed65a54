/*
 * Receives a list item index, or a negative button click.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogWithListCallback {
    public void onNegativeButtonButtonClick();
    public void onClick(int i);
}
