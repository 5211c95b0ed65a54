package com.zendavel.mobile.qnotes3.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionInfoForNoteList;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.NoteUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DBUtility
{
    private static SQLiteDatabase db = null;

    /**
     * When isLocalChange is true, the delete goes through the notifying section URI. Otherwise it
     * uses the URI that does not notify, so the provider's observers are not told of the change.
     */
    public static long deleteSection(Context context, String local_sec_id, boolean isLocalChange)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        return context.getContentResolver().delete(isLocalChange ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY , whereClause, new String[]{local_sec_id});
    }

    /**
     * This is a soft delete. The row stays in place, with enabled set to "0" and update_time set
     * to the current UTC time, and then it is saved through updateSection.
     */
    public static long disableSection(Context context, String local_sec_id, boolean isLocalChange)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=" + "'" + local_sec_id + "'";
        // getSection with false treats the id as a local section id.
        Section section = getSection(context, local_sec_id, false);
        section.setEnabled("0");
        section.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
        return updateSection(context, section, isLocalChange);
    }

    /**
     * Returns "-1" when no section has the given server id. The local id is read as an int and
     * converted to text.
     */
    public static String getLocalSectionIDFromSecID(Context context, String sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{sec_id}, null);
        int local_sec_id = -1;
        if (cursor.moveToFirst()) {
            local_sec_id = cursor.getInt(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();
        return String.valueOf(local_sec_id);
    }

    /**
     * Returns null when no section has the given local id.
     */
    public static String getSectionIDFromLocalSecID(Context context, String local_sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_sec_id}, null);
        String sec_id = null;
        if (cursor.moveToFirst()) {
            sec_id = cursor.getString(cursor.getColumnIndex("sec_id"));
        }
        cursor.close();
        return sec_id;
    }

    /**
     * When isServerId is true, id is matched against sec_id. Otherwise it is matched against
     * local_sec_id. Returns null when no section matches.
     */
    public static String getLocalNotebookIDFromSecID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "sec_id" + "=?" :
                                "local_sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        String local_nb_id = null;
        if (cursor.moveToFirst()) {
            local_nb_id = cursor.getString(cursor.getColumnIndex("local_nb_id"));
        }
        cursor.close();
        return local_nb_id;
    }

    @Deprecated
    public static int getLocalSectionIDFromNbID(Context context, String nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{nb_id}, null);
        int local_sec_id = -1;
        if (cursor.moveToFirst()) {
            local_sec_id = cursor.getInt(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();
        return local_sec_id;
    }

    /**
     * Lists sec_id for every section row, disabled ones included. If the query fails, the error is
     * logged and the rows read so far are returned.
     */
    public static ArrayList<String> getSectionIDList(Context context)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> data = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, null, null, null);

            while(cursor != null && cursor.moveToNext()) {
                data.add(cursor.getString(cursor.getColumnIndex("sec_id")));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return data;
    }

    /**
     * Returns an empty SectionInfoForNoteList, not null, when no row matches or the query fails.
     * Numeric columns are read as ints and stored as text.
     */
    public static SectionInfoForNoteList getSection(Context context, String local_sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        SectionInfoForNoteList section = new SectionInfoForNoteList();

        String whereClause = "local_sec_id" + "=?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_sec_id}, null);
            if(cursor != null && cursor.moveToFirst()) {
                section.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                section.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                section.setLocal_sec_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
                section.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                section.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
                section.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
                section.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                section.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                section.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
                section.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                section.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                section.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                section.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return section;
    }

    /**
     * When isServerId is true, id is matched against sec_id. Otherwise it is matched against
     * local_sec_id. An empty Section, not null, is returned when nothing matches or the query
     * fails.
     */
    public static Section getSection(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        Section section = new Section();

        String whereClause = isServerId? "sec_id" + "=?" :
                "local_sec_id" + "=?";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
            if(cursor != null && cursor.moveToFirst()) {
                section.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                section.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                section.setLocalSecId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
                section.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                section.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
                section.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
                section.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                section.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                section.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
                section.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                section.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                section.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                section.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                // Share info is looked up by the local section id with type "2". Notes use type
                // "3". When nothing is found, the section keeps whatever share info it was created
                // with.
                ShareInfo shareInfo = getShareInfo(context, section.getLocalSecId(), "2", null);
                if (shareInfo != null) {
                    section.setShare_info(shareInfo);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return section;
    }

    /**
     * Only enabled default sections of the given server notebook id are considered. If several
     * match, the most recently created one wins. An empty Section is returned when none matches.
     */
    public static Section getDefaultSection(Context context, String nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "nb_id" + " =?";
        whereClause += " and " + "enabled" + " = 1";
        whereClause += " and " + "is_default" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{nb_id}, "create_time" + " DESC");
        Section item = new Section();

        if (cursor.moveToFirst()) {
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocalSecId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
            item.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
            item.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            item.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            item.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            ShareInfo shareInfo = getShareInfo(context, item.getLocalSecId(), "2", null);
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
        }

        cursor.close();
        return item;
    }

    /**
     * Returns the enabled sections of a local notebook, newest-created first, with the defaults
     * moved to the end.
     */
    public static ArrayList<Section> getSectionListFromNbID(Context context, String local_nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<Section> section_list = new ArrayList<Section>();
        String whereClause = "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_nb_id}, "create_time" + " DESC");

        while (cursor.moveToNext()) {
            Section item = new Section();
            item.setLocalSecId(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
            item.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            item.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            item.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            ShareInfo shareInfo = getShareInfo(context, item.getLocalSecId(), "2", null);
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
            section_list.add(item);
        }
        cursor.close();

        // Rows flagged is_default "1" are moved to the end of the list, after the non-default
        // sections, which keep their create_time DESC order.
        Section item;
        //Sort default at the last element of section_list
        for (int i=0; i<section_list.size(); i++)
        {
            if (section_list.get(i).getIs_default().equals("1")) {
                item = section_list.get(i);
                section_list.remove(i);
                section_list.add(item);
            }
        }

        return section_list;
    }

    /**
     * Counts section rows matching either id, disabled ones included.
     */
    public static int getSectionCount(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "sec_id" + "=?" :
                "local_sec_id" + "=?";
        int count = 0;

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the stored count, adds one and writes the whole section row back without change
     * notification. If the section has no note_number, nothing is written. A non-numeric value
     * throws NumberFormatException.
     */
    public static void addNoteNumber(Context context, String local_sec_id)
    {
        Section section = getSection(context, local_sec_id, false);
        String noteNumber = section.getNote_number();
        if (noteNumber != null) {
            int no = Integer.parseInt(noteNumber);
            no++;
            section.setNote_number(String.valueOf(no));
            updateSection(context, section, false);
        }
    }

    /**
     * Overwrites the stored count with the given string as is. The section is first read by its
     * local id, then saved without change notification.
     */
    public static void updateNoteNumberBySecID(Context context, String local_sec_id, String note_number)
    {
        Section section = getSection(context, local_sec_id, false);
        section.setNote_number(note_number);
        updateSection(context, section, false);
    }

    /**
     * Only enabled sections are counted. If no row matches, or the query throws, 0 is returned.
     */
    public static long getNoteNumber(Context context, String id)
    {
        long note_number = 0;
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        whereClause += " and " + "enabled" + "='1'";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst())
            {
                note_number = cursor.getLong(cursor.getColumnIndexOrThrow("note_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return note_number;
    }

    /**
     * Reads the stored count, subtracts one and writes the row back without change notification.
     * There is no lower bound, so a count of 0 becomes -1.
     */
    public static void minusNoteNumber(Context context, String local_sec_id)
    {
        Section section = getSection(context, local_sec_id, false);
        String noteNumber = section.getNote_number();
        if (noteNumber != null) {
            int no = Integer.parseInt(noteNumber);
            no--;
            section.setNote_number(String.valueOf(no));
            updateSection(context, section, false);
        }
    }

    /**
     * Counts only enabled sections. When isServerId is true, id is matched against nb_id.
     * Otherwise it is matched against local_nb_id.
     */
    public static int getSectionCountFromNbID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "nb_id" + "=?" :
                "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + "='1'";
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the enabled notes of a local notebook, newest-created first, with the defaults moved
     * to the end.
     */
    public static ArrayList<Note> getNoteListFromNotebookID(Context context, String local_nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{local_nb_id}, "create_time" + " DESC");
        ArrayList<Note> note_list = new ArrayList<>();

        while (cursor.moveToNext()) {
            Note item = new Note();
            item.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            item.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            item.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            item.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(item, cursor);
            item.setNoteStatus((cursor.getString(cursor.getColumnIndex("status"))));
            item.setMount_userid((cursor.getString(cursor.getColumnIndex("mount_userid"))));
            item.setConnectionid((cursor.getString(cursor.getColumnIndex("connectionid"))));
            // Share info for a note is looked up by its local note id, type "3" and the note's
            // connection id.
            ShareInfo shareInfo = getShareInfo(context, item.getLocal_note_id(), "3", item.getConnectionid());
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
            note_list.add(item);
        }
        cursor.close();

        //Sort default at the last element of note_list
        for (int i=0; i<note_list.size(); i++)
        {
            if (note_list.get(i).getIs_default().equals("1")) {
                Note item = note_list.get(i);
                note_list.remove(i);
                note_list.add(item);
            }
        }

        return note_list;
    }

    /**
     * Returns the enabled notes of a local section, read in pages of 100.
     */
    public static ArrayList<Note> getNoteListFromSecID(Context context, String local_sec_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id=? and enabled = 1";
        //Sort order
        String orderClause = null;

        // Only when featureCompatibleCheck passes for "3.7.2" against the NS3 version is the
        // user's saved sort applied. Otherwise notes come newest-created first.
        if (FunctionUtils.featureCompatibleCheck("3.7.2", AppController.getInstance().getNS3Version())) {
            int option = NoteUtil.getNoteSortOption(context);
            int reverseOption = NoteUtil.getNoteSortOrder(context);
            // The saved sort option is used directly as an index here. 0 sorts by update_time, 1
            // by create_time and 2 by note_name. Any other value throws
            // ArrayIndexOutOfBoundsException.
            String[] ascArray = new String[]{"update_time", "create_time", "note_name"};
            // A saved order of 1 gives descending order. Any other value gives ascending order.
            String sortOption = reverseOption == 1 ? "DESC" : "ASC";
            orderClause = ascArray[option] + " " + sortOption;
        } else {
            orderClause = "create_time" + " DESC";
        }

        Cursor cursor = null;
        ArrayList<Note> note_list = new ArrayList<>();

        // Load notes page by page, 100 at a time, until a page comes back empty
        for (int offset = 0; ; offset+=100) {
            String limitClause = " LIMIT 100 OFFSET " + offset;
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{local_sec_id}, orderClause + limitClause);

            // A null cursor or an empty page ends the loop. This is the only exit, so an empty
            // section makes a single query and returns an empty list.
            if(cursor == null || cursor.getCount() <= 0)
                break;

            Log.d("DBUtility", "[getNoteListFromSecID] range= " + limitClause + ", range count= 100");

            while (cursor.moveToNext()) {
                Note item = new Note();
                item.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
                item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                item.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
                item.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
                item.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                item.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
                item.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
                item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                item.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
                setNoteEncryptStatus(item, cursor);
                item.setNoteStatus((cursor.getString(cursor.getColumnIndex("status"))));
                item.setMount_userid((cursor.getString(cursor.getColumnIndex("mount_userid"))));
                item.setConnectionid((cursor.getString(cursor.getColumnIndex("connectionid"))));
                ShareInfo shareInfo = getShareInfo(context, item.getLocal_note_id(), "3", item.getConnectionid());
                if (shareInfo != null) {
                    item.setShare_info(shareInfo);
                }
                note_list.add(item);
            }
            cursor.close();
        }

        // After the loop the last cursor may be one that came back empty and was not closed inside
        // the loop, so it is closed here.
        if(cursor != null)
            cursor.close();

        return note_list;
    }

    /**
     * Counts only enabled notes. When isServerId is true, id is matched against sec_id. Otherwise
     * it is matched against local_sec_id.
     */
    public static int getNoteCountFromSecID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId?       "sec_id" + "=?" :  "local_sec_id" + "=?";

        whereClause += " and " + "enabled" + "='1'";
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();

        return count;
    }

}
