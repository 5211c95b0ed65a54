/*
 * Holds one file-listing result: the NASFileData entries plus several int counts and flags, with
 * getters and setters only. It is Serializable like its entries, so the whole result can go
 * through Java serialization. The list is null until set, and every int defaults to 0.
 */
package com.zendavel.mobile.qnotes3.login.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NASFileLisModel implements Serializable {
    /**
     * The list itself is returned and stored, not copied, so changes made through getDatas affect
     * this model. It is null until setDatas is called.
     */
    private ArrayList<NASFileData> datas;
    private int medialib;
    /**
     * Stored separately from real_total and from the list size. Nothing here keeps these values in
     * step.
     */
    private int total;
    private int real_total;
    private int acl;
    private int is_acl_enable;
    private int is_winacl_support;
    private int is_winacl_enable;
    private int rtt_support;

    public ArrayList<NASFileData> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<NASFileData> datas) {
        this.datas = datas;
    }

    public int getMedialib() {
        return medialib;
    }

    public void setMedialib(int medialib) {
        this.medialib = medialib;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getReal_total() {
        return real_total;
    }

    public void setReal_total(int real_total) {
        this.real_total = real_total;
    }

    public int getAcl() {
        return acl;
    }

    public void setAcl(int acl) {
        this.acl = acl;
    }

    public int getIs_acl_enable() {
        return is_acl_enable;
    }

    public void setIs_acl_enable(int is_acl_enable) {
        this.is_acl_enable = is_acl_enable;
    }

    public int getIs_winacl_support() {
        return is_winacl_support;
    }

    public void setIs_winacl_support(int is_winacl_support) {
        this.is_winacl_support = is_winacl_support;
    }

    public int getIs_winacl_enable() {
        return is_winacl_enable;
    }

    public void setIs_winacl_enable(int is_winacl_enable) {
        this.is_winacl_enable = is_winacl_enable;
    }

    public int getRtt_support() {
        return rtt_support;
    }

    public void setRtt_support(int rtt_support) {
        this.rtt_support = rtt_support;
    }
}
