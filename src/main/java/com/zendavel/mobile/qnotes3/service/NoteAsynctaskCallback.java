package com.zendavel.mobile.qnotes3.service;

/**
 * Result of one NoteAsynctask: the local note id that was (or was not) brought to the server.
 */
public interface NoteAsynctaskCallback {
    void onSucceed(String localNoteId);

    /**
     * In NotesService a failed note stays in the sync table for a later start.
     */
    void onFailed(String localNoteId);
}
