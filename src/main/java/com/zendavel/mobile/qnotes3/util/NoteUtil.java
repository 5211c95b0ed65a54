/*
 * Static helpers for note actions and for note-related dialogs and settings. Each note action
 * copies server and local ids from the model objects into a new SyncParameters. It then tags the
 * request with a SyncManager action and hands it to SyncManager.sendRequest together with the
 * caller's ResultReceiver, which is where the reply goes. The sync-conflict dialog and
 * setConflictRuleAsDuplicate store the chosen rule in AppController, report it through
 * SyncRuleCallback and set a flag in the shared preferences file; that flag later decides whether
 * the dialog pre-checks a choice. Sort option, sort order and view type live in the same
 * preferences file, and noteListLocalSorting reads the first two.
 */
package com.zendavel.mobile.qnotes3.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.dialog.EditLinkDialog;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NoteUtil {
    /**
     * The three dialogs are static: each is built only while its field is null and is then reused
     * on later calls, so it keeps the activity, view, title and message of the call that built it.
     */
    static AlertDialog syncDialog;
    static AlertDialog notelinkSimpleDialog;
    static AlertDialog simpleDialog;

    /**
     * Sends both the server and the local ids of the section and the note, with the new name as
     * the first free parameter.
     */
    public static void renameNote(Context ctx, Note n, String mountUserId, String connectionId, String newName, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setSectionID(n.getSec_id());
        sp.setNoteID(n.getNote_id());
        sp.setLocalSectionID(n.getLocal_sec_id());
        sp.setLocalNoteID(n.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        sp.setFirstParameter(newName);
        SyncManager.sendRequest(ctx, SyncManager.Action.RENAME_NOTE, sp, resultReceiver);
    }

    /**
     * Only the note's server and local ids are sent; no section or notebook ids are sent.
     */
    public static void deleteNote(Context ctx, Note note, String mountUserId, String connectionId,  ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.DELETE_NOTE, sp, resultReceiver);
    }

    /**
     * Sends the whole list under DELETE_NOTE_BATCH; the payload is built exactly as in
     * deleteMultiNotes, and only the action differs.
     */
    public static void deleteNoteBatch(Context ctx, ArrayList<Note> notes, String mountUserId, String connectionId,  ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteList(notes);
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.DELETE_NOTE_BATCH, sp, resultReceiver);
    }

    public static void deleteMultiNotes(Context ctx, ArrayList<Note> notes, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteList(notes);
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.DELETE_MULTIPLE_NOTE, sp, resultReceiver);
    }

    /**
     * Notebook and section ids come from the target nb and sec rather than from the note, so the
     * note's current location is not part of the request.
     */
    public static void moveTo(Context ctx, Notebook nb, Section sec, Note note, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNotebookID(nb.getNb_id());
        sp.setSectionID(sec.getSec_id());
        sp.setNoteID(note.getNote_id());
        sp.setLocalNotebookID(nb.getLocalNbId());
        sp.setLocalSectionID(sec.getLocalSecId());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.MOVE_TO_NOTE, sp, resultReceiver);
    }

    /**
     * Batch form of moveTo: the target notebook and section ids plus the list of notes, with no
     * single note id set.
     */
    public static void moveNoteBatch(Context ctx, Notebook toNoteBook, Section toSection, ArrayList<Note> notesToMove , String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNotebookID(toNoteBook.getNb_id());
        sp.setSectionID(toSection.getSec_id());
        sp.setLocalNotebookID(toNoteBook.getLocalNbId());
        sp.setLocalSectionID(toSection.getLocalSecId());
        sp.setNoteList(notesToMove);
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.MOVE_TO_NOTE_BATCH, sp, resultReceiver);
    }

    /**
     * The password goes in the first free parameter; decryptNote builds the same payload and
     * differs only in the action.
     */
    public static void encryptNote(Context ctx, Note note, String mountUserId, String connectionId, String password, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        sp.setFirstParameter(password);
        SyncManager.sendRequest(ctx, SyncManager.Action.ENCRYPT_NOTE, sp, resultReceiver);
    }

    public static void decryptNote(Context ctx, Note note, String mountUserId, String connectionId, String password, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        sp.setFirstParameter(password);
        SyncManager.sendRequest(ctx, SyncManager.Action.DECRYPT_NOTE, sp, resultReceiver);
    }

    /**
     * Besides all six server and local ids, the source notebook, section and note names fill the
     * first, second and third free parameters, in that order.
     */
    public static void copyNote(Context ctx, Note note, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNotebookID(note.getNb_id());
        sp.setSectionID(note.getSec_id());
        sp.setNoteID(note.getNote_id());
        sp.setLocalNotebookID(note.getLocal_nb_id());
        sp.setLocalSectionID(note.getLocal_sec_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setFirstParameter(note.getNb_name());
        sp.setSecondParameter(note.getSec_name());
        sp.setThirdParameter(note.getNote_name());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.COPY_NOTE, sp, resultReceiver);
    }

    /**
     * Only server ids for note, section and notebook are sent, with no local ids and no free
     * parameters.
     */
    public static void shareTo(Context ctx, Note note, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setSectionID(note.getSec_id());
        sp.setNotebookID(note.getNb_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.GEN_PUBLIC_LINK, sp, resultReceiver);
    }

    /**
     * Argument order differs from payload order: code becomes the first free parameter and pass
     * the second.
     */
    public static void enableShareTo(Context ctx, Note note, String mountUserId, String connectionId, String pass,String code, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setSectionID(note.getSec_id());
        sp.setNotebookID(note.getNb_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        sp.setFirstParameter(code);
        sp.setSecondParameter(pass);
        SyncManager.sendRequest(ctx, SyncManager.Action.EDIT_PUBLIC_LINK, sp, resultReceiver);
    }

    /**
     * Restore and permanent delete from the trash (deleteRecycleNote) send the same note-id
     * payload and differ only in the action.
     */
    public static void restoreNote(Context ctx, Note note, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.RESTORE_TRASH_NOTE, sp, resultReceiver);
    }

    public static void deleteRecycleNote(Context ctx, Note note, String mountUserId, String connectionId, ResultReceiver resultReceiver) {
        SyncParameters sp = new SyncParameters();
        sp.setNoteID(note.getNote_id());
        sp.setLocalNoteID(note.getLocal_note_id());
        sp.setMountUserID(mountUserId);
        sp.setConnectionID(connectionId);
        SyncManager.sendRequest(ctx, SyncManager.Action.DELETE_TRASH_NOTE, sp, resultReceiver);
    }

    /**
     * The dialog ignores back presses and outside taps, so it closes only when one of the two
     * radio buttons is clicked.
     */
    public static void showSyncOptionDialog(final Activity activity, NoteInfo noteInfo, final SyncRuleCallback syncRuleCallback) {
        View customView = activity.getLayoutInflater().inflate(R.layout.dialog_sync_conflict_handling, null);
        if (syncDialog == null){

            AlertDialog.Builder build = new AlertDialog.Builder(activity)
                    .setTitle(R.string.sync_conflicts_handling)
                    .setView(customView);
            syncDialog = build.create();
            syncDialog.setCanceledOnTouchOutside(false);
            syncDialog.setCancelable(false);
        }

        AppCompatRadioButton radioButtonContinueSync = customView.findViewById(R.id.radio_continue_sync);
        AppCompatRadioButton radioButtonSaveDuplicate = customView.findViewById(R.id.radio_save_duplicate);

        final boolean isContinueSync = AppController.getInstance().isSyncHandlingContinueSync();
        // A button starts checked only if a rule was saved earlier, and then the AppController
        // choice picks which one. For example, flag true with isContinueSync false checks only
        // save-duplicate; with no saved rule both start unchecked.
        radioButtonContinueSync.setChecked(checkIfSelectSyncConflictRule(activity.getApplicationContext()) && isContinueSync);
        radioButtonSaveDuplicate.setChecked(checkIfSelectSyncConflictRule(activity.getApplicationContext()) && !isContinueSync);


        // A click unchecks the other button, stores the choice in AppController and calls the
        // callback with true. It then marks the rule as selected in preferences, closes this
        // dialog and opens a confirmation dialog.
        radioButtonContinueSync.setOnClickListener(v -> {
            radioButtonSaveDuplicate.setChecked(false);
            AppController.getInstance().setSyncHandlingContinueSync(true);
            syncRuleCallback.onSyncRuleContinueRebase(true, noteInfo);
            selectSyncConflictRule(activity.getApplicationContext());
            syncDialog.dismiss();
            showSimpleDialog(activity, activity.getString(R.string.continue_synchronizing), activity.getString(R.string.sync_rule_config_msg));
        });

        // Same steps as the continue-sync handler, with false passed to AppController and to the
        // callback.
        radioButtonSaveDuplicate.setOnClickListener(v -> {
            radioButtonContinueSync.setChecked(false);
            AppController.getInstance().setSyncHandlingContinueSync(false);
            syncRuleCallback.onSyncRuleContinueRebase(false, noteInfo);
            selectSyncConflictRule(activity.getApplicationContext());
            syncDialog.dismiss();
            showSimpleDialog(activity, activity.getString(R.string.save_as_duplicated_note), activity.getString(R.string.sync_rule_config_msg));
        });

        syncDialog.show();
    }

    /**
     * Applies the save-as-duplicate rule without any UI, using the same three steps as the
     * duplicate radio button: AppController, callback, then preference flag.
     */
    public static void setConflictRuleAsDuplicate(Context context, SyncRuleCallback syncRuleCallback, NoteInfo noteInfo){
        AppController.getInstance().setSyncHandlingContinueSync(false);
        syncRuleCallback.onSyncRuleContinueRebase(false, noteInfo);
        selectSyncConflictRule(context);
    }

    /**
     * Shows a single-button dialog that cannot be cancelled; the isShowing check stops a second
     * call from showing it again while it is still open.
     */
    public static void showSimpleDialog(Activity activity, String title, String message) {
        if(notelinkSimpleDialog == null){
            AlertDialog.Builder build = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            notelinkSimpleDialog.dismiss();
                        }
                    });
            notelinkSimpleDialog = build.create();
            notelinkSimpleDialog.setCanceledOnTouchOutside(false);
            notelinkSimpleDialog.setCancelable(false);
        }
        if(!notelinkSimpleDialog.isShowing()) {
            notelinkSimpleDialog.show();
        }
    }

    /**
     * OK calls the callback's positive action and then dismisses; Cancel only dismisses. Neither a
     * back press nor an outside tap closes it.
     */
    public static void showRemoveNoteLinkDialog(Activity activity, String title, String message, EditLinkDialog.Callback callback) {
        if(simpleDialog == null){
            AlertDialog.Builder build = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onPositiveButtonClick("", "");
                            simpleDialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            simpleDialog.dismiss();

                        }
                    });
            simpleDialog = build.create();
            simpleDialog.setCanceledOnTouchOutside(false);
            simpleDialog.setCancelable(false);
        }
        if(!simpleDialog.isShowing()) {
            simpleDialog.show();
        }
    }

    /**
     * Sets the flag that checkIfSelectSyncConflictRule reads. commit writes synchronously, unlike
     * the apply used by the sort and view setters. A null context is ignored, and any exception is
     * printed and swallowed.
     */
    public static void selectSyncConflictRule(Context context) {
        if (context == null)
            return;
        try {
            SharedPreferences pref = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("select_sync_conflict_rule", true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the context is null, when the flag has never been written, or when
     * reading the preferences throws.
     */
    public static boolean checkIfSelectSyncConflictRule(Context context) {
        if (context == null)
            return false;
        try {
            SharedPreferences pref = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
            return pref.getBoolean("select_sync_conflict_rule", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hashes the string's bytes in the platform default charset, passing str.length() as the
     * count, and returns lowercase hex, or null if MD5 is unavailable.
     */
    public static String encryptContentWithMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes(), 0, str.length());

            // Signum 1 makes the digest read as positive, and toString(16) drops leading zeros. A
            // digest whose first byte is 0x0a prints 31 characters, so the loop prepends one '0'
            // to get back to 32.
            String pass = new BigInteger(1, md.digest()).toString(16);

            while (pass.length() < 32) {
                pass = "0" + pass;
            }

            return pass;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults to 1 when unset; noteListLocalSorting treats any value other than 16 as descending.
     */
    public static int getNoteSortOrder(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        return sp.getInt("qnotes3_note_sort_order", 1);
    }

    public static void setNoteSortOrder(Context context, int option) {
        context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE).edit().putInt("qnotes3_note_sort_order", option).apply();
    }

    /**
     * Defaults to 1 when unset, which noteListLocalSorting reads as create time.
     */
    public static int getNoteSortOption(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        return sp.getInt("qnotes3_note_sort_options", 1);
    }

    public static void setNoteSortOption(Context context, int option) {
        context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE).edit().putInt("qnotes3_note_sort_options", option).apply();
    }



    /**
     * Defaults to 16 when unset.
     */
    public static int getNoteViewType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        return sp.getInt("qnotes3_note_view_type", 16);
    }

    public static void setNoteViewType(Context context, int type) {
        context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE).edit().putInt("qnotes3_note_view_type", type).apply();
    }

    /**
     * Sorts the given list in place and returns the same instance. With both preferences unset
     * (option 1, order 1), notes come out newest-created first, because order 1 is not 16 and
     * option 1 compares create times with the operands swapped.
     */
    public static ArrayList<Note> noteListLocalSorting(ArrayList<Note> note_list) {
        final int noteSortingOption = NoteUtil.getNoteSortOption(AppController.getInstance());
        final int noteSortingOrder = NoteUtil.getNoteSortOrder(AppController.getInstance());
        Collections.sort(note_list, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                // order 16 sorts ascending; option 0 = update time, 1 = create time, otherwise name
                if(noteSortingOrder == 16){
                    if(noteSortingOption == 0){
                        return o1.getUpdate_time().compareTo(o2.getUpdate_time());
                    }else if(noteSortingOption == 1){
                        return o1.getCreate_time().compareTo(o2.getCreate_time());
                    }else{
                        // Any option other than 0 or 1 falls back to name order through
                        // String.compareTo, which is case-sensitive.
                        return o1.getNote_name().compareTo(o2.getNote_name());
                    }
                }else{
                    // Descending branch: the same keys as the ascending branch, with o1 and o2
                    // swapped.
                    if(noteSortingOption == 0){
                        return o2.getUpdate_time().compareTo(o1.getUpdate_time());
                    }else if(noteSortingOption == 1){
                        return o2.getCreate_time().compareTo(o1.getCreate_time());
                    }else{
                        return o2.getNote_name().compareTo(o1.getNote_name());
                    }
                }
            }
        });
        return note_list;
    }

    /**
     * Ranks two strings by the class of their first character: digits 1, CJK ideographs 2, ASCII
     * letters 3, anything else 4. Both strings must be non-empty, since charAt(0) and
     * substring(0,1) throw on an empty string.
     */
    private static int chineseStringComparator(String o1, String o2) {
        char firstStringName = o1.toLowerCase().charAt(0);
        char secondStringName = o2.toLowerCase().charAt(0);
        String[] str = {o1.substring(0,1), o2.substring(0,1)};
        int[] type = {2, 2};

        for (int i=0; i < str.length ; i++ ) {
            if(str[i].matches("[\\u4E00-\\u9FFF]+")) {
                type[i] = 2;

            } else if(str[i].matches("[\\u0041-\\u005A\\u0061-\\u007A]+")) {
                type[i] = 3;
            } else if(str[i].matches("[\\u0030-\\u0039]+")) {
                type[i] = 1;
            } else {
                type[i] = 4;
            }
        }

        // Two CJK-led strings are compared with a Chinese-locale Collator, and any other
        // same-class pair with plain compareTo. Mixed classes return the rank difference, so "7x"
        // against "abc" gives 1 - 3 = -2 and digits sort first.
        if(type[0] == type[1] && type[0] == 2) {
            Collator chFirst = Collator.getInstance(Locale.CHINESE);
            return chFirst.compare(o1,o2);
        } else if(type[0] == type[1]) {
            return o1.compareTo(o2);
        } else {
            return type[0] - type[1];
        }
    }

    /**
     * Reports the chosen conflict rule, true for continue sync and false for saving a duplicate,
     * along with the NoteInfo given to the dialog or the setter.
     */
    public interface SyncRuleCallback{
        void onSyncRuleContinueRebase(boolean continueBase, NoteInfo noteId);
    }
}
