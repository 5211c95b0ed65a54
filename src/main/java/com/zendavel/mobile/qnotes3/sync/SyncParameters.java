/*
 * Serializable set of arguments passed to SyncManager.sendRequest for every action. It holds
 * server-side notebook, section, note and tag ids, a local counterpart for each, the mount user
 * and connection ids that the receivers set per site, four generic string slots and a note list.
 * Every field starts as null, and callers set only what their action uses; the login request sends
 * all of them null.
 */
package com.zendavel.mobile.qnotes3.sync;

import com.zendavel.mobile.qnotes3.model.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncParameters implements Serializable{

    /**
     * Server-side ids; the matching local* fields below are separate values and are not derived
     * from these.
     */
    private String notebookID;
    private String sectionID;
    private String noteID;
    private String tagID;

    private String localNotebookID;
    private String localSectionID;
    private String localNoteID;
    private String localTagID;

    /**
     * Set from each stored site's mount_userid and connectionid before a SITE_SUMMARY request.
     */
    private String mountUserID;
    private String connectionID;
    /**
     * Generic slots whose meaning depends on the action being sent; they are plain strings with no
     * checks.
     */
    private String firstParameter;
    private String secondParameter;
    private String thirdParameter;
    private String fourthParameter;

    /**
     * Java serialization of this object also writes each Note in the list, so a Note that is not
     * Serializable makes serialization fail at runtime.
     */
    private ArrayList<Note> noteList;

    public String getNotebookID() {
        return notebookID;
    }

    public void setNotebookID(String notebookID) {
        this.notebookID = notebookID;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public String getNoteID() {
        return noteID;
    }

    public void setNoteID(String noteID) {
        this.noteID = noteID;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getLocalNotebookID() {
        return localNotebookID;
    }

    public void setLocalNotebookID(String localNotebookID) {
        this.localNotebookID = localNotebookID;
    }

    public String getLocalSectionID() {
        return localSectionID;
    }

    public void setLocalSectionID(String localSectionID) {
        this.localSectionID = localSectionID;
    }

    public String getLocalNoteID() {
        return localNoteID;
    }

    public void setLocalNoteID(String localNoteID) {
        this.localNoteID = localNoteID;
    }

    public String getLocalTagID() {
        return localTagID;
    }

    public void setLocalTagID(String localTagID) {
        this.localTagID = localTagID;
    }

    public String getMountUserID() {
        return mountUserID;
    }

    public void setMountUserID(String mountUserID) {
        this.mountUserID = mountUserID;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public String getFirstParameter() {
        return firstParameter;
    }

    public void setFirstParameter(String firstParameter) {
        this.firstParameter = firstParameter;
    }

    public String getSecondParameter() {
        return secondParameter;
    }

    public void setSecondParameter(String secondParameter) {
        this.secondParameter = secondParameter;
    }

    public String getThirdParameter() {
        return thirdParameter;
    }

    public void setThirdParameter(String thirdParameter) {
        this.thirdParameter = thirdParameter;
    }

    public String getFourthParameter() {
        return fourthParameter;
    }

    public void setFourthParameter(String fourthParameter) {
        this.fourthParameter = fourthParameter;
    }

    public ArrayList<Note> getNoteList() {
        return noteList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list are seen
     * through getNoteList.
     */
    public void setNoteList(ArrayList<Note> noteList) {
        this.noteList = noteList;
    }
}
