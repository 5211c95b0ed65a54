/*
 * One site entry inside SiteInfo's sites array, filled by Gson. The field names are the JSON keys
 * in snake_case, because no field carries a SerializedName. All values are strings, including the
 * port, so a caller needing a number must parse it and handle a null or non-numeric value.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * One site: its connection, mount user and address.
 */
public class SiteListForInfo extends BaseModel {
    private String connection_name;
    /**
     * Account id of the site; kept apart from connectionid because the two are separate JSON keys.
     */
    private String mount_userid;
    private String connectionid;
    private String type;
    private String user_site;
    private String host;
    /**
     * A String, not an int, so a missing port stays null rather than becoming 0.
     */
    private String port;
    private String username;
    /**
     * Filled only from a cloudid key in the answer; stays null when the server omits it.
     */
    private String cloudid;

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

    public String getConnectionid() {
        return connectionid;
    }

    public void setConnectionid(String connectionid) {
        this.connectionid = connectionid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_site() {
        return user_site;
    }

    public void setUser_site(String user_site) {
        this.user_site = user_site;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCloudid() {
        return cloudid;
    }

    public void setCloudid(String cloudid) {
        this.cloudid = cloudid;
    }
}
