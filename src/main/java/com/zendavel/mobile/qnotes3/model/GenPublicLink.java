/*
 * A BaseModel holding a list of generated public link strings, a PublicList and a pass code.
 */
package com.zendavel.mobile.qnotes3.model;

import java.util.ArrayList;

public class GenPublicLink extends BaseModel
{
    private ArrayList<String>public_link;
    /**
     * Starts as a new PublicList so reads before any setter call get an object, unlike public_link
     * and pass_code, which stay null until set.
     */
    private PublicList public_list= new PublicList();
    private String pass_code;
    public ArrayList<String> getPublic_link() {
        return public_link;
    }
    public void setPublic_link(ArrayList<String> public_link) {
        this.public_link = public_link;
    }
    public PublicList getPublic_list() {
        return public_list;
    }
    public void setPublic_list(PublicList public_list) {
        this.public_list = public_list;
    }
    public String getPass_code() {
        return pass_code;
    }
    public void setPass_code(String pass_code) {
        this.pass_code = pass_code;
    }
}
