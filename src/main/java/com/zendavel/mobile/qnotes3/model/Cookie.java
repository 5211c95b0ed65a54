package com.zendavel.mobile.qnotes3.model;

/**
 * A fresh notes-server session cookie value.
 */
public class Cookie extends BaseModel {
    /**
     * Holds only the cookie value. Status and message come from BaseModel.
     */
    private String cookie;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
