/*
 * Syncs one locally edited note with the server as a chain of asynchronous steps that
 * doInBackground only starts. It marks the note row as syncing and uploads attachments named in
 * the stored offline steps; handleSyncTask then requests a new server id, renames, checks the
 * server version or parses the content. Parsing fills upLoadList, whose head is transferred one
 * item at a time, each callback removing it and starting the next. An empty list triggers the add,
 * update or conflict-copy request. Fields such as content, tempNoteID, coverUrl and offlineSteps
 * are rewritten by these callbacks, and results reach NoteAsynctaskCallback.
 */
package com.zendavel.mobile.qnotes3.service;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.api.SystemAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.editor.TagManager;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteForNoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.NoteUtil;
import com.lanmetro.debugtools.DebugLog;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one sync pass for a single note. The uploads and server requests finish later on other
 * threads, so the outcome is reported through NoteAsynctaskCallback rather than the Boolean
 * result, which is always true.
 */
@SuppressWarnings("deprecation")
public class NoteAsynctask extends AsyncTask<Object, Void, Boolean> {

    private final static String TAG = NoteAsynctask.class.getSimpleName();
    /**
     * Server id of the note; handleSyncTask treats an empty value together with an empty
     * tempNoteID as a note that does not exist on the server yet.
     */
    private String noteID;
    private String localNoteID;
    private String notebookID;
    private String sectionID;
    private String localNotebookID;
    private String localSectionID;
    /**
     * Name sent with add and rename requests; createConflictNote prepends the conflict prefix to
     * this field itself.
     */
    private String noteName;
    /**
     * Document JSON whose top-level "content" array parserContent walks; uploadCallback replaces
     * local paths in it with server URLs and saves it to the note row after each upload.
     */
    private String content;
    private String summary;
    private String mountUserID;
    private String connectionID;
    private String cacheFolderName;
    /**
     * One of "create", "update" or "parser" in the switches below; it picks the status strings and
     * whether parserContent downloads or uploads. Any other value leaves the note status
     * unchanged.
     */
    private String serviceType;
    /**
     * Server id used for a note still being created or for a conflict copy. getNoteIDCallback and
     * getConflictNoteIDCallback overwrite it after construction, so code that reads it later sees
     * the new id.
     */
    private String tempNoteID;
    /**
     * File name, the last URL segment, of the most recently handled image. Each later image
     * overwrites it, and it is sent as the fourth request parameter and saved as the cover.
     */
    private String coverUrl;
    private String[] tagList;
    /**
     * Local row of the conflict copy, created in the last branch of upLoadFile and deleted again
     * when its add request is queued for retry.
     */
    private String localConflictNoteID;
    private static final String TEXT = "text";
    private static final String IMAGE = "image";
    private static final String FILE = "file";
    /**
     * Maps the file name of each step attachment still uploading to its local path. It is null
     * when no step uploads are running and is set to null on the first failure, which turns later
     * step callbacks into no-ops.
     */
    private HashMap<String, String> localImageFilePath;
    private Context context;
    /**
     * Path of the error.png copy made by copyDefaultImage; it stays empty until that runs, and
     * downloadImage uploads this file in place of an image that failed to download.
     */
    private String errorImagePath = "";
    /**
     * Items waiting for transfer; only the head is in flight, and each success callback removes it
     * before starting the next one.
     */
    private ArrayList<UploadFormat> upLoadList = new ArrayList<>();
    private NoteAsynctaskCallback callback;
    /**
     * JSON array of pending editor steps read from the note row; replaceImageFileLocalPathToServer
     * rewrites its src attributes and stores it back.
     */
    private String offlineSteps;
    /**
     * Filled by getImageFilePath in step with the list it returns, so index i holds the node type
     * of the i-th path.
     */
    public ArrayList<String> fileType = null;


    /**
     * Only stores the arguments. localNoteID must name an existing note row, because
     * doInBackground and the callbacks read and update that row directly.
     */
    public NoteAsynctask(Context context, String noteID, String localNoteID, String notebookID, String sectionID, String localNotebookID,
                         String localSectionID, String noteName, String content, String summary, String mountUserID, String connectionID,
                         String cacheFolderName, String serviceType, String tempNoteID, String[] tagList, NoteAsynctaskCallback callback) {
        super();
        this.context = context;
        this.noteID = noteID;
        this.localNoteID = localNoteID;
        this.notebookID = notebookID;
        this.sectionID = sectionID;
        this.localNotebookID = localNotebookID;
        this.localSectionID = localSectionID;
        this.noteName = noteName;
        this.content = content;
        this.summary = summary;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
        this.cacheFolderName = cacheFolderName;
        this.serviceType = serviceType;
        this.tempNoteID = tempNoteID;
        this.callback = callback;
        this.tagList = tagList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        // Initializes the NoHttp library with the application before any request in this task
        // starts.
        NoHttp.initialize(AppController.getInstance());
        // Marks the task RUNNING under tempNoteID in the service's map, only when the context is
        // NotesService and its map exists; onPostExecute removes the entry.
        if (context instanceof NotesService && ((NotesService) context).getAsyncTaskStatusMap() != null) {
            ((NotesService) context).getAsyncTaskStatusMap().put(tempNoteID, Status.RUNNING);
        }
        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
        // The sync_ prefix flags the row as being synced; addRequestQueue writes the same state
        // back without the prefix when the attempt is to be retried. Any other serviceType keeps
        // the stored status.
        switch (serviceType) {
            case "create":
                noteInfo.setNoteStatus("sync_create");
                break;
            case "update":
                noteInfo.setNoteStatus("sync_update");
                break;
            case "parser":
                noteInfo.setNoteStatus("sync_parser");
                break;

        }

        // Kept in a field because step uploads rewrite it, and each rewrite builds on the previous
        // one.
        offlineSteps  = noteInfo.getOfflineSteps();
        // Saves the sync_* status set above. It runs before the step uploads are started, so later
        // writes to the same note row from the sync flow are not overwritten by this save.
        DBUtility.updateNote(context, noteInfo, false);
        // Starts the chain and returns as soon as the first uploads or server request are issued,
        // so the true returned below says nothing about whether the sync worked.
        replaceLocalImageFilePathStepToServer(offlineSteps);
        DebugLog.log("tempNoteID=" + tempNoteID + ", noteID=" + noteID + ", mountUserID=" + mountUserID + ", ");
        return true;
    }


    /**
     * Chooses the sync path from the ids and the service type. The order of the checks matters: an
     * update with empty content renames whenever at least one id is set, and the version check
     * runs only for a note with no temp id.
     */
    private void handleSyncTask() {
        DebugLog.log("[handleSyncTask] noteID= " + noteID + ", tempNoteID= " + tempNoteID);
        // Only an app error code of -1 lets the task talk to the server; any other value queues
        // the note for a later attempt straight away.
        if (AppController.getInstance().getAppErrorCode() == -1) {
            if (noteID.equals("") && tempNoteID.equals("")) {
                DebugLog.log("[handleSyncTask] create new note");
                // Asks the server for a new note id; getNoteIDCallback stores it as tempNoteID and
                // then parses the content.
                NoteAPI.getNoteID(context, mountUserID, connectionID, getNoteIDCallback);
            } else if (serviceType.equals("update") && content.equals("")) {
                DebugLog.log("[handleSyncTask] rename note");
                renameNote();
            } else if (tempNoteID.equals("")) {
                //check note version, and then do related action
                DebugLog.log("check note version, noteID= " + noteID + ", note name= " + noteName);
                // A note already on the server: checkVersionCallback compares the server version
                // with the local offline version before anything is uploaded.
                NoteAPI.getNoteInfo(context, noteID, mountUserID, connectionID, checkVersionCallback);
            } else {
                DebugLog.log("[handleSyncTask] copy image & parseContent");
                // A temp id already exists, so no new id is requested; error.png is placed in that
                // id's share folder first so a failed download in the parser path has a file to
                // upload.
                copyDefaultImage(noteID);
                parserContent();
            }
        } else {
            addRequestQueue();
        }
    }

    /**
     * Collects attachments from the document into upLoadList through parserData, then starts the
     * transfer chain: downloads for "parser", uploads for the other types. Each chain ends in the
     * matching server request once the list is empty.
     */
    private void parserContent() {
        try {
            DebugLog.log("[parserContent] content= " + content);
            // Takes the top-level "content" array of the document object, as in
            // {"type":"doc","content":[...]}; each entry is one block node.
            JSONArray jsonArray = new JSONObject(content).optJSONArray("content");
            if (jsonArray.length() != 0) {
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = new JSONObject(jsonArray.get(i).toString());
                    parserData(object);
                }
            }
            if (serviceType.equals("parser")) {
                downloadImage();
            } else {
                upLoadFile();
            }
        } catch (JSONException e) {
            unknownError(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Thrown by upLoadFile for a short path; it is only printed here, and neither callback
            // method is called on this path.
            e.printStackTrace();
        }
    }

    /**
     * Creates a second local note in the same notebook and section through
     * SyncManager.createSingleNote, copies this task's name, content, summary, cache folder, tags
     * and cover into it with the given status, and returns its local id. upLoadFile uses it for
     * the conflict copy.
     */
    private String createNoteToDB(String status, String cover) {
        // The notebook and section names are read from their local rows, which must exist.
        String notebookName = DBUtility.getNotebook(context, localNotebookID, false).getNb_name();
        String sectionName = DBUtility.getSection(context, localSectionID, false).getSec_name();
        Note note = SyncManager.createSingleNote(context, noteName, localNotebookID, "0", notebookName, localSectionID, sectionName, mountUserID, connectionID);
        NoteInfo noteInfo = DBUtility.getNoteInfo(context, note.getLocal_note_id(), false);
        noteInfo.setContent(content);
        noteInfo.setNote_name(noteName);
        noteInfo.setCacheFolderName(cacheFolderName);
        noteInfo.setSummary(summary);
        noteInfo.setNoteStatus(status);
        noteInfo.setTag_list(tagList);
        noteInfo.setCover_url(cover);
        DBUtility.updateNote(context, noteInfo, false);
        DBUtility.notifyNoteTable(context);
        return note.getLocal_note_id();
    }

    /**
     * Handles the head of upLoadList only; uploadCallback removes it and calls back in, so the
     * list drains one item per round trip. Once it is empty, the final request is chosen from
     * serviceType and tempNoteID.
     */
    private void upLoadFile() throws ArrayIndexOutOfBoundsException {
        if (upLoadList.size() > 0) {
            File file;
            // A path inside the app's share folder is a local file and is uploaded as a File;
            // anything else is treated as a remote path and uploaded by URL.
            if (upLoadList.get(0).getSrc().contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                file = new File(upLoadList.get(0).getSrc());
                DebugLog.log("UpLoad local File: " + file.getPath() + " to note: " + tempNoteID);
                switch (upLoadList.get(0).getFormat()) {
                    case IMAGE:
                        // A temp id, when set, is the note the attachment belongs to; otherwise
                        // the existing server note id is used.
                        if (!tempNoteID.equals("")) {
                            FileManager.upLoadImage(context, file, tempNoteID, connectionID, false, uploadCallback);
                        } else {
                            FileManager.upLoadImage(context, file, noteID, connectionID, false, uploadCallback);
                        }
                        break;
                    case FILE:
                        if (!tempNoteID.equals("")) {
                            FileManager.upLoadFile(context, file, tempNoteID, connectionID, false, uploadCallback);
                        } else {
                            FileManager.upLoadFile(context, file, noteID, connectionID, false, uploadCallback);
                        }
                        break;
                }
            } else {
                String localPath = upLoadList.get(0).getSrc();
                DebugLog.log("UpLoad File: " + localPath + " to note: " + tempNoteID);
                if (localPath != null && localPath.length() != 0 && !localPath.equals(" ")) {
                    // A path such as "/<tempNoteID>/attachment/..." already belongs to this note
                    // on the server. The entry is dropped and the chain continues with the next
                    // item. A path with fewer than three "/"-separated parts
                    // throws ArrayIndexOutOfBoundsException, which parserContent catches.
                    if (localPath.split("\\/")[1].equals(tempNoteID) && localPath.split("\\/")[2].equals("attachment")) {
                        DebugLog.log("[upLoadFile] already remote file path, no need to upload");
                        upLoadList.remove(0);
                        upLoadFile();
                    } else {
                        if (localPath.substring(0, 2).equals("//")) {
                            localPath = "https:" + localPath;
                            DebugLog.log("[upLoadFile] 1. new file path= " + localPath);
                        } else if (localPath.substring(0, 1).equals("/")) {
                            //get FQDN (shared_web_domain) from DB
                            String fqdn = DBUtility.getNoteInfo(context, localNoteID, false, new String[]{"shared_web_domain"}).getSharedWebDomain();
                            localPath = "https://" + fqdn + localPath;
                            DebugLog.log("[upLoadFile] 2. new file path= " + localPath);
                        }
                        if (localPath.substring(localPath.length() - 1).equals("/")) {
                            localPath = localPath.substring(0, localPath.length() - 1);
                            DebugLog.log("[upLoadFile] 3. new file path= " + localPath);
                        }
                        switch (upLoadList.get(0).getFormat()) {
                            case IMAGE:
                                if (!tempNoteID.equals("")) {
                                    FileManager.upLoadImage(context, localPath, tempNoteID, connectionID, uploadCallback);
                                } else {
                                    FileManager.upLoadImage(context, localPath, noteID, connectionID, uploadCallback);
                                }
                                break;
                            case FILE:
                                if (!tempNoteID.equals("")) {
                                    FileManager.upLoadFile(context, localPath, tempNoteID, connectionID, uploadCallback);
                                } else {
                                    FileManager.upLoadFile(context, localPath, noteID, connectionID, uploadCallback);
                                }
                                break;
                        }
                    }
                }
            }
        } else if (serviceType.equals("create")) {
            // List empty: a "create" task adds the note under its temp id.
            DebugLog.log("Create new notes");
            createNote();
        } else if (tempNoteID.equals("")) {
            DebugLog.log("Update notes");
            updateNote();
        } else {
            localConflictNoteID = createNoteToDB("create", coverUrl);
            DebugLog.log("Create conflict notes: " + localConflictNoteID);
            NoteInfo noteInfo = DBUtility.getNoteInfo(context, localConflictNoteID, false);
            noteInfo.setTmp_id(tempNoteID);
            DBUtility.updateNote(context, noteInfo, false);
            createConflictNote();
        }
    }

    /**
     * "parser" flow: downloads each remote image to the cache folder, then re-uploads it to the
     * temp note. When the list is empty the note is created. Entries whose format is not IMAGE are
     * dropped without transfer, and the chain moves on.
     */
    private void downloadImage() {
        if (upLoadList.size() > 0) {
            switch (upLoadList.get(0).getFormat()) {
                case IMAGE:
                    // The remote source recorded by getContent; getSrc holds the cache-folder path
                    // the file is saved to.
                    String localPath = upLoadList.get(0).getDownloadUri();
                    // A URI without a scheme gets "https:" when it is protocol-relative, such as
                    // "//host/a.png"; a server path gets the note's shared web domain.
                    if (!(localPath.contains("http:") || localPath.contains("https:"))) {
                        if (localPath.startsWith("//")) {
                            localPath = "https:" + localPath;
                        } else {
                            String fqdn = DBUtility.getNoteInfo(context, localNoteID, false, new String[]{"shared_web_domain"}).getSharedWebDomain();
                            localPath = "https://" + fqdn + (localPath.startsWith("/") ? "" : "/") + localPath;
                        }
                    }
                    DebugLog.log("download path: " + localPath);
                    // A new manager per request; it is released in both completion callbacks.
                    final ThinDownloadManager downloadManager = new ThinDownloadManager();
                    Uri downloadUri = Uri.parse(localPath);
                    Uri destinationUri = Uri.parse(upLoadList.get(0).getSrc());
                    // Asks for an unencoded response, so the saved file holds the image bytes as
                    // served rather than a compressed body.
                    DownloadRequest downloadRequest = new DownloadRequest(downloadUri).setDestinationURI(destinationUri).addCustomHeader("Accept-Encoding", "identity")
                            .setStatusListener(new DownloadStatusListenerV1() {
                                @Override
                                public void onDownloadComplete(DownloadRequest downloadRequest) {
                                    downloadManager.release();
                                    File file = new File(downloadRequest.getDestinationURI().getPath());
                                    DebugLog.log("download success -> upload path: " + file.getPath());
                                    // Re-uploads the saved copy to the temp note; uploadCallback
                                    // then swaps the old URI for the new URL in content and moves
                                    // to the next item.
                                    FileManager.upLoadImage(context, file, tempNoteID, connectionID, false, uploadCallback);

                                }

                                @Override
                                public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                    // A failed download still uploads a file, error.png, so the
                                    // image node gets a server URL and the chain keeps going.
                                    downloadManager.release();
                                    File file = new File(errorImagePath);
                                    DebugLog.log("download fail -> upload path: " + file.getPath());
                                    FileManager.upLoadImage(context, file, tempNoteID, connectionID, false, uploadCallback);
                                }

                                @Override
                                public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                                }
                            });
                    downloadManager.add(downloadRequest);
                    break;
                default:
                    upLoadList.remove(0);
                    downloadImage();
                    break;
            }
        } else {
            createNote();
        }
    }

    /**
     * Adds the note on the server under tempNoteID, with name, content, summary and cover as the
     * four request parameters. Only result codes 0 and 1 are handled; any other code leaves the
     * row as it is and calls neither callback method.
     */
    private void createNote() {
        SyncParameters parameters = new SyncParameters();
        parameters.setNoteID(tempNoteID);
        parameters.setLocalNoteID(localNoteID);
        parameters.setNotebookID(notebookID);
        parameters.setSectionID(sectionID);
        parameters.setLocalNotebookID(localNotebookID);
        parameters.setLocalSectionID(localSectionID);
        parameters.setMountUserID(mountUserID);
        parameters.setConnectionID(connectionID);
        parameters.setFirstParameter(noteName);
        parameters.setSecondParameter(content);
        parameters.setThirdParameter(summary);
        parameters.setFourthParameter(coverUrl);
        // The receiver runs on the main looper, so the database and file work in each branch is
        // moved to a new thread.
        SyncManager.sendRequest(context, SyncManager.Action.ADD_NOTE, parameters, new ResultReceiver(new android.os.Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    DebugLog.log("Create Notes Success");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                            // Clearing tmp_id and the sync status ends the create state of the
                            // row.
                            noteInfo.setTmp_id("");
                            noteInfo.setNoteStatus(null);
                            noteInfo.setCover_url(coverUrl);
                            DBUtility.updateNote(context, noteInfo, false);
                            DBUtility.notifyNoteTable(context);
                            // The cache folder holds images downloaded for this note; it is
                            // removed once they are on the server.
                            if (cacheFolderName != null) {
                                FileManager.deleteFile(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath());
                            }
                            // The server's id for the added note, returned under "request_return";
                            // tags and tasks are sent against it.
                            String note_id = resultData.getString("request_return");
                            callAddTagApi(note_id);
                            callAddTaskAPI(note_id);
                            callback.onSucceed(localNoteID);
                        }
                    }).start();
                } else if (resultCode == 1) {
                    addRequestQueue();
                }
            }
        });
    }

    /**
     * Sends the new content with the locally stored version. Tags go out first, before the request
     * result is known. On success the flow continues with renameNote, which reports success, so a
     * successful update always also renames.
     */
    private void updateNote() {
        callAddTagApi(noteID);
        SyncParameters parameters = new SyncParameters();
        parameters.setNoteID(noteID);
        parameters.setLocalNoteID(localNoteID);
        parameters.setNotebookID(notebookID);
        parameters.setSectionID(sectionID);
        parameters.setLocalNotebookID(localNotebookID);
        parameters.setLocalSectionID(localSectionID);
        parameters.setMountUserID(mountUserID);
        parameters.setConnectionID(connectionID);
        parameters.setFirstParameter(content);
        // The version stored on the row; for a note that went through checkVersionCallback, this
        // is the server version it just wrote there.
        parameters.setSecondParameter(DBUtility.getNote(context, localNoteID, false).getVersion());
        parameters.setFourthParameter(coverUrl);
        SyncManager.sendRequest(context, SyncManager.Action.UPDATE_NOTE_CONTENT, parameters, new ResultReceiver(new android.os.Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    DebugLog.log("Update Notes Success");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                            noteInfo.setNoteStatus(null);
                            noteInfo.setCover_url(coverUrl);
                            DBUtility.updateNote(context, noteInfo, false);
                            DBUtility.notifyNoteTable(context);
                            if (cacheFolderName != null) {
                                FileManager.deleteFile(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath());
                            }
                            renameNote();
                        }
                    }).start();
                } else if (resultCode == 1) {
                    addRequestQueue();
                }
            }
        });
    }


    /**
     * Sends the current name. On success the status and cache folder are cleared, fresh note data
     * is fetched from the server, and success is reported without waiting for that fetch.
     */
    private void renameNote() {
        SyncParameters parameters = new SyncParameters();
        parameters.setNoteID(noteID);
        parameters.setLocalNoteID(localNoteID);
        parameters.setNotebookID(notebookID);
        parameters.setSectionID(sectionID);
        parameters.setMountUserID(mountUserID);
        parameters.setConnectionID(connectionID);
        parameters.setFirstParameter(noteName);
        SyncManager.sendRequest(context, SyncManager.Action.RENAME_NOTE, parameters, new ResultReceiver(new android.os.Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                            noteInfo.setNoteStatus(null);
                            DBUtility.updateNote(context, noteInfo, false);
                            if (cacheFolderName != null) {
                                FileManager.deleteFile(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath());
                            }
                            // the stored note takes the server's version that the content update made
                            NoteAPI.getNoteInfo(context, noteID, mountUserID, connectionID, getNoteInfoCallback);
                            callback.onSucceed(localNoteID);
                        }
                    }).start();
                } else if (resultCode == 1) {
                    addRequestQueue();
                }
            }
        });
    }

    /**
     * Sends tagList for the given note id through TagManager.
     */
    private void callAddTagApi(String note_id) {
        DebugLog.log("Call Tag Api: " + note_id);
        TagManager tagManager = new TagManager(context, note_id, tagList, localNoteID, connectionID, mountUserID);
        tagManager.addTag();
    }

    /**
     * Builds a task list from the stored content of note_id and adds it only when at least one
     * task is found.
     */
    private void callAddTaskAPI(String note_id) {
        DebugLog.log("[callAddTaskAPI] noteid= " + note_id);
        TaskViewModel viewModel = new TaskViewModel(context);
        JSONArray jsonArray = viewModel.parseTaskList(DBUtility.getNoteContent(context, note_id, true).getContent(), note_id);
        if (jsonArray.length() != 0) {
            viewModel.addNewTask("", "", jsonArray);
        }
    }

    /**
     * Dispatches one block node by its "type". Text blocks are scanned for attachments; lists,
     * tables and their parts recurse back here through their children. Nodes of any other type are
     * skipped.
     */
    private void parserData(JSONObject object) {
        switch (object.optString("type")) {
            case "paragraph":
            case "heading":
            case "check_list_item":
                getContent(object);
                break;
            case "ordered_list":
            case "check_list":
            case "bullet_list":
                getList(object);
                break;
            case "table_container":
                getTable(object);
                break;
            case "table":
            case "table_row":
            case "table_column":
            case "table_cell":
                getTableFormat(object);
                break;
        }
    }

    /**
     * Scans the inline children of a text block for image and file nodes and queues the ones that
     * must be transferred. Attributes come through getAttribute, so a missing src reads as the
     * two-character quote pair.
     */
    private void getContent(JSONObject object) {
        JSONArray contentArray = object.optJSONArray("content");
        if (contentArray != null) {
            try {
                if (contentArray.length() != 0) {
                    JSONObject object1;
                    String imagePath;
                    UploadFormat uploadFormat;

                    for (int i = 0; i < contentArray.length(); i++) {
                        object1 = new JSONObject(contentArray.get(i).toString());
                        uploadFormat = new UploadFormat();
                        switch (object1.optString("type")) {
                            case IMAGE:
                                imagePath = getAttribute(object1.optJSONObject("attrs"), "src");
                                // Inline data URIs carry their bytes in the document and are never
                                // transferred.
                                if (!imagePath.startsWith("data:")) {
                                    // A path in the app's share folder is always a new local file
                                    // to upload, whatever the service type.
                                    if (imagePath.contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                                        //if this is upload file(staring with '/com.zendavel.mobile.qnotes3/files/'), need to upload new file
                                        //if this is remote file(will start with Server url), then not need to upload
                                        uploadFormat.setFormat(IMAGE);
                                        uploadFormat.setSrc(imagePath);
                                        // contains relies on UploadFormat.equals, so the same
                                        // source is queued once; the later replace in
                                        // uploadCallback rewrites every occurrence of it.
                                        if (!upLoadList.contains(uploadFormat)) {
                                            upLoadList.add(uploadFormat);
                                        }
                                    } else {
                                        if (serviceType.equals("parser")) {
                                            uploadFormat.setFormat(IMAGE);
                                            uploadFormat.setDownloadUri(imagePath);
                                            String[] images = imagePath.split("/");
                                            uploadFormat.setSrc(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath() + "/" + images[images.length - 1]);
                                            if (!upLoadList.contains(uploadFormat)) {
                                                upLoadList.add(uploadFormat);
                                            }
                                        } else {
                                            // The first "/" segment is compared with tempNoteID.
                                            // With no temp id, the image stays where it is and
                                            // only becomes the cover. "t1/a.png" under temp id
                                            // "t1" already belongs to the note; any other first
                                            // segment, including the empty one before a leading
                                            // "/", is queued for upload.
                                            String[] images = imagePath.split("/");
                                            if (tempNoteID.equals("")) {
                                                coverUrl = images[images.length - 1];
                                            } else if (!tempNoteID.equals(images[0])) {
                                                uploadFormat.setFormat(IMAGE);
                                                uploadFormat.setSrc(imagePath);
                                                if (!upLoadList.contains(uploadFormat)) {
                                                    upLoadList.add(uploadFormat);
                                                }
                                            } else {
                                                coverUrl = images[images.length - 1];
                                            }
                                        }
                                    }
                                }
                                break;
                            case FILE:
                                String filePath = getAttribute(object1.optJSONObject("attrs"), "src");
                                if (!filePath.startsWith("data:")) {
                                    if (filePath.contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                                        //if this is upload file(staring with '/com.zendavel.mobile.qnotes3/files/'), need to upload new file
                                        //if this is remote file(will start with Server url), then not need to upload
                                        uploadFormat.setFormat(FILE);
                                        uploadFormat.setSrc(filePath);
                                        if (!upLoadList.contains(uploadFormat)) {
                                            upLoadList.add(uploadFormat);
                                        }
                                    } else {
                                        // Remote files are queued only when a temp id is set and
                                        // their first path segment is not that id; for an existing
                                        // note they are left as they are.
                                        if (!tempNoteID.equals("")) {
                                            String[] files = filePath.split("/");
                                            if (!tempNoteID.equals(files[0])) {
                                                uploadFormat.setFormat(FILE);
                                                uploadFormat.setSrc(filePath);
                                                if (!upLoadList.contains(uploadFormat)) {
                                                    upLoadList.add(uploadFormat);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                unknownError(e);
            }
        }
    }

    /**
     * A list's children are items; each item's own children are passed to parserData, so an image
     * in a paragraph inside a bullet_list item is reached two levels down.
     */
    private void getList(JSONObject object) {
        JSONArray contentArray = object.optJSONArray("content");
        try {
            if (contentArray.length() != 0) {
                JSONObject object1;
                for (int i = 0; i < contentArray.length(); i++) {
                    object1 = new JSONObject(contentArray.get(i).toString());
                    JSONArray subContentArray = object1.optJSONArray("content");
                    for (int j = 0; j < subContentArray.length(); j++) {
                        parserData(new JSONObject(subContentArray.get(j).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            unknownError(e);
        }
    }

    /**
     * A table container is unpacked two levels, its children and then their children, each passed
     * to parserData, which handles nested table parts through getTableFormat.
     */
    private void getTable(JSONObject object) {
        JSONArray contentArray = object.optJSONArray("content");
        try {
            for (int i = 0; i < contentArray.length(); i++) {
                JSONArray subContentArray = new JSONObject(contentArray.get(i).toString()).optJSONArray("content");
                for (int j = 0; j < subContentArray.length(); j++) {
                    parserData(new JSONObject(subContentArray.get(j).toString()));
                }
            }
        } catch (JSONException e) {
            unknownError(e);
        }
    }

    /**
     * Passes each direct child of a table, row, column or cell to parserData.
     */
    private void getTableFormat(JSONObject object) {
        JSONArray contentArray = object.optJSONArray("content");
        try {
            for (int i = 0; i < contentArray.length(); i++) {
                parserData(new JSONObject(contentArray.get(i).toString()));
            }
        } catch (Exception e) {
            unknownError(e);
        }
    }

    /**
     * Returns the attribute as a string, or the literal two-quote text when it is missing or
     * empty. uploadCallback skips that value when rewriting content, because replacing it would
     * change every empty string in the document JSON.
     */
    private String getAttribute(JSONObject object, String attr) {
        String str=object.optString(attr);
        if (str.equals("")){
            str = "\"\"";
        }
        return str;
    }

    /**
     * Receives a new server id for a note being created.
     */
    private APICallback getNoteIDCallback = new APICallback() {
        @Override
        public void onSuccess(String resultString) {
            new Thread(() -> {
                try {
                    JSONObject object = new JSONObject(resultString);
                    tempNoteID = object.optString("note_id");
                    copyDefaultImage(tempNoteID);
                    // The id is saved as tmp_id on the row before parsing starts, after error.png
                    // has been copied into that id's share folder for failed downloads.
                    NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                    noteInfo.setTmp_id(tempNoteID);
                    DBUtility.updateNote(context, noteInfo, false);
                    parserContent();
                } catch (JSONException e) {
                    // An unreadable reply queues the note instead of failing it.
                    addRequestQueue();
                }
            }).start();
        }

        @Override
        public void onError(String error) {
            addRequestQueue();
        }
    };


    /**
     * Receives the id for a conflict copy. Unlike getNoteIDCallback it does not store the id on
     * the original row; upLoadFile later puts it on the new conflict row. An unreadable reply
     * fails the sync instead of queueing it.
     */
    private APICallback getConflictNoteIDCallback = new APICallback() {
        @Override
        public void onSuccess(String resultString) {
            new Thread(() -> {
                try {
                    JSONObject object = new JSONObject(resultString);
                    tempNoteID = object.optString("note_id");
                    copyDefaultImage(tempNoteID);
                    parserContent();
                } catch (JSONException e) {
                    unknownError(e);
                }
            }).start();
        }

        @Override
        public void onError(String error) {
            addRequestQueue();
        }
    };

    /**
     * Reads note_info.version from the server reply and compares it with the row's offline
     * version. The server version is written to the row first; updateNote later sends it and
     * syncRuleCallback reads it.
     */
    private APICallback checkVersionCallback = new APICallback() {
        @Override
        public void onSuccess(String resultString) {
            new Thread(() -> {
                try {
                    DebugLog.log("[checkVersionCallback] result= " + resultString);
                    JSONObject object = new JSONObject(resultString);
                    JSONObject content = object.getJSONObject("note_info");
                    // A non-numeric version throws NumberFormatException, which the general catch
                    // below turns into unknownError.
                    int serverVersion = Integer.parseInt(content.optString("version"));
                    NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                    noteInfo.setVersion(String.valueOf(serverVersion));
                    DBUtility.updateNote(context, noteInfo, false);
                    int localVersion = noteInfo.getOfflineVersion();
                    DebugLog.log("Server version: " + serverVersion + ", Local offline version: " + localVersion);
                    DebugLog.log("[checkVersionCallback] noteID=" + noteID
                            + ",\n offline note version=" + noteInfo.getOfflineVersion()
                            + ",\n clientID=" + EditorUtil.getClientID()
                            + ",\n note name=" + noteInfo.getNote_name()
                            + ",\n local note id=" + localNoteID
                            + ",\n offline steps=" + noteInfo.getOfflineSteps()
                            + ",\n offline content=" + noteInfo.getOfflineContent()
                            + ",\n content=" + noteInfo.getContent());
                    // Without a chosen conflict rule, the decision is handed to syncRuleCallback:
                    // a dialog on the UI thread when the app is in the foreground, the duplicate
                    // rule otherwise. This thread stops here either way.
                    if (!NoteUtil.checkIfSelectSyncConflictRule(context)) {
                        DebugLog.log("[checkVersionCallback] select sync rule");
                        if (AppController.isForeground()) {
                            DebugLog.log("[checkVersionCallback] app in foreground");
                            BaseActivity.getNowFragment().getActivity().runOnUiThread(() -> NoteUtil.showSyncOptionDialog(BaseActivity.getNowFragment().getActivity(), noteInfo, syncRuleCallback));
                        } else {
                            DebugLog.log("[checkVersionCallback] app in background");
                            NoteUtil.setConflictRuleAsDuplicate(context, syncRuleCallback, noteInfo);
                        }
                        return;
                    }
                    // Example: server 5 and offline 3 means the server has moved ahead. With
                    // continue-sync set, the offline steps are sent to be rebased on the server;
                    // otherwise a new id is requested and the local content becomes a separate
                    // conflict note.
                    if (serverVersion > localVersion) {
                        if(AppController.getInstance().isSyncHandlingContinueSync()) {
                            SystemAPI.updateSteps(context, noteID, noteInfo.getOfflineVersion(), EditorUtil.getClientID(), noteInfo.getOfflineSteps(), noteInfo.getOfflineContent(), updateStepsAPICallback);
                        } else {
                            NoteAPI.getNoteID(context, mountUserID, connectionID, getConflictNoteIDCallback);
                        }
                    } else {
                        // Server not ahead, for example both at 3: the local content is uploaded,
                        // unless the editor fragment is attached and visible, in which case the
                        // task returns without uploading or calling back.
                        if (BaseActivity.noteEditorFragment != null) {
                            if (BaseActivity.noteEditorFragment.isAdded()) {

                                View layout = BaseActivity.noteEditorFragment.getView();
                                if (layout != null && layout.getGlobalVisibleRect(new Rect())) {
                                    DebugLog.log("[checkVersionCallback] noteEditorFragment is added & visible");
                                    //TODO: send message to reload content
                                    return;
                                } else {
                                    DebugLog.log("[checkVersionCallback] noteEditorFragment is added but not visible");
                                }
                            }
                        }
                        parserContent();
                    }
                } catch (JSONException e) {
                    unknownError(e);
                } catch (Exception e) {
                    unknownError(e);
                }
            }).start();
        }

        @Override
        public void onError(String error) {
            addRequestQueue();
        }
    };

    /**
     * Makes the same decision as checkVersionCallback once a rule is chosen, with continueRebase
     * in place of the stored setting. noteInfo.getVersion holds the server version that
     * checkVersionCallback saved.
     */
    public NoteUtil.SyncRuleCallback syncRuleCallback = new NoteUtil.SyncRuleCallback() {
        @Override
        public void onSyncRuleContinueRebase(boolean continueRebase, NoteInfo noteInfo) {
            int serverVersion = Integer.parseInt(noteInfo.getVersion());
            int localVersion = noteInfo.getOfflineVersion();
            if (serverVersion > localVersion) {
                if (continueRebase) {
                    SystemAPI.updateSteps(context, noteID, noteInfo.getOfflineVersion(), EditorUtil.getClientID(), noteInfo.getOfflineSteps(), noteInfo.getOfflineContent(), updateStepsAPICallback);
                } else {
                    NoteAPI.getNoteID(context, mountUserID, connectionID, getConflictNoteIDCallback);
                }
            } else {
                if (BaseActivity.noteEditorFragment != null) {
                    if (BaseActivity.noteEditorFragment.isAdded()) {

                        View layout = BaseActivity.noteEditorFragment.getView();
                        if (layout != null && layout.getGlobalVisibleRect(new Rect())) {
                            DebugLog.log("[onSyncRuleContinueRebase] noteEditorFragment is added & visible");
                            //TODO: send message to reload content
                            return;
                        } else {
                            DebugLog.log("[onSyncRuleContinueRebase] noteEditorFragment is added but not visible");
                        }
                    }
                }
                parserContent();
            }
        }
    };

    /**
     * Handles the rebase reply. Only a "message" of "success" counts; anything else fails through
     * unknownError with no exception.
     */
    private APICallback updateStepsAPICallback = new APICallback() {
        @Override
        public void onSuccess(String resultString) {
            new Thread(() -> {
                try {
                    JSONObject object_addCommand = new JSONObject(resultString);
                    String message = object_addCommand.getString("message");
                    if (message.equals("success")) {
                        DebugLog.log("Merge Notes Success");
                        // After a merge the server copy is current, so the offline steps and
                        // content are reset and fresh data is fetched.
                        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                        noteInfo.setNoteStatus(null);
                        DBUtility.updateNote(context, noteInfo, false);
                        if (cacheFolderName != null) {
                            FileManager.deleteFile(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath());
                        }
                        NoteAPI.getNoteInfo(context, noteID, mountUserID, connectionID, getNoteInfoCallback);
                        // Tags here are sent with the server id, as in the other paths.
                        callAddTagApi(noteID);
                        resetOfflineData(noteInfo);
                        callback.onSucceed(localNoteID);
                    } else {
                        unknownError(null);
                    }
                } catch (JSONException e) {
                    unknownError(e);
                }
            }).start();
        }

        @Override
        public void onError(String error) {
            addRequestQueue();
        }
    };

    /**
     * Saves the server's note data locally. The row's current status is copied in first, so the
     * refresh does not overwrite the status this task manages. Failures are ignored.
     */
    private APICallback getNoteInfoCallback = new APICallback() {
        @Override
        public void onSuccess(String resultString) {
            new Thread(() -> {
                NoteForNoteInfo noteInfo = new Gson().fromJson(resultString, NoteForNoteInfo.class);
                noteInfo.getNoteInfo().setMountUserID(mountUserID);
                noteInfo.getNoteInfo().setConnectionID(connectionID);
                noteInfo.getNoteInfo().setNoteStatus(DBUtility.getNoteInfo(context, localNoteID, false, new String[]{"status"}).getNoteStatus());
                SyncManager.saveNoteContent(context, noteInfo, true);
                DBUtility.notifyNoteTable(context);
            }).start();
        }

        @Override
        public void onError(String error) {

        }
    };


    /**
     * Success for the head of upLoadList, which is the item just transferred. It updates content,
     * then removes the head and continues the same chain it came from: upLoadFile, or
     * downloadImage for "parser".
     */
    private FileManager.UpLoadFileCallback uploadCallback = new FileManager.UpLoadFileCallback() {
        @Override
        public void onSucceed(String resultObj, String localPath) {
            try {
                JSONObject object = new JSONObject(resultObj);
                String remoteUrl = object.optString("url");
                // A missing url becomes a single space, so the split and replace below still have
                // a value.
                if (remoteUrl.equals("")) {
                    remoteUrl = " ";
                }
                DebugLog.log("uploadCallback = " + object.toString());
                DebugLog.log("uploadCallback url = " + remoteUrl);
                if (upLoadList.get(0).getFormat().equals(IMAGE)){
                    String[] temp = remoteUrl.split("/");
                    coverUrl = temp[temp.length-1];
                    DebugLog.log("coverUrl: " + coverUrl);
                }
                //add a file from /com.zendavel.mobile.qnotes3/files/share/
                if (upLoadList.get(0).getSrc().contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                    // The local file is also copied into share/<note id> under the server's file
                    // name, using the temp id for create and parser and the server id otherwise.
                    File dir;
                    if (serviceType.equals("create") || serviceType.equals("parser")) {
                        dir = FileManager.createFolder(context.getFilesDir(), "share/" + tempNoteID);
                    } else {
                        dir = FileManager.createFolder(context.getFilesDir(), "share/" + noteID);
                    }
                    String[] temp = remoteUrl.split("/");
                    String target_filename = temp[temp.length-1];
                    DebugLog.log("copy file from " + localPath + " to " + dir.getPath());
                    FileManager.copyFile(localPath, dir.getPath(), target_filename);
                }
                if (!serviceType.equals("parser")) {
                    DebugLog.log("[uploadCallback] src= " + upLoadList.get(0).getSrc() + ", src == empty? " + upLoadList.get(0).getSrc().equals("") + " src==\"\"? " + upLoadList.get(0).getSrc().equals("\"\""));
                    // Every occurrence of the old path is replaced, and the row is saved at once,
                    // so content already rewritten stays on the row if a later upload fails.
                    if (!upLoadList.get(0).getSrc().equals("\"\"")) {
                        DebugLog.log(upLoadList.get(0).getSrc() + " replace to " + remoteUrl);
                        content = content.replace(upLoadList.get(0).getSrc(), remoteUrl);
                        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                        noteInfo.setContent(content);
                        DBUtility.updateNote(context, noteInfo, false);
                    }
                    upLoadList.remove(0);
                    upLoadFile();
                } else {
                    // Parser items are matched by the original download URI, since their src is
                    // the cache path, not text in the document.
                    if (!upLoadList.get(0).getDownloadUri().equals("\"\"")) {
                        content = content.replace(upLoadList.get(0).getDownloadUri(), remoteUrl);
                        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                        noteInfo.setContent(content);
                        DBUtility.updateNote(context, noteInfo, false);
                    }
                    upLoadList.remove(0);
                    downloadImage();
                }
            } catch (JSONException e) {
                // JSON errors fail the sync; other exceptions are only logged, and the chain does
                // not continue.
                unknownError(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }

        @Override
        public void onFailed(String error, String localPath) {
            // One failed transfer stops the chain and queues the note; items after it are not
            // tried.
            DebugLog.log("UpLoad file fail: " + error);
            addRequestQueue();
        }
    };


    /**
     * Adds the conflict copy on the server under tempNoteID. Before the request, the name gets the
     * conflict prefix, both in this field and on the copy's row.
     */
    private void createConflictNote() {
        SyncParameters parameters = new SyncParameters();
        parameters.setNoteID(tempNoteID);
        parameters.setLocalNoteID(localConflictNoteID);
        parameters.setNotebookID(notebookID);
        parameters.setSectionID(sectionID);
        parameters.setLocalNotebookID(localNotebookID);
        parameters.setLocalSectionID(localSectionID);
        parameters.setMountUserID(mountUserID);
        parameters.setConnectionID(connectionID);
        noteName = context.getResources().getString(R.string.conflict_note_name_prefix) + noteName;
        NoteInfo info = DBUtility.getNoteInfo(context, localConflictNoteID, false);
        info.setNote_name(noteName);
        DBUtility.updateNote(context, info, false);
        parameters.setFirstParameter(noteName);
        parameters.setSecondParameter(content);
        parameters.setThirdParameter(summary);
        parameters.setFourthParameter(coverUrl);
        SyncManager.sendRequest(context, SyncManager.Action.ADD_NOTE, parameters, new ResultReceiver(new android.os.Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    DebugLog.log("Create Conflict Notes Success");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Success ends the sync for both rows: both statuses are cleared, the
                            // copy's tmp_id is cleared and both rows' offline data are reset. The
                            // original is then refreshed from the server, and tags go to the
                            // copy's new id.
                            NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
                            noteInfo.setNoteStatus(null);
                            DBUtility.updateNote(context, noteInfo, false);
                            NoteInfo conflictInfo = DBUtility.getNoteInfo(context, localConflictNoteID, false);
                            conflictInfo.setTmp_id("");
                            conflictInfo.setNoteStatus(null);
                            DBUtility.updateNote(context, conflictInfo, false);
                            resetOfflineData(noteInfo);
                            resetOfflineData(conflictInfo);
                            if (cacheFolderName != null) {
                                FileManager.deleteFile(FileManager.createFolder(context.getFilesDir(), cacheFolderName).getPath());
                            }
                            NoteAPI.getNoteInfo(context, noteID, mountUserID, connectionID, getNoteInfoCallback);
                            String note_id = resultData.getString("request_return");
                            callAddTagApi(note_id);
                            callback.onSucceed(localNoteID);
                        }
                    }).start();
                } else if (resultCode == 1) {
                    // The copy row is deleted before queueing, so no unsynced copy remains in the
                    // local table.
                    DBUtility.deleteNote(context, localConflictNoteID, true);
                    addRequestQueue();
                }
            }
        });
    }

    /**
     * Sets the offline content to a document with one empty left-aligned paragraph, the steps to
     * an empty array and the offline version to 1, then saves the row.
     */
    private void resetOfflineData(NoteInfo noteInfo){
        DebugLog.log("[resetOfflineData] local note id= " + noteInfo.getLocal_note_id() + ", note name= " + noteInfo.getNote_name());
        noteInfo.offlineContent = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"class\":\"\",\"align\":\"left\",\"indent\":0}}]}";
        noteInfo.offlineSteps = "[]";
        noteInfo.offlineVersion = 1;
        DebugLog.log("[resetOfflineData] reset offline Content");
        DBUtility.updateNote(context, noteInfo, false);
    }

    /**
     * Uploads each attachment found in the pending offline steps and keys it by file name in
     * localImageFilePath. The step callbacks remove keys as uploads succeed, and the last removal
     * starts handleSyncTask once. A failed upload queues the note for retry instead.
     */
    private void replaceLocalImageFilePathStepToServer(String steps) {
        // Steps that are not a JSON array, or that lack the expected slice structure, leave the
        // list null and go straight to handleSyncTask.
        ArrayList<String> localImgFilePathInStep = null;
            try {
                localImgFilePathInStep = getImageFilePath(new JSONArray(steps));
            } catch (JSONException e) {
                DebugLog.log(e.getMessage());
            }
        if (localImgFilePathInStep != null && localImgFilePathInStep.size() > 0) {
            DebugLog.log("[replaceLocalImageFilePathStepToServer] localImgFilePathInStep size= " + localImgFilePathInStep.size());
            localImageFilePath = new HashMap<>();
            // Keys are file names, so two paths ending in the same name share one entry, which the
            // first successful upload of that name removes. Uploads run in parallel against the
            // server note id, and their callbacks can arrive in any order.
            for (int i = 0; i < localImgFilePathInStep.size(); i++) {
                String[] temp = localImgFilePathInStep.get(i).split("/");
                String key = temp[temp.length - 1];
                localImageFilePath.put(key, localImgFilePathInStep.get(i));
                // fileType is filled alongside the path list, so index i matches.
                if(fileType.get(i).equalsIgnoreCase(IMAGE)){
                    FileManager.upLoadImage(context, new File(localImgFilePathInStep.get(i)), noteID, connectionID, false, uploadImageStepCallback);
                }else {
                    FileManager.upLoadFile(context ,new File(localImgFilePathInStep.get(i)),noteID,connectionID,false,uploadFileStepCallback);
                }

            }
        } else {
            handleSyncTask();
        }
    }

    /**
     * Collects src values of image and file nodes found directly in each step's slice.content,
     * skipping any src containing the app's package name, and records each node type in fileType
     * at the same index. A step without slice or slice.content throws JSONException. Example: one
     * image node with src "/tmp/a.png" adds "/tmp/a.png" and "image".
     */
    public ArrayList<String> getImageFilePath(JSONArray jsonArray) throws JSONException {
        ArrayList<String> imagePathList = new ArrayList<>();
        fileType  = new ArrayList<>();
        if (jsonArray.length() != 0) {
            JSONObject object;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = new JSONObject(jsonArray.get(i).toString());
                JSONObject sliceObj = object.getJSONObject("slice");
                JSONArray sliceContentArray = sliceObj.getJSONArray("content");
                for (int j = 0; j < sliceContentArray.length(); j++) {
                    object = new JSONObject(sliceContentArray.get(j).toString());
                    if (object.getString("type").equals(IMAGE) || object.getString("type").equals(FILE)) {
                        String imagePath = getAttribute(object.optJSONObject("attrs"), "src");
                        if (!imagePath.contains("com.zendavel.mobile.qnotes3")) {
                            imagePathList.add(imagePath);
                            fileType.add(object.optString("type"));
                        }
                    }
                }
            }
        }
        return imagePathList;
    }

    /**
     * Rewrites the steps with the returned url, drops the file name from the pending map, and
     * starts handleSyncTask when the last entry goes.
     */
    private FileManager.UpLoadFileCallback uploadImageStepCallback = new FileManager.UpLoadFileCallback() {
        @Override
        public void onSucceed(String resultObj, String localPath) {
            try {
                JSONObject object = new JSONObject(resultObj);
                DebugLog.log("[uploadImageCallback] upload image ok json = " + object.toString());
                replaceImageFileLocalPathToServer(object);
                if (localImageFilePath != null) {
                    localImageFilePath.remove(object.optString("fileName"));
                }
                if (localImageFilePath != null && localImageFilePath.size() == 0) {
                    localImageFilePath = null;
                    handleSyncTask();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String error, String localPath) {
            // Only the first failure queues the note: nulling the map makes later callbacks of
            // this round skip both the queue and handleSyncTask.
            DebugLog.log("[uploadImageStepCallback] error= " + error);
            if (localImageFilePath != null) {
                localImageFilePath = null;
                addRequestQueue();
            }
        }
    };

    /**
     * Same bookkeeping as uploadImageStepCallback, for file attachments.
     */
    private FileManager.UpLoadFileCallback uploadFileStepCallback = new FileManager.UpLoadFileCallback() {
        @Override
        public void onSucceed(String resultObj, String localPath) {
            try {
                JSONObject object = new JSONObject(resultObj);
                DebugLog.log("[uploadFileCallback] ok json= " + object.toString());
                String ext = FileManager.getExtensionFromFilename(object.optString("fileName"));
                FileManager.getFileType(ext);
                replaceImageFileLocalPathToServer(object);
                if (localImageFilePath != null) {
                    localImageFilePath.remove(object.optString("fileName"));
                }
                if (localImageFilePath != null && localImageFilePath.size() == 0) {
                    localImageFilePath = null;
                    handleSyncTask();
                }
            } catch (NullPointerException |
                     JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String error, String localPath) {
            DebugLog.log("[uploadFileStepCallback] error= " + error);
            if (localImageFilePath != null) {
                localImageFilePath = null;
                addRequestQueue();
            }
        }
    };

    /**
     * Re-parses the current offlineSteps, which already holds rewrites from earlier uploads. It
     * sets src to the returned url on every image or file node whose attrs.title matches the
     * returned fileName, ignoring case; matching is by title, not by the old src. The result goes
     * back into the field and the row.
     */
    private void replaceImageFileLocalPathToServer(JSONObject jsonObject) throws JSONException {
        DebugLog.log("[replaceImageFileLocalPathToServer]");
        JSONArray jsonArray = new JSONArray(offlineSteps);
        DebugLog.log("jsonArray before update = " + jsonArray.toString());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);
            JSONObject sliceObj = object.optJSONObject("slice");
            JSONArray sliceContentArray = sliceObj.getJSONArray("content");
            for (int j = 0; j < sliceContentArray.length(); j++) {
                String type = (String) ((JSONObject) sliceContentArray.get(j)).opt("type");
                if(type.equals(IMAGE) || type.equals(FILE)) {
                    String fileName = ((JSONObject) ((JSONObject) sliceContentArray.get(j)).opt("attrs")).getString("title");
                    if (fileName.equalsIgnoreCase(jsonObject.optString("fileName"))) {
                        ((JSONObject) ((JSONObject) sliceContentArray.get(j)).opt("attrs")).put("src", jsonObject.optString("url"));
                    }
                }
            }
        }
        offlineSteps = jsonArray.toString();
        DebugLog.log("jsonArray after update= " + offlineSteps);
        if (!offlineSteps.isEmpty() && offlineSteps.length() > 0) {
            NoteInfo info = DBUtility.getNoteInfo(context, localNoteID, false);
            info.setOfflineSteps(offlineSteps);
            DBUtility.updateNote(context, info, false);
        }

    }

    /**
     * Returns the row to its pending state without the sync_ prefix, such as sync_update back to
     * update. It then sends tags, saves, records the note with SyncManager.updateSyncData and
     * reports failure. Any other serviceType keeps the current status.
     */
    private void addRequestQueue() {
        FunctionUtils.printCallStack();
        DebugLog.log("Add Request Queue: " + localNoteID);
        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
        switch (serviceType) {
            case "create":
                noteInfo.setNoteStatus("create");
                break;
            case "update":
                noteInfo.setNoteStatus("update");
                break;
            case "parser":
                noteInfo.setNoteStatus("parser");
                break;
        }
        TagManager tagManager = new TagManager(context, noteID, tagList, localNoteID, connectionID, mountUserID);
        tagManager.addTag();
        DBUtility.updateNote(context, noteInfo, false);
        SyncManager.updateSyncData(context, localNoteID, "note");
        callback.onFailed(localNoteID);
    }

    /**
     * Clears the status instead of restoring a pending one, so the note is not marked for retry,
     * then reports failure. e is null when the rebase reply was not a success.
     */
    private void unknownError(Exception e) {
        FunctionUtils.printCallStack();
        if(e != null)
            e.printStackTrace();
        DebugLog.logE("unknownError");
        NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
        DebugLog.log("Handle Unknown Error, note name= " + noteInfo.getNote_name() + ", local note id= " + localNoteID);
        noteInfo.setNoteStatus(null);
        DBUtility.updateNote(context, noteInfo, false);
        callback.onFailed(localNoteID);
    }

    /**
     * Copies the bundled asset error.png to share/<tmpID>/error.png through a 1024-byte buffer.
     * errorImagePath is set before the copy, so it names the target even if the copy fails with an
     * IOException, which is only logged.
     */
    private void copyDefaultImage(String tmpID) {
        try {
            File dir = FileManager.createFolder(context.getFilesDir(), "share/" + tmpID);
            File file = new File(dir, "error.png");
            errorImagePath = file.getPath();
            if (!file.exists()) {
                file.createNewFile();
            }

            InputStream inputStream = context.getAssets().open("error.png");
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            inputStream.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            DebugLog.log(e.getMessage());
        }
    }

    /**
     * Runs once doInBackground returns, which can be before the uploads and requests it started
     * have finished.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        ((NotesService) context).getAsyncTaskStatusMap().remove(tempNoteID);
    }

    /**
     * One transfer item: format is IMAGE or FILE, src is the local or remote path, and downloadUri
     * is the remote source for parser downloads.
     */
    private class UploadFormat {
        String format;
        String src;
        String downloadUri;

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getDownloadUri() {
            return downloadUri;
        }

        public void setDownloadUri(String downloadUri) {
            this.downloadUri = downloadUri;
        }

        /**
         * Compares all three fields, so contains in getContent finds an item with the same format,
         * src and downloadUri; hashCode uses the same fields to stay consistent with it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UploadFormat that = (UploadFormat) o;
            return Objects.equals(getFormat(), that.getFormat()) && Objects.equals(getSrc(), that.getSrc()) && Objects.equals(getDownloadUri(), that.getDownloadUri());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getFormat(), getSrc(), getDownloadUri());
        }

    }

}
