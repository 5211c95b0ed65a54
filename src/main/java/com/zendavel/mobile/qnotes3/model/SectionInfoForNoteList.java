/*
 * Carries a section's details for a note list as plain strings. It holds server ids next to local
 * ids and does no checks or conversion. Every getter returns what its setter stored, or null if
 * that setter never ran.
 */
package com.zendavel.mobile.qnotes3.model;

import java.io.Serializable;

/**
 * Implements Serializable so it can pass through Java serialization. No serialVersionUID is
 * declared, so the runtime derives one from the class shape, and adding or renaming fields changes
 * it.
 */
public class SectionInfoForNoteList implements Serializable {
    /**
     * sec_id and nb_id sit beside local_sec_id and local_nb_id; nothing here links the two pairs,
     * so either can be set without the other.
     */
    private String sec_id;
    private String nb_id;
    private String local_sec_id;
    private String local_nb_id;
    private String sec_name;
    private String creator;
    private String sec_type;
    private String is_default;
    private String create_time;
    private String update_time;
    /**
     * note_number, enabled and ver are kept as strings, so any numeric or flag meaning is left to
     * the code that reads them.
     */
    private String note_number;
    private String enabled;
    private String ver;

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

    public String getLocal_sec_id() {
        return local_sec_id;
    }

    public void setLocal_sec_id(String local_sec_id) {
        this.local_sec_id = local_sec_id;
    }

    public String getLocal_nb_id() {
        return local_nb_id;
    }

    public void setLocal_nb_id(String local_nb_id) {
        this.local_nb_id = local_nb_id;
    }

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSec_type() {
        return sec_type;
    }

    public void setSec_type(String sec_type) {
        this.sec_type = sec_type;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getNote_number() {
        return note_number;
    }

    public void setNote_number(String note_number) {
        this.note_number = note_number;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
