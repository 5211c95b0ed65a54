package com.zendavel.mobile.qnotes3.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.TinyDB;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.NotificationsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload queue: a foreground service that brings the notes listed in the sync table (type
 * "note", joined by those of the TinyDB list Constants.SYNC_NOTES_LIST) to the server one after the other, each through a NoteAsynctask ("create" for a note
 * made on this device, "parser" for shared content, "update" otherwise). Each result goes to the
 * "result_receiver" of the starting intent: code 0 on success, 1 on failure, with the local note
 * id under NoteEditorActivity.LOCAL_NOTE_ID. A note that succeeded leaves the queue; one that
 * failed stays queued for a later start. The service stops when no note is left for this run.
 */
public class NotesService extends Service {
    public static final String RESULT_RECEIVER = "result_receiver";
    private static final String TYPE_NOTE = "note";

    /**
     * This map is handed out by getAsyncTaskStatusMap, so it is a concurrent map that other
     * threads can read and write.
     */
    private final Map<String, AsyncTask.Status> asyncTaskStatusMap = new ConcurrentHashMap<>();
    /**
     * These are the ids taken since the service was created. Each is tried at most once per run,
     * so a failed note left in the sync table isn't picked again in a loop.
     */
    private final Set<String> handled = new HashSet<>();
    private ResultReceiver resultReceiver;
    /**
     * Only one chain of syncNext runs at a time. A further start only replaces the receiver.
     */
    private boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NotificationsHelper.NOTIFICATION_SERVICE_ID + 1, NotificationsHelper.createNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a receiver keeps the previous one, and the newest receiver wins.
        if (intent != null && intent.getParcelableExtra(RESULT_RECEIVER) != null) {
            resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);
        }
        if (!running) {
            running = true;
            // The first step runs off the main thread because it reads and writes the database.
            new Thread(this::syncNext).start();
        }
        // The system doesn't restart the service after killing it. Queued notes stay in the sync
        // table until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Notes being uploaded, by temporary note id (NoteAsynctask keeps it). */
    public Map<String, AsyncTask.Status> getAsyncTaskStatusMap() {
        return asyncTaskStatusMap;
    }

    private void syncNext() {
        String localNoteId = null;
        // The quick-share screen fills SYNC_NOTES_LIST under the same lock. Moving and clearing
        // the list here is one step, so an entry added in between can't be lost.
        synchronized (Constants.SYNC_NOTES_LIST_LOCK) {
            // notes that the quick-share screen queued under Constants.SYNC_NOTES_LIST join the sync table
            TinyDB tinyDB = new TinyDB(this);
            for (String shared : tinyDB.getListString(Constants.SYNC_NOTES_LIST)) DBUtility.insertSyncData(this, shared, TYPE_NOTE);
            tinyDB.putListString(Constants.SYNC_NOTES_LIST, new ArrayList<>());
            ArrayList<String> queue = DBUtility.getIDinSync(this, TYPE_NOTE);
            for (String id : queue) {
                // add is false for an id already taken, so this picks the first note not yet tried
                // in this run.
                if (handled.add(id)) {
                    localNoteId = id;
                    break;
                }
            }
        }
        if (localNoteId == null) {
            running = false;
            stopForeground(true);
            stopSelf();
            return;
        }
        NoteInfo note = DBUtility.getNoteInfo(this, localNoteId, false);
        // A sync row whose note is gone is dropped, and the next note is taken.
        if (note == null) {
            DBUtility.deleteSyncData(this, localNoteId, TYPE_NOTE);
            syncNext();
            return;
        }
        String status = note.getNoteStatus() == null ? "" : note.getNoteStatus();
        // A null status counts as "" and so gives "update".
        String serviceType = status.endsWith("create") ? "create" : status.endsWith("parser") ? "parser" : "update";
        final String id = localNoteId;
        // Note id, content and tmp id are passed as "" rather than null.
        new NoteAsynctask(this, emptyIfNull(note.getNote_id()), id, note.getNb_id(), note.getSec_id(), note.getLocal_nb_id(),
                note.getLocal_sec_id(), note.getNote_name(), emptyIfNull(note.getContent()), note.getSummary(), note.getMountUserID(),
                note.getConnectionID(), note.getCacheFolderName(), serviceType, emptyIfNull(note.getTmp_id()), note.getTag_list(),
                new NoteAsynctaskCallback() {
                    @Override
                    public void onSucceed(String localNoteId) {
                        synchronized (Constants.SYNC_NOTES_LIST_LOCK) {
                            // Only a success removes the row. The delete holds the lock under
                            // which syncNext reads the table.
                            DBUtility.deleteSyncData(NotesService.this, id, TYPE_NOTE);
                        }
                        send(0, id);
                        // The next note starts only after this one's callback, so uploads go one
                        // at a time.
                        syncNext();
                    }

                    @Override
                    public void onFailed(String localNoteId) {
                        // The row stays in the sync table. handled keeps it from being retried
                        // until the service is created again.
                        send(1, id);
                        syncNext();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void send(int code, String localNoteId) {
        // With no receiver the result is dropped, but the queue still moves on.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString(NoteEditorActivity.LOCAL_NOTE_ID, localNoteId);
            resultReceiver.send(code, bundle);
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
