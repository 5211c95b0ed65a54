/*
 * Gson result of a search request: a list of full Note objects, null when the answer has no
 * note_list key.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Notes found by a server search (note_list).
 */
public class SearchResult extends BaseModel {
    @SerializedName("note_list")
    private ArrayList<Note> noteList;

    public ArrayList<Note> getNoteList() {
        return noteList;
    }

    public void setNoteList(ArrayList<Note> noteList) {
        this.noteList = noteList;
    }
}
