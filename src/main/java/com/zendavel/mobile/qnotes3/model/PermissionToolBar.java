/*
 * Holds ten string values named after toolbar features (tag, important, encrypt, full screen,
 * print, about, public link, encrypted public link, snapshot and snapshot manager), each with a
 * getter and setter. Nothing here parses or checks the values, so the meaning of each string is
 * decided by callers. Every field starts as null until set.
 */
package com.zendavel.mobile.qnotes3.model;

public class PermissionToolBar {
    private String tag;
    private String important;
    private String encrypt;
    /**
     * fullScreen is camelCase while public_link, public_link_encrypt and snapshot_manager use
     * underscores. Any name-based mapping must match these exact spellings.
     */
    private String fullScreen;
    private String print;
    private String about;
    private String public_link;
    private String public_link_encrypt;
    private String snapshot;
    private String snapshot_manager;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(String fullScreen) {
        this.fullScreen = fullScreen;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPublic_link() {
        return public_link;
    }

    public void setPublic_link(String public_link) {
        this.public_link = public_link;
    }

    public String getPublic_link_encrypt() {
        return public_link_encrypt;
    }

    public void setPublic_link_encrypt(String public_link_encrypt) {
        this.public_link_encrypt = public_link_encrypt;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getSnapshot_manager() {
        return snapshot_manager;
    }

    public void setSnapshot_manager(String snapshot_manager) {
        this.snapshot_manager = snapshot_manager;
    }
}
