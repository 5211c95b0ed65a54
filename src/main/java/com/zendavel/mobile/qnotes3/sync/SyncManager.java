/*
 * Runs note-sync requests in a foreground IntentService. Callers post an Action and a
 * SyncParameters object through sendRequest, and onHandleIntent hands each one to modifyDBFirst on
 * the service's worker thread. modifyDBFirst applies the change to the local database first and
 * records pending rows through updateSyncData. It then calls doRequest, which makes the matching
 * server API call. In its callbacks doRequest writes server IDs back, deletes the pending rows and
 * replies through the ResultReceiver under the key "request_return", with code 0 for success and 1
 * for error. The static helpers below create local notebooks, sections and notes, merge server
 * lists into the database, and cache note content and images, broadcasting a message when caching
 * completes.
 */
package com.zendavel.mobile.qnotes3.sync;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.api.ErrorHandler;
import com.zendavel.mobile.qnotes3.api.MyApi;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.api.SearchAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.api.SystemAPI;
import com.zendavel.mobile.qnotes3.api.TagAPI;
import com.zendavel.mobile.qnotes3.api.UserAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.fragment.NoteListFragment;
import com.zendavel.mobile.qnotes3.model.Account;
import com.zendavel.mobile.qnotes3.model.AddModel;
import com.zendavel.mobile.qnotes3.model.BaseModel;
import com.zendavel.mobile.qnotes3.model.Cookie;
import com.zendavel.mobile.qnotes3.model.CopyNote;
import com.zendavel.mobile.qnotes3.model.EditPublicLink;
import com.zendavel.mobile.qnotes3.model.GenPublicLink;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteForNoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteList;
import com.zendavel.mobile.qnotes3.model.NoteListForTag;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.NotebookInfo;
import com.zendavel.mobile.qnotes3.model.RecycleList;
import com.zendavel.mobile.qnotes3.model.SearchResult;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionInfo;
import com.zendavel.mobile.qnotes3.model.SectionList;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.model.SiteInfo;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.SiteSummary;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.model.TagList;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.NotificationsHelper;
import com.lanmetro.debugtools.DebugLog;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * IntentService handles queued intents one at a time on a single worker thread. Most server
 * replies, however, arrive later in API callbacks, many of which start their own threads, so work
 * from several requests can overlap after their calls are sent.
 */
public class SyncManager extends IntentService {
	/**
	 * sendRequest writes the RESULT_RECEIVER, SYNC_ACTION and SYNC_PARAMETER extras, and
	 * onHandleIntent reads them back. SYNC_ACTION also serves as the broadcast action in
	 * checkCached.
	 */
	public static final String RESULT_RECEIVER = "result_receiver";
	public static final String ACTION = "action";
	public static final String API_CALLBACK = "apiCallback";
	public static final String SYNC_ACTION = "sync_action";
	public static final String SYNC_PARAMETER = "sync_parameter";
	public static final String SYNC_PARAMETERS = "syncParameters";
	/**
	 * These type strings form the second half of the key of a pending-sync row, beside the local
	 * ID. updateSyncData creates or refreshes a row, and DBUtility.deleteSyncData removes it once
	 * the server confirms.
	 */
	public static final String SYNC_TYPE_NOTE = "note";
	public static final String SYNC_TYPE_NOTEBOOK = "notebook";
	public static final String SYNC_TYPE_SECTION = "section";
	private static String TAG = "SyncManager";
	private static APICallback apiCallback;

	/**
	 * Each constant selects one branch in modifyDBFirst and one in doRequest; DELETE_NOTE and
	 * DELETE_MULTIPLE_NOTE share a branch in doRequest. In doRequest, GET_NOTEBOOK_MODIFY, ADD_TAG
	 * and TEST make no server call and send no result. Enums are Serializable, which lets the
	 * action travel as an intent extra.
	 */
	public enum Action {
		ADD_NOTEBOOK,
		RENAME_NOTEBOOK,
		DELETE_NOTEBOOK,
		GET_NOTEBOOK_MODIFY,
		ADD_SECTION,
		RENAME_SECTION,
		DELETE_SECTION,
		MOVE_TO_SECTION,
		ADD_NOTE,
		UPDATE_NOTE_CONTENT,
		RENAME_NOTE,
		DELETE_NOTE,
		COPY_NOTE,
		GET_NOTE_LIST,
		GET_RECYCLE_NOTE,
		MOVE_TO_NOTE,
		EMPTY_TRASH,
		RESTORE_ALL_TRASH,
		ENCRYPT_NOTE,
		DECRYPT_NOTE,
		RESTORE_TRASH_NOTE,
		DELETE_TRASH_NOTE,
		DELETE_NOTE_BATCH,
		MOVE_TO_NOTE_BATCH,
		GET_TAG_NOTE,
		GET_TAG_LIST,
		ADD_TAG,
		RENAME_TAG,
		DELETE_TAG,
		GEN_PUBLIC_LINK,
		EDIT_PUBLIC_LINK,
		SEARCH_NOTE,
		GET_COOKIE,
		LOGINID,
		MOUNT_CLOUD,
		MOUNT_NAS,
		UNMOUNT,
		SITE_INFO,
		SITE_SUMMARY,
		CACHE,
		TEST,
		DELETE_MULTIPLE_NOTE
	}

	/**
	 * The name passed to the superclass names the worker thread that IntentService creates.
	 */
	public SyncManager() {
		super("sync_service");
	}

	/**
	 * sendRequest starts this service with startForegroundService, and Android requires such a
	 * service to call startForeground shortly after it is created. That is why the notification is
	 * posted here, before any intent is handled.
	 */
	public void onCreate() {
		super.onCreate();
		Notification notification = NotificationsHelper.createNotification(this);
		startForeground(101, notification);
	}

	/**
	 * Builds the intent that onHandleIntent later unpacks. The parameters travel as a Serializable
	 * extra, so SyncParameters and everything it holds, including its note list, must be
	 * serializable.
	 */
	public static void sendRequest(Context context, Action action, SyncParameters parameters, ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, SyncManager.class);
		intent.putExtra(SYNC_ACTION, action);
		intent.putExtra(SYNC_PARAMETER, parameters);

		// The receiver is optional at this point, but the send helpers call resultReceiver.send
		// with no null check. Any action that reports a result therefore needs a non-null
		// receiver.
		if(resultReceiver != null)
			intent.putExtra(RESULT_RECEIVER, resultReceiver);

		context.startForegroundService(intent);
	}

	/**
	 * The service only supports being started, so binding yields no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the IntentService worker thread. The casts depend on sendRequest having stored the
	 * action and parameters under these keys. If the parameters are missing, modifyDBFirst fails
	 * at its first getter.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getExtras() != null) {
			modifyDBFirst(getApplicationContext(), (Action) intent.getSerializableExtra(SYNC_ACTION), (SyncParameters) intent.getSerializableExtra(SYNC_PARAMETER), (ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER));
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Performs the local half of an action, then always ends in doRequest with the same arguments.
	 * Views that read the database can therefore show the change before the server answers.
	 * Pending-sync rows written here stay until the matching doRequest success callback deletes
	 * them, so a failed server call leaves the row in place. Being public and static, it can also
	 * be called directly on any thread, without going through the service.
	 */
	public static void modifyDBFirst(Context context, Action action, SyncParameters parameters, ResultReceiver resultReceiver) {
		final String notebookID = parameters.getNotebookID();
		String sectionID = parameters.getSectionID();
		final String noteID = parameters.getNoteID();
		final String tagID = parameters.getTagID();
		final String localNotebookID = parameters.getLocalNotebookID();
		final String localSectionID = parameters.getLocalSectionID();
		final String localNoteID = parameters.getLocalNoteID();
		final String localTagID = parameters.getLocalTagID();
		String mountUserID = parameters.getMountUserID();
		String connectionID = parameters.getConnectionID();
		final ArrayList<Note> noteList = parameters.getNoteList();
		DebugLog.log("[modifyDBFirst] send action= " + action.toString());
		// Branches that only call doRequest have no local step. Their result comes entirely from
		// the server callback.
		switch (action){
			case ADD_NOTEBOOK:
				// Expects createLocalNotebook to have run already. The new section is taken to be
				// the last one in the notebook, and the new note the last one in that section.
				// With the single section and single note that createLocalNotebook makes, size
				// minus one is index 0 in both lists. An empty list would throw
				// IndexOutOfBoundsException.
				updateSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);

				ArrayList<Section> sectionList = DBUtility.getSectionListFromNbID(context, localNotebookID);
				String sectionID_L = sectionList.get(sectionList.size()-1).getLocalSecId();
				updateSyncData(context, sectionID_L , SYNC_TYPE_SECTION);

				ArrayList<Note> noteListFromSecID = DBUtility.getNoteListFromSecID(context, sectionID_L);
				String noteID_L = noteListFromSecID.get(noteListFromSecID.size()-1).getLocal_note_id();
				updateSyncData(context, noteID_L, SYNC_TYPE_NOTE);

				// The doRequest callback updates the rows named by the parameters' localSectionID
				// and localNoteID, not by sectionID_L and noteID_L. Callers must therefore set
				// those parameters to the same rows found here.
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RENAME_NOTEBOOK:
				// The name comes from the first parameter. The local row is renamed and
				// time-stamped before the server call, and the name stays even if the call fails;
				// only the pending row shows the change was not confirmed.
				String name = parameters.getFirstParameter();
				Notebook notebook = DBUtility.getNotebook(context, localNotebookID,  false);
				notebook.setNb_name(name);
				notebook.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateNotebook(context, notebook, true);

				updateSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_NOTEBOOK:
				// Disables the notebook together with all of its sections and notes before the
				// server delete.
				disableLocalNotebook(context, localNotebookID);

				updateSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);

				DBUtility.notifyNotebookTable(context);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_NOTEBOOK_MODIFY:
				// No local change is made; doRequest only records a pending row for the notebook.
				doRequest(context, action, parameters, resultReceiver);
				break;
			case ADD_SECTION:
				// Relies on createLocalSection having added exactly one note to the new section.
				// The last note in the section list is treated as that note, and an empty list
				// throws.
				updateSyncData(context, localSectionID, SYNC_TYPE_SECTION);
				ArrayList<Note> noteListFromSec = DBUtility.getNoteListFromSecID(context, localSectionID);
				String noteIDLSec = noteListFromSec.get(noteListFromSec.size()-1).getLocal_note_id();
				updateSyncData(context, noteIDLSec, SYNC_TYPE_NOTE);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RENAME_SECTION:
				String rename = parameters.getFirstParameter();
				// The first parameter becomes the section's new name. getSection must find the
				// local row, since its result is used without a null check.
				Section section = DBUtility.getSection(context, localSectionID, false);
				section.setSec_name(rename);
				section.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateSection(context, section, true);

				updateSyncData(context, localSectionID, SYNC_TYPE_SECTION);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_SECTION:
				// disableLocalSection also lowers the parent notebook's section count and the
				// section's note count.
				disableLocalSection(context, localSectionID);

				updateSyncData(context, localSectionID, SYNC_TYPE_SECTION);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case MOVE_TO_SECTION:
				// Moves a section to another notebook. Both the server notebook ID and the local
				// notebook ID come from the parameters.
				Section secToMove = DBUtility.getSection(context, localSectionID, false);
				// The source notebook is read before setLocalNbId overwrites it, so the section
				// count can move from the old notebook to the new one. For example, moving one
				// section from a notebook with 3 sections to one with 1 leaves both with 2.
				String localNbIdFrom = secToMove.getLocalNbId();
				secToMove.setNb_id(notebookID);
				secToMove.setLocalNbId(localNotebookID);
				secToMove.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateSection(context, secToMove, false);

				DBUtility.minusSectionNumber(context, localNbIdFrom);
				DBUtility.addSectionNumber(context, localNotebookID);

				DBUtility.notifyNotebookTable(context);
				DBUtility.notifySectionTable(context);

				// Each note in the moved section is re-parented to the new notebook and gets its
				// own pending row, because note rows carry their notebook IDs separately from
				// their section.
				ArrayList<Note> noteListModifySec = DBUtility.getNoteListFromSecID(context, localSectionID);
				for(int i = 0; i < noteListModifySec.size(); i++)
				{
					Note currentNote = noteListModifySec.get(i);
					currentNote.setNb_id(notebookID);
					currentNote.setLocal_nb_id(localNotebookID);
					currentNote.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					DBUtility.updateNote(context, currentNote, false);
					updateSyncData(context, currentNote.getLocal_note_id(), SYNC_TYPE_NOTE);
				}

				updateSyncData(context, localSectionID, SYNC_TYPE_SECTION);

				doRequest(context, action, parameters, resultReceiver);
				break;
			case ADD_NOTE:
				// The note row must already exist under localNoteID, because the doRequest
				// callback loads it by that ID and writes the server note_id onto it.
				doRequest(context, action, parameters, resultReceiver);
				break;
			case UPDATE_NOTE_CONTENT:
				// The three parameters are content, version and user color. Unlike a rename, no
				// update time is set and no pending row is written here. The fourth parameter, the
				// cover URL, is only read in doRequest and sent to the server.
				String content = parameters.getFirstParameter();
				String sum = parameters.getSecondParameter();
				String userColor = parameters.getThirdParameter();

				// The note is loaded as NoteInfo, the type that carries content, version and
				// color, so updateNote writes those fields.
				NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
				noteInfo.setContent(content);
				DebugLog.log("SyncManager", "setversion=" + sum);
				noteInfo.setVersion(sum);
				noteInfo.setUser_color(userColor);

				DBUtility.updateNote(context, noteInfo, false);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RENAME_NOTE:
				String renameNote = parameters.getFirstParameter();
				// The first parameter is the new note name.
				Note note = DBUtility.getNote(context, localNoteID, false);
				note.setNote_name(renameNote);
				note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateNote(context, note, false);

				updateSyncData(context, localNoteID, SYNC_TYPE_NOTE);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_NOTE:
				// Marks the note disabled rather than deleting it, so it stays in the database.
				DBUtility.disableNote(context, localNoteID, false);
				// The section whose note count is lowered is resolved from noteID, the server ID
				// field of the parameters, not from localNoteID.
				DBUtility.minusNoteNumber(context, DBUtility.getLocalSectionIDFromNoteID(context, noteID));
				DBUtility.notifySectionTable(context);

				updateSyncData(context, localNoteID, SYNC_TYPE_NOTE);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case COPY_NOTE:
				// The copy's content, summary and cover are taken from the source note's database
				// row. The third parameter becomes the copy's name after the copy_str resource and
				// " - "; for example, a third parameter of "Plan" yields "<copy_str> - Plan".
				String noteContent = parameters.getFirstParameter();
				String noteVersion = parameters.getSecondParameter();
				String changedName = context.getString(R.string.copy_str) + " - " + parameters.getThirdParameter();


				// Only the encrypt, content and cover_url columns of the source note are fetched.
				// The copy keeps the same encrypt flag.
				NoteInfo noteInfoForCopy = DBUtility.getNoteInfo(context, localNoteID, false, new String[]{"encrypt", "content", "cover_url"});
				String encrypt = noteInfoForCopy.getEncrypt();
				String content_copy = noteInfoForCopy.getContent();
				String coverUrl_copy = noteInfoForCopy.getCover_url();
				NotesParser notesParser = new NotesParser();
				String folder_name = EditorUtil.getCacheFolderName();
				// NotesParser.getText turns the stored content into the plain-text summary saved
				// on the copy.
				String summary_copy = notesParser.getText(content_copy);

				// The copy takes its notebook and section names from the target notebook and section.
				Note note_copy = createSingleNote(context, changedName, localNotebookID, encrypt, DBUtility.getNotebookNameFromLocalNbID(context, localNotebookID), localSectionID, DBUtility.getSection(context, localSectionID, false).getSec_name(), mountUserID, connectionID);
				String newNoteID = note_copy.getLocal_note_id();

				// createSingleNote has already inserted the copy with empty default content. The
				// row is reloaded as NoteInfo and overwritten with the source content, a fresh
				// cache folder name, the summary and the cover URL.
				NoteInfo noteInfoFromCopyNote = DBUtility.getNoteInfo(context, note_copy.getLocal_note_id(), false);
				noteInfoFromCopyNote.setContent(content_copy);
				noteInfoFromCopyNote.setCacheFolderName(folder_name);
				noteInfoFromCopyNote.setSummary(summary_copy);
				noteInfoFromCopyNote.setCover_url(coverUrl_copy);
				DBUtility.updateNote(context, noteInfoFromCopyNote, false);


				// Every tag link of the source note is added again for the copy's local ID.
				ArrayList<String> tagID_List = DBUtility.getTagIDListFromNoteID(context, localNoteID);
				for(String tagID_L: tagID_List)
					DBUtility.insertTagNote(context, tagID_L, newNoteID);

				DBUtility.notifyNoteTable(context);

				updateSyncData(context, newNoteID, SYNC_TYPE_NOTE);

				// From here on, the parameters' localNoteID names the copy, while noteID still
				// names the source on the server. doRequest sends noteID to copyNote and writes
				// the server copy's ID onto the local copy.
				parameters.setLocalNoteID(newNoteID);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_NOTE_LIST:
				// The offset and the section ID resolved here stay local to this method. doRequest
				// reads the parameters again and repeats the lookup of the section ID.
				String offset = parameters.getFirstParameter();
				if(sectionID == null)
					sectionID= DBUtility.getSectionIDFromLocalSecID(context, localSectionID);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_RECYCLE_NOTE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case MOVE_TO_NOTE:
				// Moves one note to the section and notebook given in the parameters.
				Note noteToModify = DBUtility.getNote(context, localNoteID, false);
				// The source section is captured before it is overwritten, so the note counts can
				// move. For example, a note leaving a section of 5 for one of 2 leaves them at 4
				// and 3.
				String secID_From = noteToModify.getLocal_sec_id();
				noteToModify.setNb_id(notebookID);
				noteToModify.setSec_id(sectionID);
				noteToModify.setLocal_sec_id(localSectionID);
				noteToModify.setLocal_nb_id(localNotebookID);
				noteToModify.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateNote(context, noteToModify, false);

				DBUtility.minusNoteNumber(context, secID_From);
				DBUtility.addNoteNumber(context, localSectionID);
				DBUtility.notifySectionTable(context);

				updateSyncData(context, localNoteID, SYNC_TYPE_NOTE);

				doRequest(context, action, parameters, resultReceiver);
				break;
			case EMPTY_TRASH:
				// Permanently deletes every recycled note for this connection before the server
				// call. No pending rows are written for this action.
				ArrayList<Note> recycleNote = DBUtility.getRecycleNoteList(context, connectionID);
				for(Note tempNote: recycleNote) {
					tempNote.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					DBUtility.deleteNote(context, tempNote.getLocal_note_id(), false);
				}
				DBUtility.notifyNoteTable(context);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RESTORE_ALL_TRASH:
				// Re-enables every recycled note for this connection, along with the section and
				// notebook each note lives in when those rows exist. Counts are recomputed after
				// the loop.
				ArrayList<Note> recycleNoteList = DBUtility.getRecycleNoteList(context, connectionID);
				ArrayList<String> notebookIDArray = new ArrayList<>();
				ArrayList<String> sectionIDArray = new ArrayList<>();
				for(Note tempNote: recycleNoteList) {
					tempNote.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					tempNote.setEnabled("1");
					DBUtility.updateNote(context, tempNote, false);

					String nbID = tempNote.getLocal_nb_id();
					String secID = tempNote.getLocal_sec_id();

					// Collecting distinct containers means each count is recomputed once. For
					// example, 3 notes spread over 2 sections of one notebook give one notebook
					// entry and two section entries.
					if(!notebookIDArray.contains(nbID))
						notebookIDArray.add(nbID);
					if(!sectionIDArray.contains(secID))
						sectionIDArray.add(secID);

					Section section1 = DBUtility.getSection(context, secID, false);
					if(section1 != null) {
						section1.setEnabled("1");
						section1.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
						DBUtility.updateSection(context, section1, false);
					}

					Notebook notebook1 = DBUtility.getNotebook(context, nbID, false);
					if(notebook1 != null){
						notebook1.setEnabled("1");
						notebook1.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
						DBUtility.updateNotebook(context, notebook1, false);
					}
				}

				// Counts are recounted from the database rather than incremented. A container that
				// already counted some of its notes therefore ends with the true total.
				for(String id:notebookIDArray){
					Notebook notebook1 = DBUtility.getNotebook(context, id, false);
					notebook1.setSection_number(String.valueOf(DBUtility.getSectionCountFromNbID(context, id, false)));
					DBUtility.updateNotebook(context, notebook1, false);
				}

				for(String id:sectionIDArray){
					Section section1 = DBUtility.getSection(context, id, false);
					section1.setNote_number(String.valueOf(DBUtility.getNoteCountFromSecID(context, id, false)));
					DBUtility.updateSection(context, section1, false);
				}

				DBUtility.notifyNotebookTable(context);
				DBUtility.notifyNoteTable(context);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case ENCRYPT_NOTE:
				// Encrypting and decrypting change nothing locally; the password is only passed to
				// the server in doRequest.
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DECRYPT_NOTE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RESTORE_TRASH_NOTE:
				// Restores one recycled note. Its section and notebook are re-enabled when
				// present, and their counts are recounted rather than incremented.
				Note note4Restore = DBUtility.getNote(context, localNoteID, false);
				note4Restore.setEnabled("1");
				note4Restore.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
				DBUtility.updateNote(context, note4Restore, true);

				String nbID = note4Restore.getLocal_nb_id();
				String secID = note4Restore.getLocal_sec_id();

				Section section1 = DBUtility.getSection(context, secID, false);
				if(section1 != null) {
					section1.setEnabled("1");
					section1.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					section1.setNote_number(String.valueOf(DBUtility.getNoteCountFromSecID(context, secID, false)));
					DBUtility.updateSection(context, section1, false);

				}

				Notebook notebook1 = DBUtility.getNotebook(context, nbID, false);
				if(notebook1 != null){
					notebook1.setEnabled("1");
					notebook1.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					notebook1.setSection_number(String.valueOf(DBUtility.getSectionCountFromNbID(context, nbID, false)));
					DBUtility.updateNotebook(context, notebook1, false);
				}

				DBUtility.notifyNotebookTable(context);

				updateSyncData(context, localNoteID, SYNC_TYPE_NOTE);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_TRASH_NOTE:
				// Removes the row permanently, then still records a pending row under the same
				// local ID for doRequest to clear when the server confirms.
				DBUtility.deleteNote(context, localNoteID, true);
				updateSyncData(context, localNoteID, SYNC_TYPE_NOTE);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_NOTE_BATCH:
				// Disabling runs on a separate thread, so the section notify and the server
				// request start without waiting for it.
				new Thread(() -> {
					for (Note note1 : noteList) {
						DBUtility.disableNote(context, note1.getLocal_note_id(), false);
						updateSyncData(context, note1.getLocal_note_id(), SYNC_TYPE_NOTE);
					}
				}).start();
				DBUtility.notifySectionTable(context);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case MOVE_TO_NOTE_BATCH:
				// Each note's own source section loses one from its count and the target gains
				// one. For example, 2 notes moved from section S to T lower S by 2 and raise T by
				// 2. The section table is notified once per note.
				for (Note currentNote : noteList) {
					Note noteToModifyBatch = DBUtility.getNote(context, currentNote.getLocal_note_id(), false);
					String secID_FromBatch = noteToModifyBatch.getLocal_sec_id();
					noteToModifyBatch.setNb_id(notebookID);
					noteToModifyBatch.setSec_id(sectionID);
					noteToModifyBatch.setLocal_sec_id(localSectionID);
					noteToModifyBatch.setLocal_nb_id(localNotebookID);
					noteToModifyBatch.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
					DBUtility.updateNote(context, noteToModifyBatch, false);

					DBUtility.minusNoteNumber(context, secID_FromBatch);
					DBUtility.addNoteNumber(context, localSectionID);
					DBUtility.notifySectionTable(context);

					updateSyncData(context, noteToModifyBatch.getLocal_note_id(), SYNC_TYPE_NOTE);
				}
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_TAG_NOTE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_TAG_LIST:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case ADD_TAG:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case RENAME_TAG:
				// The first parameter names an existing local tag, and the second is the name it
				// should end up with, matching the order in which doRequest passes them to
				// renameTag.
				String newTagName = parameters.getFirstParameter();
				String oldTagName = parameters.getSecondParameter();

				TagInfo tagInfo = DBUtility.getTagFromTagName(context, newTagName, connectionID);
				TagInfo newTagInfo = DBUtility.getTagFromTagName(context, oldTagName, connectionID);
				// If a tag with the second name already exists, tag-note links are moved between
				// the two tag IDs and the tag found by the first name is deleted. Otherwise that
				// tag is simply renamed.
				if(newTagInfo != null){
					// new tag is already created, update notes with old tag to new tag
					DBUtility.updateTagNoteByTagID(context, newTagInfo.getLocalTagID(), tagInfo.getLocalTagID());
					DBUtility.deleteTag(context, tagInfo.getLocalTagID(), false);
				}else{
					tagInfo.setTag_name(oldTagName);
					DBUtility.updateTag(context, tagInfo, true);
				}

				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_TAG:
				// The local tag is removed by its local ID. doRequest uses the server tagID for
				// the request, and the callback's saveTagData reconciles the list against the
				// server.
				DBUtility.deleteTag(context, localTagID, false);
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GEN_PUBLIC_LINK:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case EDIT_PUBLIC_LINK:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case SEARCH_NOTE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case GET_COOKIE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case LOGINID:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case MOUNT_CLOUD:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case MOUNT_NAS:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case UNMOUNT:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case SITE_INFO:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case SITE_SUMMARY:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case CACHE:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case TEST:
				doRequest(context, action, parameters, resultReceiver);
				break;
			case DELETE_MULTIPLE_NOTE:
				// Unlike DELETE_NOTE_BATCH, this sends one delete request per note. The parameters
				// object is reused, but doRequest copies the IDs into locals on entry, so each
				// callback keeps its own note's IDs. The receiver gets one result per note.
				for (Note currentNote : noteList) {
					DBUtility.disableNote(context, currentNote.getLocal_note_id(), false);
					DBUtility.minusNoteNumber(context, DBUtility.getLocalSectionIDFromNoteID(context, currentNote.getNote_id()));
					DBUtility.notifySectionTable(context);

					updateSyncData(context, currentNote.getLocal_note_id(), SYNC_TYPE_NOTE);
					// The server and local IDs of the current note replace whatever the caller
					// supplied, because doRequest's shared delete branch reads only those two
					// fields.
					parameters.setNoteID(currentNote.getNote_id());
					parameters.setLocalNoteID(currentNote.getLocal_note_id());

					doRequest(context, action, parameters, resultReceiver);
				}
				break;
			default:break;
		}
	}

	/**
	 * Sends the server request for an action and handles the reply. Every ID is copied into a
	 * local on entry so the anonymous callbacks capture fixed values, even if the parameters
	 * object is changed later, as DELETE_MULTIPLE_NOTE does. Gson parses responses into model
	 * classes, and many success handlers move database work onto a new thread.
	 */
	public static void doRequest(Context context, Action action, SyncParameters parameters, ResultReceiver resultReceiver) {
		final String notebookID = parameters.getNotebookID();
		String sectionID = parameters.getSectionID();
		final String noteID = parameters.getNoteID();
		final String tagID = parameters.getTagID();
		final String localNotebookID = parameters.getLocalNotebookID();
		final String localSectionID = parameters.getLocalSectionID();
		final String localNoteID = parameters.getLocalNoteID();
		final String localTagID = parameters.getLocalTagID();
		String mountUserID = parameters.getMountUserID();
		String connectionID = parameters.getConnectionID();
		final ArrayList<Note> noteList = parameters.getNoteList();
		DebugLog.log("[doRequest] action= " + action.toString());
		switch (action){
			case ADD_NOTEBOOK:
				// The first parameter is the notebook name. The server creates the notebook and
				// reports notebook, section and note IDs and names in one AddModel. The callback
				// writes these onto the three local rows created by createLocalNotebook.
				String nbName = parameters.getFirstParameter();
				NotebookAPI.createNotebook(context, nbName, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							try {
								// A JsonSyntaxException from parsing is caught below and sent to
								// the receiver as an error. Other failures inside this thread are
								// not caught here.
								AddModel addModel = new Gson().fromJson(result, AddModel.class);
								Notebook local_notebook = DBUtility.getNotebook(context, localNotebookID, false);
								local_notebook.setNb_id(addModel.getNb_id());
								DBUtility.updateNotebook(context, local_notebook, false);

								Section local_section = DBUtility.getSection(context, localSectionID, false);
								local_section.setSec_id(addModel.getSec_id());
								local_section.setNb_id(addModel.getNb_id());
								DBUtility.updateSection(context, local_section, false);

								Note local_note = DBUtility.getNote(context, localNoteID, false);
								local_note.setNb_id(addModel.getNb_id());
								local_note.setSec_id(addModel.getSec_id());
								local_note.setNote_id(addModel.getNote_id());
								local_note.setNb_name(addModel.getNb_name());
								local_note.setSec_name(addModel.getSec_name());
								local_note.setNote_name(addModel.getNote_name());
								// Clears the "create" status that createSingleNote set, because
								// the note now has a server ID.
								local_note.setNoteStatus(null);
								DBUtility.updateNote(context, local_note, false);

								DBUtility.notifyNotebookTable(context);

								// All three pending rows are cleared together, and only after the
								// server IDs have been stored locally.
								DBUtility.deleteSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);
								DBUtility.deleteSyncData(context, localSectionID, SYNC_TYPE_SECTION);
								DBUtility.deleteSyncData(context, local_note.getLocal_note_id(), SYNC_TYPE_NOTE);
								sendSuccessResult(resultReceiver, result);
							}catch (JsonSyntaxException exception){
								exception.printStackTrace();
								sendErrorResult(resultReceiver, exception.toString());
							}
						}).start();

					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case RENAME_NOTEBOOK:
				String name = parameters.getFirstParameter();
				// The fixed "1" argument is passed through to the server as-is. On success only
				// the pending row is cleared, since modifyDBFirst already stored the new name.
				NotebookAPI.modifyNotebook(context, notebookID, name, "1", mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case DELETE_NOTEBOOK:
				// On success the notebook's pending row is removed. The local rows were already
				// disabled in modifyDBFirst.
				NotebookAPI.deleteNotebook(context, notebookID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case GET_NOTEBOOK_MODIFY:
				// No server request and no reply: this branch only records a pending row for the
				// notebook.
				updateSyncData(context, localNotebookID, SYNC_TYPE_NOTEBOOK);
				break;
			case ADD_SECTION:
				String sectionName = parameters.getFirstParameter();
				// The first parameter is the section name, and notebookID must be the parent's
				// server ID. The reply gives the new section's server ID and the server ID of its
				// first note.
				SectionAPI.createSection(context, notebookID, sectionName, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							AddModel addModel = new Gson().fromJson(result, AddModel.class);
							Section local_section = DBUtility.getSection(context, localSectionID, false);
							local_section.setSec_id(addModel.getSec_id());
							local_section.setNb_id(notebookID);
							DBUtility.updateSection(context, local_section, false);

							// The last note in the section is taken as the one createLocalSection
							// made, the same choice modifyDBFirst made when it recorded its
							// pending row.
							ArrayList<Note> noteList = DBUtility.getNoteListFromSecID(context, localSectionID);
							Note local_note = noteList.get(noteList.size()-1);
							local_note.setNb_id(notebookID);
							local_note.setSec_id(addModel.getSec_id());
							local_note.setNote_id(addModel.getNote_id());
							local_note.setNoteStatus(null);
							DBUtility.updateNote(context, local_note, false);
							DBUtility.notifyNotebookTable(context);

							DBUtility.deleteSyncData(context, localSectionID, SYNC_TYPE_SECTION);
							DBUtility.deleteSyncData(context, local_note.getLocal_note_id(), SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case RENAME_SECTION:
				String renameSec = parameters.getFirstParameter();
				SectionAPI.modifySection(context, sectionID, renameSec, notebookID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localSectionID, SYNC_TYPE_SECTION);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case DELETE_SECTION:
				// Unlike most branches, this success handler clears the pending row on the
				// callback's own thread instead of starting a new one.
				SectionAPI.deleteSection(context, sectionID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						DBUtility.deleteSyncData(context, localSectionID, SYNC_TYPE_SECTION);
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case MOVE_TO_SECTION:
				// The section's notes were re-parented locally in modifyDBFirst. Only the
				// section's pending row is cleared here, not the rows recorded for its notes.
				SectionAPI.moveSection(context, sectionID, notebookID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localSectionID, SYNC_TYPE_SECTION);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case ADD_NOTE:
				// Parameters one to four are name, content, summary and cover URL. noteID is
				// passed to createNote as well.
				String addNoteName = parameters.getFirstParameter();
				String noteContent = parameters.getSecondParameter();
				String summary = parameters.getThirdParameter();
				String coverUrl = parameters.getFourthParameter();
				DebugLog.log("SyncManager", "[doRequest] Add_note, addNoteName= " + addNoteName+"\n, noteContent= " + noteContent+"\n" +
						", noteID= " + noteID + ", notebookID= " + notebookID+ ", sectionID= " + sectionID + ", noteID= " + noteID + "\n summary= " + summary );
				NoteAPI.createNote(context, notebookID, sectionID, addNoteName, mountUserID, connectionID, noteContent, summary, coverUrl,noteID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							AddModel addModel = new Gson().fromJson(result, AddModel.class);
							Note local_note = DBUtility.getNote(context, localNoteID, false);
							// Only the server note_id is written back. The receiver gets that ID
							// string, not the raw response.
							local_note.setNote_id(addModel.getNote_id());
							DBUtility.updateNote(context, local_note, false);
							DebugLog.log("SyncManager", "[doRequest] Add_note onSuccess, note id= " + local_note.getNote_id()
									+",\n content= " + DBUtility.getNoteContent(context, localNoteID, false).getContent());
							sendSuccessResult(resultReceiver, addModel.getNote_id());
						}).start();
					}

					@Override
					public void onError(String message) {
						DebugLog.log("[doRequest] Add_note fail, msg= " + message);
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case UPDATE_NOTE_CONTENT:
				String content = parameters.getFirstParameter();
				String sum = parameters.getSecondParameter();
				String userColor = parameters.getThirdParameter();
				String coverUrl1 = parameters.getFourthParameter();
				// Content, version, color and cover URL go to the server. Neither outcome touches
				// the database, since modifyDBFirst already stored the content.
				NoteAPI.updateNoteContent(context, noteID, content, sum, userColor, mountUserID, connectionID, coverUrl1, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case RENAME_NOTE:
				String renameNote = parameters.getFirstParameter();
				NoteAPI.modifyNote(context, sectionID, renameNote, noteID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						// On failure the note's status is set to "update" and observers of the
						// note table are notified before the error goes out, which leaves a mark
						// in the database that the rename is unconfirmed.
						new Thread(() -> {
							NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNoteID, false);
							noteInfo.setNoteStatus("update");
							if(noteInfo.getCacheFolderName() == null)
								EditorUtil.getCacheFolderName();

							DBUtility.updateNote(context, noteInfo, false);
							DBUtility.notifyNoteTable(context);
							sendErrorResult(resultReceiver, message);
						}).start();

					}
				});
				break;
			// DELETE_MULTIPLE_NOTE falls through to here once per note, with noteID and
			// localNoteID set by modifyDBFirst's loop.
			case DELETE_NOTE:
			case DELETE_MULTIPLE_NOTE:
				NoteAPI.deleteNote(context, noteID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case COPY_NOTE:
				// noteID is the source note on the server. The reply's ID and name overwrite the
				// local copy named by localNoteID, replacing the name built locally.
				NoteAPI.copyNote(context, notebookID, sectionID, noteID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							CopyNote copyNote = new Gson().fromJson(result, CopyNote.class);

							Note note_local = DBUtility.getNote(context, localNoteID, false);
							note_local.setNote_id(copyNote.getNote_id());
							note_local.setNote_name(copyNote.getNote_name());
							DBUtility.updateNote(context, note_local, true);
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);

							sendSuccessResult(resultReceiver, result);
						}).start();

					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case GET_NOTE_LIST:
				String connectionID_L = connectionID;
				String mountUserID_L = mountUserID;
				String offset = parameters.getFirstParameter();
				// If the caller supplied only a local section ID, the server ID is looked up from
				// it. The offset is passed through unchanged.
				if(sectionID == null)
					sectionID= DBUtility.getSectionIDFromLocalSecID(context, localSectionID);
				NoteAPI.getNoteList(context, sectionID, offset, mountUserID_L, connectionID_L, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							try
							{
								NoteList noteList = new Gson().fromJson(result, NoteList.class);
								// saveSectionData starts its own thread, so the receiver gets the
								// parsed list while the section and notes may still be saving.
								saveSectionData(context, noteList, mountUserID_L, connectionID_L);
								sendSuccessResult(resultReceiver, noteList);
							}catch (JsonSyntaxException exception) {
								exception.printStackTrace();
								sendErrorResult(resultReceiver, exception.toString());
							}
						}).start();
					}
					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case GET_RECYCLE_NOTE:
				String connectionID_L1 = connectionID;
				String mountUserID_L1 = mountUserID;
				NoteAPI.getRecycleNoteList(context, mountUserID_L1, connectionID_L1, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							RecycleList recycleList = new Gson().fromJson(result, RecycleList.class);
							// saveRecycleNoteList stores every listed note as disabled on its own
							// thread, so the result below goes out before it finishes.
							saveRecycleNoteList(context, mountUserID_L1, connectionID_L1, recycleList);

							sendSuccessResult(resultReceiver, recycleList);
						}).start();

					}
					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case MOVE_TO_NOTE:
				// The move was applied locally in modifyDBFirst. Success only clears the note's
				// pending row.
				NoteAPI.moveNote(context, noteID, sectionID, notebookID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}
					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case EMPTY_TRASH:
				// The local trash was already emptied in modifyDBFirst, and the raw server reply
				// is passed straight on.
				NoteAPI.emptyRecycleNote(context, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case RESTORE_ALL_TRASH:
				// The raw server reply is passed straight on, since modifyDBFirst already restored
				// the notes and recounted their containers.
				NoteAPI.restoreAllNote(context, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}
					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case ENCRYPT_NOTE:
				// The first parameter is the password, and it is sent only to the server.
				String password = parameters.getFirstParameter();
				NoteAPI.encryptNote(context, noteID, password, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case DECRYPT_NOTE:
				String decryptPassword = parameters.getFirstParameter();
				NoteAPI.decryptNote(context, noteID, decryptPassword, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(()-> {
							BaseModel model = new Gson().fromJson(result, BaseModel.class);
							// A wrong password can come back through onSuccess with a status code.
							// It is turned into an error result carrying the localized
							// incorrect_password text, so the receiver sees a failure.
							if(model.getStatus() == ErrorHandler.ID_PASSWORD_NOT_CORRECT){
								sendErrorResult(resultReceiver, context.getString(R.string.incorrect_password));
							}else
								sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case RESTORE_TRASH_NOTE:
				// The note was re-enabled locally in modifyDBFirst. Success only clears its
				// pending row.
				NoteAPI.restoreNote(context, noteID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(()->{
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case DELETE_TRASH_NOTE:
				// The row was deleted locally in modifyDBFirst. Success clears the pending row
				// recorded under the same local ID.
				NoteAPI.deleteRecycleNote(context, noteID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(()-> {
							DBUtility.deleteSyncData(context, localNoteID, SYNC_TYPE_NOTE);
							sendSuccessResult(resultReceiver, result);
						}).start();

					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case DELETE_NOTE_BATCH:
				// One request covers the whole note list. On success the pending rows are cleared
				// on a separate thread, and the result is sent without waiting for it.
				NoteAPI.deleteNoteBatch(context, noteList, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							for (Note currentNote : noteList) {
								DBUtility.deleteSyncData(context, currentNote.getLocal_note_id(), SYNC_TYPE_NOTE);
							}
						}).start();
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case MOVE_TO_NOTE_BATCH:
				// One request moves every note in the list. The pending row of each note is
				// cleared before the result is sent.
				NoteAPI.moveNoteBatch(context, noteList, sectionID, notebookID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							for (Note currentNote : noteList) {
								DBUtility.deleteSyncData(context, currentNote.getLocal_note_id(), SYNC_TYPE_NOTE);
							}
							sendSuccessResult(resultReceiver, result);
						}).start();

					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case GET_TAG_NOTE:
				String mountUserID_TagNote = mountUserID;
				String connectionID_TagNote = connectionID;
				// The server is queried by tagID, and links are saved against localTagID. With
				// isNotify false, saveNoteTagData only adds or updates; it does not remove links.
				TagAPI.getNoteListFromTagID(context, tagID, mountUserID_TagNote, connectionID_TagNote, new APICallback() {
					@Override
					public void onSuccess(String response) {
						new Thread(() -> {
							NoteListForTag noteListFromTagID = new Gson().fromJson(response, NoteListForTag.class);

							saveNoteTagData(context, localTagID, mountUserID_TagNote, connectionID_TagNote, noteListFromTagID, false);
							DBUtility.notifyNoteTable(context);

							sendSuccessResult(resultReceiver, noteListFromTagID);
						}).start();
					}

					@Override
					public void onError(String error) {
						sendErrorResult(resultReceiver, error);
					}
				});

				break;
			case GET_TAG_LIST:
				String connectionID_TagList = connectionID;
				TagAPI.getTagList(context, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String response) {
						new Thread(() -> {
							try {
								TagList tagListFromSite = new Gson().fromJson(response, TagList.class);
								// saveTagData works on its own thread, and false means it sends no
								// tag-table notify of its own.
								saveTagData(context, tagListFromSite, connectionID_TagList, false);
								sendSuccessResult(resultReceiver, tagListFromSite);
							}catch (Exception ex){
								DebugLog.log(ex.getMessage());
							}
						}).start();
					}

					@Override
					public void onError(String error) {
						sendErrorResult(resultReceiver, error);
					}
				});
				break;
			case ADD_TAG:
				break;
			case RENAME_TAG:
				// The parameters go to the server in the same order modifyDBFirst used them
				// locally: first the existing name, second the target name.
				String newTagName = parameters.getFirstParameter();
				String oldTagName = parameters.getSecondParameter();

				String connectionID_TagRename = connectionID;
				TagAPI.renameTag(context, newTagName, oldTagName, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String response) {
						new Thread(() -> {
							TagList tagListFromSite = new Gson().fromJson(response, TagList.class);
							// The reply is the full tag list. Passing true makes saveTagData
							// notify the tag table after merging it and deleting local tags the
							// server no longer lists.
							saveTagData(context, tagListFromSite, connectionID_TagRename, true);
							sendSuccessResult(resultReceiver, tagListFromSite);
						}).start();
					}

					@Override
					public void onError(String error) {
						sendErrorResult(resultReceiver, error);
					}
				});
				break;
			case DELETE_TAG:
				String connectionID_TagDelete = connectionID;
				// The server reply is the tag list after deletion, merged in the same way as after
				// a rename.
				TagAPI.deleteTag(context, tagID, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String response) {
						new Thread(() -> {
							TagList tagListFromSite = new Gson().fromJson(response, TagList.class);
							saveTagData(context, tagListFromSite, connectionID_TagDelete,true);
							sendSuccessResult(resultReceiver, tagListFromSite);
						}).start();
					}

					@Override
					public void onError(String error) {
						sendErrorResult(resultReceiver, error);
					}
				});
				break;
			case GEN_PUBLIC_LINK:
				// The first parameter is the link duration. The parsed GenPublicLink goes out
				// through the Serializable overload of sendSuccessResult.
				String duration = parameters.getFirstParameter();
				MyApi.genPublicLink(context, notebookID, sectionID, noteID, duration, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							DebugLog.log("SyncManager", "[doRequest] result= " + result);
							try {
								GenPublicLink genPublicLink = new Gson().fromJson(result, GenPublicLink.class);
								// The null check guards only the log line. A null parse result is
								// still passed to the receiver.
								if(genPublicLink != null)
									DebugLog.log("SyncManager", "[doRequest] genPublicLink= " + genPublicLink.getPublic_link());
								sendSuccessResult(resultReceiver, genPublicLink);
							} catch (Exception e) {
								DebugLog.log("SyncManager", "Error parsing GenPublicLink: " + e.getMessage());
							}
						}).start();
					}

					@Override
					public void onError(String message) {
						DebugLog.log("SyncManager", "[doRequest] genPublicLink fail, msg= " + message);
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case EDIT_PUBLIC_LINK:
				// The first parameter is the new duration and the second is the existing public
				// link. The parsed EditPublicLink is sent back as a Serializable model.
				String modifyDuration = parameters.getFirstParameter();
				String publicLink = parameters.getSecondParameter();
				MyApi.editPublicLink(context, notebookID, sectionID, noteID, modifyDuration, publicLink, mountUserID, connectionID, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(() -> {
							EditPublicLink editPublicLink = new Gson().fromJson(result, EditPublicLink.class);
							sendSuccessResult(resultReceiver, editPublicLink);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;

			case SEARCH_NOTE:
				String connectionID_Search = connectionID;
				String mountUserID_Search = mountUserID;
				String keyword = parameters.getFirstParameter();
				SearchAPI.search(context, keyword, mountUserID_Search, connectionID_Search, new APICallback() {
					@Override
					public void onSuccess(String response) {
						// Parsing happens on the callback's thread, and only the save runs on a
						// new one. The server's matches are wrapped in a NoteList so they follow
						// the same save path and result type as a section listing.
						SearchResult searchResult = new Gson().fromJson(response, SearchResult.class);
						NoteList temporaryNoteList = new NoteList();
						temporaryNoteList.setNote(searchResult.getNoteList());

						new Thread(() -> {
							saveNoteData(context, temporaryNoteList, mountUserID_Search, connectionID_Search, false);
							sendSuccessResult(resultReceiver, temporaryNoteList);
						}).start();
					}
					@Override
					public void onError(String error) {
						sendErrorResult(resultReceiver, error);
					}
				});
				break;
			case GET_COOKIE:
				// login type 1: NAS login, 0: myQNAPcloud login
				UserAPI.getCookie(context, new APICallback() {
					@Override
					public void onSuccess(String result) {
						try {
							// The new session value replaces the matching entry in the stored
							// login cookie. Which entry is replaced depends on the login type. For
							// other types the cookie is left unchanged.
							Cookie cookie = new Gson().fromJson(result, Cookie.class);
							String cookieString = AppController.getInstance().getLoginCookie();
							if(AppController.getInstance().getLoginType() == 1){
								// For example, a stored cookie "QNSID=ab12; lang=en;" with a new
								// value "cd34" becomes "QNSID=cd34; lang=en;". Because \w+ matches
								// only letters, digits and underscores, an existing value
								// containing other characters is not replaced.
								String replaceString = cookieString.replaceAll("QNSID=\\w+;", "QNSID=" + cookie.getCookie() + ";");
								AppController.getInstance().setLoginCookie(replaceString);
							}else if(AppController.getInstance().getLoginType() == 0){
								String replaceString = cookieString.replaceAll("qnote_session=\\w+;", "qnote_session=" + cookie.getCookie() + ";");
								AppController.getInstance().setLoginCookie(replaceString);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// The success result is sent even if the cookie failed to parse, carrying
						// the raw response.
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						// If fetching the cookie fails, the stored credentials are used to log in
						// again for type 1 or type 0, and the receiver gets that login's reply
						// instead. For any other login type no result is sent.
						String hostname = AppController.getInstance().getHostname();
						String QNUSERID = AppController.getInstance().getUsername();
						String QNSCODE = AppController.getInstance().getSid();
						if(AppController.getInstance().getLoginType() == 1)
						{
							UserAPI.loginid(context, hostname, QNUSERID, QNSCODE, new APICallback() {
								@Override
								public void onSuccess(String result) {
									sendSuccessResult(resultReceiver, result);
								}

								@Override
								public void onError(String message) {
									sendErrorResult(resultReceiver, message);
								}
							});
						}else if(AppController.getInstance().getLoginType() == 0){
							String qcloudAccount = AppController.getInstance().getMyQNAPCloudAccount();
							String qcloudPassword = AppController.getInstance().getMyQNAPCloudPassword();
							UserAPI.myqnapcloud(context, qcloudAccount, qcloudPassword, new APICallback() {
								@Override
								public void onSuccess(String result) {
									sendSuccessResult(resultReceiver, result);
								}

								@Override
								public void onError(String message) {
									sendErrorResult(resultReceiver, message);
								}
							});
						}
					}
				});
				break;
			case LOGINID:
				// Uses only the host, user name and sid stored in AppController; nothing is read
				// from the parameters.
				String hostname = AppController.getInstance().getHostname();
				String QNUSERID = AppController.getInstance().getUsername();
				String QNSCODE = AppController.getInstance().getSid();
				UserAPI.loginid(context, hostname, QNUSERID, QNSCODE, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case MOUNT_CLOUD:
				// The first parameter is the serial ID and the second the alias. Both are passed
				// through unchanged, and nothing local is written.
				String serialID = parameters.getFirstParameter();
				String alias = parameters.getSecondParameter();
				SystemAPI.mountCloud(context, serialID, alias, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case MOUNT_NAS:
				// IP, port, SSL flag and user site come from the first four parameters as strings.
				String ip = parameters.getFirstParameter();
				String port = parameters.getSecondParameter();
				String ssl = parameters.getThirdParameter();
				String user_site = parameters.getFourthParameter();
				SystemAPI.mountNAS(context, ip, port, ssl, user_site, new APICallback() {
					@Override
					public void onSuccess(String result) {
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case UNMOUNT:
				String connectionID1 = connectionID;
				// On success, the site row is removed and every notebook, section and note under
				// this mount user and connection is disabled. This runs on the callback's thread,
				// and the site and note tables are notified afterwards.
				SystemAPI.unmount(context, connectionID1, new APICallback() {
					@Override
					public void onSuccess(String result) {

						DBUtility.deleteSite(context, connectionID1);
						ArrayList<Notebook> notebooks = DBUtility.getNotebookFromConnectionID(context, mountUserID, connectionID1);
						for(Notebook notebook: notebooks){
							DBUtility.disableNotebook(context, notebook.getLocalNbId(), false);
							ArrayList<Section> sections = DBUtility.getSectionListFromNbID(context, notebook.getLocalNbId());
							for(Section section: sections){
								DBUtility.disableSection(context, section.getLocalSecId(), false);
								ArrayList<Note> noteListModifySec = DBUtility.getNoteListFromSecID(context, section.getLocalSecId());
								for (Note currentNote : noteListModifySec) {
									DBUtility.disableNote(context, currentNote.getLocal_note_id(), false);
								}
							}
						}
						DBUtility.notifySiteTable(context);
						DBUtility.notifyNoteTable(context);

						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case SITE_INFO:
				SystemAPI.siteInfo(context, new APICallback() {
					@Override
					public void onSuccess(String result) {
						new Thread(()-> {
							SiteListForInfo[] siteListForInfos;
							// If the reply cannot be parsed, a single default site from
							// getDefaultSiteInfo stands in for the list, and the merge below still
							// runs.
							try {
								Gson gson = new Gson();
								siteListForInfos = gson.fromJson(result, SiteInfo.class).getSiteListForInfos();
							} catch (JsonSyntaxException e) {
								DebugLog.logE(e.toString());
								siteListForInfos = getDefaultSiteInfo();
							} catch (Exception e) {
								DebugLog.logE(e.toString());
								siteListForInfos = getDefaultSiteInfo();
							}

							ArrayList<SiteListForInfo> newSiteListForInfo = new ArrayList<>();
							boolean isDBUpdated = false;
							// Each reported site is updated when its connection ID already has a
							// row and inserted otherwise.
							for (SiteListForInfo newSite : siteListForInfos) {
								newSiteListForInfo.add(newSite);
								if (DBUtility.getSiteCount(context, newSite.getConnectionid()) > 0) {
									DBUtility.updateSite(context, newSite);
								} else {
									DBUtility.insertSite(context, newSite);
									isDBUpdated = true;
								}
								// If a connection ID still has more than one row, all of them are
								// deleted and one is inserted again. For example, two rows for
								// connection X collapse to one.
								if (DBUtility.getSiteCount(context, newSite.getConnectionid()) > 1) {
									DebugLog.log("[SITE_INFO] site count > 1");
									DBUtility.deleteSite(context, newSite.getConnectionid());
									DBUtility.insertSite(context, newSite);
									isDBUpdated = true;
								}
							}

							// Local sites that FunctionUtils.containsSite does not match in the
							// new list are deleted, along with their notebook-account rows.
							ArrayList<SiteListForInfo> oldSiteList = new ArrayList<>(Arrays.asList(DBUtility.getAllSite(context)));
							for (int i = 0; i < oldSiteList.size(); i++) {
								if (!FunctionUtils.containsSite(newSiteListForInfo, oldSiteList.get(i))) {
									DBUtility.deleteSite(context, oldSiteList.get(i).getConnectionid());
									DBUtility.deleteNotebookIDAccountList(context, oldSiteList.get(i).getConnectionid());
									isDBUpdated = true;
								}
							}

							// The notebook table is notified only after an insert or a delete, not
							// after plain updates.
							if (isDBUpdated) {
								DBUtility.notifyNotebookTable(context);
							}
							// The site array goes out through the BaseModel[] overload.
							sendSuccessResult(resultReceiver, siteListForInfos);
						}).start();
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case SITE_SUMMARY:
				String connectionID_SiteSummary = connectionID;
				String mountUserID_SiteSummary = mountUserID;
				SystemAPI.siteSummary(context, mountUserID_SiteSummary, connectionID_SiteSummary, new APICallback() {
					@Override
					public void onSuccess(String result) {
						DebugLog.log(result);
						SiteSummary siteSummary = new Gson().fromJson(result, SiteSummary.class);

						// The summary is handed to a SyncRunnable on a new thread, and the raw
						// reply is sent right away without waiting for that thread.
						new Thread(new SyncRunnable(context, siteSummary, mountUserID_SiteSummary, connectionID_SiteSummary)).start();
						sendSuccessResult(resultReceiver, result);
					}

					@Override
					public void onError(String message) {
						sendErrorResult(resultReceiver, message);
					}
				});
				break;
			case CACHE:
				// The first parameter chooses the scope: "sync_site", "sync_notebook" or
				// "sync_section". Any other value does nothing. The second parameter is the
				// display name used in checkCached's message.
				String syncType = parameters.getFirstParameter();
				String syncName = parameters.getSecondParameter();
				if(syncType.equals("sync_site"))
				{
					// The one-element arrays act as mutable counters that the nested callbacks can
					// share. syncSize counts notes whose content was requested, and cacheSize
					// counts notes whose images are done. Both change only while synchronized on
					// syncSize.
					final int[] syncSize = {0};
					final int[] cacheSize = {0};
					String connectionID_Notebook = connectionID;
					String mountUserID_Notebook = mountUserID;
					NotebookAPI.fetchNotebookList(context, mountUserID_Notebook, connectionID_Notebook, new APICallback() {
						@Override
						public void onSuccess(String response) {
							new Thread(() -> {
								Account accountFromNBID = new Gson().fromJson(response, Account.class);
								// The account is tagged with the request's mount user and
								// connection so saveNotebookAndSection writes them on every
								// notebook.
								accountFromNBID.setAccountMountId(mountUserID_Notebook);
								accountFromNBID.setAccountConnectionId(connectionID_Notebook);

								saveNotebookAndSection(context, accountFromNBID);

								for (Notebook notebook1 : accountFromNBID.getNotebookList()) {
									// Notebooks that come without a section list are skipped;
									// their notes are not cached.
									if(notebook1.getSection_list() == null)
										continue;
									for (Section section1 : notebook1.getSection_list()) {
										// Each section's full note list is fetched, saved, and
										// then each of its notes is fetched in full.
										NoteAPI.getAllNoteList(context, section1.getSec_id(), mountUserID_Notebook, connectionID_Notebook, new APICallback() {
											@Override
											public void onSuccess(String response) {
												new Thread(() -> {
													NoteList noteListFromSecID = new Gson().fromJson(response, NoteList.class);

													saveNoteData(context, noteListFromSecID, mountUserID_Notebook, connectionID_Notebook, false);

													for (Note note1 : noteListFromSecID.getNote()) {
														// The count rises before the request is sent, so a
														// note whose content request is still running is
														// already included in the total that checkCached
														// compares against.
														synchronized (syncSize) { syncSize[0]++; }
														NoteAPI.getNoteInfo(context, note1.getNote_id(), mountUserID_Notebook, connectionID_Notebook, new APICallback() {
															@Override
															public void onSuccess(String response) {
																new Thread(() -> {
																	NoteForNoteInfo noteForNoteInfo = new Gson().fromJson(response, NoteForNoteInfo.class);
																	noteForNoteInfo.getNoteInfo().setMountUserID(mountUserID_Notebook);
																	noteForNoteInfo.getNoteInfo().setConnectionID(connectionID_Notebook);
																	// saveNoteContent updates the row if the server note
																	// ID is already known locally and inserts it
																	// otherwise. Its images are then downloaded.
																	saveNoteContent(context, noteForNoteInfo, false);

																	downloadImage(context, noteForNoteInfo.getNoteInfo().getContent(), connectionID_Notebook, new DownloadImageCallback() {
																		@Override
																		public void onSuccess() {
																			new Thread(() -> {
																				// The comparison runs while the lock is held, so two
																				// threads finishing together cannot both see the
																				// counts as equal before either has incremented.
																				synchronized (syncSize) {
																					cacheSize[0]++;
																					checkCached(context, syncSize, cacheSize, syncType, syncName);
																				}
																			}).start();
																		}
																	});
																}).start();
															}

															@Override
															public void onError(String message) {

															}
														});
													}
												}).start();
											}

											@Override
											public void onError(String message) {

											}
										});
									}
								}
							}).start();
						}

						@Override
						public void onError(String message) {
							sendErrorResult(resultReceiver, message);
						}
					});
				}else if(syncType.equals("sync_notebook")){
					final int[] syncSize = {0};
					final int[] cacheSize = {0};
					// Same steps as sync_site, limited to one notebook and its sections.
					// saveNotebookData and saveSectionData each start their own thread.
					NotebookAPI.getNotebookInfo(context, notebookID, mountUserID, connectionID, new APICallback() {
						@Override
						public void onSuccess(String result) {
							new Thread(() -> {
								NotebookInfo notebookInfo = new Gson().fromJson(result, NotebookInfo.class);
								saveNotebookData(context, notebookInfo.getNotebook(), mountUserID, connectionID);
								// Sections are requested with the notebook ID from the server's
								// reply.
								SectionAPI.getSectionList(context, notebookInfo.getNotebook().getNb_id(), mountUserID, connectionID, new APICallback() {
									@Override
									public void onSuccess(String result) {
										new Thread(() -> {
											SectionList secList = new Gson().fromJson(result, SectionList.class);
											for(Section secIter: secList.getSections()) {
												saveSectionData(context, secIter);

												NoteAPI.getAllNoteList(context, secIter.getSec_id(), mountUserID, connectionID, new APICallback() {
													@Override
													public void onSuccess(String response) {
														new Thread(() -> {
															NoteList noteListFromSecID = new Gson().fromJson(response, NoteList.class);

															saveNoteData(context, noteListFromSecID, mountUserID, connectionID, false);

															for (Note note1 : noteListFromSecID.getNote()) {
																synchronized (syncSize) { syncSize[0]++; }
																NoteAPI.getNoteInfo(context, note1.getNote_id(), mountUserID, connectionID, new APICallback() {
																	@Override
																	public void onSuccess(String response) {
																		new Thread(() -> {
																			NoteForNoteInfo noteForNoteInfo = new Gson().fromJson(response, NoteForNoteInfo.class);
																			noteForNoteInfo.getNoteInfo().setMountUserID(mountUserID);
																			noteForNoteInfo.getNoteInfo().setConnectionID(connectionID);
																			saveNoteContent(context, noteForNoteInfo, false);

																			downloadImage(context, noteForNoteInfo.getNoteInfo().getContent(), connectionID, new DownloadImageCallback() {
																				@Override
																				public void onSuccess() {
																					new Thread(() -> {
																						synchronized (syncSize) {
																							cacheSize[0]++;
																							checkCached(context, syncSize, cacheSize, syncType, syncName);
																						}
																					}).start();
																				}
																			});
																		}).start();
																	}

																	@Override
																	public void onError(String message) {

																	}
																});
															}
														}).start();
													}

													@Override
													public void onError(String message) {

													}
												});
											}
										}).start();
									}

									@Override
									public void onError(String message) {

									}
								});
							}).start();
						}

						@Override
						public void onError(String message) {
							sendErrorResult(resultReceiver, message);
						}
					});
				}else if(syncType.equals("sync_section")){
					final int[] syncSize = {0};
					final int[] cacheSize = {0};
					// Same steps again for a single section, starting from the section ID in the
					// parameters.
					SectionAPI.getSectionInfo(context, sectionID, mountUserID, connectionID, new APICallback() {
						@Override
						public void onSuccess(String result) {
							new Thread(() -> {
								SectionInfo sectionInfo = new Gson().fromJson(result, SectionInfo.class);
								saveSectionData(context, sectionInfo.getSection());

								NoteAPI.getAllNoteList(context, sectionInfo.getSection().getSec_id(), mountUserID, connectionID, new APICallback() {
									@Override
									public void onSuccess(String response) {
										new Thread(() -> {
											NoteList noteListFromSecID = new Gson().fromJson(response, NoteList.class);

											saveNoteData(context, noteListFromSecID, mountUserID, connectionID, false);

											for (Note note1 : noteListFromSecID.getNote()) {
												synchronized (syncSize) { syncSize[0]++; }
												NoteAPI.getNoteInfo(context, note1.getNote_id(), mountUserID, connectionID, new APICallback() {
													@Override
													public void onSuccess(String response) {
														new Thread(() -> {
															NoteForNoteInfo noteForNoteInfo = new Gson().fromJson(response, NoteForNoteInfo.class);
															noteForNoteInfo.getNoteInfo().setMountUserID(mountUserID);
															noteForNoteInfo.getNoteInfo().setConnectionID(connectionID);
															saveNoteContent(context, noteForNoteInfo, false);

															downloadImage(context, noteForNoteInfo.getNoteInfo().getContent(), connectionID, new DownloadImageCallback() {
																@Override
																public void onSuccess() {
																	new Thread(() -> {
																		synchronized (syncSize) {
																			cacheSize[0]++;
																			checkCached(context, syncSize, cacheSize, syncType, syncName);
																		}
																	}).start();
																}
															});
														}).start();
													}

													@Override
													public void onError(String message) {

													}
												});
											}
										}).start();
									}

									@Override
									public void onError(String message) {

									}
								});
							}).start();
						}

						@Override
						public void onError(String message) {
							sendErrorResult(resultReceiver, message);
						}
					});
				}
				break;
			case TEST:
				break;
			default:break;
		}
	}

	/**
	 * Called once per note, after each image in the note has been downloaded, found on disk,
	 * skipped or given up on.
	 */
	private interface DownloadImageCallback{
		void onSuccess();
	}

	/**
	 * A single ThinDownloadManager is shared by every caching thread. The synchronized getter
	 * creates it on first use and keeps later calls from creating a second one.
	 */
	private static ThinDownloadManager imageDownloadManager;

	private static synchronized ThinDownloadManager getImageDownloadManager(){
		if(imageDownloadManager == null)
			imageDownloadManager = new ThinDownloadManager();
		return imageDownloadManager;
	}

	/**
	 * Caches the server images in one note's content under files/share. Every image adds one to
	 * downFinished, whether it is skipped, already present, downloaded, failed or thrown, and the
	 * callback runs once the count equals the number of images.
	 */
	private static void downloadImage(Context context, String content, String connectionID, DownloadImageCallback callback){
		final int[] downFinished = {0};
		File folder = FileManager.createFolder(context.getFilesDir(), "share");

		NotesParser notesParser = new NotesParser();
		ArrayList<String> images = notesParser.getServerImageUrl(content);

		// With no images, the callback runs at once and the loop below does nothing.
		if(images.size() == 0)
			callback.onSuccess();

		for (int j = 0; j < images.size(); j++) {
			try{
				String image = images.get(j);
				// The file goes in share/<third-from-last segment>/<last segment>. For example,
				// "/x/note42/img/photo.png" splits into "", "x", "note42", "img", "photo.png" and
				// maps to share/note42/photo.png. A path with fewer than three segments throws,
				// and the catch below counts it.
				String[] split = images.get(j).split("/");
				// The canonical-path check skips any image whose resolved target would land
				// outside the share folder, for example through a ".." segment. The skipped image
				// still counts as finished.
				if(!isInsideFolder(folder, new File(new File(folder, split[split.length-3]), split[split.length-1]))){
					downFinished[0]++;
					if(downFinished[0] == images.size())
						callback.onSuccess();
					continue;
				}
				File file = FileManager.createFolder(folder, split[split.length-3]);
				String filePath = file.getPath();
				String fileName = split[split.length-1];
				File image_file = new File(filePath, fileName);
				// An existing file is not downloaded again, so repeated caching only fetches
				// missing images.
				if(image_file.exists()){
					downFinished[0]++;
					if(downFinished[0] == images.size())
						callback.onSuccess();
				}else{
					ThinDownloadManager downloadManager = getImageDownloadManager();
					// The full URL is the connection's editor URL followed by the image path from
					// the content. Sending Accept-Encoding identity asks the server for an
					// uncompressed body.
					Uri downloadUri = Uri.parse(EditorUtil.getEditorUrl(connectionID) + image);
					Uri destinationUri = Uri.parse(image_file.getPath());
					DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
							.setDestinationURI(destinationUri)
							.addCustomHeader("Accept-Encoding", "identity")
							.setStatusListener(new DownloadStatusListenerV1() {
								@Override
								public void onDownloadComplete(DownloadRequest downloadRequest) {
									downFinished[0]++;
									if(downFinished[0] == images.size())
										callback.onSuccess();
								}

								@Override
								public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
									// A failed download counts as finished too, so one bad image
									// does not keep the note from completing.
									downFinished[0]++;
									if(downFinished[0] == images.size())
										callback.onSuccess();
								}

								@Override
								public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

								}
							});
					downloadManager.add(downloadRequest);
				}
			}catch (Exception e){
				downFinished[0]++;
				if(downFinished[0] == images.size())
					callback.onSuccess();
			}

		}
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
	 * Adding the separator to the base makes "/files/share2/a" fail against base "/files/share".
	 * getCanonicalPath can throw IOException, which downloadImage catches and counts.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Creates the three rows a new notebook needs: the notebook, one section named by the
	 * new_section resource, and one note named by new_note with encrypt "0". Each step needs the
	 * local ID returned by the step before. modifyDBFirst's ADD_NOTEBOOK branch depends on this
	 * single-section, single-note shape.
	 */
	public static Notebook createLocalNotebook(Context context, String name, String mountUserID, String connectionID){
		Notebook notebook = createSingleNotebook(context, name, mountUserID, connectionID);
		Section section = createSingleSection(context, context.getString(R.string.new_section), notebook.getLocalNbId(), mountUserID, connectionID);
		// Only the notebook's section count is raised here; the section's note count is raised
		// inside createSingleNote.
		DBUtility.addSectionNumber(context, notebook.getLocalNbId());
		ArrayList<Section> sectionArrayList = new ArrayList<>();
		sectionArrayList.add(section);
		notebook.setSection_list(sectionArrayList);
		Note note = createSingleNote(context, context.getString(R.string.new_note), notebook.getLocalNbId(), "0", notebook.getNb_name(), section.getLocalSecId(), section.getSec_name(), mountUserID, connectionID);

		DBUtility.notifyNotebookTable(context);

		return notebook;
	}

	/**
	 * Adds one section holding one new note to an existing local notebook, then raises the
	 * notebook's section count by one. ADD_SECTION in modifyDBFirst assumes this single note.
	 */
	public static Section createLocalSection(Context context, String localNotebookID, String sectionName, String mountUserID, String connectionID){
		Section section = createSingleSection(context, sectionName, localNotebookID, mountUserID, connectionID);
		Note note = createSingleNote(context, context.getString(R.string.new_note), localNotebookID, "0", DBUtility.getNotebookNameFromLocalNbID(context, localNotebookID), section.getLocalSecId(), section.getSec_name(), mountUserID, connectionID);
		DBUtility.addSectionNumber(context, localNotebookID);
		DBUtility.notifySectionTable(context);
		return section;
	}

	/**
	 * Builds and inserts a notebook row with current UTC create and update times, enabled "1",
	 * section count "0" and fixed share settings. No server nb_id is assigned here; the
	 * ADD_NOTEBOOK callback writes it. The returned object carries the local ID from
	 * insertNotebook.
	 */
	public static Notebook createSingleNotebook(Context context, String name, String mountUserID, String connectionID){
		Notebook notebook = new Notebook();
		notebook.setNb_name(name);
		notebook.setMount_userid(mountUserID);
		notebook.setConnectionid(connectionID);
		notebook.setCreate_time(FunctionUtils.getCurrentUTCTimeStr());
		notebook.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
		notebook.setEnabled("1");
		notebook.setNb_type(String.valueOf(60002));
		notebook.setIs_default("0");
		notebook.setVer("1");
		notebook.setSection_number("0");
		notebook.setNb_type(String.valueOf(60002));
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setType("0");
		shareInfo.setLevel("3");
		shareInfo.setPermission("2");
		notebook.setShare_info(shareInfo);
		String localNBID = DBUtility.insertNotebook(context, notebook, false);
		notebook.setLocalNbId(localNBID);
		return notebook;
	}

	/**
	 * The parent notebook row must exist, since its server nb_id is copied without a null check.
	 * For a notebook that has not reached the server yet, the copied value is whatever that row
	 * holds.
	 */
	public static Section createSingleSection(Context context, String secName, String localNBID, String mountUserID, String connectionID){
		Section section = new Section();
		section.setSec_name(secName);
		Notebook notebook1 = DBUtility.getNotebook(context, localNBID, false);
		section.setNb_id(notebook1.getNb_id());
		section.setLocalNbId(localNBID);
		section.setCreate_time(FunctionUtils.getCurrentUTCTimeStr());
		section.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
		section.setSec_type(String.valueOf(60002));
		section.setVer("1");
		section.setIs_default("0");
		section.setNote_number("0");
		section.setEnabled("1");
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setType("0");
		shareInfo.setLevel("2");
		shareInfo.setPermission("2");
		section.setShare_info(shareInfo);
		String localSectionID = DBUtility.insertSection(context, section, false);
		section.setLocalSecId(localSectionID);
		return section;
	}

	/**
	 * Inserts a note with status "create" and sets its server notebook and section IDs from the
	 * parent rows where available. The row is then reloaded as NoteInfo to store a fresh cache
	 * folder name and the empty-note content, and the section's note count is raised by one. The
	 * returned Note does not carry that content.
	 */
	public static Note createSingleNote(Context context, String name, String localNotebookID, String encrypt, String notebookName, String localSectionID, String sectionName, String mountUserID, String connectionID){
		Note note = new Note();
		note.setNb_name(notebookName);
		note.setSec_name(sectionName);
		note.setNote_name(name);
		note.setCreate_time(FunctionUtils.getCurrentUTCTimeStr());
		note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
		// Looks the notebook up twice, once for the null check and once for the ID. When no row is
		// found, nb_id stays unset.
		if(DBUtility.getNotebook(context, localNotebookID, false) != null)
			note.setNb_id(DBUtility.getNotebook(context, localNotebookID, false).getNb_id());
		note.setSec_id(DBUtility.getSectionIDFromLocalSecID(context, localSectionID));
		note.setLocal_nb_id(localNotebookID);
		note.setLocal_sec_id(localSectionID);
		note.setMount_userid(mountUserID);
		note.setConnectionid(connectionID);
		note.setType(String.valueOf(60002));
		note.setVer("1");
		note.setVersion("1");
		note.setEncrypt(encrypt);
		note.setImportant("0");
		note.setIs_default("0");
		note.setNoteStatus("create");
		note.setMount_userid(mountUserID);
		note.setConnectionid(connectionID);
		note.setSteps("");
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setType("0");
		shareInfo.setLevel("1");
		shareInfo.setPermission("2");
		note.setShare_info(shareInfo);

		String localNotebookID1 = DBUtility.insertNote(context, note, false);
		note.setLocal_note_id(localNotebookID1);

		// insertNote returns the new row's local ID. That ID is needed to fetch the row as
		// NoteInfo, because content is stored through that type.
		NoteInfo noteInfo = DBUtility.getNoteInfo(context, localNotebookID1, false);
		noteInfo.setCacheFolderName(EditorUtil.getCacheFolderName());
		noteInfo.setContent(EditorUtil.getEmptyNoteContent());
		DBUtility.updateNote(context, noteInfo, false);

		DBUtility.addNoteNumber(context, localSectionID);
		DBUtility.notifySectionTable(context);
		return note;
	}

	/**
	 * Merges a server account's notebook list into the database. Each notebook and section is
	 * matched by its server ID, updated if found and inserted if not; notebooks are also marked as
	 * synced. Afterwards, local notebooks and sections of this mount user and connection that are
	 * not in the collected lists are disabled. For example, server notebooks A and B against local
	 * A and C update A, insert B and disable C.
	 */
	public static void saveNotebookAndSection(Context context, Account accountFromNBID){
		ArrayList<Notebook> notebooks = new ArrayList<>();
		ArrayList<Section> sections = new ArrayList<>();
		String mountUserID = accountFromNBID.getAccountMountId()  == null ? AppController.getInstance().getMyUserID(): accountFromNBID.getAccountMountId();
		String connectionID = accountFromNBID.getAccountConnectionId();
		for (Notebook notebook: accountFromNBID.getNotebookList()) {
			// notebook type 60008 stops the import of the remaining notebooks
			if(notebook.getNb_type().equals(String.valueOf(60008)))
				break;
			// The local ID comes from the server nb_id, and getNotebookCount then confirms that
			// the row exists.
			String currentNbSyncID = DBUtility.getLocalNotebookIDFromNbID(context, notebook.getNb_id());
			notebooks.add(notebook);
			if(DBUtility.getNotebookCount(context, currentNbSyncID, false) > 0){
				notebook.setMount_userid(accountFromNBID.getAccountMountId());
				notebook.setConnectionid(accountFromNBID.getAccountConnectionId());
				notebook.setIsSynced(1);
				notebook.setLocalNbId(currentNbSyncID);
				DBUtility.updateNotebook(context, notebook, false);
			}else{
				notebook.setMount_userid(accountFromNBID.getAccountMountId());
				notebook.setConnectionid(accountFromNBID.getAccountConnectionId());
				notebook.setIsSynced(1);
				currentNbSyncID = DBUtility.insertNotebook(context, notebook, false);
				notebook.setLocalNbId(String.valueOf(currentNbSyncID));
			}

			if(notebook.getSection_list() == null)
				continue;
			// Each section is linked to its notebook's local ID, whether that notebook row was
			// just updated or inserted.
			for(Section section: notebook.getSection_list()){
				sections.add(section);
				String secID = section.getSec_id();
				String currentSecSyncID = DBUtility.getLocalSectionIDFromSecID(context, secID);
				if(DBUtility.getSectionCount(context, currentSecSyncID, false) > 0){
					section.setLocalNbId(currentNbSyncID);
					section.setLocalSecId(currentSecSyncID);
					DBUtility.updateSection(context, section, false);
				}else{
					section.setLocalNbId(currentNbSyncID);
					String localSecIDFirstNote = DBUtility.insertSection(context, section, false);
					section.setLocalSecId(localSecIDFirstNote);
				}
			}
		}

		// The sweep runs after every notebook has been saved, so notebooks inserted in the loop
		// above are among those checked and are found in the collected list.
		ArrayList<Notebook> notebooksFromID = DBUtility.getNotebookFromConnectionID(context, accountFromNBID.getAccountMountId(), connectionID);
		for(int i = 0; i < notebooksFromID.size(); i++){
			if(!FunctionUtils.containsNotebook(notebooks, notebooksFromID.get(i)))
				DBUtility.disableNotebook(context, notebooksFromID.get(i).getLocalNbId(), false);

			ArrayList<Section> sectionListFromNbID = DBUtility.getSectionListFromNbID(context, notebooksFromID.get(i).getLocalNbId());
			for(int j = 0; j < sectionListFromNbID.size(); j++){
				if(!FunctionUtils.containsSection(sections, sectionListFromNbID.get(j)))
					DBUtility.disableSection(context, sectionListFromNbID.get(j).getLocalSecId(), false);
			}
		}
	}

	/**
	 * Runs on its own thread and returns at once, so callers continue before the notebook row is
	 * written. An existing row is matched by server nb_id; otherwise a new row is inserted.
	 */
	private static void saveNotebookData(Context context, Notebook notebook, String mountUserID, String connectionID){
		new Thread(() -> {
			String currentNbSyncID = DBUtility.getLocalNotebookIDFromNbID(context, notebook.getNb_id());
			notebook.setMount_userid(mountUserID);
			notebook.setConnectionid(connectionID);
			if(DBUtility.getNotebookCount(context, currentNbSyncID, false) > 0){
				notebook.setLocalNbId(currentNbSyncID);
				DBUtility.updateNotebook(context, notebook, false);
			}else{
				DBUtility.insertNotebook(context, notebook, false);
			}
		}).start();
	}

	/**
	 * Runs on its own thread. The parent's local notebook ID is resolved from the section's server
	 * nb_id before the section is updated or inserted.
	 */
	private static void saveSectionData(Context context, Section section){
		new Thread(() -> {
			String secID = section.getSec_id();
			String currentSecSyncID = DBUtility.getLocalSectionIDFromSecID(context, secID);
			if(DBUtility.getSectionCount(context, currentSecSyncID, false) > 0){
				section.setLocalNbId(DBUtility.getLocalNotebookIDFromNbID(context, section.getNb_id()));
				section.setLocalSecId(currentSecSyncID);
				DBUtility.updateSection(context, section, false);
			}else{
				section.setLocalNbId(DBUtility.getLocalNotebookIDFromNbID(context, section.getNb_id()));
				DBUtility.insertSection(context, section, false);
			}
		}).start();
	}

	/**
	 * Saves the section described by a note-list reply, then its notes. The section is written
	 * first on the same thread, so saveNoteData's lookup of the local section ID finds the row.
	 */
	private static void saveSectionData(Context context, NoteList noteList, String mountUserID, String connectionID){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sectionID = noteList.getSec_info().getSec_id();
				String currentSecSyncID = DBUtility.getLocalSectionIDFromSecID(context, sectionID);
				if(DBUtility.getSectionCount(context, currentSecSyncID, false) > 0){
					String currentNbSyncID = DBUtility.getLocalNotebookIDFromNbID(context, noteList.getSec_info().getNb_id());
					noteList.getSec_info().setLocal_sec_id(String.valueOf(currentSecSyncID));
					noteList.getSec_info().setLocal_nb_id(currentNbSyncID);
					DBUtility.updateSection(context, noteList.getSec_info(), noteList, false);
					saveNoteData(context, noteList, mountUserID, connectionID, false);
				}else{
					String currentNbSyncID = DBUtility.getLocalNotebookIDFromNbID(context, noteList.getSec_info().getNb_id());
					noteList.getSec_info().setLocal_nb_id(currentNbSyncID);
					String localSectionIDFirstNote1 = DBUtility.insertSection(context, noteList.getSec_info(), false);
					noteList.getSec_info().setLocal_sec_id(localSectionIDFirstNote1);
					saveNoteData(context, noteList, mountUserID, connectionID, false);
				}
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread. For each server note it resolves local notebook and section IDs
	 * from server IDs, updates the row matched by server note ID or inserts a new one, and then
	 * saves the note's tags.
	 */
	private static void saveNoteData(Context context, NoteList noteList, String mountUserID, String connectionID, boolean isNotify){
		ArrayList<Note> notes = new ArrayList<>();
		for(Note noteTemp: noteList.getNote()){
			notes.add(noteTemp);
			String noteID = noteTemp.getNote_id();
			String nbID = DBUtility.getLocalNotebookIDFromNbID(context, noteTemp.getNb_id());
			String secID = DBUtility.getLocalSectionIDFromSecID(context, noteTemp.getSec_id());
			noteTemp.setLocal_nb_id(nbID);
			noteTemp.setLocal_sec_id(secID);
			noteTemp.setMount_userid(mountUserID);
			noteTemp.setConnectionid(connectionID);

			String currentNoteSyncID = DBUtility.getLocalNoteIDFromNoteID(context, noteID);
			if(DBUtility.getNoteCount(context, currentNoteSyncID, false) > 0){
				noteTemp.setLocal_note_id(currentNoteSyncID);
				// The server copy carries no local status. The stored status, such as "create" or
				// "update", is read back so the update does not overwrite it.
				noteTemp.setNoteStatus(DBUtility.getNoteInfo(context, currentNoteSyncID, false, new String[]{"status"}).getNoteStatus());
				DBUtility.updateNote(context, noteTemp, false);
			}else{
				String localNoteIDFirstNote = DBUtility.insertNote(context, noteTemp, false);
				noteTemp.setLocal_note_id(localNoteIDFirstNote);
			}
			saveTagAndNoteData(context, noteTemp, mountUserID, connectionID);
		}

		// notes of the section missing from the server list are checked and disabled if gone
		if(noteList.getSec_info() != null){
			// Local notes of this section missing from the server list are checked one by one.
			// Notes without a server ID have never been uploaded and are left alone.
			String localSecID = DBUtility.getLocalSectionIDFromSecID(context, noteList.getSec_info().getSec_id());
			ArrayList<Note> noteListFromSecID = DBUtility.getNoteListFromSecID(context, localSecID);
			for(int i = 0; i < noteListFromSecID.size(); i++){
				Note tempNote = noteListFromSecID.get(i);
				if(FunctionUtils.containsNote(notes, noteListFromSecID.get(i))){
					continue;
				}
				if(tempNote.getNote_id() != null && !tempNote.getNote_id().equals("")){
					NoteAPI.getNoteInfo(context, noteListFromSecID.get(i).getNote_id(), mountUserID, connectionID, new APICallback() {
						@Override
						public void onSuccess(String response) {
							NoteForNoteInfo noteForNoteInfo = new Gson().fromJson(response, NoteForNoteInfo.class);
							// The note is kept unless the server reply has no note_id or reports
							// enabled "0", in which case it is disabled locally. If the lookup
							// fails, the note is left unchanged.
							if(noteForNoteInfo.getNoteInfo().getNote_id() != null && !noteForNoteInfo.getNoteInfo().getEnabled().equals("0"))
								return;
							DBUtility.disableNote(context, tempNote.getLocal_note_id(), true);
						}

						@Override
						public void onError(String message) {

						}
					});
				}
			}
		}

		// Callers in this file pass false, relying on their own notify or the caller's later one.
		if(isNotify)
			DBUtility.notifyNoteTable(context);
	}

	/**
	 * Upserts a note's full info. Unlike the local-ID counts elsewhere, this one is called with
	 * the server note ID and true. On update, all three local IDs are resolved from server IDs
	 * before writing.
	 */
	public static void saveNoteContent(Context context, NoteForNoteInfo noteForNoteInfo, boolean isNotify){
		if(DBUtility.getNoteCount(context, noteForNoteInfo.getNoteInfo().getNote_id(), true) > 0){
			noteForNoteInfo.getNoteInfo().setLocal_nb_id(DBUtility.getLocalNotebookIDFromNbID(context, noteForNoteInfo.getNoteInfo().getNb_id()));
			noteForNoteInfo.getNoteInfo().setLocal_sec_id(DBUtility.getLocalSectionIDFromSecID(context, noteForNoteInfo.getNoteInfo().getSec_id()));
			noteForNoteInfo.getNoteInfo().setLocal_note_id(DBUtility.getLocalNoteIDFromNoteID(context, noteForNoteInfo.getNoteInfo().getNote_id()));
			DBUtility.updateNote(context, noteForNoteInfo.getNoteInfo(), isNotify);
		}else
			DBUtility.insertNote(context, noteForNoteInfo.getNoteInfo(), isNotify);
	}

	/**
	 * Same upsert on a new thread, which then tells the list fragment whether it updated (0) or
	 * inserted (1).
	 */
	public static void saveNoteContent(Context context, NoteForNoteInfo noteForNoteInfo, boolean isNotify, NoteListFragment listFragment, String localNoteID){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(DBUtility.getNoteCount(context, noteForNoteInfo.getNoteInfo().getNote_id(), true) > 0){
					noteForNoteInfo.getNoteInfo().setLocal_nb_id(DBUtility.getLocalNotebookIDFromNbID(context, noteForNoteInfo.getNoteInfo().getNb_id()));
					noteForNoteInfo.getNoteInfo().setLocal_sec_id(DBUtility.getLocalSectionIDFromSecID(context, noteForNoteInfo.getNoteInfo().getSec_id()));
					noteForNoteInfo.getNoteInfo().setLocal_note_id(DBUtility.getLocalNoteIDFromNoteID(context, noteForNoteInfo.getNoteInfo().getNote_id()));
					String localNoteID = noteForNoteInfo.getNoteInfo().getLocal_note_id();
					Note tempNote = DBUtility.getNote(context, localNoteID, false);
					// The encrypt status already stored locally is copied onto the server data, so
					// the update keeps it.
					noteForNoteInfo.getNoteInfo().setEncrypt_status(tempNote.getEncrypt_status());
					DBUtility.updateNote(context, noteForNoteInfo.getNoteInfo(), isNotify);
					if(listFragment != null)
						listFragment.updateNoteView(localNoteID, 0);
				}else{
					DBUtility.insertNote(context, noteForNoteInfo.getNoteInfo(), isNotify);
					// In the insert branch the caller's localNoteID goes to the fragment. In the
					// update branch it is the local ID recomputed from the server ID.
					if(listFragment != null)
						listFragment.updateNoteView(localNoteID, 1);
				}
			}
		}).start();
	}

	/**
	 * Each tag on the note is upserted by name within the connection. The note's link to that tag
	 * is then added through saveNoteTagData using a one-note list. The tag table is notified once
	 * per tag.
	 */
	private static void saveTagAndNoteData(Context context, Note note, String mountUserID, String connectionID){
		if(note.getTag_list() != null){
			for(TagInfo tagInfo: note.getTag_list()){
				tagInfo.setMount_userid(mountUserID);
				tagInfo.setConnectionid(connectionID);
				// Tags are matched by name and connection ID, not by a server ID. The same name
				// under two connections gives two local tags.
				String currentTagSyncID = String.valueOf(DBUtility.getLocalTagIDFromTagName(context, tagInfo.getTag_name(), connectionID));
				if(DBUtility.getTagCount(context, currentTagSyncID) > 0){
					DBUtility.updateTag(context, tagInfo, false);
				}else{
					long tagID = DBUtility.insertTag(context, tagInfo);
					currentTagSyncID = String.valueOf(tagID);
				}
				DBUtility.notifyTagTable(context);

				Note[] temporaryNote = new Note[1];
				temporaryNote[0] = note;
				NoteListForTag noteListFromTagID = new NoteListForTag();
				noteListFromTagID.setTag_info(tagInfo);
				noteListFromTagID.setNote(temporaryNote);
				saveNoteTagData(context, currentTagSyncID, mountUserID, connectionID, noteListFromTagID, false);
			}
		}
	}

	/**
	 * Upserts each note by its local ID resolved from the server ID, then adds a tag-note link
	 * only when none exists. Repeated calls therefore do not duplicate links. When isNotify is
	 * true, a second pass calls deleteTagFromNoteID for local links it does not match; every
	 * caller shown passes false.
	 */
	private static void saveNoteTagData(Context context, String localTagID, String mountUserID, String connectionID, NoteListForTag noteListFromTagID, boolean isNotify){
		ArrayList<String> temporaryNoteIDList = new ArrayList<>();

		for(Note note: noteListFromTagID.getNote()){
			String noteID = DBUtility.getLocalNoteIDFromNoteID(context, note.getNote_id());
			String nbID = DBUtility.getLocalNotebookIDFromNbID(context, note.getNb_id());
			String secID = DBUtility.getLocalSectionIDFromSecID(context, note.getSec_id());
			temporaryNoteIDList.add(note.getNote_id());
			note.setLocal_note_id(noteID);
			note.setLocal_sec_id(secID);
			note.setLocal_nb_id(nbID);
			note.setMount_userid(mountUserID);
			note.setConnectionid(connectionID);

			if(DBUtility.getNoteCount(context, noteID, false) > 0){
				DBUtility.updateNote(context, note, false);
			}else{
				noteID = DBUtility.insertNote(context, note, false);
			}
			note.setLocal_note_id(noteID);

			// A count of zero means the note is not yet linked to this tag.
			int relationCount = DBUtility.getCountFromTagIDAndNoteID(context, localTagID, noteID);
			if(relationCount == 0){
				DBUtility.insertTagNote(context, localTagID, noteID);
			}
		}

		if(isNotify){
			ArrayList<String> noteIDLocalListFromTagID = DBUtility.getNoteIDListFromTagID(context, localTagID);

			for(int i = 0; i < noteIDLocalListFromTagID.size(); i++){
				if(!noteIDLocalListFromTagID.contains(DBUtility.getLocalNoteIDFromNoteID(context, temporaryNoteIDList.get(i)))){
					DBUtility.deleteTagFromNoteID(context, noteIDLocalListFromTagID.get(i));
				}
			}
		}
	}

	/**
	 * Stores every trash entry as disabled ("0") on its own thread. Rows found by server note ID
	 * are updated with resolved local IDs, and the rest are inserted.
	 */
	private static void saveRecycleNoteList(Context context, String mountUserID, String connectionID, RecycleList recycleList){
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(Note tempNote: recycleList.getNoteForRecycles())
				{
					tempNote.setMount_userid(mountUserID);
					tempNote.setConnectionid(connectionID);
					String noteID = tempNote.getNote_id();

					if(DBUtility.getNoteCount(context, noteID, true) > 0)
					{
						tempNote.setEnabled("0");

						String nbID = DBUtility.getLocalNotebookIDFromNbID(context, tempNote.getNb_id());
						String secID =DBUtility.getLocalSectionIDFromSecID(context, tempNote.getSec_id());
						String syncID = DBUtility.getLocalNoteIDFromNoteID(context, noteID);

						tempNote.setLocal_nb_id(nbID);
						tempNote.setLocal_sec_id(secID);
						tempNote.setLocal_note_id(syncID);
						DBUtility.updateNote(context, tempNote, false);
					}else{
						tempNote.setEnabled("0");

						String nbID = DBUtility.getLocalNotebookIDFromNbID(context, tempNote.getNb_id());
						String secID = DBUtility.getLocalSectionIDFromSecID(context, tempNote.getSec_id());

						tempNote.setLocal_nb_id(nbID);
						tempNote.setLocal_sec_id(secID);
						String syncID = DBUtility.insertNote(context, tempNote, false);
						tempNote.setLocal_note_id(syncID);

					}
				}
				// the result went out before this thread saved the notes: the trash's list reloads now
				DBUtility.notifyNoteTable(context);
			}
		}).start();
	}

	/**
	 * Runs on its own thread. Each server tag is upserted by name within the connection, then
	 * local tags of that connection which containsTag does not match are deleted. For example,
	 * server [work, home] against local [work, old] updates work, inserts home and deletes old.
	 */
	private static void saveTagData(Context context, TagList tagListFromSite, String connectionID, boolean isNotify){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<TagInfo> temporaryTagArray = new ArrayList<>();
				for(TagInfo tagInfo: tagListFromSite.getTagLists()){
					tagInfo.setConnectionid(connectionID);
					temporaryTagArray.add(tagInfo);
					// The local ID is taken from a name lookup, and getTagCount then confirms that
					// the row exists.
					String tagID = String.valueOf(DBUtility.getLocalTagIDFromTagName(context, tagInfo.getTag_name(), connectionID));
					if(DBUtility.getTagCount(context, tagID) > 0){
						tagInfo.setLocalTagID(tagID);
						DBUtility.updateTag(context, tagInfo, false);
					}else{
						long longLocalTagID = DBUtility.insertTag(context, tagInfo);
						tagInfo.setLocalTagID(String.valueOf(longLocalTagID));
					}
				}

				ArrayList<TagInfo> tagListByConnectionID = DBUtility.getTagList(context, connectionID);

				for(int i = 0; i < tagListByConnectionID.size(); i++){
					if(!FunctionUtils.containsTag(temporaryTagArray, tagListByConnectionID.get(i))){
						DBUtility.deleteTag(context, tagListByConnectionID.get(i).getLocalTagID(), false);
					}
				}
				if(isNotify)
					DBUtility.notifyTagTable(context);
			}
		}).start();
	}

	/**
	 * Creates or refreshes the pending-sync row for one local ID and type. A second rename of the
	 * same note refreshes the existing row rather than adding another.
	 */
	public static void updateSyncData(Context context, String syncID, String syncType){
		if(DBUtility.getSyncDataCount(context, syncID, syncType) > 0){
			DBUtility.updateSyncData(context, syncID, syncType);
		}else{
			DBUtility.insertSyncData(context, syncID, syncType);
		}
	}

	/**
	 * Builds a section's note list from the database alone, attaching each note's tags. If the
	 * section is not stored locally, the returned list has neither section info nor notes set.
	 */
	public static NoteList loadSectionData(Context context, String sectionLocalID){
		NoteList tempNoteList = new NoteList();
		if(DBUtility.getSectionCount(context, sectionLocalID, false) > 0)
		{
			tempNoteList.setSec_info(DBUtility.getSection(context, sectionLocalID));
			tempNoteList.setNote(DBUtility.getNoteListFromSecID(context, sectionLocalID));
			for(Note note: tempNoteList.getNote()){
				ArrayList<TagInfo> tagInfoList = DBUtility.getTagInfoListFromNoteID(context, note.getLocal_note_id());
				note.setTag_list(tagInfoList);
			}
		}
		return tempNoteList;
	}

	/**
	 * parameter localTagID is selected Tag local ID
	 * This method is used to load the selected tag's note to temp note list
	 * @param context context
	 * @param localTagID selected tag local ID
	 * @return created note list
	 */
	public static NoteListForTag loadTagNoteData(Context context, String localTagID){
		NoteListForTag noteListFromTagID = new NoteListForTag();

		ArrayList<Note> tempArray = new ArrayList<>();
		// Each linked local note ID is loaded with getNote, keeping the order returned by
		// getNoteIDListFromTagID.
		ArrayList<String> noteIDList = DBUtility.getNoteIDListFromTagID(context, localTagID);
		for(String noteID: noteIDList){
			Note note = DBUtility.getNote(context, noteID, false);
			tempArray.add(note);
		}

		Note[] temporaryNotes = tempArray.toArray(new Note[tempArray.size()]);

		noteListFromTagID.setNote(temporaryNotes);

		TagInfo tagFromTagID = DBUtility.getTag(context, localTagID);
		noteListFromTagID.setTag_info(tagFromTagID);

		return noteListFromTagID;
	}

	/**
	 * This method is used to load recycle note from DB to note list
	 * @param context context
	 * @param connectionID current site connection ID
	 * @return temp recycle note list
	 */
	public static RecycleList loadRecycleNoteData(Context context, String connectionID){
		// The list comes straight from the database query for this connection.
		ArrayList<Note> recycleNoteList = DBUtility.getRecycleNoteList(context, connectionID);
		ArrayList<Note> temporaryAarray = new ArrayList<>(recycleNoteList);
		temporaryAarray.clear();
		RecycleList recycleList = new RecycleList();
		recycleList.setNoteForRecycles(recycleNoteList);
		return recycleList;
	}

	/**
	 * Disables the notebook, each of its sections and each of its notes. No counts are changed
	 * here, unlike disableLocalSection.
	 */
	public static void disableLocalNotebook(Context context, String localNotebookID){
		DBUtility.disableNotebook(context, localNotebookID, false);
		ArrayList<Section> sectionListFromNbID = DBUtility.getSectionListFromNbID(context, localNotebookID);
		for(Section section: sectionListFromNbID){
			section.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
			DBUtility.disableSection(context, section.getLocalSecId(), false);
		}
		ArrayList<Note> noteListFromNbID = DBUtility.getNoteListFromNbID(context, localNotebookID);
		for(Note note: noteListFromNbID){
			note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
			DBUtility.disableNote(context, note.getLocal_note_id(), false);
		}
	}

	/**
	 * Lowers the parent notebook's section count, disables the section with notify, then disables
	 * each note. The section's note count drops once per note; a section with 4 notes drops by 4.
	 */
	public static void disableLocalSection(Context context, String localSectionID){
		DBUtility.minusSectionNumber(context, DBUtility.getLocalNotebookIDFromSecID(context, localSectionID, false));
		DBUtility.disableSection(context, localSectionID, true);
		ArrayList<Note> noteListFromSecID = DBUtility.getNoteListFromSecID(context, localSectionID);
		for(Note note: noteListFromSecID){
			note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
			DBUtility.minusNoteNumber(context, localSectionID);
			DBUtility.disableNote(context, note.getLocal_note_id(), true);
		}
	}

	/**
	 * An offline search: matches come from the database for this mount user and connection,
	 * wrapped in a NoteList.
	 */
	public static NoteList genNoteListWithLocalSearch(Context context, String keyword, String mountUserID, String connectionID){
		NoteList noteList = new NoteList();
		noteList.setNote(DBUtility.searchNoteWithKeyword(context, keyword, mountUserID, connectionID));
		return noteList;
	}

	/**
	 * Does nothing until every requested note has finished caching its images. It then notifies
	 * the notebook, section and note tables and broadcasts a "sync_action" intent with the message
	 * under "sync_messge". For example, section "Work" gets the section_caching text formatted
	 * with "Work". An unknown syncType sends an empty message.
	 */
	private static void checkCached(Context context, int[] syncSize, int[] cacheSize, String syncType, String syncName){
		if(syncSize[0] == cacheSize[0]) {
			String messageStr = "";
			Intent intent = new Intent(SYNC_ACTION);
			Bundle bundle3 = new Bundle();
			DBUtility.notifyNotebookTable(context);
			DBUtility.notifySectionTable(context);
			DBUtility.notifyNoteTable(context);
			if(syncType.equals("sync_site"))
			{
				messageStr = context.getString(R.string.cache_site_success)  + " " + syncName;
			}else if(syncType.equals("sync_notebook"))
			{
				messageStr += String.format(context.getString(R.string.notebook_caching), syncName);
			}else if(syncType.equals("sync_section"))
			{
				messageStr += String.format(context.getString(R.string.section_caching), syncName);
			}
			bundle3.putString("sync_messge", messageStr);
			intent .putExtras(bundle3);
			context.sendBroadcast(intent);
		}
	}


	/**
	 * Success uses result code 0. The payload goes under "request_return" in every send helper
	 * here.
	 */
	private static void sendSuccessResult(ResultReceiver resultReceiver, String result){
		Bundle bundle = new Bundle();
		bundle.putString("request_return", result);
		resultReceiver.send(0, bundle);
	}

	private static void sendSuccessResult(ResultReceiver resultReceiver, String result, String localNoteID, String localNoteName){
		Bundle bundle = new Bundle();
		bundle.putString("request_return", result);
		resultReceiver.send(0, bundle);
	}

	/**
	 * putSerializable requires BaseModel to be Serializable. The receiver must read the value with
	 * the type it expects for the action.
	 */
	private static void sendSuccessResult(ResultReceiver resultReceiver, BaseModel model) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("request_return", model);
		resultReceiver.send(0, bundle);
	}

	/**
	 * The array is stored as one Serializable value, so the receiver reads back the whole array
	 * under the same key.
	 */
	private static void sendSuccessResult(ResultReceiver resultReceiver, BaseModel[] models) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("request_return", models);
		resultReceiver.send(0, bundle);
	}

	/**
	 * Errors use result code 1 under the same key as success, so receivers have to branch on the
	 * result code, not on the key.
	 */
	private static void sendErrorResult(ResultReceiver resultReceiver, String message){
		Bundle bundle = new Bundle();
		bundle.putString("request_return", message);
		resultReceiver.send(1, bundle);
	}

	// Single default site entry, used when the site list can't be parsed
	private static SiteListForInfo[] getDefaultSiteInfo(){
		// Only connection name, type, user site and username are set, the username taken from
		// AppController. No connection ID is set on this entry.
		SiteListForInfo defaultSite = new SiteListForInfo();
		defaultSite.setConnection_name("Notes Station 3");
		defaultSite.setType("Default");
		defaultSite.setUser_site("NAS");
		defaultSite.setUsername(AppController.getInstance().getUsername());

		SiteInfo temp = new SiteInfo();
		SiteListForInfo[] siteListForInfos = new SiteListForInfo[1];
		siteListForInfos[0] = defaultSite;
		temp.setSiteListForInfos(siteListForInfos);
		return temp.getSiteListForInfos();
	}
}
