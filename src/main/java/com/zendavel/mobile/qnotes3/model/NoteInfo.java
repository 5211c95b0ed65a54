/*
 * Holds one note's metadata, content, location, offline copy and notebook, section and note
 * identifiers, mostly as string fields behind plain getters and setters. Only nine id and name
 * fields plus encrypt_code pass through Android's Parcel. writeToParcel writes them, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order. Every other
 * field of an unparceled copy therefore comes out at its initializer default or null. The offline
 * setters keep the current value when given null, an empty string, the text "null" (content only)
 * or a zero version.
 */
package com.zendavel.mobile.qnotes3.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class NoteInfo implements Parcelable {
    /**
     * Flags are kept as strings. is_default starts as "0" and the other fields on this line start
     * as null.
     */
    private String creator_id, creator_name, creator, last_editor, is_default = "0", important;
    private String[] tag_list;
    /**
     * encrypt starts as "0", so an unparceled or newly built note reads as "0" here until set. The
     * rest of this line starts as null.
     */
    private String summary, cover_url, content, encrypt = "0", create_time, update_time, user_color, enabled;
    private String version, ver;
    private Collaborator[] collaborator;
    private String user_site, longitude, latitude;
    private String cacheFolderName;
    private String noteStatus;
    private String connectionID;
    private String mountUserID;
    private String local_nb_id, nb_id, nb_name;
    private String local_sec_id, sec_id, sec_name;
    private String local_note_id, note_id, note_name;
    private PermissionToolBar permission_tool_bar;
    private ShareInfo share_info;
    /**
     * steps, encrypt_code and encrypt_status start empty rather than null, so callers can compare
     * them without a null check unless a setter stores null.
     */
    private String steps = "";
    private String encrypt_code = "", encrypt_status = "";
    private String permanent_delete;
    private String tmp_id;
    private String sharedWebDomain = "";
    private String clipURL = "";
    /**
     * An int flag defaulting to 0, exposed through isClipping and setClipping as a number rather
     * than a boolean.
     */
    private int webClipping = 0;

    public NoteInfo() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. Moving one read without the
     * matching write shifts every later value into the wrong field. Fields not read here keep
     * their declared defaults, for example steps "" and offlineVersion 1.
     */
    public NoteInfo(Parcel in) {
        local_nb_id = in.readString();
        nb_id = in.readString();
        nb_name = in.readString();
        local_sec_id = in.readString();
        sec_id = in.readString();
        sec_name = in.readString();
        local_note_id = in.readString();
        note_id = in.readString();
        note_name = in.readString();
        encrypt_code = in.readString();
    }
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

    public String getTmp_id() {
        return tmp_id;
    }

    public void setTmp_id(String tmp_id) {
        this.tmp_id = tmp_id;
    }

    public String getNote_name() {
        return note_name;
    }

    public void setNote_name(String note_name) {
        this.note_name = note_name;
    }

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getNb_name() {
        return nb_name;
    }

    public void setNb_name(String nb_name) {
        this.nb_name = nb_name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUser_color() {
        return user_color;
    }

    public void setUser_color(String user_color) {
        this.user_color = user_color;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getLast_editor() {
        return last_editor;
    }

    public void setLast_editor(String last_editor) {
        this.last_editor = last_editor;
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

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PermissionToolBar getPermission_tool_bar() {
        return permission_tool_bar;
    }

    public void setPermission_tool_bar(PermissionToolBar permission_tool_bar) {
        this.permission_tool_bar = permission_tool_bar;
    }

    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    public String[] getTag_list() {
        return tag_list;
    }

    public void setTag_list(String[] tag_list) {
        this.tag_list = tag_list;
    }

    public Collaborator[] getCollaborator() {
        return collaborator;
    }

    public void setCollaborator(Collaborator[] collaborator) {
        this.collaborator = collaborator;
    }

    public String getUser_site() {
        return user_site;
    }

    public void setUser_site(String user_site) {
        this.user_site = user_site;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getCacheFolderName() {
        return cacheFolderName;
    }

    public void setCacheFolderName(String cacheFolderName) {
        this.cacheFolderName = cacheFolderName;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public String getMountUserID() {
        return mountUserID;
    }

    public void setMountUserID(String mountUserID) {
        this.mountUserID = mountUserID;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        // Logs the full steps value at debug level on every call, then stores it without the empty
        // or null filtering that setOfflineSteps applies.
        Log.d("NoteInfo", "set steps= " + steps);
        this.steps = steps;
    }

    public String getOfflineContent() {
        return offlineContent;
    }

    public void setOfflineContent(String offlineContent) {
        Log.d("NoteInfo", "[setOfflineContent] offline content= " + offlineContent);

        // Stores the value only when it is non-null, not empty and not the text "null" in any
        // letter case. Otherwise the previous value stays. For example, setOfflineContent("NULL")
        // leaves the default "".
        if (offlineContent != null && !offlineContent.equalsIgnoreCase("null") && !offlineContent.equals(""))
            this.offlineContent = offlineContent;
    }

    public String getOfflineSteps() {
        return offlineSteps;
    }

    public void setOfflineSteps(String offlineSteps) {
        Log.d("NoteInfo", "set offlineSteps= " + offlineSteps);
        // Ignores only null and "". Unlike setOfflineContent, the text "null" is stored as given.
        if ((offlineSteps != null) && !offlineSteps.equals(""))
            this.offlineSteps = offlineSteps;
    }

    public int getOfflineVersion() {
        return offlineVersion;
    }

    public void setOfflineVersion(int offlineVersion) {
        // A zero is ignored, so with the default of 1, setOfflineVersion(0) still leaves 1.
        // Negative values are stored.
        if (offlineVersion != 0)
            this.offlineVersion = offlineVersion;
    }

    public String getPermanent_delete() {
        return permanent_delete;
    }

    public void setPermanent_delete(String permanent_delete) {
        this.permanent_delete = permanent_delete;
    }

    /**
     * These are public and declared after their accessors. Their initial values "", "" and 1 are
     * what the guarded setters above fall back to when they reject input.
     */
    public String offlineContent = "";
    public String offlineSteps = "";
    public int offlineVersion = 1;

    public String getSharedWebDomain() {
        return sharedWebDomain;
    }

    public void setSharedWebDomain(String sharedWebDomain) {
        this.sharedWebDomain = sharedWebDomain;
    }

    public String getClipURL() {
        return clipURL;
    }

    public void setClipURL(String clipURL) {
        this.clipURL = clipURL;
    }

    /**
     * Returns the raw int flag, 0 unless setClipping changed it. Callers compare numerically.
     */
    public int isClipping() {
        return webClipping;
    }

    public void setClipping(int webClipping) {
        this.webClipping = webClipping;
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

    /**
     * createFromParcel delegates to the Parcel constructor. newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only plain strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor's reads. writeString accepts null,
        // and a null comes back as null on the reading side.
        dest.writeString(local_nb_id);
        dest.writeString(nb_id);
        dest.writeString(nb_name);
        dest.writeString(local_sec_id);
        dest.writeString(sec_id);
        dest.writeString(sec_name);
        dest.writeString(local_note_id);
        dest.writeString(note_id);
        dest.writeString(note_name);
        dest.writeString(encrypt_code);
    }
}
