/*
 * Lets a logged-in user jot a quick text note from a shortcut. onCreate shows a SimpleNoteDialog,
 * and saving it stores the note in the default notebook and section, marks it with status
 * "create", queues its local id for sync and makes sure NotesService is running before the
 * activity closes. Users who are not logged in are passed on through goToNextPage instead. The
 * only state kept is the receiver handed to the service.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.SimpleNoteDialog;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

public class NoteShortCutActivity extends ShortCutBaseActivity {
    
    /**
     * Passed to NotesService as the "result_receiver" extra. Its handler is bound to the thread
     * that builds the activity, and any result sent back is ignored.
     */
    private ResultReceiver resultCallback = new ResultReceiver(new Handler()) {
        
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Cancelling the dialog finishes the activity straight away, while saving finishes it
        // later, at the end of startNoteService.
        if (AppController.getInstance().isLogin()) {
            
            new SimpleNoteDialog(NoteShortCutActivity.this).show(new SimpleNoteDialog.Callback() {
                @Override
                public void onSave(String title, String content) {
                    saveSimpleNotes(title, content);
                }
                
                @Override
                public void onCancel() {
                    finish();
                }
            });
            
        } else {
            goToNextPage();
        }
        
    }
    
    private void saveSimpleNotes(String title, String content) {
        Notebook notebook = DBUtility.getDefaultNotebook(NoteShortCutActivity.this, AppController.getInstance().getMyUserID());
        Section section = DBUtility.getDefaultSection(NoteShortCutActivity.this, notebook.getNb_id());
        
        String notebookName = DBUtility.getNotebook(NoteShortCutActivity.this, notebook.getLocalNbId(), false).getNb_name();
        String sectionName = DBUtility.getSection(NoteShortCutActivity.this, section.getLocalSecId(), false).getSec_name();
        
        // The note row has to exist first, because its local id is what the NoteInfo lookup below
        // and the sync queue both key on.
        Note note = SyncManager.createSingleNote(NoteShortCutActivity.this, title, notebook.getLocalNbId(), "0", notebookName, section.getLocalSecId(), sectionName, null, null);
        
        NoteInfo noteInfo = DBUtility.getNoteInfo(this, note.getLocal_note_id(), false);
        
        noteInfo.setContent(EditorUtil.getTextNoteContent(content));
        noteInfo.setNb_id(notebook.getNb_id());
        noteInfo.setSec_id(section.getSec_id());
        // An empty title falls back to the note_title string resource, so a note saved with title
        // "" still gets a name.
        noteInfo.setNote_name(title.length() > 0 ? title : getString(R.string.note_title));
        noteInfo.setCacheFolderName(EditorUtil.getCacheFolderName());
        noteInfo.setSummary(EditorUtil.getTextNoteSummary(content));
        
        noteInfo.setMountUserID(null);
        noteInfo.setConnectionID(null);
        noteInfo.setNoteStatus("create");
        noteInfo.setCover_url(null);
        DBUtility.updateNote(this, noteInfo, false);
        DBUtility.notifyNoteTable(this);
        Toast.makeText(this, String.format(getString(R.string.str_save_note_in_notebook), notebookName), Toast.LENGTH_SHORT).show();
        
        startNoteService(note.getLocal_note_id());
    }
    
    public void startNoteService(String syncID) {
        DBUtility.getIDinSync(this, "note");
        DBUtility.insertSyncData(this, syncID, "note");
        
        Log.d("Qnotes3", "Add " + syncID + " to NotesServer");
        
        // The id is already queued above, so a service that is running is left alone rather than
        // started again. Only a fresh start gets the receiver, and startForegroundService needs
        // Android 8.0 or later.
        if (!FunctionUtils.isServiceRunning(this, NotesService.class)) {
            Intent serviceIntent = new Intent(this, NotesService.class);
            serviceIntent.putExtra("result_receiver", resultCallback);
            startForegroundService(serviceIntent);
        }
        
        // Runs whether or not the service was started, closing the shortcut screen once the note
        // is queued.
        finish();
    }
    
}
