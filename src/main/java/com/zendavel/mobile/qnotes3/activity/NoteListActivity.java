/*
 * Holds only constants: the keys under which the note list's arguments are passed, and the int
 * values stored under NOTE_LIST_MODE to pick which notes the list shows.
 */
package com.zendavel.mobile.qnotes3.activity;

/**
 * Argument keys and list modes of the note list (NoteListFragment, shown by BaseActivity).
 */
public class NoteListActivity {
    public static final String NOTE_LIST_MODE = "note_list_mode";
    public static final String SECTION_NAME = "section_name";
    public static final String SECTION_ID = "section_id";
    public static final String NOTEBOOK_ID = "notebook_id";
    public static final String LOCAL_SECTION_ID = "local_section_id";
    public static final String MOUNT_USERID = "mount_userid";
    public static final String CONNECTION_ID = "connection_id";
    public static final String TAG_ID = "tag_id";
    public static final String LOCAL_TAG_ID = "local_tag_id";
    public static final String TAG_NAME = "tag_name";

    /**
     * The three modes are told apart as plain ints, so each value must stay distinct.
     */
    public static final int SECTION_MODE = 0;
    public static final int TRASH_MODE = 1;
    public static final int TAG_NOTE_LIST_MODE = 2;
}
