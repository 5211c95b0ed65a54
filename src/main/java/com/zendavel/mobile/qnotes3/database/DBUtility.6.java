package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBUtility {

    /**
     * Assigned on every call. All reads and writes below go through the content resolver instead.
     */
    private static SQLiteDatabase db;

    ///==============================================================================
    //  Tag Table Class
    ///==============================================================================
    public static TagInfo getTag(Context context, String tag_lid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_lid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        TagInfo tagInfo = new TagInfo();
        if (cursor.getCount() > 0){ //比對資料是否在DB
            cursor.moveToFirst();
            tagInfo.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            tagInfo.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            tagInfo.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
        }
        cursor.close();
        return tagInfo;
    }

    /**
     * Unlike getTag, this returns null when no row matches, so callers must check for null. With
     * several matches only the first row is used.
     */
    public static TagInfo getTagFromTagName(Context context, String tag_name, String connection_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_name" + "= ? and ";
        String[] selectionArgs;
        // SQL "= ?" never matches NULL, so a null connection id needs its own "is NULL" clause
        // with one fewer argument. Connection id is matched either way, so the same tag name under
        // different connections gives different rows.
        if(connection_id == null){
            where = where + "connectionid" + " is NULL";
            selectionArgs = new String[]{ String.valueOf(tag_name) };
        }else{
            where = where + "connectionid" + "= ?";
            selectionArgs = new String[]{ String.valueOf(tag_name), connection_id };
        }

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        TagInfo tagInfo = null;
        if (cursor.getCount() > 0){ //比對資料是否在DB
            tagInfo = new TagInfo();
            cursor.moveToFirst();
            tagInfo.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            tagInfo.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            tagInfo.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
        }
        cursor.close();
        return tagInfo;
    }

    /**
     * Returns how many tag rows have this local id. The cursor is counted without reading any
     * column.
     */
    public static int getTagCount(Context context, String tag_lid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_lid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    ///==============================================================================
    //  Task Table Class
    ///==============================================================================

    public static long insertTask(Context context, TaskListModel.TaskListBean taskInfo){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues taskValues = new ContentValues();
        taskValues.put("task_id", taskInfo.getTask_id());
        taskValues.put("task_content", taskInfo.getContent());
        taskValues.put("task_raw_data", taskInfo.getRaw_content());

        // These columns go through the null/empty check. The columns above and below are always
        // put, even when their values are null.
        taskInsertUpdateNullCheck(taskValues, "task_note_id", taskInfo.getNote_id());
        taskInsertUpdateNullCheck(taskValues, "task_note_name", taskInfo.getNote_name());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_id", taskInfo.getNb_id());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_name", taskInfo.getNb_name());
        taskInsertUpdateNullCheck(taskValues, "task_section_id", taskInfo.getSec_id());
        taskInsertUpdateNullCheck(taskValues, "task_section_name", taskInfo.getSec_name());

        taskValues.put("task_checked", taskInfo.getChecked());
        taskValues.put("task_need_sync", taskInfo.isNeed_sync());

        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.TASK_TABLE_URI, taskValues));
    }

    /**
     * Updates the row whose task_id matches, and returns the number of rows updated, or 0 when the
     * compared fields are unchanged. Keys skipped by taskInsertUpdateNullCheck keep their stored
     * values.
     */
    public static long updateTask(Context context, TaskListModel.TaskListBean taskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues taskValues = new ContentValues();
        taskValues.put("task_id", taskInfo.getTask_id());
        taskValues.put("task_content", taskInfo.getContent());
        taskValues.put("task_raw_data", taskInfo.getContent());

        taskInsertUpdateNullCheck(taskValues, "task_note_id", taskInfo.getNote_id());
        taskInsertUpdateNullCheck(taskValues, "task_note_name", taskInfo.getNote_name());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_id", taskInfo.getNb_id());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_name", taskInfo.getNb_name());
        taskInsertUpdateNullCheck(taskValues, "task_section_id", taskInfo.getSec_id());
        taskInsertUpdateNullCheck(taskValues, "task_section_name", taskInfo.getSec_name());

        taskValues.put("task_checked", taskInfo.getChecked());
        taskValues.put("task_need_sync", taskInfo.isNeed_sync());


        // When nothing compared has changed, no update is issued and 0 is returned. A caller
        // cannot tell this apart from an update that matched no row.
        if(checkNeedUpdateTaskIntoDB(context, taskInfo)){
            String where = "task_id" + "= ?";
            String[] selectionArgs = { String.valueOf(taskInfo.getTask_id()) };

            // The URI choice controls only the notification tied to that URI. notifyTaskTable
            // below still runs after any result other than -1, including 0 rows updated.
            int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.TASK_TABLE_URI : Qnotes3Provider.TASK_TABLE_URI_NOT_NOTIFY, taskValues, where, selectionArgs);
            if(updateCount != -1) {
                notifyTaskTable(context);
            }
            return updateCount;
        }else{
            return 0;
        }
    }

    /**
     * Null or empty values leave the key out of the values. An update therefore keeps the existing
     * column, and an insert stores whatever the table gives an absent column. An empty string can
     * never overwrite a stored value.
     */
    public static void taskInsertUpdateNullCheck(ContentValues taskValues, String key, String value){
        if(value != null && !value.equals("")) {
            taskValues.put(key, value);
        }
    }

    /**
     * Decides whether updateTask should write. It compares checked state, content, note, notebook
     * and section ids and names with the stored row. Raw content and the sync flag are not
     * compared, so a change to only those is not written.
     */
    public static boolean checkNeedUpdateTaskIntoDB(Context context, TaskListModel.TaskListBean taskInfo){
        TaskListModel.TaskListBean oldTask = getTask(context, taskInfo.getTask_id());
        // Any field that is null on the stored task counts as a change, so a row with null columns
        // is always rewritten. When no row exists, getTask returns an empty bean whose fields are
        // all null, so this returns true.
        return !(oldTask.getChecked() != null && oldTask.getChecked().equals(taskInfo.getChecked()) &&
                oldTask.getContent() != null && oldTask.getContent().equals(taskInfo.getContent()) &&
                oldTask.getNote_name() != null && oldTask.getNote_name().equals(taskInfo.getNote_name()) &&
                oldTask.getNote_id() != null && oldTask.getNote_id().equals(taskInfo.getNote_id()) &&
                oldTask.getNb_name() != null && oldTask.getNb_name().equals(taskInfo.getNb_name()) &&
                oldTask.getNb_id() != null && oldTask.getNb_id().equals(taskInfo.getNb_id()) &&
                oldTask.getSec_name() != null && oldTask.getSec_name().equals(taskInfo.getSec_name()) &&
                oldTask.getSec_id() != null && oldTask.getSec_id().equals(taskInfo.getSec_id()));
    }

    /**
     * With several rows for one task_id, only the first is read. task_content fills both content
     * and raw content here.
     */
    public static TaskListModel.TaskListBean getTask(Context context, String task_sid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "task_id" + "= ?";
        String[] selectionArgs = { String.valueOf(task_sid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, where, selectionArgs, null);
        TaskListModel.TaskListBean taskInfo = new TaskListModel.TaskListBean();
        if (cursor.getCount() > 0) { //比對資料是否在DB
            cursor.moveToFirst();
            // The local id is read as an int and widened to long, so values past the int range do
            // not round-trip.
            taskInfo.setLocal_task_id(Long.parseLong(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_task_id")))));
            taskInfo.setTask_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("task_id"))));
            taskInfo.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            taskInfo.setRaw_content(cursor.getString(cursor.getColumnIndex("task_content")));
            taskInfo.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            taskInfo.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            taskInfo.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            taskInfo.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            taskInfo.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            taskInfo.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            taskInfo.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            taskInfo.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
        }
        cursor.close();

        return taskInfo;
    }


    /**
     * Returns every task row, in whatever order the provider gives. The local id is not read, so
     * the beans have none set.
     */
    public static List<TaskListModel.TaskListBean> getAllTask(Context context){
        db = Qnotes3DBHelper.getDatabase(context);
        List<TaskListModel.TaskListBean> results = new ArrayList();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, null, null, null);
        while (cursor.moveToNext())
        {
            TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
            task.setTask_id(cursor.getString(cursor.getColumnIndex("task_id")));
            task.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            task.setRaw_content(cursor.getString(cursor.getColumnIndex("task_raw_data")));
            task.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            task.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            task.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            task.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            task.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            task.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            task.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            task.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
            results.add(task);
        }
        cursor.close();

        return results;
    }

    /**
     * Passing "*" selects every task flagged for sync. Any other value also filters by note id.
     * note_id must not be null, since equals is called on it.
     */
    public static List<TaskListModel.TaskListBean> getTaskNeedSync(Context context, String note_id){
        db = Qnotes3DBHelper.getDatabase(context);
        List<TaskListModel.TaskListBean> results = new ArrayList();
        String where;
        String[] selectionArgs;
        if(note_id.equals("*")) {
            where = "task_need_sync" + "='" + "1" + "'";
            selectionArgs = null;
        }else {
            where = "task_need_sync" + "='" + "1" + "'" + " AND ";
            where += "task_note_id" + "= ?";
            selectionArgs = new String[]{ note_id };
        }

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext())
        {
            TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
            task.setTask_id(cursor.getString(cursor.getColumnIndex("task_id")));
            task.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            task.setRaw_content(cursor.getString(cursor.getColumnIndex("task_raw_data")));
            task.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            task.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            task.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            task.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            task.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            task.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            task.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            task.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
            results.add(task);
        }
        cursor.close();

        return results;
    }

    ///==============================================================================
    //  UserTaskPath Table Class
    ///==============================================================================

    public static long insertUserTaskPath(Context context, UserTaskPathInfo userTaskInfo){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        // The source array is stored as one string column.
        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        long taskID = ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.USER_TASK_PATH_TABLE_URI, userTaskPathValues));

        return taskID;
    }

    /**
     * Matches on the local id, and writes that id back into the row as part of the values. Returns
     * the number of rows updated.
     */
    public static long updateUserTaskPath(Context context, UserTaskPathInfo userTaskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("local_user_task_path_id", userTaskInfo.getLocal_user_task_path_id());
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        String where = "local_user_task_path_id" + "= ?";
        String[] selectionArgs = { String.valueOf(userTaskInfo.getLocal_user_task_path_id()) };
        int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.USER_TASK_PATH_TABLE_URI : Qnotes3Provider.USER_TASK_PATH_TABLE_URI_NOT_NOTIFY, userTaskPathValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * Same values as updateUserTaskPath, but matched on cuid. Every row sharing the cuid gets the
     * same local id written into it.
     */
    public static long updateUserTaskPathByCUID(Context context, UserTaskPathInfo userTaskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("local_user_task_path_id", userTaskInfo.getLocal_user_task_path_id());
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        String where = "task_cuid" + "= ?";
        String[] selectionArgs = { String.valueOf(userTaskInfo.getCuid()) };
        int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.USER_TASK_PATH_TABLE_URI : Qnotes3Provider.USER_TASK_PATH_TABLE_URI_NOT_NOTIFY, userTaskPathValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * Returns an empty UserTaskPathInfo when no row has this cuid, never null. The task source
     * string is turned back into an array with convertStringToArray, the reverse of what the
     * insert and update methods store.
     */
    public static UserTaskPathInfo getUserTaskPath(Context context, String cuid) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "task_cuid" + "= ?";
        String[] selectionArgs = { String.valueOf(cuid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.USER_TASK_PATH_TABLE_URI, null, where, selectionArgs, null);
        UserTaskPathInfo userTaskPathInfo = new UserTaskPathInfo();
        if (cursor.getCount() > 0){ //比對資料是否在DB
            cursor.moveToFirst();
            userTaskPathInfo.setLocal_user_task_path_id(Long.parseLong(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_user_task_path_id")))));

            // The user column is read as an int and then turned into a string.
            userTaskPathInfo.setUser(String.valueOf(cursor.getInt(cursor.getColumnIndex("task_user"))));
            userTaskPathInfo.setCuid(cursor.getString(cursor.getColumnIndex("task_cuid")));
            userTaskPathInfo.setNotebook_id(cursor.getString(cursor.getColumnIndex("task_notebook_path_id")));
            userTaskPathInfo.setSection_id(cursor.getString(cursor.getColumnIndex("task_section_path_id")));
            userTaskPathInfo.setNotebook_name(cursor.getString(cursor.getColumnIndex("task_notebook_path_name")));
            userTaskPathInfo.setSection_name(cursor.getString(cursor.getColumnIndex("task_section_path_name")));
            userTaskPathInfo.setTask_status(cursor.getInt(cursor.getColumnIndex("user_task_status")));

            userTaskPathInfo.setTask_source(UserTaskPathInfo.convertStringToArray(cursor.getString(cursor.getColumnIndex("user_task_source"))));
        }
        cursor.close();

        return userTaskPathInfo;
    }



    ///==============================================================================
    //  Note Tag Table Class
    ///==============================================================================

    public static int getLocalTagIDFromTagID(Context context, String tagID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        int lid = 0;
        if(cursor.moveToFirst()){
            lid = cursor.getInt(cursor.getColumnIndex("local_tag_id"));
        }
        cursor.close();
        return lid;
    }
    public static int getLocalTagIDFromTagName(Context context, String tagName, String connection_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        Cursor cursor;
        String where;
        String[] selectionArgs;
        // NULL connection ids need "is NULL", as in getTagFromTagName. Returns 0 when nothing
        // matches.
        if(connection_id == null){
            where = "tag_name" + "= ? and "+ "connectionid" + " is NULL";
            selectionArgs = new String[]{ tagName };
        }else{
            where = "tag_name" + "= ? and "+ "connectionid" + "= ?";
            selectionArgs = new String[]{ tagName, connection_id };
        }
        cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);

        int lid = 0;
        if(cursor.moveToFirst()){
            lid = cursor.getInt(cursor.getColumnIndex("local_tag_id"));
        }
        cursor.close();
        return lid;
    }

    /**
     * A null connection id lists only tags with a NULL connection, not every tag. Results are
     * ordered by tag name ascending, as the database sorts them.
     */
    public static ArrayList<TagInfo> getTagList(Context context, String connection_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where;
        String[] selectionArgs;
        if(connection_id == null){
            where = "connectionid" + " is NULL";
            selectionArgs = null;
        }else {
            where = "connectionid" + "= ?";
            selectionArgs = new String[]{ connection_id };
        }
        ArrayList<TagInfo> tagList = new ArrayList<TagInfo>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, "tag_name" + " ASC");
        while (cursor.moveToNext()) {
            TagInfo list = new TagInfo();
            list.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            list.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            list.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            list.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            list.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            tagList.add(list);
        }
        cursor.close();
        return tagList;
    }


    /**
     * Adds one note-tag link and returns its row id. Nothing here checks whether the pair is
     * already linked; getCountFromTagIDAndNoteID can check that first.
     */
    public static long insertTagNote(Context context, String tagid, String noteid){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues noteTagValues = new ContentValues();
        noteTagValues.put("tag_id", tagid);
        noteTagValues.put("note_id", noteid);
        long noteTagID = ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.NOTE_TAG_TABLE_URI, noteTagValues));

        return noteTagID;
    }

    /**
     * Moves every note link from oldTagID to newTagID. Returns how many note-tag rows were
     * changed.
     */
    public static long updateTagNoteByTagID(Context context, String newTagID, String oldTagID){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues noteTagValues = new ContentValues();
        noteTagValues.put("tag_id", newTagID);

        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(oldTagID) };
        int updateCount = context.getContentResolver().update(Qnotes3Provider.NOTE_TAG_TABLE_URI, noteTagValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * Removes every tag link for the note. Tag rows themselves stay.
     */
    public static long deleteTagFromNoteID(Context context, String noteid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteid) };
        int deleteCount = context.getContentResolver().delete(Qnotes3Provider.NOTE_TAG_TABLE_URI, where, selectionArgs);
        return deleteCount;
    }

    /**
     * selectionArgs is shared by both deletes. When isServerTagID is false, the tag table is
     * matched on local_tag_id, while the note-tag table is still matched on tag_id, using the same
     * value.
     */
    public static long deleteTag(Context context, String tag_id, boolean isServerTagID){
        //Delete Tag in note
        db = Qnotes3DBHelper.getDatabase(context);
        String note_tag_where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_id) };
        //Delete Tag in tag
        String tag_where;
        if(isServerTagID) {
            tag_where = "tag_id" + "= ?";
        }else{
            tag_where = "local_tag_id" + "= ?";
        }
        // The tag row is deleted first, and its count is dropped. Only the number of note-tag rows
        // deleted is returned.
        context.getContentResolver().delete(Qnotes3Provider.TAG_TABLE_URI, tag_where, selectionArgs);
        int deleteCount = context.getContentResolver().delete(Qnotes3Provider.NOTE_TAG_TABLE_URI, note_tag_where, selectionArgs);
        return deleteCount;
    }


    public static ArrayList<String> getNoteIDListFromTagID(Context context, String tagID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> noteIDList = new ArrayList<String>();
        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String noteID = cursor.getString(cursor.getColumnIndex("note_id"));
            noteIDList.add(noteID);
        }
        cursor.close();
        return noteIDList;
    }

    public static ArrayList<String> getTagIDListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> tagIDList = new ArrayList<String>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String tagID = cursor.getString(cursor.getColumnIndex("tag_id"));
            tagIDList.add(tagID);
        }
        cursor.close();
        return tagIDList;
    }

    public static ArrayList<String> getTagNameListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> tagIDList = new ArrayList<String>();
        ArrayList<String> tagNameList = new ArrayList<String>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String tagID = cursor.getString(cursor.getColumnIndex("tag_id"));
            tagIDList.add(tagID);
        }
        // Each id from the note-tag table is passed to getTag, which matches on local_tag_id. An
        // id with no tag row adds a null name, because getTag returns an empty TagInfo.
        for(String tag_sid : tagIDList) {
            TagInfo infoFromTagID = getTag(context, tag_sid);
            tagNameList.add(infoFromTagID.getTag_name());
        }
        // Closed only after the loop. The nested getTag calls open and close their own cursors
        // meanwhile.
        cursor.close();
        return tagNameList;
    }

    /**
     * Each returned TagInfo holds only the tag id and the tag name. It makes one getTag query per
     * linked tag.
     */
    public static ArrayList<TagInfo> getTagInfoListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<TagInfo> tagInfoList = new ArrayList<TagInfo>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            TagInfo tagInfo = new TagInfo();
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            TagInfo infoFromTagID = getTag(context, cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(infoFromTagID.getTag_name());
            tagInfoList.add(tagInfo);
        }
        cursor.close();
        // Sorts by tag name with String.compareTo, which is case sensitive (uppercase letters sort
        // before lowercase). It throws if any element's name is null, including one from a tag row
        // that getTag did not find.
        Collections.sort(tagInfoList, new Comparator<TagInfo>() {
            @Override
            public int compare(TagInfo lhs, TagInfo rhs) {
                return lhs.getTag_name().compareTo(rhs.getTag_name());
            }
        });
        return tagInfoList;
    }

    /**
     * Returns how many links exist for this tag and note pair, 0 when they are not linked.
     */
    public static int getCountFromTagIDAndNoteID(Context context, String tagID, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_id" + "= ?" + " and " + "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID), String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



}
