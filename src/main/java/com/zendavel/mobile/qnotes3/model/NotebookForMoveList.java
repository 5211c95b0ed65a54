/*
 * Gson-mapped notebook record carrying the same eleven annotated fields as Notebook, but without
 * its section list, local-only fields or equals override, so comparisons use object identity. Each
 * @SerializedName ties a field to the JSON key of the same name. Each field has a plain getter and
 * setter with no conversion, and every value stays a string except the nested ShareInfo.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

public class NotebookForMoveList {
    @SerializedName("nb_id")
    private String nb_id;
    @SerializedName("nb_name")
    private String nb_name;
    @SerializedName("nb_type")
    private String nb_type;
    @SerializedName("is_default")
    private String is_default;
    @SerializedName("creator")
    private String creator;
    /**
     * section_number is kept as the raw JSON string. Nothing here parses it, so callers convert it
     * themselves.
     */
    @SerializedName("section_number")
    private String section_number;
    @SerializedName("create_time")
    private String create_time;
    @SerializedName("update_time")
    private String update_time;
    @SerializedName("enabled")
    private String enabled;
    @SerializedName("ver")
    private String ver;
    /**
     * The only field that is not a string. It stays null when the JSON has no share_info key.
     */
    @SerializedName("share_info")
    private ShareInfo share_info;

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

    public String getNb_type() {
        return nb_type;
    }

    public void setNb_type(String nb_type) {
        this.nb_type = nb_type;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSection_number() {
        return section_number;
    }

    public void setSection_number(String section_number) {
        this.section_number = section_number;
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

    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }
}
