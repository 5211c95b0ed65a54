package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

/**
 * Shows a note's title and text for editing and saves them to the local database, queuing the
 * note for the next sync. In "create_mode" the note is created in the given section on the first
 * save that has a title or text.
 */
public class NoteEditorFragment extends BaseFragment {
    public static final String NOTE_LINK_PATH = "/note_link/";
    public static final String NOTELINK_PREFIX = "qnotes3:/" + NOTE_LINK_PATH;
    public static boolean isLink = false;

    private static final int REQUEST_IMAGE = 301;
    private static final int REQUEST_FILE = 302;

    private Context mContext;
    private EditText titleText;
    private EditText contentText;
    private String localNoteID;
    private String loadedTitle = "";
    private String loadedText = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_note_editor, container, false);
        titleText = view.findViewById(R.id.note_title);
        contentText = view.findViewById(R.id.editor);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (!"create_mode".equals(args.getString("notes_mode"))) {
            localNoteID = args.getString(NoteEditorActivity.LOCAL_NOTE_ID);
            if (TextUtils.isEmpty(localNoteID) && !TextUtils.isEmpty(args.getString(NoteEditorActivity.NOTE_ID))) {
                localNoteID = DBUtility.getNote(mContext, args.getString(NoteEditorActivity.NOTE_ID), true).getLocal_note_id();
            }
        }
        if (!TextUtils.isEmpty(localNoteID)) {
            NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
            loadedTitle = noteInfo.getNote_name() == null ? "" : noteInfo.getNote_name();
            loadedText = EditorUtil.getPlainText(noteInfo.getContent());
            // text with lists, tables, images or formatting is shown but not rewritten as plain paragraphs
            contentText.setEnabled(EditorUtil.isPlainTextContent(noteInfo.getContent()));
        }
        titleText.setText(loadedTitle);
        contentText.setText(loadedText);
        return view;
    }

    public boolean isInEditMode() {
        return contentText != null && (contentText.hasFocus() || titleText.hasFocus());
    }

    /** Leaves edit mode: the keyboard closes and the page itself takes the focus from the fields. */
    public void onBackPressed() {
        View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            getView().requestFocus();
        }
    }

    public void saveNotes() {
        if (titleText == null) {
            return;
        }
        String title = titleText.getText().toString();
        String text = contentText.getText().toString();
        if (title.equals(loadedTitle) && text.equals(loadedText)) {
            return;
        }
        if (TextUtils.isEmpty(localNoteID)) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            String localNotebookID = args.getString(NoteEditorActivity.LOCAL_NOTEBOOK_ID);
            String localSectionID = args.getString(NoteEditorActivity.LOCAL_SECTION_ID);
            Note note = SyncManager.createSingleNote(mContext, title, localNotebookID, "0",
                    DBUtility.getNotebookNameFromLocalNbID(mContext, localNotebookID), localSectionID,
                    DBUtility.getSection(mContext, localSectionID).getSec_name(),
                    args.getString(NoteEditorActivity.MOUNT_USERID), args.getString(NoteEditorActivity.CONNECTION_ID));
            localNoteID = note.getLocal_note_id();
            String localTagID = args.getString(NoteEditorActivity.LOCAL_TAG_ID);
            if (!TextUtils.isEmpty(localTagID)) {
                DBUtility.insertTagNote(mContext, localTagID, localNoteID);
            }
        }
        NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
        noteInfo.setNote_name(title);
        if (!text.equals(loadedText)) {
            noteInfo.setContent(EditorUtil.getTextNoteContent(text));
            noteInfo.setSummary(EditorUtil.getTextNoteSummary(text));
        }
        noteInfo.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
        if (!"create".equals(noteInfo.getNoteStatus())) {
            noteInfo.setNoteStatus("update");
        }
        DBUtility.updateNote(mContext, noteInfo, true);
        SyncManager.updateSyncData(mContext, localNoteID, "note");
        loadedTitle = title;
        loadedText = text;
    }

    public void openImageSelector() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity().isFinishing()) {
            saveNotes();
        }
    }
}
