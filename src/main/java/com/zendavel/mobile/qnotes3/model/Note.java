/*
 * Stores one note's fields as get/set pairs with no logic of its own. JSON keys bind by field
 * name, except noteStatus, which is read from "status". Server ids and local ids sit side by side,
 * so one object can describe a note on the server, in the local store, or both. Being
 * Serializable, a whole Note, including its tag list and share info, can be written with Java
 * serialization.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A note as listed by the notes server and kept in the local database (summary fields, ids local and remote, share and tag info). NoteInfo holds the full note with its content.
 */
public class Note implements Serializable {
    /**
     * The server-side ids for the note, its section and its notebook; the local_ ids below are
     * stored separately and are never derived from these.
     */
    private String note_id;
    private String sec_id;
    private String nb_id;
    private String local_note_id;
    private String local_sec_id;
    private String local_nb_id;
    private String note_name;
    private String nb_name;
    private String sec_name;
    private String creator;
    private String create_time;
    private String update_time;
    /**
     * These flags are kept as strings, as received, so callers compare the text values rather than
     * booleans.
     */
    private String enabled;
    private String encrypt;
    private String encrypt_code;
    private String encrypt_status;
    private String is_default;
    private String important;
    private String type;
    /**
     * ver and version are two separate fields; nothing here ties one to the other.
     */
    private String ver;
    private String version;
    private String summary;
    private String cover_url;
    private String mount_userid;
    private String connectionid;
    /**
     * Maps the JSON key "status" to noteStatus. BaseModel already uses the name status for a
     * response code, and the two must not be confused.
     */
    @SerializedName("status")
    private String noteStatus;
    private String steps;
    /**
     * A Note is Serializable, so writing one also writes the tag list and share info, and their
     * types must be serializable when this happens.
     */
    private ArrayList<TagInfo> tag_list;
    private ShareInfo share_info;
    /**
     * Holds screen state, not server data. A fresh note starts unselected at position 0 unless the
     * incoming data carries these keys.
     */
    private boolean selected;
    private int position;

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

    public String getLocal_note_id() {
        return local_note_id;
    }

    public void setLocal_note_id(String local_note_id) {
        this.local_note_id = local_note_id;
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

    public String getNote_name() {
        return note_name;
    }

    public void setNote_name(String note_name) {
        this.note_name = note_name;
    }

    public String getNb_name() {
        return nb_name;
    }

    public void setNb_name(String nb_name) {
        this.nb_name = nb_name;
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

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getEncrypt_code() {
        return encrypt_code;
    }

    public void setEncrypt_code(String encrypt_code) {
        this.encrypt_code = encrypt_code;
    }

    public String getEncrypt_status() {
        return encrypt_status;
    }

    public void setEncrypt_status(String encrypt_status) {
        this.encrypt_status = encrypt_status;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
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

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this note. It may be
     * null when no tag list was set.
     */
    public ArrayList<TagInfo> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<TagInfo> tag_list) {
        this.tag_list = tag_list;
    }

    /**
     * May be null when the incoming data had no share info, so callers check before reading from
     * it.
     */
    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Simply returns the last value given to setPosition, 0 if it was never set; the class never
     * updates it on its own.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
