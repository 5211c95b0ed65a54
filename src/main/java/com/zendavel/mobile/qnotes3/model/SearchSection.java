package com.zendavel.mobile.qnotes3.model;

/**
 * This <code>SearchSection</code> stores section details like connection name, mount user id and count.
 * This section will be used while performing search operation
 */
public class SearchSection {
    private String connection_name;
    private String mount_userid;
    private int count;

    public SearchSection() {
        count = 0;
    }

    public String getConnection_name() {

        return connection_name;
    }

    public void setConnection_name(String connection_name) {

        this.connection_name = connection_name;
    }

    public String getMount_userid() {
        return mount_userid;
    }

    public void setMount_userid(String mount_userid) {
        this.mount_userid = mount_userid;
    }

    public int getCount() {
        return count;
    }

    /**
     * The value is stored as given; it is not checked for being negative.
     */
    public void setCount(int count) {
        this.count = count;
    }

}
