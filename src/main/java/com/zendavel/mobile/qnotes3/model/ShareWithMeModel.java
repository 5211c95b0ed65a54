/*
 * Adds a share's permission, notebook, section, note and owner to the base share record. The
 * record is filled from JSON through the Gson key names, from a database Cursor by column name, or
 * from a Parcel. Each fill path runs the superclass first and then handles these five fields, so
 * the base part always comes first in a Parcel.
 */
package com.zendavel.mobile.qnotes3.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareWithMeModel extends ShareDataModel{
    int    permission;
    @SerializedName("nb_id")
    String notebookId;
    @SerializedName("sec_id")
    String sectionId;
    @SerializedName("note_id")
    String noteId;
    String owner;

    /**
     * Sets the inherited type field to 0 after the superclass constructor has run.
     */
    public ShareWithMeModel() {
        super();
        type = 0;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        super.initFromCursor(cursor);
        // Cursor column names differ from the Gson keys: the permission comes from
        // "share_permission" and the owner from "share_owner_user".
        this.permission = cursor.getInt(cursor.getColumnIndex("share_permission"));
        this.notebookId = cursor.getString(cursor.getColumnIndex("nb_id"));
        this.sectionId = cursor.getString(cursor.getColumnIndex("sec_id"));
        this.noteId = cursor.getString(cursor.getColumnIndex("note_id"));
        this.owner = cursor.getString(cursor.getColumnIndex("share_owner_user"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the order permission, notebook, section, note, owner. The Parcel constructor
        // reads them back in this same order, so changing one side without the other mixes up the
        // fields.
        dest.writeInt(this.permission);
        dest.writeString(this.notebookId);
        dest.writeString(this.sectionId);
        dest.writeString(this.noteId);
        dest.writeString(this.owner);
    }

    protected ShareWithMeModel(Parcel in) {
        super(in);

        this.permission = in.readInt();
        this.notebookId = in.readString();
        this.sectionId = in.readString();
        this.noteId = in.readString();
        this.owner = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; Android finds this
     * static field by the name CREATOR.
     */
    public static final Parcelable.Creator<ShareWithMeModel> CREATOR = new Parcelable.Creator<ShareWithMeModel>() {
        @Override
        public ShareWithMeModel createFromParcel(Parcel source) {
            return new ShareWithMeModel(source);
        }

        @Override
        public ShareWithMeModel[] newArray(int size) {
            return new ShareWithMeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
