package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.zendavel.mobile.qnotes3.model.ImageCache;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;

import java.util.ArrayList;

/*
 * Query and write helpers for notes, notebooks, sections, images, sites and tags.
 */
public class DBUtility {
    /**
     * Every method reassigns this shared field from Qnotes3DBHelper before it runs. Only the
     * direct db.query and db.insert calls read it; the other methods go through the content
     * resolver.
     */
    private static SQLiteDatabase db;

    /**
     * Loads one note by server id or by local id. If no row matches, it returns a blank Note, not
     * null, so callers must check the id fields to tell whether a note was found.
     */
    public static Note getNote(Context context, String note_id, boolean isServerID) {
        long start = System.currentTimeMillis();
        db = Qnotes3DBHelper.getDatabase(context);
        Note note = new Note();
        // The flag chooses the key column. The same string is bound in either case, so a local id
        // must be passed in text form, for example "42".
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);

        // Only the first matching row is read. Any further rows with the same id are ignored.
        if (cursor.moveToFirst()) {
            // local_note_id is read as an int and turned back into text, so a stored 42 becomes
            // "42". is_default and encrypt go through the same conversion.
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setVer(cursor.getString(cursor.getColumnIndex("ver")));
            note.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            note.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            // The encrypt status is filled in by a shared helper, so the same rule applies to
            // getNote, getRecycleNoteList and searchNoteWithKeyword.
            setNoteEncryptStatus(note,cursor);
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            // Share info is looked up by the local note id together with the connection id. Share
            // info is attached only when the lookup returns something, so otherwise the Note keeps
            // whatever default it has.
            ShareInfo share = getShareInfo(context, note.getLocal_note_id(),"3",note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
        }

        cursor.close();

        long end = System.currentTimeMillis();
        long total = end-start;
        Log.d("DBUtility", "[getNote] total time= " + total);
        return note;
    }

    /**
     * This is a fuller read than getNote. It adds content, offline fields, clip fields, the tag
     * names and the encryption code. A blank NoteInfo comes back when no row matches.
     */
    public static NoteInfo getNoteInfo(Context context, String note_id, boolean isServerID) {
        long start = System.currentTimeMillis();
        db = Qnotes3DBHelper.getDatabase(context);
        NoteInfo noteInfo = new NoteInfo();
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);

        if (cursor.getCount()>0&&cursor.moveToFirst()) {
            noteInfo.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            noteInfo.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            noteInfo.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            noteInfo.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            noteInfo.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            noteInfo.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            noteInfo.setTmp_id(cursor.getString(cursor.getColumnIndex("tmp_id")));
            noteInfo.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            noteInfo.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            noteInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            noteInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            noteInfo.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            noteInfo.setCacheFolderName(cursor.getString(cursor.getColumnIndex("cache_folder_name")));
            noteInfo.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            noteInfo.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            noteInfo.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            noteInfo.setVer(cursor.getString(cursor.getColumnIndex("ver")));
            noteInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            noteInfo.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            // encrypt_status is copied only when it is non-null and non-empty. Otherwise the
            // NoteInfo keeps its own default value instead of getting null or "".
            if(cursor.getString(cursor.getColumnIndex("encrypt_status"))!=null&&!cursor.getString(cursor.getColumnIndex("encrypt_status")).isEmpty())
                noteInfo.setEncrypt_status(cursor.getString(cursor.getColumnIndex("encrypt_status")));
            noteInfo.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
            noteInfo.setMountUserID(cursor.getString(cursor.getColumnIndex("mount_userid")));
            noteInfo.setConnectionID(cursor.getString(cursor.getColumnIndex("connectionid")));
            noteInfo.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));
            noteInfo.setOfflineSteps(cursor.getString(cursor.getColumnIndex("offline_steps")));
            noteInfo.setOfflineVersion(cursor.getInt(cursor.getColumnIndex("offline_version")));
            noteInfo.setSharedWebDomain(cursor.getString(cursor.getColumnIndex("shared_web_domain")));
            noteInfo.setClipURL(cursor.getString(cursor.getColumnIndex("clip_web_url")));
            noteInfo.setClipping(cursor.getInt(cursor.getColumnIndex("web_clipping")));
            noteInfo.setOfflineContent(cursor.getString(cursor.getColumnIndex("offline_content")));
            noteInfo.setEncrypt_code(cursor.getString(cursor.getColumnIndex("encrypt_code")));
            Log.d("DBUtility","get offline version="+noteInfo.getOfflineVersion());

            //get tag list
            ArrayList<TagInfo> tags = getTagInfoListFromNoteID(context, noteInfo.getLocal_note_id());
            // The tag list is never null. When no tag list comes back, an empty array is stored
            // instead.
            String[] tmp = new String[0];
            if(tags != null) {
                tmp = new String[tags.size()];
                for(int i=0; i<tags.size(); i++) {
                    tmp[i] = tags.get(i).getTag_name();
                }
            }
            noteInfo.setTag_list(tmp);

            ShareInfo share = getShareInfo(context, noteInfo.getLocal_note_id(),"3",noteInfo.getConnectionID());
            if (share != null) {
                noteInfo.setShare_info(share);
            }
        }

        cursor.close();

        long end = System.currentTimeMillis();
        long total = end-start;
        Log.d("DBUtility", "[getNoteInfo] total time= " + total);
        return noteInfo;
    }

    /**
     * Finds the server note id whose cover_url contains cover_id. A % or _ inside cover_id also
     * acts as a LIKE wildcard, and "abc" matches any cover_url that contains "abc".
     */
    public static String getNoteIDByCoverID(Context context, String cover_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "cover_url like ?";
        String[] whereArgs = {"%" + cover_id + "%"};
        String noteID = null;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        // Every match is scanned and the last row with a non-empty note_id wins. Rows that only
        // have a local id are skipped. The result is null when no row qualifies.
        while (cursor.moveToNext()) {
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("note_id"))))
            {
                noteID = cursor.getString(cursor.getColumnIndex("note_id"));
            }
        }
        cursor.close();
        return noteID;
    }

    /**
     * Lists disabled notes (enabled = 0) for one connection. A null connection selects the rows
     * whose connectionid is NULL.
     */
    public static ArrayList<Note> getRecycleNoteList(Context context, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        // A null connectionID needs "is NULL" rather than "=?", because in SQL a comparison with
        // NULL never matches a row. The same pattern is repeated for sites.
        String where = (connectionID == null) ? "enabled= 0 and connectionid is NULL" : "enabled= 0 and connectionid=?";
        String[] whereArgs = (connectionID == null) ? null : new String[]{connectionID};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note,cursor);
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            ShareInfo share = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
            noteList.add(note);
        }

        cursor.close();
        return noteList;
    }

    /**
     * Counts rows with the given id, which may be 0 or more than 1. The key rules are the same as
     * in getNote.
     */
    public static int getNoteCount(Context context, String note_id, boolean isServerID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Notes inside enabled notebooks whose name contains the keyword, limited to the connection in
     * the same way as the recycle list.
     */
    public static ArrayList<Note> searchNotebookWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<String> nbIDList = new ArrayList<>();
        // The order of the placeholders fixes the order of whereArgs: the connection id comes
        // first only when it is non-null.
        String where = (connectionID == null) ? "connectionid is NULL" : "connectionid=?";
        where = where + " and ";
        where = where + "enabled = 1";
        where = where + " and ";
        where = where + "(nb_name like ?)";
        String nbPattern = "%" + keyword + "%";
        String[] whereArgs = (connectionID == null) ? new String[]{nbPattern} : new String[]{connectionID, nbPattern};

        // This queries the database directly with DISTINCT, not through the provider, so no
        // content-provider rules or notifications apply here.
        Cursor cursor = db.query(true, "notebook", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            nbIDList.add(cursor.getString(cursor.getColumnIndex("local_nb_id")));
        }
        cursor.close();
        // The notes of each matching notebook are appended in the order the notebooks were found.
        for(String nbID : nbIDList) {
            noteList.addAll(getNoteListFromNotebookID(context, nbID));
        }

        return noteList;
    }

    /**
     * Notes inside enabled sections whose name contains the keyword. Only the enabled flag and the
     * name pattern appear in this filter.
     */
    public static ArrayList<Note> searchSectionWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<String> secIDList = new ArrayList<>();
        String where = "enabled = 1";
        where = where + " and ";
        where = where + "(sec_name like ?)";
        String[] whereArgs = {"%" + keyword + "%"};

        Cursor cursor = db.query(true, "section", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            secIDList.add(cursor.getString(cursor.getColumnIndex("local_sec_id")));
        }
        cursor.close();
        for(String secID : secIDList) {
            noteList.addAll(getNoteListFromSecID(context, secID));
        }

        return noteList;
    }

    /**
     * The result is the notebook matches, then the section matches, then the direct note matches,
     * joined with no de-duplication. A note found by more than one route appears more than once.
     */
    public static ArrayList<Note> searchNoteWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<Note> nbCond = searchNotebookWithKeyword(context, keyword, mount_userid,connectionID);
        noteList.addAll(nbCond);
        ArrayList<Note> secCond = searchSectionWithKeyword(context, keyword, mount_userid,connectionID);
        noteList.addAll(secCond);
        String where = (connectionID == null) ? "connectionid is NULL" : "connectionid=?";
        where = where + " and ";
        where = where + "enabled = 1";
        where = where + " and ";
        where = where + "(note_name like ? or summary like ? or content_text like ?)";
        String pattern = "%" + keyword + "%";
        // There are three copies of the pattern, one for each LIKE placeholder. They follow the
        // connection id whenever that is bound.
        String[] whereArgs = (connectionID == null) ? new String[]{pattern, pattern, pattern} : new String[]{connectionID, pattern, pattern, pattern};

        Cursor cursor = db.query(true, "note", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note,cursor);
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            ShareInfo share = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
            noteList.add(note);
        }

        cursor.close();
        return noteList;
    }

    /**
     * Stores a URL-to-file mapping for a cached image along with its owning note.
     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
     */
    public static long insertImageCache(Context context, ImageCache imageInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("url", imageInfo.getImageURL());
        values.put("file", imageInfo.getImagePath());
        // The insert time is stored as epoch milliseconds in text form, for example
        // "1700000000000". The tag methods use the same format.
        String now = String.valueOf(System.currentTimeMillis());
        values.put("insert_time", now);
        values.put("note_id", imageInfo.getNote_id());

        long imageCacheID = db.insert("image_cache", null, values);
        return imageCacheID;
    }

    /**
     * The path comes from the "file" column of the first row matching the URL, or null when
     * nothing matches.
     */
    public static String getImageCachePath(Context context, String imageURL) {
        db = Qnotes3DBHelper.getDatabase(context);
        String path = null;
        String where = "url=?";
        String[] whereArgs = {String.valueOf(imageURL)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        // The count check, not this move, decides whether a value is read, so an empty cursor
        // still returns null.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            path = cursor.getString(cursor.getColumnIndex("file"));
        }
        cursor.close();

        return path;
    }

    /**
     * Inserts through the provider and returns the row id parsed from the last segment of the
     * returned URI.
     */
    public static long insertSite(Context context, SiteListForInfo siteInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("connection_name", siteInfo.getConnection_name());
        values.put("mount_userid", siteInfo.getMount_userid());
        values.put("connectionid", siteInfo.getConnectionid());
        values.put("site_type", siteInfo.getType());
        values.put("user_site", siteInfo.getUser_site());
        values.put("host", siteInfo.getHost());
        values.put("port", siteInfo.getPort());
        values.put("username", siteInfo.getUsername());

        Uri uri = context.getContentResolver().insert(Qnotes3Provider.SITE_TABLE_URI, values);
        long siteID = ContentUris.parseId(uri);
        return siteID;
    }

    /**
     * Updates every site row for the connection id, using the same NULL rule as the queries. The
     * return value is the number of rows changed, not a row id.
     */
    public static long updateSite(Context context, SiteListForInfo siteInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("connection_name", siteInfo.getConnection_name());
        values.put("mount_userid", siteInfo.getMount_userid());
        values.put("connectionid", siteInfo.getConnectionid());
        values.put("site_type", siteInfo.getType());
        values.put("user_site", siteInfo.getUser_site());
        values.put("host", siteInfo.getHost());
        values.put("port", siteInfo.getPort());
        values.put("username", siteInfo.getUsername());

        String where = "connectionid" + ((siteInfo.getConnectionid() == null)? " is NULL" : "=?" );
        String[] whereArgs = (siteInfo.getConnectionid() == null) ? null : new String[]{siteInfo.getConnectionid()};
        long siteID = context.getContentResolver().update(Qnotes3Provider.SITE_TABLE_URI, values, where, whereArgs);

        return siteID;
    }

    /**
     * Counts the sites stored for the connection, which is useful for telling an insert apart from
     * an update.
     */
    public static int getSiteCount(Context context, String connectionid) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (connectionid == null) ? ("connectionid is NULL") : ("connectionid=?");
        String[] whereArgs = (connectionid == null) ? null : new String[]{connectionid};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, where, whereArgs, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * When several rows match, the last one is returned. The result is null when no row matches.
     */
    public static SiteListForInfo getSiteInfo(Context context, String connectionid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (connectionid == null) ? ("connectionid is NULL"): ("connectionid=?");
        String[] whereArgs = (connectionid == null) ? null : new String[]{connectionid};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, where, whereArgs, null);
        SiteListForInfo site = null;

        while(cursor.moveToNext()){
            site = new SiteListForInfo();
            site.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            site.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            site.setConnection_name(cursor.getString(cursor.getColumnIndex("connection_name")));
            site.setType(cursor.getString(cursor.getColumnIndex("site_type")));
            site.setUser_site(cursor.getString(cursor.getColumnIndex("user_site")));
            site.setHost(cursor.getString(cursor.getColumnIndex("host")));
            site.setPort(cursor.getString(cursor.getColumnIndex("port")));
            site.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        }
        cursor.close();
        return site;
    }

    /**
     * Lists every site with no filter. The result is an empty array, never null, when there are
     * none.
     */
    public static SiteListForInfo[] getAllSite(Context context){
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<SiteListForInfo> siteList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, null, null, null);

        while(cursor.moveToNext()){
            SiteListForInfo site = new SiteListForInfo();
            site.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            site.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            site.setConnection_name(cursor.getString(cursor.getColumnIndex("connection_name")));
            site.setType(cursor.getString(cursor.getColumnIndex("site_type")));
            site.setUser_site(cursor.getString(cursor.getColumnIndex("user_site")));
            site.setHost(cursor.getString(cursor.getColumnIndex("host")));
            site.setPort(cursor.getString(cursor.getColumnIndex("port")));
            site.setUsername(cursor.getString(cursor.getColumnIndex("username")));

            siteList.add(site);
        }
        cursor.close();

        SiteListForInfo[] siteArray = siteList.toArray(new SiteListForInfo[siteList.size()]);

        return siteArray;
    }

    /**
     * Deletes all sites for the connection and returns the number of rows removed.
     */
    public static int deleteSite(Context context, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = connectionID == null ? "connectionid is NULL" : "connectionid=?";
        String[] whereArgs = connectionID == null ? null : new String[]{connectionID};
        int count = context.getContentResolver().delete(Qnotes3Provider.SITE_TABLE_URI, where, whereArgs);
        return count;
    }

    /**
     * Inserts a tag through the provider and returns the new row id taken from the URI.
     * update_time is set to now.
     */
    public static long insertTag(Context context, TagInfo tagInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("tag_id", tagInfo.getTag_id());
        values.put("tag_name", tagInfo.getTag_name());
        values.put("mount_userid", tagInfo.getMount_userid());
        values.put("connectionid", tagInfo.getConnectionid());
        String now = String.valueOf(System.currentTimeMillis());
        values.put("update_time", now);
        Uri uri = context.getContentResolver().insert(Qnotes3Provider.TAG_TABLE_URI, values);
        long tagID = ContentUris.parseId(uri);
        return tagID;
    }

    /**
     * Updates the tag row chosen by its local id and stamps update_time with the current time. The
     * return value is the number of rows changed.
     */
    public static long updateTag(Context context, TagInfo tagInfo, boolean notifyForSyncing) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("tag_id", tagInfo.getTag_id());
        values.put("tag_name", tagInfo.getTag_name());
        values.put("mount_userid", tagInfo.getMount_userid());
        values.put("connectionid", tagInfo.getConnectionid());
        String now = String.valueOf(System.currentTimeMillis());
        values.put("update_time", now);

        String where = "local_tag_id=?";
        String[] whereArgs = {String.valueOf(tagInfo.getLocalTagID())};
        // Both URIs point to the tag table. The choice only decides whether the update goes out as
        // a notification, which is what callers use to trigger syncing.
        Uri notification = (notifyForSyncing) ? Qnotes3Provider.TAG_TABLE_URI : Qnotes3Provider.TAG_TABLE_URI_NOT_NOTIFY;
        long count = context.getContentResolver().update(notification, values, where, whereArgs);
        return count;
    }

}
