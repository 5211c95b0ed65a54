/*
 * Maps a response, on top of BaseModel, whose "task_list" key Gson reads into a list of
 * TaskListBean. Each bean carries one task's ids, text, check state and times, plus the names of
 * its note, section and notebook. A bean can also hold a nested task_list and a group-header flag.
 * Beans can pass through a Parcel, but only nine string fields are written; the rest keep their
 * defaults on the receiving side.
 */
package com.zendavel.mobile.qnotes3.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskListModel extends BaseModel {

    @SerializedName("task_list")
    private List<TaskListBean> task_list;

    public List<TaskListBean> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskListBean> task_list) {
        this.task_list = task_list;
    }

    /**
     * The same class serves as a task row and, through isTaskGroupHeader and its own task_list, as
     * a group of other beans. Nothing here ties the flag to the list being set.
     */
    public static class TaskListBean implements Parcelable {
        /**
         * local_task_id is a long, and need_sync, sort, permission and shared are ints, all 0
         * until set; task_id and the times are strings.
         */
        private long local_task_id;
        private String task_id;
        private String content;
        private int need_sync;
        /**
         * checked is a string, not a boolean, so its value is stored as given.
         */
        private String checked;
        private String raw_content;
        private String note_id;
        private String create_time;
        private String due_time;
        private String update_time;
        private int sort;
        private String note_name;
        private String sec_id;
        private String sec_name;
        private String nb_id;
        private String nb_name;
        private int permission;
        private int shared;
        private boolean isTaskGroupHeader = false;
        /**
         * Nested beans of the same type; null unless setTask_list runs, and not written to a
         * Parcel.
         */
        private List<TaskListModel.TaskListBean> task_list;


        public TaskListBean() {
        }

        /**
         * Reads the nine strings in the exact order writeToParcel writes them: task_id, content,
         * checked, note_id, note_name, sec_id, sec_name, nb_id, nb_name. Swapping any two reads
         * would put each value in the other's field.
         */
        public TaskListBean(Parcel in){
            this.task_id = in.readString();
            this.content = in.readString();
            this.checked = in.readString();
            this.note_id = in.readString();
            this.note_name = in.readString();
            this.sec_id = in.readString();
            this.sec_name = in.readString();
            this.nb_id = in.readString();
            this.nb_name = in.readString();
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getChecked() {
            return checked;
        }

        public void setChecked(String checked) {
            this.checked = checked;
        }

        public String getNote_id() {
            return note_id;
        }

        public void setNote_id(String note_id) {
            this.note_id = note_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getDue_time() {
            return due_time;
        }

        public void setDue_time(String due_time) {
            this.due_time = due_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String updated_time) {
            this.update_time = updated_time;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getNote_name() {
            return note_name;
        }

        public void setNote_name(String note_name) {
            this.note_name = note_name;
        }

        public String getSec_id() {
            return sec_id;
        }

        public void setSec_id(String sec_id) {
            this.sec_id = sec_id;
        }

        public String getSec_name() {
            return sec_name;
        }

        public void setSec_name(String sec_name) {
            this.sec_name = sec_name;
        }

        public String getNb_id() {
            return nb_id;
        }

        public void setNb_id(String nb_id) {
            this.nb_id = nb_id;
        }

        public String getNb_name() {
            return nb_name;
        }

        public void setNb_name(String nb_name) {
            this.nb_name = nb_name;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }

        public int getShared() {
            return shared;
        }

        public void setShared(int shared) {
            this.shared = shared;
        }

        public String getRaw_content() {
            return raw_content;
        }

        public void setRaw_content(String raw_content) {
            this.raw_content = raw_content;
        }

        public long getLocal_task_id() {
            return local_task_id;
        }

        public void setLocal_task_id(long local_task_id) {
            this.local_task_id = local_task_id;
        }

        public boolean isTaskGroupHeader() {
            return isTaskGroupHeader;
        }

        public void setTaskGroupHeader(boolean taskGroupHeader) {
            isTaskGroupHeader = taskGroupHeader;
        }

        /**
         * Named like a boolean getter, but returns the int need_sync as stored.
         */
        public int isNeed_sync() {
            return need_sync;
        }

        public void setNeed_sync(int need_sync) {
            this.need_sync = need_sync;
        }

        public List<TaskListBean> getTask_list() {
            return task_list;
        }

        public void setTask_list(List<TaskListBean> task_list) {
            this.task_list = task_list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes only the nine strings that the Parcel constructor reads back. local_task_id,
         * need_sync, raw_content, the times, sort, permission, shared, the header flag and the
         * nested task_list are left out, so they come back at their defaults. The flags argument
         * is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.task_id);
            dest.writeString(this.content);
            dest.writeString(this.checked);
            dest.writeString(this.note_id);
            dest.writeString(this.note_name);
            dest.writeString(this.sec_id);
            dest.writeString(this.sec_name);
            dest.writeString(this.nb_id);
            dest.writeString(this.nb_name);
        }

        /**
         * Declared with a raw Parcelable.Creator type; Android finds it by the field name CREATOR
         * and calls createFromParcel to rebuild a bean.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public TaskListBean createFromParcel(Parcel source) {
                return new TaskListBean(source);
            }

            @Override
            public TaskListBean[] newArray(int size) {
                    return new TaskListBean[size];
                }
        };

    }
}
