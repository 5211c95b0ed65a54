/*
 * Wraps a list of NASShareFolder entries, which is null until set and is stored and returned
 * without copying.
 */
package com.zendavel.mobile.qnotes3.login.model;

import java.util.ArrayList;

public class ShareFolderModel {
    private ArrayList<NASShareFolder> nasShareFolders;

    public ArrayList<NASShareFolder> getNasShareFolders() {
        return nasShareFolders;
    }

    public void setNasShareFolders(ArrayList<NASShareFolder> nasShareFolders) {
        this.nasShareFolders = nasShareFolders;
    }
}
