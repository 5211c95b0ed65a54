/*
 * Summarizes one notebook by id, name, update time and enabled flag, with its sections held as an
 * array of SiteSummaryForSection.
 */
package com.zendavel.mobile.qnotes3.model;

public class SiteSummaryForNotebook {

    private String nb_id;
    private String nb_name;
    private String update_time;
    private String enabled;
    private SiteSummaryForSection[] section_list;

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
     * Returns the stored array itself, not a copy, and null until setSec_list runs; the accessor
     * pair uses the name sec_list while the field is section_list.
     */
    public SiteSummaryForSection[] getSec_list() {
        return section_list;
    }

    public void setSec_list(SiteSummaryForSection[] section_list) {
        this.section_list = section_list;
    }

}
