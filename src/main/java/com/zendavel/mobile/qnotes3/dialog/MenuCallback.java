package com.zendavel.mobile.qnotes3.dialog;

/**
 * Receives the id of the menu item picked in a MenuDialog.
 */
public interface MenuCallback {
    /**
     * menuItemId is the MenuItem's id, not its position in the shown list.
     */
    void onMenuClick(int menuItemId);
}
