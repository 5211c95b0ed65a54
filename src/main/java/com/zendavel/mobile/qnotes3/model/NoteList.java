/*
 * Gson fills this from a section's note list answer. It holds the section's details and its notes,
 * and either field stays null when its key is missing from the JSON.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A section's notes from the server: sec_info and note_list.
 */
public class NoteList extends BaseModel {
    @SerializedName("note_list")
    private ArrayList<Note> note;
    /**
     * No SerializedName here, so the JSON key must match the field name "sec_info" as the Gson
     * instance maps names.
     */
    private SectionInfoForNoteList sec_info;

    public ArrayList<Note> getNote() {
        return note;
    }

    public void setNote(ArrayList<Note> note) {
        this.note = note;
    }

    public SectionInfoForNoteList getSec_info() {
        return sec_info;
    }

    public void setSec_info(SectionInfoForNoteList sec_info) {
        this.sec_info = sec_info;
    }
}
