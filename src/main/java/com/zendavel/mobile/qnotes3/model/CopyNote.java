/*
 * Holds the id and name of a server-made copy, with status and message inherited from BaseModel;
 * it has no logic of its own.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * The copy of a note that the server made.
 */
public class CopyNote extends BaseModel {
    private String note_id;
    private String note_name;

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getNote_name() {
        return note_name;
    }

    public void setNote_name(String note_name) {
        this.note_name = note_name;
    }
}
