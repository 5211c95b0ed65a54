/*
 * Integer codes for sync operations, grouped by their hundreds digit: 1xx notebook operations, 2xx
 * section, note and trash operations, 3xx tag queries, 4xx mount and site operations, and 901 for
 * TEST. They are compile-time constants, so callers hold copies of the values and must be
 * recompiled if a value changes.
 */
package com.zendavel.mobile.qnotes3.sync;

public class SyncAction {
    /**
     * Declared first but numbered 209, between COPY_NOTE (208) and GET_RECYCLE_NOTE (210).
     */
    public final static int GET_NOTE_LIST = 209;
    public final static int ADD_NOTEBOOK = 101;
    public final static int RENAME_NOTEBOOK = 102;
    public final static int DELETE_NOTEBOOK = 103;
    public final static int GET_NOTEBOOK_MODIFY = 104;
    public final static int ADD_SECTION = 201;
    public final static int RENAME_SECTION = 202;
    public final static int DELETE_SECTION = 203;
    public final static int MOVE_TO_SECTION = 204;
    public final static int ADD_NOTE = 205;
    public final static int RENAME_NOTE = 206;
    public final static int DELETE_NOTE = 207;
    public final static int COPY_NOTE = 208;
    public final static int GET_RECYCLE_NOTE = 210;
    public final static int MOVE_TO_NOTE = 211;
    public final static int EMPTY_TRASH = 212;
    public final static int RESTORE_ALL_TRASH = 213;
    public final static int ENCRYPT_NOTE = 214;
    public final static int RESTORE_TRASH_NOTE = 215;
    public final static int DELETE_TRASH_NOTE = 216;
    public final static int GET_TAG_NOTE = 301;
    public final static int GET_TAG_LIST = 302;
    public final static int MOUNT = 401;
    public final static int UNMOUNT = 402;
    public final static int SITE_INFO = 403;
    public final static int SITE_SUMMARY = 404;
    public final static int TEST = 901;
}
