/*
 * Gson maps the JSON keys "public" and "private" to two string lists, renaming them because both
 * words are Java keywords. Either list stays null when its key is absent.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//public/private link list

public class PublicList {
    @SerializedName("public")
    private ArrayList<String> publicLink;
    @SerializedName("private")
    private ArrayList<String> privateLink;

    public ArrayList<String> getPublicLink() {
        return publicLink;
    }

    public void setPublicLink(ArrayList<String> publicLink) {
        this.publicLink = publicLink;
    }

    public ArrayList<String> getPrivateLink() {
        return privateLink;
    }

    public void setPrivateLink(ArrayList<String> privateLink) {
        this.privateLink = privateLink;
    }
}
