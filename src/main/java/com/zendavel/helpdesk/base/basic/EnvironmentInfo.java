package com.zendavel.helpdesk.base.basic;

/**
 * What a ticket tells the support staff about where the problem happened: the app, the phone, the
 * NAS, and the account's e-mail, region and language.
 */
public class EnvironmentInfo {
    /**
     * All start as "" so each key goes in the ticket body; JSONObject.put drops a key whose value
     * is null.
     */
    public String appVersion = "";
    public String deviceInfo = "";
    public String osVersion = "";
    public String firmwareVersion = "";
    public String nasModel = "";
    public String region = "";
    public String language = "";
    public String email = "";
}
