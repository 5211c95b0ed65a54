/*
 * A plain get/set holder for one collaborator's id, name and color, all strings. Because every
 * field is a String, Java serialization of it needs nothing further.
 */
package com.zendavel.mobile.qnotes3.model;

import java.io.Serializable;

/**
 * Someone who edits a note along with its owner.
 */
public class Collaborator implements Serializable {
    private String user_id;
    private String user_name;
    private String user_color;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_color() {
        return user_color;
    }

    public void setUser_color(String user_color) {
        this.user_color = user_color;
    }
}
