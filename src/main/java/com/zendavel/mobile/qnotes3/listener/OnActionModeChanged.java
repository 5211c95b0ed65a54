package com.zendavel.mobile.qnotes3.listener;

import androidx.appcompat.view.ActionMode;

import com.zendavel.mobile.qnotes3.util.Constants;

/**
 * Callback notified when the current action mode changes.
 */
public interface OnActionModeChanged {
    /**
     * Passes both the framework action mode and the app's own enum for it, so listeners can tell
     * which mode is active without inspecting the menu.
     */
    public void actionModeOnChanged(ActionMode actionMode, Constants.ActionMode actionModeString);
}
