/*
 * Lets DialogLinkUtil turn the host's submit button on or off, or have the host re-evaluate it.
 */
package com.zendavel.mobile.qnotes3.dialog;

public interface DialogButtonCallback {
    void onButtonSubmitEnabled(boolean enabled);
    void setPositiveBtnStatus();
}
