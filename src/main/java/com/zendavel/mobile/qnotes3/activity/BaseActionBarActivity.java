package com.zendavel.mobile.qnotes3.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: keeps the context, the action bar (null under a theme without one)
 * and the action mode started on it, whose menu the note editor uses for its link item.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    protected Context mContext;
    protected ActionBar mActionBar;
    private ActionMode mActionMode;
    private Menu mNoteEditorLinkMenu;

    /**
     * Large and extra-large screens count, since their size bits are at or above the large value.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for subclasses that need a Context field.
        mContext = this;
        mActionBar = getSupportActionBar();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mActionMode = mode;
        // The menu stays after the mode finishes, so the getter gives the last started mode's
        // menu.
        mNoteEditorLinkMenu = mode.getMenu();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mActionMode = null;
    }

    /**
     * Null when no action mode is running.
     */
    public ActionMode getActionMode() {
        return mActionMode;
    }

    public Menu getNoteEditorLinkMenu() {
        return mNoteEditorLinkMenu;
    }
}
