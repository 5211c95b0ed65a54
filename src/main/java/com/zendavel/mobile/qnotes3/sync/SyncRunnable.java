/*
 * Reconciles local notebooks, sections and notes against a server summary, then pushes or pulls
 * each difference through the notebook, section and note API classes. run walks the summary tree,
 * compares update timestamps with local pending-sync records, and fills three ready lists, then
 * adds local pending items the server did not list. Processing is staged: notebook callbacks count
 * up to their list size before sections start, sections before notes, and notes before
 * checkAllSynced reports success to the receiver picked by the app's sync type. Every API error
 * goes to sendSyncFailMessage instead, which resets the shared counters and reports failure.
 */
package com.zendavel.mobile.qnotes3.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.model.AddModel;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteForNoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.NotebookInfo;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionInfo;
import com.zendavel.mobile.qnotes3.model.SiteSummary;
import com.zendavel.mobile.qnotes3.model.SiteSummaryForNote;
import com.zendavel.mobile.qnotes3.model.SiteSummaryForNotebook;
import com.zendavel.mobile.qnotes3.model.SiteSummaryForSection;
import com.zendavel.mobile.qnotes3.model.SyncData;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The counters and ready lists are instance state: run writes them, and API callbacks on other
 * threads read and advance them.
 */
public class SyncRunnable implements Runnable {
    private static final String TAG = "SyncRunnable";
    /**
     * Type tags passed to the sync-record helpers in DBUtility and stored in each SyncData, so
     * each stage method can filter its list by type.
     */
    private String SYNC_TYPE_NOTEBOOK = "notebook";
    private String SYNC_TYPE_SECTION = "section";
    private String SYNC_TYPE_NOTE = "note";
    private Context context;
    private String mountUserID;
    private String connectionID;
    private SiteSummary siteSummary;
    /**
     * Direction labels that run sets in SyncData and the stage methods match. To-server labels
     * push local state, and to-local labels fetch the full item from the server and write it
     * locally.
     */
    private String SYNC_CREATE_TO_SERVER = "sync_create_to_server";
    private String SYNC_UPDATE_TO_SERVER = "sync_update_to_server";
    private String SYNC_DELETE_TO_SERVER = "sync_delete_to_server";
    private String SYNC_UPDATE_TO_LOCAL = "sync_update_to_local";
    private String SYNC_INSERT_TO_LOCAL = "sync_insert_local";
    private String SYNC_DELETE_TO_LOCAL = "sync_delete_local";
    /**
     * One completed-entry counter per stage. Each finished entry bumps its counter once, and the
     * counter is compared with the ready list size to decide when the next stage starts. All three
     * are reset to zero on completion and on failure.
     */
    private int nowNotebookSyncCount = 0;
    private int nowSectionSyncCount = 0;
    private int nowNoteSyncCount = 0;
    /**
     * Work lists built in run before any stage starts and only read afterwards. Their sizes are
     * the targets the counters must reach.
     */
    final ArrayList<SyncData> readySyncNotebookList = new ArrayList<>();
    final ArrayList<SyncData> readySyncSectionList = new ArrayList<>();
    final ArrayList<SyncData> readySyncNoteList = new ArrayList<>();

    /**
     * mountUserID and connectionID are sent with every API call and stamped onto notebooks and
     * notes written from server data.
     */
    public SyncRunnable(Context context, SiteSummary siteSummary, String mountUserID, String connectionID) {
        this.context = context;
        this.siteSummary = siteSummary;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
    }

    @Override
    public void run() {
        // Copies the server's notebook array into a list. Unlike the section and note arrays, it
        // gets no null check here, so the summary must carry a notebook array or Arrays.asList
        // throws.
        ArrayList<SiteSummaryForNotebook> notebooklist = new ArrayList<>(Arrays.asList(siteSummary.getNb_list()));
        // Local ids that have pending sync records, one list per type. Entries matched during the
        // tree walk are removed, and whatever remains is pushed to the server at the end of run.
        ArrayList<String> notebookIDList = DBUtility.getIDinSync(context, SYNC_TYPE_NOTEBOOK);
        ArrayList<String> sectionIDList = DBUtility.getIDinSync(context, SYNC_TYPE_SECTION);
        // Runs before the note ids are read, so notes still in a create state get a sync record
        // and appear in noteIDList.
        checkUnsyncNote();
        ArrayList<String> noteIDList = DBUtility.getIDinSync(context, SYNC_TYPE_NOTE);

        DebugLog.log(TAG, "[SyncRunnable] sync notebook size= " + notebookIDList.size());
        DebugLog.log(TAG, "[SyncRunnable] sync section size= " + sectionIDList.size());
        DebugLog.log(TAG, "[SyncRunnable] sync note size= " + noteIDList.size());

        DebugLog.log(TAG, "[run] notebooklist size= " + notebooklist.size());
        for(SiteSummaryForNotebook siteSummaryForNotebook : notebooklist) {
            // Maps the server notebook id to the local row id. The result is used both for the
            // pending-record lookup and as the SyncData local id.
            String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, siteSummaryForNotebook.getNb_id());
            DebugLog.log(TAG, "[run] nb sync count= " + DBUtility.getSyncCount(context, localNBID, SYNC_TYPE_NOTEBOOK));
            // A pending record means both sides may have changed, so the newer update time wins.
            // Example: local 1700 against server 1600 gives an update-to-server entry, and the
            // reverse gives update-to-local. With equal times neither branch adds anything and the
            // id stays in notebookIDList, so the loop after the tree walk queues it as a server
            // update, or as a create when the row has no server id.
            if(DBUtility.getSyncCount(context, localNBID, SYNC_TYPE_NOTEBOOK) > 0){ // 待同步
                Notebook localnb = DBUtility.getNotebook(context, siteSummaryForNotebook.getNb_id(), true);
                if(FunctionUtils.convertTimestamp(localnb.getUpdate_time()) > FunctionUtils.convertTimestamp(siteSummaryForNotebook.getUpdate_time())){ // local time較新
                    // Local is newer, so the local enabled flag goes into the entry; the push
                    // stage reads it to choose delete ("0") or modify ("1").
                    addReadyList(readySyncNotebookList, FunctionUtils.genSyncData(localNBID, siteSummaryForNotebook.getNb_id(), localnb.getEnabled(), SYNC_TYPE_NOTEBOOK, SYNC_UPDATE_TO_SERVER));
                    notebookIDList.remove(localNBID);
                }else if(FunctionUtils.convertTimestamp(localnb.getUpdate_time()) < FunctionUtils.convertTimestamp(siteSummaryForNotebook.getUpdate_time())){ // server time較新
                    // Server is newer, so the entry carries the server's enabled flag.
                    addReadyList(readySyncNotebookList, FunctionUtils.genSyncData(localNBID, siteSummaryForNotebook.getNb_id(), siteSummaryForNotebook.getEnabled(), SYNC_TYPE_NOTEBOOK, SYNC_UPDATE_TO_LOCAL));
                    notebookIDList.remove(localNBID);
                }
            }else if(DBUtility.getNotebookCount(context, siteSummaryForNotebook.getNb_id(), true) > 0){
                // No pending local change but the notebook exists locally, so the server copy is
                // pulled over it.
                addReadyList(readySyncNotebookList, FunctionUtils.genSyncData(localNBID, siteSummaryForNotebook.getNb_id(), siteSummaryForNotebook.getEnabled(), SYNC_TYPE_NOTEBOOK, SYNC_UPDATE_TO_LOCAL));
            }else{
                // The notebook is unknown locally, so it is queued for insertion from the server.
                addReadyList(readySyncNotebookList, FunctionUtils.genSyncData(localNBID, siteSummaryForNotebook.getNb_id(), siteSummaryForNotebook.getEnabled(), SYNC_TYPE_NOTEBOOK, SYNC_INSERT_TO_LOCAL));
            }

            ArrayList<SiteSummaryForSection> sectionlist;

            // The section array may be null in the summary. Null is treated as an empty list, so
            // the notes loop is simply skipped.
            if(siteSummaryForNotebook.getSec_list() != null){
                sectionlist = new ArrayList<>(Arrays.asList(siteSummaryForNotebook.getSec_list()));
            }else{
                sectionlist = new ArrayList<>();
            }
            DebugLog.log(TAG, "[run] sectionlist size= " + sectionlist.size());
            for(SiteSummaryForSection siteSummaryForSection : sectionlist) {
                // Sections follow the notebook rule: a pending record decides by newer timestamp,
                // an existing local row is refreshed, and an unknown one is inserted.
                String localSecID = DBUtility.getLocalSectionIDFromSecID(context, siteSummaryForSection.getSec_id());
                DebugLog.log(TAG, "[run] section sync count= " + DBUtility.getSyncCount(context, localSecID, SYNC_TYPE_SECTION));
                // As with notebooks, equal timestamps add nothing here and leave the id in
                // sectionIDList for the push loop after the walk.
                if(DBUtility.getSyncCount(context, localSecID, SYNC_TYPE_SECTION) > 0){
                    Section localsec = DBUtility.getSection(context, siteSummaryForSection.getSec_id(), true);
                    if(FunctionUtils.convertTimestamp(localsec.getUpdate_time()) > FunctionUtils.convertTimestamp(siteSummaryForSection.getUpdate_time())){ // local time較新
                        addReadyList(readySyncSectionList,FunctionUtils.genSyncData(localSecID, siteSummaryForSection.getSec_id(), localsec.getEnabled(), SYNC_TYPE_SECTION, SYNC_UPDATE_TO_SERVER));
                        sectionIDList.remove(localSecID);
                    }else if(FunctionUtils.convertTimestamp(localsec.getUpdate_time()) < FunctionUtils.convertTimestamp(siteSummaryForSection.getUpdate_time())){ // server time較新
                        addReadyList(readySyncSectionList,FunctionUtils.genSyncData(localSecID, siteSummaryForSection.getSec_id(), siteSummaryForSection.getEnabled(), SYNC_TYPE_SECTION, SYNC_UPDATE_TO_LOCAL));
                        sectionIDList.remove(localSecID);
                    }
                }else if(DBUtility.getSectionCount(context, siteSummaryForSection.getSec_id(), true) > 0){
                    addReadyList(readySyncSectionList,FunctionUtils.genSyncData(localSecID, siteSummaryForSection.getSec_id(), siteSummaryForSection.getEnabled(), SYNC_TYPE_SECTION, SYNC_UPDATE_TO_LOCAL));
                }else{
                    addReadyList(readySyncSectionList,FunctionUtils.genSyncData(localSecID, siteSummaryForSection.getSec_id(), siteSummaryForSection.getEnabled(), SYNC_TYPE_SECTION, SYNC_INSERT_TO_LOCAL));
                }

                ArrayList<SiteSummaryForNote> notelist;
                // A null note array is treated as empty.
                if (siteSummaryForSection.getNote_list() != null) {
                    notelist = new ArrayList<>(Arrays.asList(siteSummaryForSection.getNote_list()));
                } else {
                    notelist = new ArrayList<>();
                }

                DebugLog.log(TAG, "[run] notelist size= " + notelist.size());
                for (SiteSummaryForNote siteSummaryForNote : notelist) {
                    String localNoteID = DBUtility.getLocalNoteIDFromNoteID(context, siteSummaryForNote.getNote_id());

                    DebugLog.log(TAG, "[check sync note] local note id= " + localNoteID + ", sync count= " + DBUtility.getSyncCount(context, localNoteID, SYNC_TYPE_NOTE));
                    // The newer side wins. Removing the id from noteIDList stops the final loop
                    // from queuing a second push for the same note.
                    if(DBUtility.getSyncCount(context, localNoteID, SYNC_TYPE_NOTE) > 0){
                        Note localnote = DBUtility.getNote(context, siteSummaryForNote.getNote_id(), true);
                        DebugLog.log(TAG, "[check sync note] local timestamp= " + FunctionUtils.convertTimestamp(localnote.getUpdate_time()) + "\n sever timestamp= " + FunctionUtils.convertTimestamp(siteSummaryForNote.getUpdate_time()));

                        if(FunctionUtils.convertTimestamp(localnote.getUpdate_time()) > FunctionUtils.convertTimestamp(siteSummaryForNote.getUpdate_time())){ // local time較新
                            addReadyList(readySyncNoteList, FunctionUtils.genSyncData(localNoteID, siteSummaryForNote.getNote_id(), localnote.getEnabled(), SYNC_TYPE_NOTE, SYNC_UPDATE_TO_SERVER));
                            noteIDList.remove(localNoteID);
                        }else if(FunctionUtils.convertTimestamp(localnote.getUpdate_time()) < FunctionUtils.convertTimestamp(siteSummaryForNote.getUpdate_time())){ // server time較新
                            addReadyList(readySyncNoteList, FunctionUtils.genSyncData(localNoteID, siteSummaryForNote.getNote_id(), siteSummaryForNote.getEnabled(), SYNC_TYPE_NOTE, SYNC_UPDATE_TO_LOCAL));
                            noteIDList.remove(localNoteID);
                        }
                    }else if(DBUtility.getNoteCount(context, siteSummaryForNote.getNote_id(), true) > 0){
                        addReadyList(readySyncNoteList, FunctionUtils.genSyncData(localNoteID, siteSummaryForNote.getNote_id(), siteSummaryForNote.getEnabled(), SYNC_TYPE_NOTE, SYNC_UPDATE_TO_LOCAL));
                    }else {
                        addReadyList(readySyncNoteList, FunctionUtils.genSyncData(localNoteID, siteSummaryForNote.getNote_id(), siteSummaryForNote.getEnabled(), SYNC_TYPE_NOTE, SYNC_INSERT_TO_LOCAL));
                    }
                }
            }
        }
        // Pending notebooks left after the tree walk were not resolved by any server entry. A null
        // server id means the notebook was never created remotely, so it is queued for creation.
        // Otherwise its local state is pushed as an update, which the stage treats as a delete
        // when enabled is "0".
        for(String localNBID_ : notebookIDList){
            Notebook notebook = DBUtility.getNotebook(context, localNBID_, false);
            String status = (notebook.getNb_id() == null) ? SYNC_CREATE_TO_SERVER : SYNC_UPDATE_TO_SERVER;
            addReadyList(readySyncNotebookList, FunctionUtils.genSyncData(localNBID_, notebook.getNb_id(), notebook.getEnabled(), SYNC_TYPE_NOTEBOOK, status));
        }
        // Sections still pending follow the same rule: no server id means create, otherwise
        // update.
        for(String localSECID_ : sectionIDList){
            Section section = DBUtility.getSection(context, localSECID_, false);
            String status = (section.getSec_id() == null) ? SYNC_CREATE_TO_SERVER : SYNC_UPDATE_TO_SERVER;
            addReadyList(readySyncSectionList, FunctionUtils.genSyncData(localSECID_, section.getSec_id(), section.getEnabled(), SYNC_TYPE_SECTION, status));
        }

        DebugLog.log(TAG, "[run] noteIDList size= " + noteIDList.size());
        // Notes still pending follow the same rule. Notes flagged by checkUnsyncNote that have no
        // server id land here as creates.
        for(String localNOTEID_ : noteIDList){
            Note note = DBUtility.getNote(context, localNOTEID_, false);
            String status = (note.getNote_id() == null) ? SYNC_CREATE_TO_SERVER : SYNC_UPDATE_TO_SERVER;
            addReadyList(readySyncNoteList, FunctionUtils.genSyncData(localNOTEID_, note.getNote_id(), note.getEnabled(), SYNC_TYPE_NOTE, status));
        }

        DebugLog.log("Qnotes3","readySyncNotebookList size:" + readySyncNotebookList.size());
        DebugLog.log("Qnotes3","readySyncSectionList size:" + readySyncSectionList.size());
        DebugLog.log("Qnotes3","readySyncNoteList size:" + readySyncNoteList.size());

        // With nothing queued, the counters are zeroed, the stages are skipped and completion is
        // reported at once.
        if(readySyncNotebookList.size() == 0 && readySyncSectionList.size() == 0 && readySyncNoteList.size() == 0){
            nowNotebookSyncCount = 0;
            nowSectionSyncCount = 0;
            nowNoteSyncCount = 0;
            checkAllSynced(context);
        }else{
            // Starts the chain. doSyncNotebook falls through to sections and notes when its list
            // is empty; otherwise the last counted notebook callback starts sections.
            doSyncNotebook();
        }

        // Task sync is called right after the notebook stage has been started, without waiting for
        // any stage callback, so it runs apart from the note chain.
        doSyncTask();

    }

    /**
     * Adds a note sync record for each note whose status is "create" or "sync_create". Notes with
     * a null status are skipped, and repeated ids are handled by SyncManager.updateSyncData.
     */
    private void checkUnsyncNote(){
        List<Note> noteList = DBUtility.getNoteList(context);
        for(Note note : noteList){
            if(note.getNoteStatus() != null && (note.getNoteStatus().equals("sync_create") || note.getNoteStatus().equals("create"))){
                SyncManager.updateSyncData(context, note.getLocal_note_id(), SYNC_TYPE_NOTE);
            }
        }
    }

    /**
     * Skips an entry already in the list, judged by SyncData equality through contains, so the
     * same item is not queued twice in one pass.
     */
    private void addReadyList(ArrayList<SyncData> list, SyncData syncData){
        if(list.contains(syncData)){

        }else{
            list.add(syncData);
        }
    }

    /**
     * Notebook stage. Each entry starts its own request. A success callback does its database work
     * on a new thread and bumps the notebook counter, and the callback that reaches the list size
     * starts doSyncSection. An empty list goes straight to sections.
     */
    private void doSyncNotebook(){
        if(readySyncNotebookList.size() == 0){
            doSyncSection();
        }else{
            for(SyncData syncData : readySyncNotebookList){
                if(syncData.getType().equals(SYNC_TYPE_NOTEBOOK)){
                    if(syncData.getSyncType().equals(SYNC_UPDATE_TO_SERVER)){  // modify
                        // As in run, the true flag is used with a server id to load the local row
                        // for that server notebook. Enabled "0" sends a delete and "1" sends the
                        // current name and enabled flag. The sync record is dropped only after the
                        // server confirms.
                        Notebook notebook = DBUtility.getNotebook(context, syncData.getServerID(), true);
                        if(syncData.getEnabled().equals("0")){  // delete
                            NotebookAPI.deleteNotebook(context, notebook.getNb_id(), mountUserID, connectionID, new APICallback() {
                                @Override
                                public void onSuccess(String s) {
                                    new Thread(() -> {
                                        DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTEBOOK);
                                        checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                                    }).start();
                                }

                                @Override
                                public void onError(String error) {
                                    sendSyncFailMessage(context, error);
                                }
                            });
                        } else if(syncData.getEnabled().equals("1")){   // modify notebook
                            NotebookAPI.modifyNotebook(context, notebook.getNb_id(), notebook.getNb_name(), notebook.getEnabled(), mountUserID, connectionID, new APICallback() {
                                @Override
                                public void onSuccess(String s) {
                                    new Thread(() -> {
                                        DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTEBOOK);
                                        checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                                    }).start();
                                }

                                @Override
                                public void onError(String error) {
                                    sendSyncFailMessage(context, error);
                                }
                            });
                        }
                    }else if(syncData.getSyncType().equals(SYNC_UPDATE_TO_LOCAL)){  // modify
                        // Fetches the full notebook, then sets the local id, mount user and
                        // connection on it before updating. The update therefore lands on the
                        // existing local row with this pass's account values.
                        NotebookAPI.getNotebookInfo(context, syncData.getServerID(), mountUserID, connectionID, new APICallback() {
                            @Override
                            public void onSuccess(String s) {
                                new Thread(() -> {
                                    NotebookInfo notebookInfo = new Gson().fromJson(s, NotebookInfo.class);
                                    // The server notebook id in the response is mapped back to the
                                    // local id the row already has.
                                    String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, notebookInfo.getNotebook().getNb_id());
                                    notebookInfo.getNotebook().setLocalNbId(localNBID);
                                    notebookInfo.getNotebook().setMount_userid(mountUserID);
                                    notebookInfo.getNotebook().setConnectionid(connectionID);
                                    DBUtility.updateNotebook(context, notebookInfo.getNotebook(), false);
                                    DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTEBOOK);
                                    checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                                }).start();
                            }

                            @Override
                            public void onError(String error) {
                                sendSyncFailMessage(context, error);
                            }
                        });
                    }else if(syncData.getSyncType().equals(SYNC_INSERT_TO_LOCAL)){
                        // An insert needs a server id to fetch the notebook. No sync record is
                        // deleted afterwards, because this branch is only reached for notebooks
                        // with no pending record.
                        if(syncData.getServerID() != null) {
                            NotebookAPI.getNotebookInfo(context, syncData.getServerID(), mountUserID, connectionID, new APICallback() {
                                @Override
                                public void onSuccess(String s) {
                                    new Thread(() -> {
                                        NotebookInfo notebookInfo = new Gson().fromJson(s, NotebookInfo.class);
                                        notebookInfo.getNotebook().setMount_userid(mountUserID);
                                        notebookInfo.getNotebook().setConnectionid(connectionID);
                                        DBUtility.insertNotebook(context, notebookInfo.getNotebook(), false);
                                        checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                                    }).start();
                                }

                                @Override
                                public void onError(String error) {
                                    sendSyncFailMessage(context, error);
                                }
                            });
                        }

                    }else if(syncData.getSyncType().equals(SYNC_CREATE_TO_SERVER)){
                        // Loaded by local id, since there is no server id yet. Enabled "0" means
                        // the notebook was removed before ever reaching the server, so only its
                        // pending record is dropped and counted, synchronously inside this loop.
                        Notebook notebook = DBUtility.getNotebook(context, syncData.getLocalID(), false);
                        if(syncData.getEnabled().equals("0")){  // delete
                            DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTEBOOK);
                            checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                        } else if(syncData.getEnabled().equals("1")){
                            // On success, the returned nb_id is written into the notebook, each of
                            // its sections and each of their notes. This must finish before
                            // sections are created, because section creation sends
                            // section.getNb_id(); the notebook counter holds the section stage
                            // back until every notebook callback has run.
                            NotebookAPI.createNotebook(context, notebook.getNb_name(), mountUserID, connectionID, new APICallback() {
                                @Override
                                public void onSuccess(String s) {
                                    new Thread(() -> {
                                        // AddModel carries the new server id returned by the
                                        // create call.
                                        AddModel addModel = new Gson().fromJson(s, AddModel.class);
                                        // The notebook is reloaded by local id inside the thread
                                        // rather than the captured copy being reused, and then
                                        // gets the new server id.
                                        Notebook notebook_ = DBUtility.getNotebook(context, notebook.getLocalNbId(), false);
                                        notebook_.setNb_id(addModel.getNb_id());
                                        DBUtility.updateNotebook(context, notebook_, false);
                                        List<Section> sectionList = DBUtility.getSectionListFromNbID(context, notebook.getLocalNbId());
                                        for(Section section : sectionList){
                                            section.setNb_id(addModel.getNb_id());
                                            DBUtility.updateSection(context, section, false);
                                            List<Note> noteList = DBUtility.getNoteListFromSecID(context, section.getLocalSecId());
                                            for(Note note : noteList){
                                                note.setNb_id(addModel.getNb_id());
                                                DBUtility.updateNote(context, note, false);
                                            }
                                        }
                                        DBUtility.deleteSyncData(context, notebook_.getLocalNbId(), SYNC_TYPE_NOTEBOOK);
                                        checkNotebookSynced(context, nextNotebookSyncCount(), readySyncNotebookList.size());
                                    }).start();
                                }

                                @Override
                                public void onError(String error) {
                                    sendSyncFailMessage(context, error);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Section stage, with the same counting pattern as notebooks. Its last counted callback starts
     * doSyncNote, and an empty list goes straight to notes.
     */
    private void doSyncSection(){
        if(readySyncSectionList.size() == 0){
            doSyncNote();
        }else{
            for(SyncData syncData : readySyncSectionList){
                if(syncData.getType().equals(SYNC_TYPE_SECTION)){
                    if(syncData.getSyncType().equals(SYNC_UPDATE_TO_SERVER)){  // modify
                        // Enabled "0" deletes the section remotely. Enabled "1" first sends the
                        // name and notebook id with modifySection, then calls moveSection with the
                        // same notebook id. The record is cleared only after both succeed, and a
                        // failure in either reports the sync as failed.
                        Section moveSection = DBUtility.getSection(context, syncData.getServerID(), true);
                        if(syncData.getEnabled().equals("0")){
                            SectionAPI.deleteSection(context,
                                    moveSection.getSec_id(),
                                    mountUserID,
                                    connectionID,
                                    new APICallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            new Thread(() -> {
                                                DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_SECTION);
                                                checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                                            }).start();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            sendSyncFailMessage(context, error);
                                        }
                                    });
                        }else if(syncData.getEnabled().equals("1")){
                            SectionAPI.modifySection(context,
                                    moveSection.getSec_id(),
                                    moveSection.getSec_name(),
                                    moveSection.getNb_id(),
                                    mountUserID,
                                    connectionID,
                                    new APICallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            SectionAPI.moveSection(context,
                                                    moveSection.getSec_id(),
                                                    moveSection.getNb_id(),
                                                    mountUserID,
                                                    connectionID,
                                                    new APICallback() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            new Thread(() -> {
                                                                DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_SECTION);
                                                                checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                                                            }).start();
                                                        }

                                                        @Override
                                                        public void onError(String error) {
                                                            sendSyncFailMessage(context, error);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(String error) {
                                            sendSyncFailMessage(context, error);
                                        }
                                    });
                        }
                    }else if(syncData.getSyncType().equals(SYNC_UPDATE_TO_LOCAL)){
                        // Resolves the local notebook and section ids from the returned server ids
                        // and sets them on the section before updating the local row.
                        SectionAPI.getSectionInfo(context,
                                syncData.getServerID(),
                                mountUserID,
                                connectionID,
                                new APICallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        new Thread(() -> {
                                            SectionInfo sectionInfo = new Gson().fromJson(s, SectionInfo.class);
                                            String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, sectionInfo.getSection().getNb_id());
                                            String localSecID = DBUtility.getLocalSectionIDFromSecID(context, sectionInfo.getSection().getSec_id());
                                            sectionInfo.getSection().setLocalNbId(localNBID);
                                            sectionInfo.getSection().setLocalSecId(localSecID);
                                            DBUtility.updateSection(context, sectionInfo.getSection(), false);
                                            DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_SECTION);
                                            checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                                        }).start();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        sendSyncFailMessage(context, error);
                                    }
                                });
                    }else if(syncData.getSyncType().equals(SYNC_INSERT_TO_LOCAL)){
                        // A new section only needs its parent's local notebook id, which the
                        // notebook stage has already inserted when the parent was new as well.
                        SectionAPI.getSectionInfo(context,
                                syncData.getServerID(),
                                mountUserID,
                                connectionID,
                                new APICallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        new Thread(() -> {
                                            SectionInfo sectionInfo = new Gson().fromJson(s, SectionInfo.class);
                                            String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, sectionInfo.getSection().getNb_id());
                                            sectionInfo.getSection().setLocalNbId(localNBID);
                                            DBUtility.insertSection(context, sectionInfo.getSection(), false);
                                            checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                                        }).start();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        sendSyncFailMessage(context, error);
                                    }
                                });
                    }else if(syncData.getSyncType().equals(SYNC_CREATE_TO_SERVER)){
                        // Enabled "0" only drops the pending record, here on a new thread. Enabled
                        // "1" creates the section under section.getNb_id(), which the notebook
                        // stage filled in if the notebook was created in this pass, and then
                        // copies the returned sec_id onto every note of the section.
                        Section section = DBUtility.getSection(context, syncData.getLocalID(), false);
                        if(syncData.getEnabled().equals("0")){  // delete
                            new Thread(() -> {
                                DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_SECTION);
                                checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                            }).start();
                        }else if(syncData.getEnabled().equals("1")){
                            DebugLog.log("Qnotes3", "SECTION SYNC_CREATE_TO_SERVER " + section.getNb_id());
                            SectionAPI.createSection(context,
                                    section.getNb_id(),
                                    section.getSec_name(),
                                    mountUserID,
                                    connectionID,
                                    new APICallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            new Thread(() -> {
                                                AddModel addModel = new Gson().fromJson(s, AddModel.class);
                                                Section section_ = DBUtility.getSection(context, section.getLocalSecId(), false);
                                                section_.setSec_id(addModel.getSec_id());
                                                DBUtility.updateSection(context, section_, false);
                                                List<Note> noteList = DBUtility.getNoteListFromSecID(context, section.getLocalSecId());
                                                for(Note note : noteList){
                                                    note.setSec_id(addModel.getSec_id());
                                                    DBUtility.updateNote(context, note, false);
                                                }
                                                DBUtility.deleteSyncData(context, section_.getLocalSecId(), SYNC_TYPE_SECTION);
                                                checkSectionSynced(context, nextSectionSyncCount(), readySyncSectionList.size());
                                            }).start();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            sendSyncFailMessage(context, error);
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Note stage and last link of the chain. An empty list, or the last counted callback, ends in
     * checkAllSynced.
     */
    private void doSyncNote(){
        DebugLog.log(TAG, "[doSyncNote] readySyncNoteList size= " + readySyncNoteList.size());
        if(readySyncNoteList.size() == 0){
            checkAllSynced(context);
        }else{
            for(SyncData syncData : readySyncNoteList) {
                if (syncData.getType().equals(SYNC_TYPE_NOTE)) {
                    if(syncData.getSyncType().equals(SYNC_UPDATE_TO_SERVER)){
                        DebugLog.log(TAG, "[doSyncNote] SYNC_UPDATE_TO_SERVER");
                        // Enabled "0" deletes the note remotely and drops its record after
                        // success. Enabled "1" branches on the note status read from NoteInfo.
                        Note note = DBUtility.getNote(context, syncData.getServerID(), true);
                        if (syncData.getEnabled().equals("0")) {  // delete
                            NoteAPI.deleteNote(context, note.getNote_id(), mountUserID, connectionID, new APICallback() {
                                @Override
                                public void onSuccess(String s) {
                                    new Thread(() -> {
                                        DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTE);
                                        checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                    }).start();
                                }

                                @Override
                                public void onError(String error) {
                                    sendSyncFailMessage(context, error);
                                }
                            });
                        } else if (syncData.getEnabled().equals("1")) {
                            DebugLog.log("Qnotes3", "NOTE SYNC_UPDATE_TO_SERVER ");
                            NoteInfo modifyNoteInfo = DBUtility.getNoteInfo(context, note.getLocal_note_id(), false);
                            String status = modifyNoteInfo.getNoteStatus();
                            DebugLog.log("Qnotes3", "[SYNC_UPDATE_TO_SERVER] status= " + status);
                            // For "edit", only the note's placement is sent with moveNote and the
                            // entry is counted. Its sync record is not deleted on this path.
                            if (status != null && status.equals("edit")) {
                                NoteAPI.moveNote(context, modifyNoteInfo.getNote_id(), modifyNoteInfo.getSec_id(), modifyNoteInfo.getNb_id(), mountUserID, connectionID, new APICallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        new Thread(() -> {
                                            checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                        }).start();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        sendSyncFailMessage(context, error);
                                    }
                                });

                            } else if (status != null && status.equals("update")) {
                                // For "update", content goes through NotesService. The id is
                                // inserted into the note sync records if missing, and the service
                                // is started with resultCallback when it is not already running.
                                // This entry is counted only when resultCallback later handles a
                                // success result.
                                String local_note_id = modifyNoteInfo.getLocal_note_id();
                                // Holding the shared lock makes the contains check and the insert
                                // one step against other code synchronizing on the same object, so
                                // the id is not inserted twice.
                                synchronized (Constants.SYNC_NOTES_LIST_LOCK) {
                                    if (!DBUtility.getIDinSync(context, SYNC_TYPE_NOTE).contains(local_note_id)) {
                                        // insert note id to need parser list, and then will trigger Notes Service start parser
                                        DBUtility.insertSyncData(context, local_note_id, SYNC_TYPE_NOTE);
                                    }
                                }
                                if (!FunctionUtils.isServiceRunning(context, NotesService.class)) {
                                    Intent intent = new Intent(context, NotesService.class);
                                    intent.putExtra(RESULT_RECEIVER, resultCallback);
                                    // startForegroundService needs API level 26 or later and
                                    // obliges the started service to call startForeground soon
                                    // after it starts.
                                    context.startForegroundService(intent);
                                }
                            } else {
                                // For any other status, the note is moved to its current section
                                // and notebook, then its record is dropped by local note id and
                                // the entry is counted.
                                NoteAPI.moveNote(context, modifyNoteInfo.getNote_id(), modifyNoteInfo.getSec_id(), modifyNoteInfo.getNb_id(), mountUserID, connectionID, new APICallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        new Thread(() -> {
                                            DBUtility.deleteSyncData(context, modifyNoteInfo.getLocal_note_id(), SYNC_TYPE_NOTE);
                                            checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                        }).start();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        sendSyncFailMessage(context, error);
                                    }
                                });
                            }
                        }
                    }else if(syncData.getSyncType().equals(SYNC_UPDATE_TO_LOCAL)){
                        DebugLog.log(TAG, "[doSyncNote] SYNC_UPDATE_TO_LOCAL");
                        // Pulling a server change. Enabled "0" disables the local note and drops
                        // its record right here, synchronously.
                        Note note = DBUtility.getNote(context, syncData.getServerID(), true);
                        if (syncData.getEnabled().equals("0")) {  // delete
                            DBUtility.disableNote(context, syncData.getLocalID(), false);
                            DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTE);
                            checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                        } else if (syncData.getEnabled().equals("1")) {
                            DebugLog.log("Qnotes3", "NOTE SYNC_UPDATE_TO_LOCAL ");
                            NoteInfo localNoteInfo = DBUtility.getNoteInfo(context, note.getLocal_note_id(), false);
                            String status = localNoteInfo.getNoteStatus();
                            // A note in "edit" state is left untouched and the entry is only
                            // counted, so the server copy does not overwrite it.
                            if (status != null && status.equals("edit")) {
                                checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                            } else if (status != null && status.equals("update")) {
                                // A note in "update" state is queued for NotesService exactly as
                                // in the push branch.
                                String local_note_id = localNoteInfo.getLocal_note_id();
                                synchronized (Constants.SYNC_NOTES_LIST_LOCK) {
                                    if (!DBUtility.getIDinSync(context, SYNC_TYPE_NOTE).contains(local_note_id)) {
                                        // insert note id to need parser list, and then will trigger Notes Service start parser
                                        DBUtility.insertSyncData(context, local_note_id, SYNC_TYPE_NOTE);
                                    }
                                }
                                if (!FunctionUtils.isServiceRunning(context, NotesService.class)) {
                                    Intent intent = new Intent(context, NotesService.class);
                                    intent.putExtra(RESULT_RECEIVER, resultCallback);
                                    context.startForegroundService(intent);
                                }
                            } else {
                                // Otherwise the full note is fetched, and all three local ids plus
                                // mount user and connection are set on it before it replaces the
                                // local row.
                                NoteAPI.getNoteInfo(context, syncData.getServerID(), mountUserID, connectionID, new APICallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        new Thread(() -> {
                                            NoteForNoteInfo noteInfoForNoteInfo = new Gson().fromJson(s, NoteForNoteInfo.class);
                                            String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, noteInfoForNoteInfo.getNoteInfo().getNb_id());
                                            String localSecID = DBUtility.getLocalSectionIDFromSecID(context, noteInfoForNoteInfo.getNoteInfo().getSec_id());
                                            String local_note_id = DBUtility.getLocalNoteIDFromNoteID(context, noteInfoForNoteInfo.getNoteInfo().getNote_id());

                                            noteInfoForNoteInfo.getNoteInfo().setLocal_nb_id(localNBID);
                                            noteInfoForNoteInfo.getNoteInfo().setLocal_sec_id(localSecID);
                                            noteInfoForNoteInfo.getNoteInfo().setLocal_note_id(local_note_id);
                                            noteInfoForNoteInfo.getNoteInfo().setMountUserID(mountUserID);
                                            noteInfoForNoteInfo.getNoteInfo().setConnectionID(connectionID);
                                            DBUtility.updateNote(context, noteInfoForNoteInfo.getNoteInfo(), false);
                                            DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTE);
                                            checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                        }).start();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        sendSyncFailMessage(context, error);
                                    }
                                });
                            }
                        }
                    }else if(syncData.getSyncType().equals(SYNC_INSERT_TO_LOCAL)){
                        // Inserts a note the device never had, after resolving its local notebook
                        // and section ids. If those parents were new, they were inserted earlier
                        // in the chain.
                        NoteAPI.getNoteInfo(context, syncData.getServerID(), mountUserID, connectionID, new APICallback() {
                            @Override
                            public void onSuccess(String s) {
                                new Thread(() -> {
                                    DebugLog.log("Qnotes3", "NOTE SYNC_INSERT_TO_LOCAL ");
                                    NoteForNoteInfo noteInfoForNoteInfo = new Gson().fromJson(s, NoteForNoteInfo.class);
                                    String localNBID = DBUtility.getLocalNotebookIDFromNbID(context, noteInfoForNoteInfo.getNoteInfo().getNb_id());
                                    String localSecID = DBUtility.getLocalSectionIDFromSecID(context, noteInfoForNoteInfo.getNoteInfo().getSec_id());
                                    noteInfoForNoteInfo.getNoteInfo().setLocal_nb_id(localNBID);
                                    noteInfoForNoteInfo.getNoteInfo().setLocal_sec_id(localSecID);
                                    noteInfoForNoteInfo.getNoteInfo().setMountUserID(mountUserID);
                                    noteInfoForNoteInfo.getNoteInfo().setConnectionID(connectionID);
                                    DBUtility.insertNote(context, noteInfoForNoteInfo.getNoteInfo(), false);
                                    checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                }).start();
                            }

                            @Override
                            public void onError(String error) {
                                sendSyncFailMessage(context, error);
                            }
                        });
                    }else if(syncData.getSyncType().equals(SYNC_CREATE_TO_SERVER)){
                        // Notes that never reached the server. Enabled "0" only drops the pending
                        // record.
                        Note note = DBUtility.getNote(context, syncData.getLocalID(), false);
                        if(syncData.getEnabled().equals("0")){  // delete
                            new Thread(() -> {
                                DBUtility.deleteSyncData(context, syncData.getLocalID(), SYNC_TYPE_NOTE);
                                checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                            }).start();
                        }else if(syncData.getEnabled().equals("1")){
                            // The status is read on a new thread. "edit" becomes "need_sync", the
                            // note table is notified and the record dropped. "create", "parser"
                            // and "sync_create" are handed to NotesService and counted later by
                            // resultCallback. Any other status just drops the record and counts
                            // the entry.
                            new Thread(() -> {
                                DebugLog.log("Qnotes3", "NOTE SYNC_CREATE_TO_SERVER " + note.getNb_id() + " " + note.getSec_id());
                                NoteInfo modifyNoteInfo = DBUtility.getNoteInfo(context, note.getLocal_note_id(), false);
                                String status = modifyNoteInfo.getNoteStatus();
                                if (status != null && status.equals("edit")) {
                                    modifyNoteInfo.setNoteStatus("need_sync");
                                    DBUtility.updateNote(context, modifyNoteInfo, false);
                                    DBUtility.notifyNoteTable(context);
                                    DBUtility.deleteSyncData(context, note.getLocal_note_id(), SYNC_TYPE_NOTE);
                                    checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                } else if (status != null && (status.equals("create") ||
                                                        status.equals("parser") ||
                                                        status.equals("sync_create"))) {
                                    String local_note_id = modifyNoteInfo.getLocal_note_id();
                                    synchronized (Constants.SYNC_NOTES_LIST_LOCK){
                                        if (!DBUtility.getIDinSync(context, SYNC_TYPE_NOTE).contains(local_note_id)) {
                                            // insert note id to need parser list, and then will trigger Notes Service start parser
                                            DBUtility.insertSyncData(context, local_note_id, SYNC_TYPE_NOTE);
                                        }
                                    }
                                    if (!FunctionUtils.isServiceRunning(context, NotesService.class)) {
                                        Intent intent = new Intent(context, NotesService.class);
                                        intent.putExtra(RESULT_RECEIVER, resultCallback);
                                        context.startForegroundService(intent);
                                    }

                                } else {
                                    DBUtility.deleteSyncData(context, note.getLocal_note_id(), SYNC_TYPE_NOTE);
                                    checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the note's offline steps, offline content and steps, then saves it with
     * updataNoteForSyncSuccess once the service has reported success.
     */
    private void syncNoteCompleteAndResetDBData(NoteInfo noteInfo){
        DebugLog.log(TAG, "[syncNoteCompleteAndResetDBData]");
        noteInfo.offlineSteps = "";
        noteInfo.offlineContent = "";
        noteInfo.setSteps("");
        DBUtility.updataNoteForSyncSuccess(context, noteInfo, false);
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private String getString(String str){
        if(str == null){
            return "";
        }else{
            return str;
        }
    }

    /**
     * The RESULT_RECEIVER extra carries resultCallback in the intent that starts NotesService.
     */
    public static final String NOTEEDITOR = "note_editor";
    public static final String RESULT_RECEIVER = "result_receiver";
    /**
     * Built on the main looper, so onReceiveResult runs on the main thread. Code 0 means the
     * service finished a note: its offline data is cleared, its placement is sent with moveNote,
     * and on success its record is dropped and the note counted. Code 1 reports a server
     * connection failure. Other codes do nothing.
     */
    public ResultReceiver resultCallback = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            FunctionUtils.printCallStack();
            if (resultCode == 0) { // sync
                DebugLog.log(TAG, "[resultCallback] success");
                // The local note id comes from the result bundle under
                // NoteEditorActivity.LOCAL_NOTE_ID, and the same key is read again in the success
                // callback to drop the record.
                String localNoteID = resultData.getString(NoteEditorActivity.LOCAL_NOTE_ID);
                Note note = DBUtility.getNote(context, localNoteID, false);
                NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                // Offline data is cleared before moveNote is sent, so the cleared state is saved
                // even if the move request fails.
                syncNoteCompleteAndResetDBData(noteInfo);
                NoteAPI.moveNote(context, note.getNote_id(), note.getSec_id(), note.getNb_id(), mountUserID, connectionID, new APICallback() {
                    @Override
                    public void onSuccess(String str) {
                        new Thread(() -> {
                            DBUtility.deleteSyncData(context, resultData.getString(NoteEditorActivity.LOCAL_NOTE_ID), SYNC_TYPE_NOTE);
                            checkNoteSynced(context, nextNoteSyncCount(), readySyncNoteList.size());
                        }).start();
                    }

                    @Override
                    public void onError(String error) {
                        sendSyncFailMessage(context, error);
                    }
                });
            } else if (resultCode == 1) {

                sendSyncFailMessage(context,
                        context.getString(R.string.cannot_connect_server));
            }
        }
    };

    /**
     * Only the callback whose count equals the list size starts the section stage. Example: three
     * notebook entries produce counts 1, 2 and 3 in whatever order they finish, and only the call
     * that sees 3 moves on.
     */
    private void checkNotebookSynced(Context context, int now, int ready){
        if(now == ready){
            DebugLog.log("Qnotes3", "checkNotebookSynced");
            doSyncSection();
        }
    }

    private void checkSectionSynced(Context context, int now, int ready){
        if(now == ready){
            DebugLog.log("Qnotes3", "checkSectionSynced");
            doSyncNote();
        }
    }

    /**
     * Synchronized pre-increment, so concurrent callbacks get distinct values and only one of them
     * can match the list size.
     */
    private synchronized int nextNotebookSyncCount(){
        return ++nowNotebookSyncCount;
    }

    private synchronized int nextSectionSyncCount(){
        return ++nowSectionSyncCount;
    }

    private synchronized int nextNoteSyncCount(){
        return ++nowNoteSyncCount;
    }

    /**
     * Ends the note stage once the count reaches the note list size.
     */
    private void checkNoteSynced(Context context, int now, int ready){
        if(now == ready){
            DebugLog.log("Qnotes3", "checkNoteSynced");
            checkAllSynced(context);
        }
    }

    /**
     * Zeroes all counters, then reports success to NetworkChangeReceiver when the app sync type is
     * 0, or to SyncTriggerReceiver when it is 1; any other type reports nothing. notifyCount is
     * raised under a lock on the receiver class, so increments from callers locking the same class
     * do not collide.
     */
    private void checkAllSynced(Context context){
        DebugLog.log("Qnotes3", "checkAllSynced");
        nowNotebookSyncCount = 0;
        nowSectionSyncCount = 0;
        nowNoteSyncCount = 0;
        if(AppController.getInstance().getSyncType() == 0){
            synchronized (NetworkChangeReceiver.class) {
                NetworkChangeReceiver.notifyCount++;
                NetworkChangeReceiver.checkNotify(context, true, false);
            }
        }else if(AppController.getInstance().getSyncType() == 1){
            synchronized (SyncTriggerReceiver.class) {
                SyncTriggerReceiver.notifyCount++;
                SyncTriggerReceiver.checkNotify(context, true, false);
            }
        }
    }

    /**
     * Failure path for any API error. The counters are zeroed, and the failure goes to the same
     * receiver choice as in checkAllSynced. A toast is requested only when the message is the
     * no-network string and the device really has no connection. Each failing callback calls this,
     * so several errors in one stage report several failures.
     */
    private void sendSyncFailMessage(Context context, String message){
        DebugLog.log("Qnotes3", "[sendSyncFailMessage] checkAllSynced, error= " + message);
        nowNotebookSyncCount = 0;
        nowSectionSyncCount = 0;
        nowNoteSyncCount = 0;
        boolean needShowToast = false;
        // The comparison is against the localized no_network string, so it matches only when the
        // error text passed in equals that resource exactly.
        if(message.equals(context.getString(R.string.no_network))){
            if(!FunctionUtils.isNetworkConnected(context)) {
                needShowToast = true;
            }
        }
        if(AppController.getInstance().getSyncType() == 0){
            synchronized (NetworkChangeReceiver.class) {
                NetworkChangeReceiver.notifyCount++;
                NetworkChangeReceiver.checkNotify(context, false, needShowToast);
            }
        }else if(AppController.getInstance().getSyncType() == 1){
            synchronized (SyncTriggerReceiver.class) {
                SyncTriggerReceiver.notifyCount++;
                SyncTriggerReceiver.checkNotify(context, false, needShowToast);
            }
        }
    }

    /**
     * Pushes each locally changed task through TaskViewModel.updateTaskStatus, passing "*"
     * straight to getTaskNeedSync. The checked value is parsed as an int, so a non-numeric value
     * throws NumberFormatException and ends the loop.
     */
    private void doSyncTask(){
        DebugLog.log(TAG, "[doSyncTask]");
        TaskViewModel viewModel= new TaskViewModel(context);
        String mountUserID = AppController.getInstance().getSelectMountUserID();
        AppController.getInstance().getSelectConnectionID();
        List<TaskListModel.TaskListBean> taskList = DBUtility.getTaskNeedSync(context, "*");
        DebugLog.log(TAG, "[doSyncTask] need sync task size= " + taskList.size());
        for (int i = 0; i < taskList.size(); i++){
            TaskListModel.TaskListBean taskListBean = taskList.get(i);
            DebugLog.log(TAG, "[doSyncTask] update task content= " + taskListBean.getContent() + ", checked? " + taskListBean.getChecked());
            viewModel.updateTaskStatus(
                    taskListBean.getNb_id(), taskListBean.getSec_id(),
                    taskListBean.getNote_id(),
                    Integer.parseInt(taskListBean.getChecked()),
                    taskListBean.getContent(), taskListBean.getTask_id());
        }
    }
}
