/*
 * Holds one section's details as plain strings, with a ShareInfo for sharing data. It keeps both
 * server ids (sec_id, nb_id) and local ids (localSecId, localNbId). Equality rests on sec_id, and
 * on ShareInfo only when both sides carry one.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * This <code>Section</code> is created for storing section details like id, notes_count, etc.
 */
public class Section {
    private String sec_id;
    private String nb_id;
    private String sec_name;
    private String creator;
    private String sec_type;
    private String is_default;
    private String create_time;
    private String update_time;
    private String enabled;
    private String ver;
    private String note_number;
    private ShareInfo share_info;
    private String share_type;
    /**
     * A plain int that stays 0 until set; the class puts no range on it.
     */
    private int isSynced;
    private String localNbId;
    private String localSecId;

    public String getSec_id() {
        return sec_id;
    }

    public void setSec_id(String sec_id) {
        this.sec_id = sec_id;
    }

    public String getNb_id() {
        return nb_id;
    }

    public void setNb_id(String nb_id) { this.nb_id = nb_id; }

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

    /**
     * Only the getter is marked deprecated, so note_number can still be written through its
     * setter.
     */
    @Deprecated
    public String getNote_number() {
        return note_number;
    }

    public void setNote_number(String note_number) {
        this.note_number = note_number;
    }

    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public String getShare_type() {
        return share_type;
    }

    public void setShare_type(String share_type) {
        this.share_type = share_type;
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

    public String getLocalSecId() {
        return localSecId;
    }

    public void setLocalSecId(String localSecId) {
        this.localSecId = localSecId;
    }

    /**
     * Compares by sec_id first and brings in share info only when both sections have it. Example:
     * this.sec_id "7" with share_info null equals any Section whose sec_id is "7", whatever that
     * Section's share_info is. If both sides have share_info, the two ShareInfo objects must also
     * be equal. The argument must be a Section, since it is cast directly.
     */
    @Override
    public boolean equals(Object obj) {
        // Without a sec_id, two sections are equal only when the other also has none; names, times
        // and share info play no part.
        if(sec_id==null){
            return ((Section) obj).sec_id==null;
        }
        // Reached only with a non-null sec_id, so the sec_id.equals calls below cannot hit a null
        // receiver.
        ShareInfo thisShareInfo = getShare_info();
        ShareInfo otherShareInfo = ((Section) obj).getShare_info();

        if(thisShareInfo==null || otherShareInfo==null){
            return sec_id.equals(((Section)obj).sec_id);
        }else{
            return sec_id.equals(((Section)obj).sec_id)
                    && thisShareInfo.equals(otherShareInfo);
        }
    }
}
