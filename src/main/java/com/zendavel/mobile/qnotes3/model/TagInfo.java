/*
 * Holds one tag with tag_id, localTagID, tag_name, mount_userid and connectionid, plus a selection
 * flag and a newly-added flag. Two tags count as equal when their names match.
 */
package com.zendavel.mobile.qnotes3.model;

import java.io.Serializable;

/**
 * This <code>TagInfo</code> is created for storing tag details like id, name, etc.
 */
public class TagInfo implements Serializable {
    private String tag_id;
    private String localTagID;
    private String tag_name;
    private String mount_userid;
    private String connectionid;
    private boolean isSelected;
    /**
     * Starts false and changes only through setNewlyAdded.
     */
    private boolean newlyAdded = false;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getLocalTagID() {

        return localTagID;
    }

    public void setLocalTagID(String localTagID) {
        this.localTagID = localTagID;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    /**
     * Compares tag_name only, so tags with different tag_id or connectionid but the same name are
     * equal; String.equals makes the match case-sensitive. This tag's name must be set, and the
     * argument must be a TagInfo because it is cast directly.
     */
    @Override
    public boolean equals(Object obj) {

        String currentTagName = ((TagInfo)obj).getTag_name();
        return getTag_name().equals(currentTagName) ;
    }

    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }
}
