/*
 * Plain in-memory form of one sync table row.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * One row of the sync table: a local notebook, section or note changed offline (type, local and server ids, enabled, sync type) and when.
 */
public class SyncData {
    private String localID;
    private String serverID;
    private String type;
    private String enabled;
    private String syncType;
    private long updateTime;

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Identity is localID, type, serverID and syncType only; enabled and updateTime are ignored.
     * Two rows for the same item and sync kind that differ only in time are therefore equal, and a
     * HashSet keeps just the first. Objects.equals treats two nulls as equal. The instanceof check
     * also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyncData)) {
            return false;
        }
        SyncData d = (SyncData) o;
        return java.util.Objects.equals(localID, d.localID) && java.util.Objects.equals(type, d.type)
                && java.util.Objects.equals(serverID, d.serverID) && java.util.Objects.equals(syncType, d.syncType);
    }

    /**
     * Hashes the same four fields that equals compares, so equal rows always share a hash code.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(localID, type, serverID, syncType);
    }
}
