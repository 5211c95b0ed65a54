/*
 * Gson fills this from the answer for notes under one tag. Unlike NoteList, the notes come as a
 * fixed array, which is null, not empty, when note_list is absent.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

/**
 * Notes that carry one tag: tag_info and note_list.
 */
public class NoteListForTag extends BaseModel {
    private TagInfo tag_info;
    @SerializedName("note_list")
    private Note[] note;

    public TagInfo getTag_info() {
        return tag_info;
    }

    public void setTag_info(TagInfo tag_info) {
        this.tag_info = tag_info;
    }

    public Note[] getNote() {
        return note;
    }

    public void setNote(Note[] note) {
        this.note = note;
    }
}
