/*
 * Hosts a TaskEditorFragment inside the container activity and sends every options-menu selection
 * to it.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.qnotes3.fragment.TaskEditorFragment;

public class TaskEditorActivity extends ContainerActivity {

    TaskEditorFragment taskEditorFragment;

    @Override
    public Fragment getFragment() {
        return taskEditorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is created before super.onCreate, so getFragment already returns it if the
        // base class asks for it during creation.
        taskEditorFragment = new TaskEditorFragment();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's result is returned as it is, so this activity handles no menu item
        // itself.
        return taskEditorFragment.onOptionsItemSelected(item);
    }
}
