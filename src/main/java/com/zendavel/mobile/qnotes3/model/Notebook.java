/*
 * Describes a notebook decoded by Gson, with @SerializedName binding each JSON key to its field,
 * including a nested Section list and share info. Four more fields without annotations (mount user
 * id, connection id, sync flag and local id) are set through setters. Gson still matches them by
 * field name if such keys appear. equals treats two notebooks as the same when their nb_id matches
 * and, for a non-null id, their connection ids also match.
 */
package com.zendavel.mobile.qnotes3.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Notebook {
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
    @SerializedName("share_info")
    private ShareInfo share_info;
    @SerializedName("section_list")
    private ArrayList<Section> section_list;

    /**
     * These have no annotation, so any JSON mapping uses the field names as keys. connectionid
     * also takes part in equals.
     */
    private String mount_userid;
    private String connectionid;
    /**
     * An int flag that is 0 for any notebook where setIsSynced was never called.
     */
    private int isSynced;
    private String localNbId;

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

    public ArrayList<Section> getSection_list() {
        return section_list;
    }

    public void setSection_list(ArrayList<Section> section_list) {
        this.section_list = section_list;
    }

    public String getMount_userid() {
        return mount_userid;
    }

    public void setMount_userid(String mount_userid) {
        this.mount_userid = mount_userid;
    }

    public String getConnectionid() {
        return connectionid;
    }

    public void setConnectionid(String connectionid) {
        this.connectionid = connectionid;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    public String getLocalNbId() {
        return localNbId;
    }

    public void setLocalNbId(String localNbId) {
        this.localNbId = localNbId;
    }

    @Override
    public boolean equals(Object obj) {
        // With a null nb_id, only the other id is checked, so any two notebooks with null ids are
        // equal regardless of connection id. With a non-null id, the ids must match and so must
        // the connection ids, compared by TextUtils.equals, which counts two nulls as equal.
        // Example: ids "5" and "5" with connection ids "a" and "b" are not equal.
        if (this.nb_id == null) return ((Notebook) obj).nb_id == null;
        else return (this.nb_id).equals(((Notebook) obj).nb_id)
                && TextUtils.equals(this.getConnectionid(),
                ((Notebook) obj).getConnectionid());
    }
}
