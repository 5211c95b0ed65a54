/*
 * Loads, filters, groups and caches the task list, and writes task changes and note or folder
 * creations to the local database and the server. getTaskList fetches tasks through TaskAPI and
 * upserts them locally. It then narrows them by source and by status and groups them under one
 * header per note. It stores the result in finalTaskGroup, which removeTaskFromGroup and
 * updateGroup later edit and push to the adapter. Task writes (updateTaskStatus, addNewTask,
 * updateOfflineCheckBoxState) set need_sync to 1 whenever the server call fails or the device is
 * offline. saveNoteToDB queues a note for NotesService, and createNotebook and createSection hand
 * their requests to SyncManager.
 */
package com.zendavel.mobile.qnotes3.ViewModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.TaskListAdapter;
import com.zendavel.mobile.qnotes3.api.ErrorHandler;
import com.zendavel.mobile.qnotes3.api.TaskAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.fragment.TaskListFragment;
import com.zendavel.mobile.qnotes3.model.Generic;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;
import com.zendavel.mobile.qnotes3.network.ApiCallback;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskViewModel {

    String TAG = "TaskViewModel";
    private Context mContext;
    /**
     * Keys and values are two-element {name, id} arrays indexed by NAME and ID, filled by
     * filterTaskSource. Java arrays compare by identity, so a later lookup needs the same array
     * instance; isDataInArrayList compares the ID element instead.
     */
    public Multimap<String[], String[]> nbMultiMapID = HashMultimap.create();
    public Multimap<String[], String[]> secMultiMapID = HashMultimap.create();
    public Multimap<String[], String[]> noteMultiMapID = HashMultimap.create();
    /**
     * NAME and ID index into the {name, id} arrays used by the multimaps and by taskSource
     * entries; MAP_KEY and MAP_VALUE select the side of a multimap entry in isDataInArrayList.
     */
    public static final int NAME = 0;
    public static final int ID = 1;
    public static final int MAP_KEY = 0;
    public static final int MAP_VALUE = 1;

    /**
     * Group headers, each carrying its tasks in task_list. Only the success path of getTaskList
     * assigns it, from a background thread; the offline fallback shows its list without storing it
     * here.
     */
    private List<TaskListModel.TaskListBean> finalTaskGroup;
    /**
     * Handed to NotesService by startNoteService; results arrive on the main looper, code 0 logs
     * success, 1 logs failure and any other code is ignored.
     */
    private ResultReceiver resultCallback = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                Log.e(TAG, "[resultCallback] ok");
            } else if (resultCode == 1) {
                Log.e(TAG, "[resultCallback] fail");
            }
        }
    };
    private String nbID;
    private String secName;
    /**
     * Written by createSection with the local notebook id resolved from the server notebook id.
     */
    private String localNbID;

    public TaskViewModel(Context context) {
        this.mContext = context;
    }

    /**
     * Sends the new checked state to the server, then updates the stored row's need_sync: 0 after
     * success, 1 after an error, so a failed change stays marked in the database. The task must
     * already be stored under taskID, because the row read back is used without a null check.
     */
    public void updateTaskStatus(final String nbID, String secID, String noteID, final int taskCheckStatus, String taskContent, String taskID) {
        TaskAPI.updateTask(mContext, nbID, secID, noteID, taskCheckStatus, taskContent, taskID, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                DebugLog.log(TAG + "[debuglog][updateTaskStatus] success result= " + ((Generic)result).getMessage());
                TaskListModel.TaskListBean task = DBUtility.getTask(mContext, taskID);
                task.setNeed_sync(0);
                DBUtility.updateTask(mContext, task, false);
            }

            @Override
            public void onError(QCL_Session session, VolleyError error) {
                DebugLog.log("[updateTaskStatus] fail result= " + ErrorHandler.genErrorMsg(mContext, error));

                TaskListModel.TaskListBean task = DBUtility.getTask(mContext, taskID);
                task.setNeed_sync(1);
                DBUtility.updateTask(mContext, task, false);
            }
        });
    }

    /**
     * mContext must be an Activity, since UI work is posted through runOnUiThread on it.
     * taskSource holds {name, id} pairs for notebook, section and note, at positions 0, 1 and 2.
     * On success the server list is stored, filtered, grouped and shown. On error the stored tasks
     * are shown only when no network is available.
     */
    public void getTaskList(final TaskListFragment taskListFragment, final String cuid, String userName, final int taskStatus, final ArrayList<String[]> taskSource) {
        TaskAPI.getTaskList(mContext, cuid, userName, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Database writes and filtering run on a worker thread; only the view updates go
                // back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<TaskListModel.TaskListBean> taskList = ((TaskListModel)result).getTask_list();

                        // Stored before filtering, so the local copy holds every task the server
                        // returned, not just the visible ones.
                        saveOrUpdateTaskInDB(taskList);

                        // Order matters: source filter, then status filter, then groupTask picks
                        // headers from the survivors and mergeTaskIntoGroup attaches the same
                        // survivors to them.
                        List<TaskListModel.TaskListBean> filterTaskSource = filterTaskSource(taskList, taskSource);


                        List<TaskListModel.TaskListBean> filterTaskStatus = filterTaskStatus(taskStatus, filterTaskSource);

                        List<TaskListModel.TaskListBean> tList = groupTask(filterTaskStatus);
                        List<TaskListModel.TaskListBean> retList = mergeTaskIntoGroup(filterTaskStatus, tList);
                        saveTaskSortingSetting(taskStatus, taskSource);


                        finalTaskGroup = retList;

                        ((Activity)(mContext)).runOnUiThread(() -> {
                            if(taskListFragment.taskListAdapter == null){
                                taskListFragment.setRecyclerView(finalTaskGroup);
                            }else {
                                taskListFragment.setRecyclerView(finalTaskGroup);
                            }
                            taskListFragment.swipeRefreshLayout.setRefreshing(false);
                            TaskListFragment.setTaskStatus(taskStatus);
                            // The empty message depends on the flat filtered task count, which is
                            // zero exactly when there are no groups.
                            taskListFragment.getNoTaskTextView().setVisibility(filterTaskStatus.size() == 0 ? View.VISIBLE : View.GONE );
                            taskListFragment.getProgressBar().setVisibility(View.GONE);
                        });
                    }
                }).start();
            }

            @Override
            public void onError(QCL_Session session, VolleyError error) {
                // With a network present, this path only stops the refresh indicator and hides the
                // progress bar, leaving the current list on screen.
                DebugLog.logE(TAG, "[getTaskList] error= " + ErrorHandler.genErrorMsg(mContext, error));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<TaskListModel.TaskListBean> filterTaskSource = null;
                        List<TaskListModel.TaskListBean> filterTaskStatus = null;
                        List<TaskListModel.TaskListBean> tList = null;
                        List<TaskListModel.TaskListBean> retList = null;
                        try {
                            // Offline: fall back to the tasks stored in the local database
                            if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                List<TaskListModel.TaskListBean> taskList = DBUtility.getAllTask(mContext);

                                filterTaskSource = filterTaskSource(taskList, taskSource);


                                filterTaskStatus = filterTaskStatus(taskStatus, filterTaskSource);

                                tList = groupTask(filterTaskStatus);
                                retList = mergeTaskIntoGroup(filterTaskStatus, tList);


                                saveTaskSortingSetting(taskStatus, taskSource);
                            }


                            // These copies exist for the lambda; they stay null when the network
                            // was available at the earlier check.
                            final List<TaskListModel.TaskListBean> finalFilterTaskStatus = filterTaskStatus;
                            final List<TaskListModel.TaskListBean> finalRetList = retList;
                            ((Activity)(mContext)).runOnUiThread(() -> {

                                if (!QCL_NetworkCheck.isNetworkAvailable(mContext)){
                                    if(taskListFragment.taskListAdapter == null){
                                        taskListFragment.setRecyclerView(finalRetList);
                                    }else {
                                        taskListFragment.setRecyclerView(finalRetList);
                                    }
                                    taskListFragment.swipeRefreshLayout.setRefreshing(false);
                                    TaskListFragment.setTaskStatus(taskStatus);
                                    taskListFragment.getNoTaskTextView().setVisibility(finalFilterTaskStatus != null && finalFilterTaskStatus.size() == 0 ? View.VISIBLE : View.GONE );
                                }

                                taskListFragment.swipeRefreshLayout.setRefreshing(false);
                                taskListFragment.getProgressBar().setVisibility(View.GONE);
                            });
                        } catch (IllegalStateException e) {
                            ((Activity)(mContext)).runOnUiThread(() -> Toast.makeText(mContext, mContext.getString(R.string.an_error_has_occurred), Toast.LENGTH_LONG).show());
                            DebugLog.log(e.toString());
                        } catch (Exception e) {
                            ((Activity)(mContext)).runOnUiThread(() -> Toast.makeText(mContext, mContext.getString(R.string.an_error_has_occurred), Toast.LENGTH_LONG).show());
                            DebugLog.log(e.toString());
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Attaches every filtered task to its header: for each header, tasks with the same notebook,
     * section and note ids are collected from the pool and removed from it. The header itself is
     * in the pool, so it also lands in its own task_list. Example: tasks A (note n1), B (n2) and C
     * (n1) with headers [A, B] give A.task_list = [A, C] and B.task_list = [B]. The ids are read
     * with equals, so they must be non-null on every pooled task. The headers are mutated in place
     * and returned.
     */
    private List<TaskListModel.TaskListBean> mergeTaskIntoGroup(List<TaskListModel.TaskListBean> filterTaskStatus, List<TaskListModel.TaskListBean> tList) {
        List<TaskListModel.TaskListBean> tempList = new ArrayList<>();
        tempList.addAll(filterTaskStatus);
        int sub = 0;
        for (TaskListModel.TaskListBean task : tList) {
            ArrayList<TaskListModel.TaskListBean> subList = new ArrayList<>();
            for (TaskListModel.TaskListBean t : tempList) {
                if (t.getNb_id().equals(task.getNb_id())
                        && t.getSec_id().equals(task.getSec_id())
                        && t.getNote_id().equals(task.getNote_id())) {
                    subList.add(t);
                    sub += 1;
                }
            }

            // Removing the matched tasks means each task belongs to one group and later headers
            // scan a smaller pool.
            tempList.removeAll(subList);
            sub = 0;
            task.setTask_list(subList);
        }
        return tList;
    }

    // Picks one header task per distinct notebook/section/note combination
    private List<TaskListModel.TaskListBean> groupTask(List<TaskListModel.TaskListBean> filterTaskStatus) {
        ArrayList<TaskListModel.TaskListBean> tList = new ArrayList<>();
        for (TaskListModel.TaskListBean task : filterTaskStatus) {
            // A match breaks out. After the last header without a match, the task is appended and
            // marked. The next pass then reaches that new last element, which is the task itself,
            // and breaks, so the loop ends. Headers keep the order of first appearance, for
            // example note ids [a, b, a] give headers for the first a and for b.
            for (int i = 0; i < tList.size(); i++) {
                if (task.getNote_id().equals(tList.get(i).getNote_id()) &&
                        task.getSec_id().equals(tList.get(i).getSec_id()) &&
                        task.getNb_id().equals(tList.get(i).getNb_id())) {
                    break;
                }
                if (i == tList.size() - 1) {
                    task.setTaskGroupHeader(true);
                    tList.add(task);
                }
            }
            // Only the very first task reaches this, because the loop above does not run while the
            // list is empty.
            if (tList.size() == 0) {
                task.setTaskGroupHeader(true);
                tList.add(task);
            }
        }
        return tList;
    }

    /**
     * The match is on task ID. The first task in the first group whose task ID equals the
     * given task's is removed. finalTaskGroup must already be set by a getTaskList run.
     */
    public void removeTaskFromGroup(TaskListAdapter.TaskListModel taskModel) {
        // Edits the same lists the adapter was given, so updateGroup must follow for the screen to
        // match. No match leaves everything unchanged, and a group whose list becomes empty keeps
        // its header.
        for (TaskListModel.TaskListBean taskGroup : finalTaskGroup) {
            for (int i = 0; i < taskGroup.getTask_list().size(); i++) {
                if (taskGroup.getTask_list().get(i).getTask_id().equals(taskModel.getTask().getTask_id())) {
                    taskGroup.getTask_list().remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Needs the fragment's adapter to exist already and finalTaskGroup to be set.
     */
    public void updateGroup(TaskListFragment taskListFragment) {
        taskListFragment.taskListAdapter.updateGroupData(finalTaskGroup);
    }

    // two loads of the list (opening it, and the reload that its task writes start) save side by side: one at a time, or both add the first row
    private synchronized void saveTaskSortingSetting(int taskStatus, ArrayList<String[]> taskSource) {
        // A row read back without a cuid means none is stored for this server cuid yet. It is
        // inserted, and the new local id is then written back by cuid. Otherwise the existing row
        // is updated.
        UserTaskPathInfo userTaskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        userTaskPathInfo.setTask_status(taskStatus);
        userTaskPathInfo.setTask_source(taskSource);

        if(userTaskPathInfo.getCuid() == null) {
            userTaskPathInfo.setCuid(AppController.getInstance().getLoginSession().getServer().getCuid());
            Long userTaskPathID = DBUtility.insertUserTaskPath(mContext, userTaskPathInfo);
            userTaskPathInfo.setLocal_user_task_path_id(userTaskPathID);
            DBUtility.updateUserTaskPathByCUID(mContext, userTaskPathInfo, false);
        } else {
            DBUtility.updateUserTaskPath(mContext, userTaskPathInfo, false);
        }

        // Read back only for the log line.
        UserTaskPathInfo UserTaskPathInfo1 = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        DebugLog.log("[saveTaskSortingSetting] user= " + UserTaskPathInfo1.getUser() +
                ", cuid= " + UserTaskPathInfo1.getCuid() +
                ", nbID= " + UserTaskPathInfo1.getNotebook_id() +
                ", secID= " + UserTaskPathInfo1.getSection_id() +
                ", status= " + UserTaskPathInfo1.getTask_status() +
                ", source= " + UserTaskPathInfo.convertArrayToString(UserTaskPathInfo1.getTask_source()));
    }

    /**
     * Upserts server tasks into the local table. Notebook and section ids and names are copied
     * only when present, so a bean without them keeps the stored values. Beans built from note
     * JSON in saveOrUpdateTask are of that kind. need_sync is not copied here.
     */
    private void saveOrUpdateTaskInDB(List<TaskListModel.TaskListBean> taskList) {
        for (TaskListModel.TaskListBean t : taskList) {
            TaskListModel.TaskListBean localTaskBean = DBUtility.getTask(mContext, t.getTask_id());

            if(localTaskBean == null){
                localTaskBean = new TaskListModel.TaskListBean();
            }

            localTaskBean.setTask_id(t.getTask_id());
            localTaskBean.setRaw_content(t.getRaw_content());
            localTaskBean.setContent(t.getContent());
            localTaskBean.setNote_id(t.getNote_id());
            localTaskBean.setChecked(t.getChecked());

            if (t.getNb_id() != null) localTaskBean.setNb_id(t.getNb_id());
            if (t.getNb_name() != null) localTaskBean.setNb_name(t.getNb_name());

            if (t.getSec_id() != null) localTaskBean.setSec_id(t.getSec_id());
            if (t.getSec_name() != null) localTaskBean.setSec_name(t.getSec_name());
            localTaskBean.setNote_id(t.getNote_id());
            localTaskBean.setNote_name(t.getNote_name());

            // Inserts when the stored copy has no task id; otherwise updates the row using the
            // local id carried by the incoming bean.
            if(DBUtility.getTask(mContext, t.getTask_id()).getTask_id() == null) {
                Long localTaskID = DBUtility.insertTask(mContext, localTaskBean);
                localTaskBean.setLocal_task_id(localTaskID);
            } else {
                localTaskBean.setLocal_task_id(t.getLocal_task_id());
                DBUtility.updateTask(mContext, localTaskBean, false);
            }
            TaskListModel.TaskListBean tempBean = DBUtility.getTask(mContext, t.getTask_id());
        }
    }

    /**
     * Status 0 keeps checked "0" tasks and status 1 keeps checked "1" tasks. Any other value
     * returns the given list itself, not a copy. Example: checked values ["0", "1", "0"] give two
     * tasks for status 0, one for status 1 and all three for status 2.
     */
    private List<TaskListModel.TaskListBean> filterTaskStatus(final int taskStatus, List<TaskListModel.TaskListBean> taskList) {
        switch (taskStatus) {
            case 0:
                List<TaskListModel.TaskListBean> onGoingList = new ArrayList<>();
                for (int i = 0 ; i < taskList.size() ; i++) {
                    if (taskList.get(i).getChecked().equals("0")) {
                        onGoingList.add(taskList.get(i));
                    }
                }
                return onGoingList;
            case 1:
                List<TaskListModel.TaskListBean> completedList = new ArrayList<>();
                for (int i = 0 ; i < taskList.size() ; i++) {
                    if (taskList.get(i).getChecked().equals("1")) {
                        completedList.add(taskList.get(i));
                    }
                }
                return completedList;
            default:
                return taskList;
        }
    }

    /**
     * A null or empty array sends nothing. The tasks are stored locally whatever the outcome: with
     * need_sync 0 after success and 1 after an error.
     */
    public void addNewTask(String cuid, String userName, final JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0){
            Log.d(TAG, "[addNewTask] task data null or empty ");
            return;
        }
        Log.d(TAG, "[addNewTask] task data= " + jsonArray.toString());
        TaskAPI.addTask(mContext, cuid, userName, jsonArray, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                saveOrUpdateTask(jsonArray, false);
                Log.d(TAG, "[addNewTask] success result= " + ((Generic)result).getMessage());

            }

            @Override
            public void onError(QCL_Session session, VolleyError error) {
                Log.e(TAG, "[addNewTask] error= " + ErrorHandler.genErrorMsg(mContext, error));
                saveOrUpdateTask(jsonArray, true);
            }
        });
    }


    /**
     * Reads the keys parseTaskList writes: task_id, content, checked and note_id. A missing key or
     * non-object element aborts before any database write, so then none of the batch is saved.
     */
    private void saveOrUpdateTask(JSONArray jsonArray, boolean needSync) {
        try {
            List<TaskListModel.TaskListBean> taskList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                task.setTask_id(jsonObject.getString("task_id"));
                task.setContent(jsonObject.getString("content"));
                task.setChecked(jsonObject.getString("checked"));
                task.setNote_id(jsonObject.getString("note_id"));
                task.setNeed_sync(needSync ? 1 : 0);
                taskList.add(task);
            }
            saveOrUpdateTaskInDB(taskList);
            // Second pass because saveOrUpdateTaskInDB does not copy need_sync; the flag is set on
            // the stored rows read back.
            for (TaskListModel.TaskListBean t : taskList) {
                TaskListModel.TaskListBean savedTask = DBUtility.getTask(mContext, t.getTask_id());
                savedTask.setNeed_sync(needSync ? 1 : 0);
                DBUtility.updateTask(mContext, savedTask, false);
            }
        }catch (Exception e){
            Log.e(TAG, "[addNewTask] JSONException= " + e.getMessage());
        }
    }

    /**
     * taskSource must hold at least three {name, id} entries: notebook, section, note. All three
     * named "all" returns the given list itself at the first task. Otherwise a task is kept on an
     * exact id match of all three, or on a notebook id match with section and note "all", or on
     * notebook and section id matches with note "all". Example: [{nbA, 12}, {ALL_SECTION, 0},
     * {ALL_NOTE, 0}] keeps every task whose notebook id is 12. An empty taskList gives an empty
     * list.
     */
    public List<TaskListModel.TaskListBean> filterTaskSource(List<TaskListModel.TaskListBean> taskList, ArrayList<String[]> taskSource) {
        // Besides filtering, records the "all" entries with id "0" and the notebook-to-section,
        // section-to-note and note-to-task links of every task in the multimaps.
        nbMultiMapID.put(new String[]{TaskListFragment.TaskSource.ALL_NOTEBOOK.getValue(), "0"}, new String[]{TaskListFragment.TaskSource.ALL_SECTION.getValue(), "0"});
        secMultiMapID.put(new String[]{TaskListFragment.TaskSource.ALL_SECTION.getValue(), "0"}, new String[]{TaskListFragment.TaskSource.ALL_NOTE.getValue(), "0"});
        noteMultiMapID.put(new String[]{TaskListFragment.TaskSource.ALL_NOTE.getValue(), "0"}, new String[]{"", ""});
        for (TaskListModel.TaskListBean t : taskList) {
            nbMultiMapID.put(new String[]{t.getNb_name(), t.getNb_id()}, new String[]{t.getSec_name(), t.getSec_id() });
            secMultiMapID.put(new String[]{t.getSec_name(), t.getSec_id()}, new String[]{t.getNote_name(), t.getNote_id() });
            noteMultiMapID.put(new String[]{t.getNote_name(), t.getNote_id()},new String[]{t.getTask_id(), t.getTask_id() });
        }

        List<TaskListModel.TaskListBean> taskListBeans = new ArrayList<>();

        for (TaskListModel.TaskListBean t : taskList) {
            if (taskSource.get(0)[1].equals(t.getNb_id()) && taskSource.get(1)[1].equals(t.getSec_id()) && taskSource.get(2)[1].equals(t.getNote_id())) {
                taskListBeans.add(t);
            } else if (taskSource.get(0)[0].equals(TaskListFragment.TaskSource.ALL_NOTEBOOK.getValue()) && taskSource.get(1)[0].equals(TaskListFragment.TaskSource.ALL_SECTION.getValue()) &&
                    taskSource.get(2)[0].equals(TaskListFragment.TaskSource.ALL_NOTE.getValue())) {
                taskListBeans = taskList;
                return taskListBeans;
            } else if (taskSource.get(0)[1].equals(t.getNb_id()) && taskSource.get(1)[0].equals(TaskListFragment.TaskSource.ALL_SECTION.getValue()) &&
                    taskSource.get(2)[0].equals(TaskListFragment.TaskSource.ALL_NOTE.getValue())) {
                taskListBeans.add(t);
            } else if (taskSource.get(0)[1].equals(t.getNb_id()) && taskSource.get(1)[1].equals(t.getSec_id()) &&
                    taskSource.get(2)[0].equals(TaskListFragment.TaskSource.ALL_NOTE.getValue())) {
                taskListBeans.add(t);
            }
        }
        return taskListBeans;
    }

    /**
     * Creates a local note from editor content and queues it for syncing, returning its local note
     * id. The cover is the last server image URL found, with "/-1" removed, so [u1, u2/-1] gives
     * u2. title must be non-null, and an empty title gets the new-note string. The note is first
     * created under the default notebook and section names; its notebook and section ids and other
     * fields are then overwritten on the stored NoteInfo.
     */
    public String saveNoteToDB(String serverCuid, String nbID, String secID, final String noteID, String localSecID, String title, String content,
                               String noteSummary, String mountUserID, String connectionID, String noteCacheFolderName, String noteStatus,
                               String steps, String[] backupNoteContent, String offlineContent) {
        ArrayList<String> arrayList;
        String noteTitle = title;

        // Turns escaped slashes back into plain ones before image URLs are searched for.
        content = content.replace("\\/", "/");

        arrayList = new NotesParser().getServerImageUrl(content);

        String coverURL = null;

        if(arrayList.size() > 0){
            int length = arrayList.size();
            coverURL = arrayList.get(length - 1);
            coverURL = coverURL.replace("/-1", "");
        }


        //Create local note
        String noteName = mContext.getString(R.string.new_note);
        if(!noteTitle.equals("")){
            noteName = noteTitle;
        }
        Note localnote = SyncManager.createSingleNote(mContext, noteName, noteID, "0", "Default notebook", localSecID, "Default section", mountUserID, connectionID);
        NoteInfo note = DBUtility.getNoteInfo(mContext, localnote.getLocal_note_id(), false);
        note.setContent(content);
        note.setOfflineContent(offlineContent);
        note.setNb_id(nbID);
        note.setSec_id(secID);
        note.setNote_name(noteName);
        note.setCacheFolderName(noteCacheFolderName);
        note.setSummary(noteSummary);
        note.setMountUserID(mountUserID);
        note.setConnectionID(connectionID);
        note.setNoteStatus(noteStatus);
        note.setCover_url(coverURL);
        note.setSteps("");
        DBUtility.updateNote(mContext, note, false);
        // Notifies observers of the note table after the update, so they read the filled-in
        // fields.
        DBUtility.notifyNoteTable(mContext);

        startNoteService(localnote.getLocal_note_id());
        return localnote.getLocal_note_id();
    }

    /**
     * Returns true as soon as any taskSource entry has the same ID element as the entry's key (i
     * == MAP_KEY) or its value (any other i). An empty taskSource gives false.
     */
    public boolean isDataInArrayList(ArrayList<String[]> taskSource, Map.Entry<String[], String[]> multimapEntry, int i) {
        for (int k = 0; k < taskSource.size(); k++){
            boolean isSame = i == MAP_KEY ? (multimapEntry.getKey()[ID].equals(taskSource.get(k)[ID])) : (multimapEntry.getValue()[ID].equals(taskSource.get(k)[ID]));
            if (isSame) {
                return true;
            }
        }
        return false;
    }

    public void startNoteService(String designatedLocalNoteID)
    {
        // The check and the insert run under the shared lock, so two callers cannot both see the
        // note missing and add it twice.
        synchronized (Constants.SYNC_NOTES_LIST_LOCK) {
            List<String> noteList = DBUtility.getIDinSync(mContext, "note");
            if (!noteList.contains(designatedLocalNoteID)) {
                DBUtility.insertSyncData(mContext, designatedLocalNoteID, "note");
            }
        }
        Log.d("Qnotes3", "Add "+ designatedLocalNoteID + " to NotesServer");
        // The service starts only when it is not running and the network is connected; otherwise
        // the note just stays in the sync table.
        if (!FunctionUtils.isServiceRunning(mContext, NotesService.class) && FunctionUtils.isNetworkConnected(mContext)) {
            startNoteService();
        }
    }

    /**
     * Starts NotesService in the foreground, passing resultCallback under the "result_receiver"
     * extra.
     */
    private void startNoteService()
    {
        Intent intent = new Intent(mContext, NotesService.class);
        intent.putExtra("result_receiver", resultCallback);
        mContext.startForegroundService(intent);
    }

    /**
     * Reads root.content[0].content as the task items, each with attrs.taskId, attrs.checked and
     * text at content[0].content[0].text. Example: an item with taskId t1, checked true and text
     * Buy gives task_id t1, content <div>Buy</div>, checked "1" and text Buy. Each task is saved
     * with saveTaskToDB as soon as it is parsed. On an exception the tasks parsed so far are
     * returned and are already stored.
     */
    public JSONArray parseTaskList(String content, String noteID) {
        JSONArray taskArray = new JSONArray();
        try {
            JSONObject json = new JSONObject(content);
            JSONArray jsonArr = json.getJSONArray("content");
            JSONArray contentArr = ((JSONObject) jsonArr.get(0)).getJSONArray("content");
            for (int i = 0; i < contentArr.length(); i++) {
                String id = ((JSONObject) contentArr.get(i)).getJSONObject("attrs").getString("taskId");
                boolean checked = ((JSONObject) contentArr.get(i)).getJSONObject("attrs").getBoolean("checked");
                String textContent = ((JSONObject) ((JSONObject) ((JSONObject) contentArr.get(i)).getJSONArray("content").get(0)).getJSONArray("content").get(0)).getString("text");

                JSONObject taskJSON = new JSONObject();
                taskJSON.put("task_id", id);
                taskJSON.put("content", "<div>" + textContent + "</div>".replaceAll("\\\\", ""));
                taskJSON.put("note_id", noteID);
                taskJSON.put("checked", checked ? "1" : "0");
                taskJSON.put("text", textContent);

                taskArray.put(taskJSON);

                saveTaskToDB(id, textContent, noteID, checked);
            }
        }catch (JSONException ej){
            ej.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return taskArray;
    }

    /**
     * Inserts a new row with no check for an existing one; both raw content and content hold the
     * plain text, and notebook and section fields stay unset. The row is read back only for the
     * log line.
     */
    private void saveTaskToDB(String id, String textContent, String noteID, boolean checked) {
        TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
        task.setTask_id(id);
        task.setRaw_content(textContent);
        task.setContent(textContent);
        task.setNote_id(noteID);
        task.setChecked(checked ? "1" : "0");

        Long localTaskID = DBUtility.insertTask(mContext, task);
        task.setLocal_task_id(localTaskID);

        TaskListModel.TaskListBean localDBTaskBean = DBUtility.getTask(mContext, id);

        Log.d(TAG, "[saveTaskToDB] get task local id= " + localDBTaskBean.getLocal_task_id() +
                ", task content= " + localDBTaskBean.getContent() +
                ", task checked= " + localDBTaskBean.getChecked() +
                ", noteid= " + localDBTaskBean.getNote_id());
    }

    /**
     * Same insert-or-update by server cuid as saveTaskSortingSetting, storing the user name and
     * the chosen notebook and section instead of the sort settings.
     */
    public void saveOrUpdateUserTaskPathToDB(String nbID, String secID, String nbName, String secName) {
        UserTaskPathInfo userTaskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());

        userTaskPathInfo.setUser(AppController.getInstance().getLoginSession().getUsername());
        userTaskPathInfo.setNotebook_id(nbID);
        userTaskPathInfo.setSection_id(secID);
        userTaskPathInfo.setNotebook_name(nbName);
        userTaskPathInfo.setSection_name(secName);

        if(userTaskPathInfo.getCuid() == null) {
            userTaskPathInfo.setCuid(AppController.getInstance().getLoginSession().getServer().getCuid());
            Long userTaskPathID = DBUtility.insertUserTaskPath(mContext, userTaskPathInfo);
            userTaskPathInfo.setLocal_user_task_path_id(userTaskPathID);
            DBUtility.updateUserTaskPathByCUID(mContext, userTaskPathInfo, false);
        } else {
            DBUtility.updateUserTaskPath(mContext, userTaskPathInfo, false);
        }

        UserTaskPathInfo UserTaskPathInfo1 = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
        Log.e(TAG, "[saveUserTaskPathToDB] user= " + UserTaskPathInfo1.getUser() +
                ", cuid= " + UserTaskPathInfo1.getCuid() +
                ", nbID= " + UserTaskPathInfo1.getNotebook_id() +
                ", secID= " + UserTaskPathInfo1.getSection_id());
    }

    /**
     * Builds the notebook locally first and reads the first section and its first note, so the
     * notebook created must contain at least one of each. Their local ids and the name go to
     * SyncManager as an ADD_NOTEBOOK request, whose result reaches rr. The mount user and
     * connection come from the current selection in AppController.
     */
    public void createNotebook(String nbName, ResultReceiver rr){
        String mountUserID = AppController.getInstance().getSelectMountUserID();
        String connectionId = AppController.getInstance().getSelectConnectionID();
        String localNbId = SyncManager.createLocalNotebook(mContext, nbName, mountUserID, connectionId).getLocalNbId();
        Section section = (Section) DBUtility.getSectionListFromNbID(mContext, localNbId).get(0);
        Note note = (Note) DBUtility.getNoteListFromSecID(mContext, section.getLocalSecId()).get(0);
        SyncParameters parameters = new SyncParameters();
        parameters.setFirstParameter(nbName);
        parameters.setLocalNotebookID(localNbId);
        parameters.setLocalSectionID(section.getLocalSecId());
        parameters.setLocalNoteID(note.getLocal_note_id());
        SyncManager.sendRequest(mContext, SyncManager.Action.ADD_NOTEBOOK, parameters, rr);
    }

    /**
     * Resolves the local notebook id from the server id, creates the section locally and sends an
     * ADD_SECTION request carrying the section's notebook id, both local ids and the name; the
     * result reaches rr.
     */
    public void createSection(String secName, String nbID, ResultReceiver rr){
        String mountUserID = AppController.getInstance().getSelectMountUserID();
        String connectionId = AppController.getInstance().getSelectConnectionID();
        localNbID = DBUtility.getLocalNotebookIDFromNbID(mContext, nbID);
        Section section = SyncManager.createLocalSection(mContext, localNbID, secName, mountUserID, connectionId);
        SyncParameters parameters = new SyncParameters();
        parameters.setNotebookID(section.getNb_id());
        parameters.setLocalNotebookID(section.getLocalNbId());
        parameters.setLocalSectionID(section.getLocalSecId());
        parameters.setFirstParameter(secName);
        SyncManager.sendRequest(mContext, SyncManager.Action.ADD_SECTION, parameters, rr);
    }

    public void setNbID(String nbID) {
        this.nbID = nbID;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    /**
     * Writes only when offline, storing the bean as given with need_sync 1, so its other fields
     * should already hold current values. Online, updateTaskStatus's callbacks set the flag
     * instead.
     */
    public void updateOfflineCheckBoxState(TaskListModel.TaskListBean checkBoxContext) {
        if (!FunctionUtils.isNetworkConnected(mContext)) {
            // Mark the task so it is synced once the network is back
            checkBoxContext.setNeed_sync(1);
            DBUtility.updateTask(mContext, checkBoxContext, false);
        }
    }


}
