package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DBUtility {

    private static SQLiteDatabase db;

    /**
     * Only enabled notes of the given local section are returned. The list is empty when none
     * match.
     */
    public static ArrayList<Note> getNoteArrayListFromSecID(Context context, String secId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_sec_id=? and enabled = 1";
        String[] selectionArgs = new String[]{String.valueOf(secId)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        ArrayList<Note> noteArrayList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Note note = new Note();
            String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
            note.setNote_id(noteId);
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            // local_note_id is read as an integer and kept as its decimal string.
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            // Encryption status is read from the same cursor row after the encrypt flag has been
            // set.
            setNoteEncryptStatus(note, cursor);
            noteArrayList.add(note);

        }

        cursor.close();

        return noteArrayList;
    }

    public static boolean checkNoteExistInDB(Context context, Note note) {
        Note localNote = getNote(context, note.getNote_id(), true);
        // A note counts as stored when the lookup by note_id yields a note with a non-empty
        // note_id. A null or empty id therefore always reads as "not stored".
        if (TextUtils.isEmpty(localNote.getNote_id()))
            return false;
        else
            return true;
    }

    public static boolean checkNoteExistInDB(Context context, NoteInfo note) {
        NoteInfo localNote = getNoteInfo(context, note.getNote_id(), true);
        if (TextUtils.isEmpty(localNote.getNote_id()))
            return false;
        else
            return true;
    }

    public static long insertNote(Context context, NoteInfo note, boolean isnotify) {
        // If a row with this note_id already exists, nothing is inserted and 0 is returned instead
        // of a row id.
        if (checkNoteExistInDB(context, note))
            return 0;
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("tmp_id", note.getTmp_id());
        cv.put("note_name", note.getNote_name());
        cv.put("creator", note.getCreator());
        cv.put("is_default", Integer.valueOf(note.getIs_default()));
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("content", note.getContent());
        cv.put("offline_content", note.getOfflineContent());
        cv.put("content_text", notesParser.getText(note.getContent()));
        cv.put("update_time", note.getUpdate_time());
        cv.put("create_time", note.getCreate_time());
        cv.put("cache_folder_name", note.getCacheFolderName());
        cv.put("status", note.getNoteStatus());
        cv.put("enabled", 1);
        try {
            // A ver that does not parse as an integer is logged and stored as 0 rather than
            // failing the insert.
            cv.put("ver", Integer.valueOf(note.getVer()));
        } catch (Exception e) {
            DebugLog.log(e.toString());
            cv.put("ver", 0);
        }
        // A missing version is stored as SQL NULL.
        cv.put("version",
                note.getVersion() != null ? Integer.valueOf(note.getVersion()) : null);
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        // An empty encrypt_status is stored as NULL, so an empty string and null end up the same
        // in the table.
        cv.put("encrypt_status",
                note.getEncrypt_status() != null
                        && !note.getEncrypt_status().isEmpty() ? note
                        .getEncrypt_status() : null);
        cv.put("mount_userid", note.getMountUserID());
        cv.put("connectionid", note.getConnectionID());
        cv.put("content_change", note.getSteps());
        // offline_steps is left out when null or empty, so the column keeps its default on insert.
        if (note.getOfflineSteps() != null && !note.getOfflineSteps().equals("")) {
            cv.put("offline_steps", note.getOfflineSteps());
        }
        Log.d("DBUtility", "insert offline version=" + note.getOfflineVersion());
        cv.put("offline_version", note.getOfflineVersion());
        cv.put("shared_web_domain", note.getSharedWebDomain());
        cv.put("clip_web_url", note.getClipURL());
        cv.put("web_clipping", note.isClipping());

        // encrypt_code is stored only for encrypted notes ("1") with a non-empty code. Otherwise
        // the column keeps its default.
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }
        // The provider returns the URI of the new row, and its last segment is the new
        // local_note_id. isnotify picks the URI that does or does not notify observers.
        return ContentUris.parseId(context.getContentResolver().
                insert(isnotify ?
                        Qnotes3Provider.NOTE_TABLE_URI : Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv));
    }

    public static String insertNote(Context context, Note note, boolean isnotify) {
        // If a row with this note_id already exists, nothing is inserted and "-1" is returned
        // instead of the new local id.
        if (checkNoteExistInDB(context, note))
            return "-1";
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("note_name", note.getNote_name());
        // A missing is_default is stored as 0.
        cv.put("is_default", note.getIs_default() != null ? Integer.valueOf(note.getIs_default()) : 0);
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("create_time", note.getCreate_time());
        cv.put("update_time", note.getUpdate_time());
        // A missing enabled flag is stored as 1, so the note is visible by default.
        cv.put("enabled", note.getEnabled() != null ? Integer.parseInt(note.getEnabled()) : 1);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        // version is only written when present, so the column default applies otherwise.
        if (note.getVersion() != null) {
            cv.put("version", Integer.valueOf(note.getVersion()));
        }
        cv.put("status", note.getNoteStatus());
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        cv.put("encrypt_status", note.getEncrypt_status() != null ? note.getEncrypt_status() : null);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("content_change", note.getSteps());
        // encrypt_code is stored only for encrypted notes ("1") with a non-empty code.
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        // The new local_note_id becomes the key under which this note's share info is stored.
        String newInsertNoteID = String.valueOf(ContentUris.parseId(context.getContentResolver().insert(
                isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv)));

        // Share info of a note is kept under id type "3". Mount user and connection are copied
        // from the note before the lookup, so the lookup and the stored row use the same
        // connection.
        if (note.getShare_info() != null) {
            note.getShare_info().setIdType("3");
            note.getShare_info().setMountUserID(note.getMount_userid());
            note.getShare_info().setConnectionID(note.getConnectionid());
            ShareInfo shareInfo = getShareInfo(context, newInsertNoteID, note.getShare_info().getIdType(),
                    note.getConnectionid());
            // An existing share row for this note and connection is updated. Otherwise a new one
            // is inserted.
            if (shareInfo != null) {
                updateShareInfo(context, newInsertNoteID, note.getNote_id(),
                        note.getShare_info(), isnotify);
            } else {
                insertShareInfo(context, newInsertNoteID, note.getNote_id(),
                        note.getShare_info(), isnotify);
            }
        }
        return newInsertNoteID;
    }

    /**
     * Only the offline fields and content_change are overwritten. All other columns of the row
     * identified by local_note_id keep their values. Returns the number of rows changed.
     */
    public static long updataNoteForSyncSuccess(Context context, NoteInfo note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("offline_content", note.getOfflineContent());
        cv.put("offline_steps", note.getOfflineSteps());
        cv.put("offline_version", note.getOfflineVersion());
        cv.put("content_change", note.getSteps());
        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Rewrites the row with this local_note_id from the NoteInfo. Several fields are written only
     * when a value is supplied; see the checks below. Returns the number of rows changed.
     */
    public static long updateNote(Context context, NoteInfo note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("tmp_id", note.getTmp_id());
        cv.put("note_name", note.getNote_name());
        cv.put("creator", note.getCreator());
        cv.put("is_default", Integer.valueOf(note.getIs_default()));
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        // Content is written for plain notes, and for encrypted notes only when non-empty content
        // is supplied. An encrypted note updated without its content keeps the content already
        // stored.
        if ((note.getEncrypt() != null && note.getEncrypt().equals("0"))
                || (note.getEncrypt().equals("1") &&
                note.getContent() != null && !note.getContent().equals(""))) {
            cv.put("content", note.getContent());
        }
        String offlinecontent = note.getOfflineContent();
        Log.d("DBUtility", "note name= " + note.getNote_name() + "\n" + ", local note id= " + note.getLocal_note_id() + "\n" +
                ", note content= " + note.getContent());
        // An offline content that is null, empty or the literal text "null" (any case) leaves the
        // stored offline_content unchanged.
        if (offlinecontent != null && !offlinecontent.equalsIgnoreCase("null") && !offlinecontent.equals("")) {
            cv.put("offline_content", note.getOfflineContent());
        }
        // content_text is derived from the supplied content even when the content itself was not
        // written above.
        cv.put("content_text", notesParser.getText(note.getContent()));
        cv.put("update_time", note.getUpdate_time());
        cv.put("create_time", note.getCreate_time());
        cv.put("enabled", note.getEnabled());
        cv.put("cache_folder_name", note.getCacheFolderName());
        cv.put("status", note.getNoteStatus());
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        Log.d("DBUtility", "update note version=" + note.getVersion());
        cv.put("version", note.getVersion() != null ? Integer.valueOf(note.getVersion()) : null);
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        // An empty encrypt_status is stored as NULL, like a missing one.
        cv.put("encrypt_status",
                note.getEncrypt_status() != null
                        && !note.getEncrypt_status().isEmpty() ? note
                        .getEncrypt_status() : null);
        Log.d("DBUtility", "update note encrypt status=" + note.getEncrypt_status());
        cv.put("mount_userid", note.getMountUserID());
        cv.put("connectionid", note.getConnectionID());
        cv.put("content_change", note.getSteps());
        String offlineSteps = note.getOfflineSteps();
        Log.d("DBUtility", "update note offlinestep=" + offlineSteps);

        // A null or empty offline step list leaves the stored offline_steps unchanged.
        if (offlineSteps != null && !offlineSteps.equals("")) {
            cv.put("offline_steps", offlineSteps);
        }
        int offlineversion = note.getOfflineVersion();
        Log.d("DBUtility", "update note offlineVersion=" + offlineversion);
        // An offline version of 0 means "not set", so the stored offline_version is kept.
        if (offlineversion != 0) {
            cv.put("offline_version", offlineversion);
        }

        cv.put("shared_web_domain", note.getSharedWebDomain());
        cv.put("clip_web_url", note.getClipURL());
        cv.put("web_clipping", note.isClipping());

        // encrypt_code is written only for encrypted notes ("1") with a non-empty code. Otherwise
        // any stored code is left as is.
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Sets one named column of the note with this local_note_id to the given string. Returns the
     * number of rows changed, 0 if no such note.
     */
    public static long updateSpecificNoteData(Context context, String targetNoteID,
                                              String noteColumnName, String value, boolean isnotify) {
        ContentValues cv = new ContentValues();
        cv.put(noteColumnName, value);

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(targetNoteID)};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Rewrites the row with this local_note_id from the Note and saves its share info first.
     * Returns the number of rows changed.
     */
    public static long updateNote(Context context, Note note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("note_name", note.getNote_name());
        cv.put("is_default", note.getIs_default() != null ? Integer.valueOf(note.getIs_default()) : 0);
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("create_time", note.getCreate_time());
        cv.put("update_time", note.getUpdate_time());
        cv.put("enabled", note.getEnabled() != null ? Integer.parseInt(note.getEnabled()) : 1);
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        // A missing version leaves the stored version unchanged instead of clearing it.
        if (note.getVersion() != null) {
            cv.put("version", Integer.valueOf(note.getVersion()));
        }
        cv.put("status", note.getNoteStatus());
        // A missing encrypt flag is stored as 0.
        cv.put("encrypt", note.getEncrypt() != null ?
                Integer.parseInt(note.getEncrypt()) : 0);
        cv.put("encrypt_status", note.getEncrypt_status() != null ? note.getEncrypt_status() : null);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("content_change", note.getSteps());
        // encrypt_code is updated only for encrypted notes ("1") with a non-empty code. Otherwise
        // the stored code is kept.
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        // Share info is stored under id type "3" with the note's mount user and connection. It is
        // written before the note row itself is updated.
        if (note.getShare_info() != null) {
            note.getShare_info().setIdType("3");
            note.getShare_info().setMountUserID(note.getMount_userid());
            note.getShare_info().setConnectionID(note.getConnectionid());
            ShareInfo shareInfo = getShareInfo(context, note.getLocal_note_id(), note.getShare_info().getIdType(),
                    note.getConnectionid());
            if (shareInfo != null) {
                updateShareInfo(context, note.getLocal_note_id(), note.getSec_id(),
                        note.getShare_info(), isnotify);
            } else {
                insertShareInfo(context, note.getLocal_note_id(), note.getSec_id(),
                        note.getShare_info(), isnotify);
            }
        }

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Every note whose encrypt_status is '2' is reloaded and saved with status 0. These saves do
     * not notify observers, whatever isnotify is.
     */
    public static void resetNoteDecryptStatus(Context context, boolean isnotify) {

        ArrayList<Note> noteArrayList = new ArrayList<>();
        String where = "encrypt_status='2'";

        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, null, null);
        while (cursor.moveToNext()) {
            String localNoteID = String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id")));
            // The full note is reloaded because updateNote rewrites every column it carries, not
            // only the status.
            Note note = getNote(context, localNoteID, false);
            Log.e("DBUtility", "[resetNoteDecryptStatus] reset note title= " + note.getNote_name());
            note.setEncrypt_status(String.valueOf(0));
            updateNote(context, note, false);
        }

        cursor.close();

        return;
    }

    public static long deleteNote(Context context, String targetLocalNoteID, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(targetLocalNoteID)};
        return context.getContentResolver().
                delete(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, where, selectionArgs);
    }

    /**
     * The row is kept. It is marked disabled and given the current UTC update time, which hides it
     * from lists that filter on enabled = 1.
     */
    public static long disableNote(Context context, String local_note_id, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_note_id='" + local_note_id + "'";
        Note note = getNote(context, local_note_id, false);
        note.setEnabled("0");
        note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());

        long result = updateNote(context, note, isnotify);
        return result;
    }

    public static String getLocalNoteIDFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(noteID)};
        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        // -1 (as "-1") is returned when no note has this note_id. Only the first match is used.
        int localNoteID = -1;

        if (cursor.moveToFirst()) {
            localNoteID = cursor.getInt(cursor.getColumnIndex("local_note_id"));
        }
        cursor.close();

        return String.valueOf(localNoteID);
    }

    public static String getLocalSectionIDFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(noteID)};
        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        // null is returned when no note has this note_id.
        String localSectionID = null;

        if (cursor.moveToFirst()) {
            localSectionID = cursor.getString(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();

        return localSectionID;
    }

    /**
     * Looks a note up by note_id or by local_note_id, as the flag selects. Only local_note_id,
     * connection id and share info are filled. An empty NoteInfo comes back when nothing matches.
     */
    public static NoteInfo getNoteShareInfo(Context context, String localNoteId, boolean findByNoteId) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            noteInfo.setLocal_note_id(String.valueOf(c.getInt(c.getColumnIndex("local_note_id"))));
            noteInfo.setConnectionID(c.getString(c.getColumnIndex("connectionid")));

            // share info of a note is stored with id type "3"
            String idType = "3";
            ShareInfo noteShare = getShareInfo(context, noteInfo.getLocal_note_id(), idType, noteInfo.getConnectionID());
            if (noteShare != null) {
                noteInfo.setShare_info(noteShare);
            }
        }

        c.close();
        return noteInfo;
    }

    /**
     * Only content, offline content and the encrypt flag are filled. An empty NoteInfo comes back
     * when nothing matches.
     */
    public static NoteInfo getNoteContent(Context context, String localNoteId, boolean findByNoteId) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            noteInfo.setContent(c.getString(c.getColumnIndex("content")));
            noteInfo.setOfflineContent(c.getString(c.getColumnIndex("offline_content")));
            noteInfo.setEncrypt(String.valueOf(c.getInt(c.getColumnIndex("encrypt"))));
        }

        c.close();
        return noteInfo;
    }

    /**
     * The whole row is queried. Only the columns named in projection are copied, and unknown names
     * are ignored. An empty NoteInfo comes back when nothing matches.
     */
    public static NoteInfo getNoteInfo(Context context, String localNoteId, boolean findByNoteId, String[] projection) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            // Each copy reads its own column, so the order of names in projection does not matter.
            for (String field : projection) {
                switch (field) {
                    case "note_id": {
                        noteInfo.setNote_id((c.getString(c.getColumnIndex("note_id"))));
                        break;
                    }
                    case "note_name": {
                        noteInfo.setNote_name((c.getString(c.getColumnIndex("note_name"))));
                        break;
                    }
                    case "content": {
                        noteInfo.setContent(c.getString(c.getColumnIndex("content")));
                        break;
                    }
                    case "encrypt": {
                        noteInfo.setEncrypt(String.valueOf(c.getInt(c.getColumnIndex("encrypt"))));
                        break;
                    }
                    case "encrypt_code": {
                        noteInfo.setEncrypt_code(c.getString(c.getColumnIndex("encrypt_code")));
                        break;
                    }
                    case "clip_web_url": {
                        noteInfo.setClipURL(c.getString(c.getColumnIndex("clip_web_url")));
                        break;
                    }
                    case "local_note_id": {
                        noteInfo.setLocal_note_id(String.valueOf(c.getInt(c.getColumnIndex("local_note_id"))));
                        break;
                    }
                    case "mount_userid": {
                        noteInfo.setMountUserID(c.getString(c.getColumnIndex("mount_userid")));
                        break;
                    }
                    case "status": {
                        noteInfo.setNoteStatus(c.getString(c.getColumnIndex("status")));
                        break;
                    }
                    case "offline_steps": {
                        noteInfo.setOfflineSteps(c.getString(c.getColumnIndex("offline_steps")));
                        break;
                    }
                    case "shared_web_domain": {
                        noteInfo.setSharedWebDomain(c.getString(c.getColumnIndex("shared_web_domain")));
                        break;
                    }
                    case "web_clipping": {
                        noteInfo.setClipping(c.getInt(c.getColumnIndex("web_clipping")));
                        break;
                    }
                    case "version": {
                        noteInfo.setVersion(c.getString(c.getColumnIndex("version")));
                        break;
                    }
                    case "cache_folder_name": {
                        noteInfo.setCacheFolderName(c.getString(c.getColumnIndex("cache_folder_name")));
                        break;
                    }
                    case "offline_version": {
                        noteInfo.setOfflineVersion(c.getInt(c.getColumnIndex("offline_version")));
                        break;
                    }
                    case "connectionid": {
                        noteInfo.setConnectionID(c.getString(c.getColumnIndex("connectionid")));
                        break;
                    }
                    case "cover_url": {
                        noteInfo.setCover_url(c.getString(c.getColumnIndex("cover_url")));
                        break;
                    }
                    case "enabled": {
                        noteInfo.setEnabled(c.getString(c.getColumnIndex("enabled")));
                        break;
                    }
                }
            }
        }

        c.close();
        return noteInfo;
    }

}
