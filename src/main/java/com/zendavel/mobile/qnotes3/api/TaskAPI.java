/*
 * Sends the task calls through RequestManager instead of NotesRequest. The URL comes from the
 * no-argument getURL, every call carries the login session from AppController, and each answer is
 * decoded into the class passed along. The task list is read with query parameters, while add and
 * update send a JSON body built here.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;
import android.net.Uri;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.Generic;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.network.ApiCallback;
import com.zendavel.mobile.qnotes3.network.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's tasks (check-list items of notes) on the notes server, through RequestManager: the
 * callbacks get the decoded TaskListModel or Generic.
 */
public class TaskAPI extends BaseApi {

    public static void getTaskList(Context context, String cuid, String userName, ApiCallback callback) {
        // Uri.Builder percent-encodes cuid and userName, so a name with spaces or & stays a single
        // parameter.
        String url = Uri.parse(getURL() + "/api/v2/task").buildUpon().appendQueryParameter("cuid", cuid)
                .appendQueryParameter("user", userName).build().toString();
        RequestManager.getInstance().sendGet(url, AppController.getInstance().getLoginSession(), TaskListModel.class, callback);
    }

    public static void addTask(Context context, String cuid, String userName, JSONArray tasks, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // put throws only for a null name or a non-finite number, so this catch is not reached
            // with these names. A null value removes its key, so a null cuid is simply absent from
            // the body.
            body.put("cuid", cuid).put("user", userName).put("tasks", tasks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().sentPostWithJson(getURL() + "/api/v2/task", AppController.getInstance().getLoginSession(),
                Generic.class, body.toString(), callback);
    }

    public static void updateTask(Context context, String nbID, String secID, String noteID, int checked, String content,
                                  String taskID, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // checked goes as a JSON number, and taskID is sent both in the path and in the body.
            body.put("nb_id", nbID).put("sec_id", secID).put("note_id", noteID).put("checked", checked)
                    .put("content", content).put("task_id", taskID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().sentPutWithJson(getURL() + "/api/v2/task/" + taskID,
                AppController.getInstance().getLoginSession(), Generic.class, body.toString(), callback);
    }
}
