package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

/** One page of a music list from the NAS (or the result of a play list call: status and id). */
public class QCL_AudioListInfo {
    /**
     * The list is never null unless a caller passes null to setAudioEntryList.
     */
    private ArrayList<QCL_AudioEntry> audioEntryList = new ArrayList<>();
    private int totalCounts = 0;
    private int curPage = 0;
    private int pageSize = 0;
    private String status = "";
    private String playlistID = "";

    public ArrayList<QCL_AudioEntry> getAudioEntryList() {
        return audioEntryList;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show here.
     */
    public void setAudioEntryList(ArrayList<QCL_AudioEntry> audioEntryList) {
        this.audioEntryList = audioEntryList;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }
}
