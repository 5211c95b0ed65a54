/*
 * Extends ShareDataModel with notebook, section and note ids and a user string. It can be filled
 * three ways: by Gson using the nb_id, sec_id and note_id JSON keys, from a database Cursor row,
 * or from a Parcel. Each path handles the parent's data first and then these four fields.
 */
package com.zendavel.mobile.qnotes3.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MySharedDataModel extends ShareDataModel {
    /**
     * Declared here so unparcelling yields this subclass with its extra fields rather than a
     * parent instance.
     */
    public static final Parcelable.Creator<MySharedDataModel> CREATOR = new Parcelable.Creator<MySharedDataModel>() {
        @Override
        public MySharedDataModel createFromParcel(Parcel in) {
            return new MySharedDataModel(in);
        }

        @Override
        public MySharedDataModel[] newArray(int size) {
            return new MySharedDataModel[size];
        }
    };

    @SerializedName("nb_id")
    String notebookId;
    @SerializedName("sec_id")
    String sectionId;
    @SerializedName("note_id")
    String noteId;
    /**
     * Has no SerializedName, so Gson maps it under the key user, while the cursor path reads it
     * from share_owner_user.
     */
    String user;

    /**
     * Only this constructor sets the inherited type to 1; the Parcel constructor does not set it
     * here.
     */
    public MySharedDataModel() {
        type = 1;
    }

    /**
     * super(in) must run first because writeToParcel writes the parent's data before user,
     * notebookId, sectionId and noteId, in that order.
     */
    protected MySharedDataModel(Parcel in) {
        super(in);
        user = in.readString();
        notebookId = in.readString();
        sectionId = in.readString();
        noteId = in.readString();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    /**
     * Expects the cursor on a row with nb_id, sec_id, note_id and share_owner_user columns, read
     * after the parent's own columns.
     */
    @Override
    public void initFromCursor(Cursor cursor) {
        super.initFromCursor(cursor);
        notebookId = cursor.getString(cursor.getColumnIndex("nb_id"));
        sectionId = cursor.getString(cursor.getColumnIndex("sec_id"));
        noteId = cursor.getString(cursor.getColumnIndex("note_id"));
        user = cursor.getString(cursor.getColumnIndex("share_owner_user"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(user);
        dest.writeString(notebookId);
        dest.writeString(sectionId);
        dest.writeString(noteId);
    }
}
