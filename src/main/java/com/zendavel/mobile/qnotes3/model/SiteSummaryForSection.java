/*
 * Summarizes one section by id, name, update time and enabled flag, with its notes held as an
 * array of SiteSummaryForNote; SiteSummaryForNotebook holds arrays of this class.
 */
package com.zendavel.mobile.qnotes3.model;

public class SiteSummaryForSection {

    private String sec_id;
    private String sec_name;
    private String update_time;
    private String enabled;
    private SiteSummaryForNote[] note_list;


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


    /**
     * Returns the stored array itself, not a copy, and null until setNote_list runs.
     */
    public SiteSummaryForNote[] getNote_list() {
        return note_list;
    }

    public void setNote_list(SiteSummaryForNote[] note_list) {
        this.note_list = note_list;
    }

}
