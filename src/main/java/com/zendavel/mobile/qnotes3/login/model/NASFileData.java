/*
 * Describes one entry of a file listing, with string fields and int fields that are only stored
 * and returned. The class is Serializable, so entries, and the NASFileLisModel list that holds
 * them, can go through Java serialization. The shared static NASFileNameComparator orders entries
 * by filename while ignoring case. Int fields default to 0 and string fields to null until set.
 */
package com.zendavel.mobile.qnotes3.login.model;

import java.io.Serializable;
import java.util.Comparator;

public class NASFileData implements Serializable {
    /**
     * Null until setFilename is called. NASFileNameComparator calls toUpperCase on it, so any
     * entry being sorted must have a filename.
     */
    private String filename;
    private String filesize;
    private String group;
    private String owner;
    private String privilege;
    private String qbox_share_id;
    private String mt;
    private int mp4_720;
    /**
     * An int rather than a boolean. This class gives its values no meaning, and an unset entry
     * reads as 0.
     */
    private int isfolder;
    private int iscommpressed;
    private int privilege_ex;
    private int filetype;
    /**
     * Kept alongside the string mt as a separate int. The two are not linked here, so setting one
     * leaves the other unchanged.
     */
    private int epochmt;
    private int qbox_type;
    private int qbox_share_id_status;
    private int versioning_support;
    private int exist;
    private int mp4_240;
    private int mp4_360;
    private int mp4_480;
    private int mp4_1080;
    private int trans;
    private int play;
    private int subtitle;
    private int randno;
    private int sticky_bit;

    public int getMp4_720() {
        return mp4_720;
    }

    public void setMp4_720(int mp4_720) {
        this.mp4_720 = mp4_720;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getIsfolder() {
        return isfolder;
    }

    public void setIsfolder(int isfolder) {
        this.isfolder = isfolder;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getIscommpressed() {
        return iscommpressed;
    }

    public void setIscommpressed(int iscommpressed) {
        this.iscommpressed = iscommpressed;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public int getPrivilege_ex() {
        return privilege_ex;
    }

    public void setPrivilege_ex(int privilege_ex) {
        this.privilege_ex = privilege_ex;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public int getEpochmt() {
        return epochmt;
    }

    public void setEpochmt(int epochmt) {
        this.epochmt = epochmt;
    }

    public int getQbox_type() {
        return qbox_type;
    }

    public void setQbox_type(int qbox_type) {
        this.qbox_type = qbox_type;
    }

    public int getQbox_share_id_status() {
        return qbox_share_id_status;
    }

    public void setQbox_share_id_status(int qbox_share_id_status) {
        this.qbox_share_id_status = qbox_share_id_status;
    }

    public String getQbox_share_id() {
        return qbox_share_id;
    }

    public void setQbox_share_id(String qbox_share_id) {
        this.qbox_share_id = qbox_share_id;
    }

    public int getVersioning_support() {
        return versioning_support;
    }

    public void setVersioning_support(int versioning_support) {
        this.versioning_support = versioning_support;
    }


    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public int getMp4_240() {
        return mp4_240;
    }

    public void setMp4_240(int mp4_240) {
        this.mp4_240 = mp4_240;
    }

    public int getMp4_360() {
        return mp4_360;
    }

    public void setMp4_360(int mp4_360) {
        this.mp4_360 = mp4_360;
    }

    public int getMp4_480() {
        return mp4_480;
    }

    public void setMp4_480(int mp4_480) {
        this.mp4_480 = mp4_480;
    }

    public int getMp4_1080() {
        return mp4_1080;
    }

    public void setMp4_1080(int mp4_1080) {
        this.mp4_1080 = mp4_1080;
    }

    public int getTrans() {
        return trans;
    }

    public void setTrans(int trans) {
        this.trans = trans;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    public int getRandno() {
        return randno;
    }

    public void setRandno(int randno) {
        this.randno = randno;
    }

    public int getSticky_bit() {
        return sticky_bit;
    }

    public void setSticky_bit(int sticky_bit) {
        this.sticky_bit = sticky_bit;
    }
    /**
     * Ascending filename order, ignoring case, for use with Collections.sort or List.sort.
     * Example: "apple" and "Banana" become "APPLE" and "BANANA", and 'A' < 'B' puts apple first. A
     * plain compareTo would put "Banana" first, since 'B' (66) is less than 'a' (97).
     */
    public static Comparator<NASFileData> NASFileNameComparator
            = new Comparator<NASFileData>() {

        @Override
        public int compare(NASFileData nasFileData1, NASFileData nasFileData2) {

            // A null filename on either side throws NullPointerException here. Names that differ
            // only in case compare as 0, and a stable sort such as Collections.sort keeps such
            // entries in their prior order.
            String fileName1 = nasFileData1.getFilename().toUpperCase();
            String fileName2 = nasFileData2.getFilename().toUpperCase();

            //ascending order
            return fileName1.compareTo(fileName2);
        }

    };
}
