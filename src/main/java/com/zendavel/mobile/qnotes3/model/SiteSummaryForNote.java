/*
 * One note's row in a site summary: its server id, last update time and enabled flag. The sync
 * code can compare these with local notes without fetching full content.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * One note entry of a site summary.
 */
public class SiteSummaryForNote {
    private String note_id;
    private String update_time;
    /**
     * A String, not a boolean, so its value is compared as text; it is null when the key is
     * missing.
     */
    private String enabled;

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
