package com.zendavel.mobile.qnotes3.model;

/**
 * Summary of every notebook, section and note of a site with update times, for two-way sync.
 */
public class SiteSummary extends BaseModel {
    /**
     * Stays null rather than empty when the summary has no nb_list.
     */
    private SiteSummaryForNotebook[] nb_list;

    public SiteSummaryForNotebook[] getNb_list() {
        return nb_list;
    }

    public void setNb_list(SiteSummaryForNotebook[] nb_list) {
        this.nb_list = nb_list;
    }
}
