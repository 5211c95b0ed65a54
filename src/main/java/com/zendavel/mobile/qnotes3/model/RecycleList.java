/*
 * Extends BaseModel with the note list that Gson reads from the JSON key note_list. It stays null
 * when that key is missing.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecycleList extends BaseModel {
    @SerializedName("note_list")
    private ArrayList<Note> noteForRecycles;

    public ArrayList<Note> getNoteForRecycles() {
        return noteForRecycles;
    }

    public void setNoteForRecycles(ArrayList<Note> noteForRecycles) {
        this.noteForRecycles = noteForRecycles;
    }
}
