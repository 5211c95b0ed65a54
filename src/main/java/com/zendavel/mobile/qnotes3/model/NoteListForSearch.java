/*
 * Plain holder for one search hit, filled by Gson from keys that match the field names. It does
 * not extend BaseModel, so it carries only these five strings, each null when its key is absent.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * One note of a search list.
 */
public class NoteListForSearch {
    private String note_id;
    private String note_name;
    private String summary;
    private String cover_url;
    /**
     * Kept as the server's text, not parsed, so any ordering or date display must convert it
     * first.
     */
    private String update_time;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
