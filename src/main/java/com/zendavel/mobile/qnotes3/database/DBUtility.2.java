package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteList;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionInfoForNoteList;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DBUtility {
    private static SQLiteDatabase db;

    public static long deleteNotebook(Context context, String localNbId, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id=?";
        // Without notification, observers of the notebook table are not told of the delete; the
        // caller then has to refresh them itself.
        long count = context.getContentResolver().delete(setNotify ? Qnotes3Provider.NOTEBOOK_TABLE_URI : Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, selection, new String[]{String.valueOf(localNbId)});
        return count;
    }

    public static long disableNotebook(Context context, String localNbId, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id='" + localNbId + "'";
        // getNotebook returns null when no row matches, so an unknown localNbId throws on the next
        // line.
        Notebook notebook = getNotebook(context, localNbId, false);
        notebook.setEnabled("0");
        notebook.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());

        // The row is kept with enabled set to 0 and a fresh update time; only its account link
        // entry is removed afterwards.
        long count = updateNotebook(context, notebook, setNotify);
        deleteNotebookIDAccountList(context, localNbId, notebook.getConnectionid());
        return count;
    }

    public static Notebook getNotebook(Context context, String id, boolean isNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = null;
        if (isNbId) {
            selection = "nb_id=?";
        } else {
            selection = "local_nb_id=?";
        }

        Cursor cursor = null;
        Notebook notebook = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(id)}, null);
            // Only the first matching row is used; notebook stays null when nothing matches or the
            // query throws.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                notebook = new Notebook();
                notebook.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
                notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
                notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
                notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                notebook.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
                notebook.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (notebook != null) {
            // Notebook share info is looked up with id type "1"; notes use "3" and sections use
            // "2".
            ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "1", notebook.getConnectionid());
            if (shareinfo != null) {
                notebook.setShare_info(shareinfo);
            }
        }

        return notebook;
    }

    public static String getNotebookNameFromLocalNbID(Context context, String localNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, null);
        String nbName = null;
        // Returns null when no notebook has this local id; a null cursor would throw here.
        if(cursor.moveToFirst()) {
            nbName = cursor.getString(cursor.getColumnIndex("nb_name"));
        }
        cursor.close();
        return nbName;
    }

    public static String getLocalNotebookIDFromNbID(Context context, String nbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(nbId)}, null);
        // "-1" when no notebook matches
        int localNbId = -1;
        if(cursor.moveToFirst()) {
            // local_nb_id is read as an int, so the returned id is its decimal string, for example
            // 42 becomes "42".
            localNbId = cursor.getInt(cursor.getColumnIndex("local_nb_id"));
        }
        cursor.close();
        return String.valueOf(localNbId);
    }

    public static ArrayList<Notebook> getNotebookFromConnectionID(Context context, String mountUserid, String connectionId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Notebook> notebooks = new ArrayList<>();
        ArrayList<String> notebookAccountLinkList = getNotebookIDAccountList(context, connectionId);

        for(String localNbId : notebookAccountLinkList) {
            String selection = "local_nb_id=?";
            selection = selection + " and enabled = 1";
            // One query per linked local_nb_id, so the cost grows with the link list; ids that are
            // disabled or missing add nothing to the result.
            Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, "create_time DESC");

            if(cursor.moveToNext()) {
                Notebook notebook = new Notebook();
                // local_nb_id is read as an int and turned back into a string here, unlike
                // getNotebook, which reads it as a string.
                notebook.setLocalNbId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_nb_id"))));
                notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
                notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
                notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
                notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                // The mount user and connection come from the arguments rather than the row, so
                // each returned notebook carries the caller's values.
                notebook.setMount_userid(mountUserid);
                notebook.setConnectionid(connectionId);

                ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "1", notebook.getConnectionid());
                if(shareinfo!=null) {
                    notebook.setShare_info(shareinfo);
                }

                notebooks.add(notebook);
            }
            cursor.close();
        }

        Collections.sort(notebooks, new Comparator<Notebook>() {
            @Override
            public int compare(Notebook a1, Notebook a2) {
                // Newest first: create_time strings are compared as text, so this order is
                // chronological only while every value uses the same fixed-width format; a null
                // create_time throws here.
                return a2.getCreate_time().compareTo(a1.getCreate_time());
            }
        });

        // Moves each default notebook to the end. Removing at i shifts the next item into slot i,
        // and the loop then skips it; with a single default this only costs one unchecked element,
        // and the moved default is met again at the tail and re-appended in place.
        for (int i = 0; i < notebooks.size(); i++) {
            if(notebooks.get(i).getIs_default().equals("1")) {
                Notebook notebook = notebooks.get(i);
                notebooks.remove(i);
                notebooks.add(notebook);
            }
        }
        return notebooks;
    }

    public static String getConnectionIDFromNotebookID(Context context, String nbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(nbId)}, null);
        // The result of moveToFirst is ignored: with no matching nb_id, reading the column throws.
        cursor.moveToFirst();
        String connectionId = cursor.getString(cursor.getColumnIndex("connectionid"));
        cursor.close();
        return connectionId;
    }

    public static ArrayList<Note> getNoteListFromNbID(Context context, String localNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        String selection = "local_nb_id=?";
        // Disabled notes are left out; getNoteList below returns every note regardless of enabled.
        selection = selection + " and enabled = 1";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, null);

        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));

            setNoteEncryptStatus(note, cursor);

            // note.getConnectionid() is read before anything on this path sets it, so this lookup
            // sees whatever value a new Note starts with.
            ShareInfo shareinfo = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if(shareinfo!=null) {
                note.setShare_info(shareinfo);
            }

            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * encrypt_status is copied only when it is non-null and non-empty, so an empty column leaves
     * the note's own default in place.
     */
    private static void setNoteEncryptStatus(Note note, Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex("encrypt_status")) != null && !cursor.getString(cursor.getColumnIndex("encrypt_status")).isEmpty()) {
            note.setEncrypt_status(cursor.getString(cursor.getColumnIndex("encrypt_status")));
        }
    }

    /**
     * Loads only the local id and status of every note, enabled or not; the other fields stay
     * unset.
     */
    public static ArrayList<Note> getNoteListForLogoutInfo(Context context)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, null, null, null);
        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    public static ArrayList<Note> getNoteList(Context context) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, null, null, null);

        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));

            setNoteEncryptStatus(note, cursor);

            ShareInfo shareinfo = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if(shareinfo!=null) {
                note.setShare_info(shareinfo);
            }

            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    public static int getNotebookCount(Context context, String id, boolean isNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = null;
        int count = 0;

        if (isNbId) {
            selection = "nb_id=?";
        } else {
            selection = "local_nb_id=?";
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(id)}, null);
            // A failed query is logged and yields 0, the same as no match.
            count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Read-modify-write without a transaction: two concurrent calls can both read n and both write
     * n+1. A notebook that does not exist throws; a non-numeric count throws
     * NumberFormatException.
     */
    public static void addSectionNumber(Context context,String localNbId)
    {
        Notebook notebook = getNotebook(context, localNbId, false);
        String number = notebook.getSection_number();
        if(number!=null)
        {
            int secNumber = Integer.parseInt(number) + 1;
            notebook.setSection_number(String.valueOf(secNumber));
            // Written without notification, so observers do not see the changed section count.
            updateNotebook(context, notebook, false);
        }
    }

    public static void minusSectionNumber(Context context,String localNbId)
    {
        Notebook notebook = getNotebook(context,localNbId, false);
        String number = notebook.getSection_number();
        if(number!=null)
        {
            // Nothing stops this from going below zero when called more often than sections were
            // added.
            int secNumber = Integer.parseInt(number) - 1;
            notebook.setSection_number(String.valueOf(secNumber));
            updateNotebook(context, notebook, false);
        }
    }

    public static Notebook getDefaultNotebook(Context context, String creator) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "creator =?";
        selection = selection + " and enabled = 1";
        selection = selection + " and is_default = 1";
        // Among several enabled defaults for one creator, the newest by create_time wins.
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(creator)}, "create_time DESC");
        // Never returns null: when no enabled default notebook exists for the creator, the caller
        // gets an empty Notebook whose fields are all unset.
        Notebook notebook = new Notebook();
        if(cursor.moveToFirst()) {
            notebook.setLocalNbId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_nb_id"))));
            notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
            notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
            notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
            notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
            notebook.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            notebook.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            // This lookup uses id type "3" for a notebook, while getNotebook and
            // getNotebookFromConnectionID use "1" for the same kind of record.
            ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "3", notebook.getConnectionid());
            if(shareinfo!=null) {
                notebook.setShare_info(shareinfo);
            }
        }
        cursor.close();
        return notebook;
    }

    public static String insertSection(Context context, SectionInfoForNoteList section, boolean setNotify) {
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocal_nb_id());
        cv.put("sec_name", section.getSec_name());
        // A null sec_type is stored as 0. The other numeric fields are parsed directly, so a null
        // or non-numeric value throws NumberFormatException before the insert.
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        // Unlike the Section overload, a null note_number is not defaulted here and throws.
        cv.put("note_number", Integer.valueOf(section.getNote_number()));
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));
        Uri uri = context.getContentResolver().insert(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv);
        // The new row id is parsed from the last path segment of the returned uri; a null uri from
        // a failed insert throws here.
        long local_sec_id = ContentUris.parseId(uri);
        return String.valueOf(local_sec_id);
    }

    public static String insertSection(Context context, Section section, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocalNbId());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        // A null note_number is stored as 1 on insert, but as 0 in updateSection.
        cv.put("note_number", section.getNote_number() == null ? 1 : Integer.valueOf(section.getNote_number()));
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));

        Uri uri = context.getContentResolver().insert(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv);
        long local_sec_id = ContentUris.parseId(uri);
        String secid = String.valueOf(local_sec_id);

        // Share info is written only after the insert, because its key is the local section id the
        // insert has just produced.
        if(section.getShare_info()!=null) {
            // Setting id type "2" on the caller's object marks it as section share info before the
            // lookup and the write.
            section.getShare_info().setIdType("2");
            ShareInfo shareinfo = getShareInfo(context, secid, section.getShare_info().getIdType(), null);
            if(shareinfo!=null) {
                // An existing row is updated and a missing one is inserted, so each local section
                // has at most one share info row from this path.
                updateShareInfo(context, secid, section.getSec_id(), section.getShare_info(), setNotify);
            } else {
                insertShareInfo(context, secid, section.getSec_id(), section.getShare_info(), setNotify);
            }
        }
        return secid;
    }

    public static long updateSection(Context context, SectionInfoForNoteList section, NoteList noteList, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocal_nb_id());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        // note_number is taken from the fetched note list size rather than the section, for
        // example 5 when the list holds 5 notes; a null note list throws.
        cv.put("note_number", noteList.getNote().size());
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));
        String selection = "local_sec_id=?";
        long count = context.getContentResolver().update(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv, selection, new String[]{String.valueOf(section.getLocal_sec_id())});
        return count;
    }

    public static long updateSection(Context context, Section section, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocalNbId());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        cv.put("note_number", section.getNote_number() != null ? Integer.valueOf(section.getNote_number()) : 0);
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));

        // Share info is written before the section row is updated, so if the update matches no
        // row, the share info still stays written.
        if(section.getShare_info()!=null) {
            section.getShare_info().setIdType("2");
            ShareInfo shareinfo = getShareInfo(context, section.getLocalSecId(), section.getShare_info().getIdType(), null);
            if(shareinfo!=null) {
                updateShareInfo(context, section.getLocalSecId(), section.getSec_id(), section.getShare_info(), setNotify);
            } else {
                insertShareInfo(context, section.getLocalSecId(), section.getSec_id(), section.getShare_info(), setNotify);
            }
        }

        String selection = "local_sec_id=?";

        // Returns the number of rows changed; 0 means no section has this local id.
        long count = context.getContentResolver().update(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv, selection, new String[]{String.valueOf(section.getLocalSecId())});
        return count;
    }

}
