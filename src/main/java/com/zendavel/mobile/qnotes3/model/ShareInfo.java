/*
 * Serializable holder for an item's share state, so it can travel in an Intent extra or Bundle.
 * The type, level and permission fields come from the server; the idType and the two account ids
 * are filled by the app. Every value is kept as a String, so any numeric or flag use must parse
 * it.
 */
package com.zendavel.mobile.qnotes3.model;

import java.io.Serializable;

/**
 * Share state of a notebook, section or note: JSON share_info {type, level, permission}; id type and account ids are kept locally.
 */
public class ShareInfo implements Serializable {
    private String type;
    private String level;
    private String permission;
    /**
     * Set by the app, not read from share_info JSON, to record which kind of id the item uses.
     */
    private String idType;
    /**
     * Together with connectionID, this names the site account the shared item belongs to.
     */
    private String mountUserID;
    private String connectionID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getMountUserID() {
        return mountUserID;
    }

    public void setMountUserID(String mountUserID) {
        this.mountUserID = mountUserID;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }
}
