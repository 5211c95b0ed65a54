/*
 * Plain string holder for one note's ids, note, section and notebook names, summary, cover URL,
 * encrypt flag and update time, with a getter and setter per field. Only getSummary adds logic.
 * Every other getter can return null.
 */
package com.zendavel.mobile.qnotes3.model;

public class NoteListForRecycle {
    private String cover_url;
    private String encrypt;
    private String note_name;
    private String note_id;
    private String sec_id;
    private String nb_id;
    private String summary;
    private String sec_name;
    private String nb_name;
    private String update_time;

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getSec_id() {
        return sec_id;
    }

    public void setSec_id(String sec_id) {
        this.sec_id = sec_id;
    }

    public String getNb_id() {
        return nb_id;
    }

    public void setNb_id(String nb_id) {
        this.nb_id = nb_id;
    }

    public String getNote_name() {
        return note_name;
    }

    public void setNote_name(String note_name) {
        this.note_name = note_name;
    }

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getNb_name() {
        return nb_name;
    }

    public void setNb_name(String nb_name) {
        this.nb_name = nb_name;
    }

    public String getSummary() {
        // Returns "" instead of null so callers can show or measure the summary without a null
        // test. The stored field itself stays null.
        if (summary == null) {
            return "";
        }
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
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
