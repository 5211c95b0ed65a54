/*
 * Extends ShareDataModel with a link id, passcode flag, link strings and the ids of the notebook,
 * note and section the link points at. It is filled in one of three ways: by Gson from JSON keys,
 * from a database cursor row, or from a Parcel. The cursor and Parcel paths both let the
 * superclass consume its data first and then read these six fields. The Parcel write order must
 * mirror the read order exactly.
 */
package com.zendavel.mobile.qnotes3.model;

import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PublicLinkModel extends ShareDataModel {

    @SerializedName("link_id")
    String linkId;

    @SerializedName("passcode_protected")
    int passcodeProtected;
    String[] link;

    @SerializedName("nb_id")
    String notebookId;

    @SerializedName("note_id")
    String noteId;

    @SerializedName("sec_id")
    String sectionId;

    public PublicLinkModel() {
        // Sets the inherited type to 2 for instances built directly. The Parcel constructor does
        // not assign it and leaves it to super(in).
        type = 2;
    }

    protected PublicLinkModel(Parcel in) {
        // super(in) must run first because writeToParcel writes the superclass data before its
        // own. The reads then follow the write order: string, int, string array, then three
        // strings.
        super(in);
        linkId = in.readString();
        passcodeProtected = in.readInt();
        link = in.createStringArray();
        notebookId = in.readString();
        noteId = in.readString();
        sectionId = in.readString();
    }

    public static final Creator<PublicLinkModel> CREATOR = new Creator<PublicLinkModel>() {
        @Override
        public PublicLinkModel createFromParcel(Parcel in) {
            return new PublicLinkModel(in);
        }

        @Override
        public PublicLinkModel[] newArray(int size) {
            return new PublicLinkModel[size];
        }
    };

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public int getPasscodeProtected() {
        return passcodeProtected;
    }

    public void setPasscodeProtected(int passcodeProtected) {
        this.passcodeProtected = passcodeProtected;
    }

    public String[] getLink() {
        return link;
    }

    public void setLink(String[] link) {
        this.link = link;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // The superclass reads its columns first. The cursor must contain every column named
        // below, since getColumnIndex gives -1 for an absent one.
        super.initFromCursor(cursor);
        linkId = cursor.getString(cursor.getColumnIndex("shqare_link_id"));
        passcodeProtected = cursor.getInt(cursor.getColumnIndex("share_passcode_protected"));
        // share_link holds a JSON array of strings, so a stored ["x","y"] becomes a two-element
        // array. A null column value yields a null link.
        link = (new Gson()).fromJson(cursor.getString(cursor.getColumnIndex("share_link")), String[].class);
        notebookId = cursor.getString(cursor.getColumnIndex("nb_id"));
        sectionId = cursor.getString(cursor.getColumnIndex("sec_id"));
        noteId = cursor.getString(cursor.getColumnIndex("note_id"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first so the Parcel constructor, which calls super(in) before its
        // own reads, finds it in place.
        super.writeToParcel(dest, flags);
        dest.writeString(linkId);
        dest.writeInt(passcodeProtected);
        dest.writeStringArray(link);
        dest.writeString(notebookId);
        dest.writeString(noteId);
        dest.writeString(sectionId);
    }
}
