/*
 * A plain holder for a notebook id and name, a section id and name, and a cuid string, all null
 * until set and never validated.
 */
package com.zendavel.mobile.qnotes3.model;

public class ClipPathInfo {
    private String cuid;
    private String notebook_id;
    private String notebook_name;

    /**
     * Ids and names are set separately, so nothing keeps a name matching its id.
     */
    private String section_id;
    private String section_name;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getNotebook_id() {
        return notebook_id;
    }

    public void setNotebook_id(String notebook_id) {
        this.notebook_id = notebook_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getNotebook_name() {
        return notebook_name;
    }

    public void setNotebook_name(String notebook_name) {
        this.notebook_name = notebook_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }
}
