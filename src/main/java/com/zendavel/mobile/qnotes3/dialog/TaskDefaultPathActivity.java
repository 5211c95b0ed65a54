/*
 * Hosts a TaskDefaultPathFragment in the container and layout named through QBU_Toolbar's override
 * hooks, forwarding the Intent that started the activity.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.fragment.TaskDefaultPathFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class TaskDefaultPathActivity extends QBU_Toolbar {

    Context context;
    Activity activity;
    TaskViewModel taskViewModel;
    public String nb_id;
    public String section_id;

    public final static int REQUEST_CODE_SET_TASK_PATH = 1;

    private TaskDefaultPathFragment mRegionFragment = null;

    public TaskDefaultPathActivity(){ }

    /**
     * Only this constructor sets context, activity and taskViewModel; the no-argument one leaves
     * them null.
     */
    public TaskDefaultPathActivity(Context context, Activity activity, TaskViewModel taskViewModel){
        this.context = context;
        this.activity = activity;
        this.taskViewModel = taskViewModel;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // A new fragment is made on each call, and the launching Intent is wrapped in a Bundle
        // under the key "Intent" so the fragment can read it from its arguments.
        mRegionFragment = new TaskDefaultPathFragment();

        Bundle intentBundle = new Bundle();
        Intent data = getIntent();
        intentBundle.putParcelable("Intent", data);
        mRegionFragment.setArguments(intentBundle);

        replaceFragmentToMainContainer(mRegionFragment);

        setActionBarDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    /**
     * Adds no back handling of its own and reports false.
     */
    @Override
    protected boolean processBackPressed() {

        return false;
    }

}
