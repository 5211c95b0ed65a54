/*
 * Holds the properties of one share folder entry, as strings and ints with plain getters and
 * setters. Unlike NASFileData, it does not implement Serializable. String fields are null and int
 * fields are 0 until set. Nothing is checked or converted.
 */
package com.zendavel.mobile.qnotes3.login.model;

public class NASShareFolder {
    private String text;
    private String id;
    private String cls;
    /**
     * An int rather than a boolean. An unset folder reads as 0.
     */
    private int draggable;
    private String iconCls;
    private String recycle_bin;
    private String recycle_folder;
    /**
     * Stored independently of max_item_limit, and no limit is enforced against it in this class.
     */
    private int real_total;
    private int max_item_limit;

    public int getMax_item_limit() {
        return max_item_limit;
    }

    public void setMax_item_limit(int max_item_limit) {
        this.max_item_limit = max_item_limit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public int getDraggable() {
        return draggable;
    }

    public void setDraggable(int draggable) {
        this.draggable = draggable;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    public String getRecycle_bin() {
        return recycle_bin;
    }

    public void setRecycle_bin(String recycle_bin) {
        this.recycle_bin = recycle_bin;
    }

    public String getRecycle_folder() {
        return recycle_folder;
    }

    public void setRecycle_folder(String recycle_folder) {
        this.recycle_folder = recycle_folder;
    }

    public int getReal_total() {
        return real_total;
    }

    public void setReal_total(int real_total) {
        this.real_total = real_total;
    }
}
