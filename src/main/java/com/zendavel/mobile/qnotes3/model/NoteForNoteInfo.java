package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the note info request: the note under note_info.
 */
public class NoteForNoteInfo extends BaseModel {
    /**
     * Null when the answer lacks note_info.
     */
    @SerializedName("note_info")
    private NoteInfo noteInfo;

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }
}
