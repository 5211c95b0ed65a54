/*
 * Shows the signed-in user's tasks in a pull-to-refresh list and reloads them whenever the status
 * filter, source filter or task table changes. Each reload goes through getTaskList, which shows
 * the progress bar and hands this fragment, the site IDs from initUI and the current filters to
 * TaskViewModel. The filters live in static fields shared by every instance and are reread from
 * the user's stored task path in onResume and whenever the fragment is shown again. The order of
 * calls matters: onAttach stores the context before onCreate builds the view model, and initUI
 * fills the site IDs before any reload.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.adapter.TaskListAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.dialog.TaskSourceDialog;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.TaskSortUtil;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.debugtools.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskListFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls, so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View baseView;
    private Context mContext;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private RecyclerView taskRecyclerView;
    public TaskListAdapter taskListAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private TaskViewModel taskViewModel;
    private List<SiteListForInfo> siteInfoList;
    private String mountUserID;
    private String connectionID;
    private TaskListObserver taskListObserver;
    private static final String TAG = "TaskListFragment";
    private AlertDialog taskSourceDialog;
    private AlertDialog taskStatusDialog;

    /**
     * Static, so the status filter is shared by all instances and outlives a single fragment;
     * defaults to showing every task.
     */
    private static @TaskStatus int TASK_STATUS = TaskStatus.ALL;
    private static int TASK_SORTING;
    private static int TASK_SORTING_ORDER;

    /**
     * Source filter as three entries, for notebook, section and note in that order, each a
     * String[] whose defaults are {"all" label, "0"}.
     */
    private static ArrayList<String[]> TASK_SOURCE = new ArrayList<>();

    ProgressBar progressBar;
    TextView noTaskText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate.
        taskViewModel = new TaskViewModel(mContext);
    }

    /**
     * Builds the default source filter from the stored task path, using the stored entries when
     * present and the "all" defaults when it is null. The first call adds three entries to the
     * empty list; later calls overwrite positions 0 to 2 in place, so the same list object is
     * returned each time. Example: with no stored source, slot 1 becomes {ALL_SECTION.getValue(),
     * "0"}.
     */
    private ArrayList<String[]> getTaskSource(){

        UserTaskPathInfo taskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        if(TASK_SOURCE.size() == 0){
            TASK_SOURCE.add(0,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_NOTEBOOK.getValue(), "0"}:taskPathInfo.getTask_source().get(0));
            TASK_SOURCE.add(1,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_SECTION.getValue(), "0"}:taskPathInfo.getTask_source().get(1));
            TASK_SOURCE.add(2,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_NOTE.getValue(), "0"}:taskPathInfo.getTask_source().get(2));
        }else{
            TASK_SOURCE.set(0,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_NOTEBOOK.getValue(), "0"}:taskPathInfo.getTask_source().get(0));
            TASK_SOURCE.set(1,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_SECTION.getValue(), "0"}:taskPathInfo.getTask_source().get(1));
            TASK_SOURCE.set(2,null==taskPathInfo.getTask_source()?new String[]{TaskSource.ALL_NOTE.getValue(), "0"}:taskPathInfo.getTask_source().get(2));
        }

        return TASK_SOURCE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Skips inflation when a view already exists, so listeners and initUI are not run a second
        // time when the view is recreated.
        if(baseView == null) {
            baseView = inflater.inflate(R.layout.fragment_task_list, null,
                    false);
            swipeRefreshLayout = baseView.findViewById(R.id.swipeRefreshLayout);
            // Distance in pixels the user must pull before a refresh starts.
            swipeRefreshLayout.setDistanceToTriggerSync(500);
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reads the status from the stored task path rather than TASK_STATUS, while
                    // the source still comes from the shared static list.
                    UserTaskPathInfo taskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
                    int task_status = taskPathInfo.getTask_status();
                    if (FunctionUtils.isNetworkConnected(mContext)) {
                        getTaskList(task_status, TASK_SOURCE);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        getTaskList(task_status, TASK_SOURCE);
                        new MessageDialogWithOneBtn(mContext, "", mContext.getString(R.string.str_noNetwork)).show();
                    }
                }
            };
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            initCallback();
            initUI();
        }
        return baseView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log(TAG,"[onResume]");

        if (null == taskListObserver)
            taskListObserver = new TaskListObserver();
        // Watches the task table and its descendant URIs, so any change to a task triggers a
        // reload through TaskListObserver.
        mContext.getContentResolver().registerContentObserver(Qnotes3Provider.TASK_TABLE_URI, true, taskListObserver);

        UserTaskPathInfo taskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        setTaskStatus(taskPathInfo.getTask_status());
        // Falls back to the defaults from getTaskSource when no source is stored; otherwise the
        // stored list itself becomes the shared TASK_SOURCE.
        setTaskSource(null==taskPathInfo.getTask_source() || (taskPathInfo.getTask_source().get(0)[0].length() == 1 && taskPathInfo.getTask_source().get(0)[0].equals("")) ? getTaskSource():taskPathInfo.getTask_source());

        // Reload uses the filters just restored above, so it must stay after both setters.
        getTaskList(TASK_STATUS, TASK_SOURCE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_task_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_task_list_status:
                showTaskStatusDialog();
                break;
            case R.id.action_task_source:
                showTaskSourceDialog();
                break;
        }
        // Returns true for every item, including ones not matched by the switch.
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        DebugLog.log(TAG,"[onHiddenChanged]");

        // Only acts when the fragment becomes visible: restores both filters from storage and
        // registers the task-table observer, without reloading the list directly.
        if(!hidden) {
            UserTaskPathInfo taskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
            setTaskStatus(taskPathInfo.getTask_status());
            setTaskSource(null == taskPathInfo.getTask_source() || (taskPathInfo.getTask_source().get(0)[0].length() == 1 && taskPathInfo.getTask_source().get(0)[0].equals("")) ? getTaskSource() : taskPathInfo.getTask_source());
            if (null == taskListObserver)
                taskListObserver = new TaskListObserver();
            mContext.getContentResolver().registerContentObserver(Qnotes3Provider.TASK_TABLE_URI, true, taskListObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only if an observer was ever created.
        if (null != taskListObserver) mContext.getContentResolver().unregisterContentObserver(taskListObserver);
    }

    public SwipeRefreshLayout.OnRefreshListener getSwipeRefreshListener() {
        return refreshListener;
    }

    private void initUI() {
        // The first site supplies the mount user ID and connection ID used by every task request.
        siteInfoList = new ArrayList<>(Arrays.asList(DBUtility.getAllSite(mContext)));

        try {
            mountUserID = siteInfoList.get(0).getMount_userid();
            connectionID = siteInfoList.get(0).getConnectionid();
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }

        taskRecyclerView = baseView.findViewById(R.id.taskListView);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        progressBar = baseView.findViewById(R.id.task_list_progressBar);
        // Spinner starts visible and is raised above the list so it is not hidden behind the
        // RecyclerView.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        noTaskText = baseView.findViewById(R.id.no_task_text);
    }

    /**
     * Creates a new adapter on every call, replacing the previous one and its list.
     */
    public void setRecyclerView(List<TaskListModel.TaskListBean> taskList) {
        taskListAdapter = new TaskListAdapter(this, taskViewModel, taskList);
        taskRecyclerView.setAdapter(taskListAdapter);
    }

    /**
     * Shows the progress bar before each request; the view model receives this fragment so it can
     * call back into it.
     */
    private void getTaskList(int status, ArrayList<String[]> source_dir) {
        progressBar.setVisibility(View.VISIBLE);
        taskViewModel.getTaskList(this, mountUserID, connectionID, status, source_dir);
    }

    public void setSwipeLayoutRefresh(boolean isRefresh) {
        UiUtils.setSwipeRefreshLayoutRefreshing(swipeRefreshLayout, isRefresh);
    }

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);
        toolbar.setTitle(R.string.str_task_management);
    }

    public String getMountUserID() {
        return mountUserID;
    }

    public String getConnectionID() {
        return connectionID;
    }

    /**
     * Static setters change the filter for every instance at once.
     */
    public static void setTaskStatus(int task_status){
        TASK_STATUS = task_status;
    }

    public static int getTaskStatus(){
        return TASK_STATUS;
    }

    public static void setTaskSource(ArrayList<String[]> task_source){
        TASK_SOURCE = task_source;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getNoTaskTextView() {
        return noTaskText;
    }

    private void showTaskSourceDialog(){
        // Casts the context to Activity, so this needs the fragment attached to an Activity.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_task_location, null);
        // Hides the add-notebook and add-section controls, so the shared location layout is used
        // only for choosing a filter.
        dialogView.findViewById(R.id.task_add_nb).setVisibility(View.GONE);
        dialogView.findViewById(R.id.task_add_sec).setVisibility(View.GONE);
        // Binds the source selection logic to the dialog view
        new TaskSourceDialog(mContext, taskViewModel, dialogView);

        // The AlertDialog is built once per fragment and reused on later calls.
        if (null == this.taskSourceDialog) {
            this.taskSourceDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.str_task_filter_data_source)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reloads with whatever TASK_SOURCE holds when OK is pressed, using
                            // the current static status.
                            getTaskList(TaskListFragment.TASK_STATUS, TASK_SOURCE);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TaskListFragment.this.taskSourceDialog.dismiss();
                        }
                    })
                    .create();
            this.taskSourceDialog.setCanceledOnTouchOutside(false);
        }
        this.taskSourceDialog.show();
    }

    private void showTaskStatusDialog(){

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View taskStatusView = inflater.inflate(R.layout.dialog_task_status, null);
        AppCompatRadioButton statusAll = taskStatusView.findViewById(R.id.action_task_list_status_all);
        AppCompatRadioButton statusComplete = taskStatusView.findViewById(R.id.action_task_list_status_complete);
        AppCompatRadioButton statusIncomplete = taskStatusView.findViewById(R.id.action_task_list_status_incomplete);

        if (null == taskStatusDialog) {
            taskStatusDialog = new AlertDialog.Builder(mContext)
                    .setView(taskStatusView)
                    .create();
            taskStatusDialog.setCanceledOnTouchOutside(false);

        }

        // The radio buttons are first checked from the stored status, not from TASK_STATUS.
        UserTaskPathInfo taskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        int Task_status = taskPathInfo.getTask_status();
        setTaskStatusCheckStatus(statusAll,statusComplete,statusIncomplete,Task_status);

        statusAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTaskStatusCheckStatus(statusAll,statusComplete,statusIncomplete,TaskStatus.ALL);
                // Each choice passes its status straight to getTaskList and closes the dialog.
                getTaskList(TaskStatus.ALL, TASK_SOURCE);
                taskStatusDialog.dismiss();

            }
        });
        statusComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTaskStatusCheckStatus(statusAll,statusComplete,statusIncomplete,TaskStatus.COMPLETE);
                getTaskList(TaskStatus.COMPLETE, TASK_SOURCE);
                taskStatusDialog.dismiss();

            }
        });
        statusIncomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTaskStatusCheckStatus(statusAll,statusComplete,statusIncomplete,TaskStatus.INCOMPLETE);
                getTaskList(TaskStatus.INCOMPLETE, TASK_SOURCE);
                taskStatusDialog.dismiss();
            }
        });

        taskStatusDialog.show();

    }

    /**
     * Checks the button matching task_status and unchecks the others. Example: status 1 checks
     * only Complete; a value outside 0 to 2 leaves all three unchecked.
     */
    private void setTaskStatusCheckStatus(AppCompatRadioButton statusAll, AppCompatRadioButton statusComplete, AppCompatRadioButton statusIncomplete, int task_status){
        statusAll.setChecked(task_status == TaskStatus.ALL?true:false);
        statusComplete.setChecked(task_status == TaskStatus.COMPLETE?true:false);
        statusIncomplete.setChecked(task_status == TaskStatus.INCOMPLETE?true:false);
    }

    private void initCallback() {
    }

    /**
     * Constants read their labels from AppController when the enum is first used, and the three
     * share the same string resource, so their values are equal and fixed from then on.
     */
    public enum TaskSource{
        ALL_NOTEBOOK(AppController.getInstance().getString(R.string.str_task_status_all)),
        ALL_SECTION(AppController.getInstance().getString(R.string.str_task_status_all)),
        ALL_NOTE(AppController.getInstance().getString(R.string.str_task_status_all));

        String taskSource;
        TaskSource(String taskSource){
            this.taskSource = taskSource;
        }
        public String getValue(){
            return taskSource;
        }
    }

    public @interface TaskSourceAnnotation {
        String ALL_NOTEBOOK = "all_section";
        String ALL_SECTION = "all_section";
        String ALL_NOTE = "all_note";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskStatus {
        int INCOMPLETE = 0;
        int COMPLETE = 1;
        int ALL = 2;
    }

    public @interface TaskSorting {
        int UPDATE_TIME = 0;
        int CREATE_TIME = 1;
        int NAME = 2;
    }

    public @interface TaskSortingDesc {
        int DESC = 0;
        int ASC = 1;
    }

    /**
     * Handler made without a Looper binds to the thread creating the observer; it is made in
     * onResume or onHiddenChanged, so onChange runs on that thread.
     */
    private class TaskListObserver extends ContentObserver {

        public TaskListObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.log(TAG,"[TaskListObserver] onChange");

            // Reloads with the current static filters, whatever the change to the task table was.
            getTaskList(TASK_STATUS, TASK_SOURCE);
        }
    }

    /**
     * Builds a new dialog on each call, preselecting the option and order saved through
     * TaskSortUtil.
     */
    private void showTaskSortingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_sorting, null);
        RadioGroup sortOptionsRadioGroup = view.findViewById(R.id.sort_options);
        RadioGroup sortOrderRadioGroup = view.findViewById(R.id.sort_order);

        sortOptionsRadioGroup.check(TaskSortUtil.getSortOptionCheckedId(mContext));
        sortOrderRadioGroup.check(TaskSortUtil.getSortOrderCheckedId(mContext));

        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Stores the child position of the checked button, not its view ID. Example: the third
            // button in sort_options gives 2. If nothing is checked the ID is -1, findViewById
            // returns null and indexOfChild gives -1.
            TASK_SORTING = sortOptionsRadioGroup.indexOfChild(view.findViewById(sortOptionsRadioGroup.getCheckedRadioButtonId()));
            TASK_SORTING_ORDER = sortOrderRadioGroup.indexOfChild(view.findViewById(sortOrderRadioGroup.getCheckedRadioButtonId()));
            TaskSortUtil.setSortOptionCheckedIndex(mContext, TASK_SORTING);
            TaskSortUtil.setSortOrderCheckedIndex(mContext, TASK_SORTING_ORDER);
            // The saved sort indexes are written before the reload.
            getTaskList(TASK_STATUS, TASK_SOURCE);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }
}
