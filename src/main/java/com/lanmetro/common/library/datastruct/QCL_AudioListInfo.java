package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

/** One page of a music list from the NAS (or the result of a play list call: status and id). */
public class QCL_AudioListInfo {
    private ArrayList<QCL_AudioEntry> audioEntryList = new ArrayList<>();
    private int totalCounts = 0;
    private int curPage = 0;
    private int pageSize = 0;
    private String status = "";
    private String playlistID = "";

    public ArrayList<QCL_AudioEntry> getAudioEntryList() {
        return audioEntryList;
    }

    public void setAudioEntryList(ArrayList<QCL_AudioEntry> audioEntryList) {
        this.audioEntryList = audioEntryList;
    }

    public int getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }
}
