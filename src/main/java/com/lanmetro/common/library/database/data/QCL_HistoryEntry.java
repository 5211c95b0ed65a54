package com.lanmetro.common.library.database.data;

/** A file that was opened (kept in the history list, stored as JSON). */
public class QCL_HistoryEntry {
    /**
     * Both fields start as "", so the getters never return null.
     */
    private String fileId = "";
    private String fileName = "";

    public QCL_HistoryEntry() {
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
}
