/*
 * Holds the ids and names the server returns after creating something: a pair for a notebook, a
 * section and a note. Status and message come from BaseModel, so callers can check the status
 * before reading the ids. The class only stores values, with plain get/set pairs.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * Ids and names that the server gives back for a new notebook, section or note.
 */
public class AddModel extends BaseModel {
    /**
     * Ids are kept as strings, not numbers, so they are compared with equals and passed on as
     * given.
     */
    private String nb_id;
    private String nb_name;
    private String sec_id;
    private String sec_name;
    private String note_id;
    private String note_name;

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
