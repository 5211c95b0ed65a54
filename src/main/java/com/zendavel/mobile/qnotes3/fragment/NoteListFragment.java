package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.activity.NoteListActivity;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.dialog.MenuCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuDialog;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of a section, of the trash can or of a tag, read from the local database. Tapping a
 * note hands the editor's arguments to the state switch listener (in the trash can: restore or
 * delete it); the button adds a note to the section.
 */
public class NoteListFragment extends BaseFragment {
    private Context mContext;
    private int mode;
    private String sectionName;
    private String sectionID;
    private String notebookID;
    private String localSectionID;
    private String mountUserID;
    private String connectionID;
    private String localTagID;
    private String tagID;
    private String tagName;
    private boolean viewOnly;

    private RecyclerView noteListView;
    private TextView emptyView;
    private FloatingActionButton fab;
    private final List<Note> notes = new ArrayList<>();
    private final NoteAdapter adapter = new NoteAdapter();
    private int firstVisibleItemPosition = 0;

    private final ContentObserver noteObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadNotes();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mode = args.getInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.SECTION_MODE);
        sectionName = args.getString(NoteListActivity.SECTION_NAME);
        sectionID = args.getString(NoteListActivity.SECTION_ID);
        notebookID = args.getString(NoteListActivity.NOTEBOOK_ID);
        localSectionID = args.getString(NoteListActivity.LOCAL_SECTION_ID);
        mountUserID = args.getString(NoteListActivity.MOUNT_USERID);
        connectionID = args.getString(NoteListActivity.CONNECTION_ID);
        localTagID = args.getString(NoteListActivity.LOCAL_TAG_ID);
        tagID = args.getString(NoteListActivity.TAG_ID);
        tagName = args.getString(NoteListActivity.TAG_NAME);
        viewOnly = args.getBoolean(NotebookListFragment.SEC_VIEWONLY, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_note_list, container, false);
        noteListView = view.findViewById(R.id.note_list);
        emptyView = view.findViewById(R.id.empty_list_data);
        fab = view.findViewById(R.id.fab_action);
        noteListView.setLayoutManager(new LinearLayoutManager(mContext));
        noteListView.setAdapter(adapter);
        if (mode != NoteListActivity.SECTION_MODE || viewOnly) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(v -> openEditor(null));
        mContext.getContentResolver().registerContentObserver(Qnotes3Provider.NOTE_TABLE_URI, true, noteObserver);
        loadNotes();
        // the server's notes (trash can) are saved into the local database, then listed from there
        if (mode == NoteListActivity.TRASH_MODE) {
            sendListRequest(SyncManager.Action.GET_RECYCLE_NOTE, null);
        } else if (mode == NoteListActivity.SECTION_MODE) {
            sendListRequest(SyncManager.Action.GET_NOTE_LIST, null);
        } else if (mode == NoteListActivity.TAG_NOTE_LIST_MODE) {
            sendListRequest(SyncManager.Action.GET_TAG_NOTE, null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.getContentResolver().unregisterContentObserver(noteObserver);
    }

    @Override
    public void editToolbar(Toolbar tool) {
        tool.setTitle(mode == NoteListActivity.TAG_NOTE_LIST_MODE ? tagName
                : mode == NoteListActivity.TRASH_MODE ? getString(R.string.trash_can) : sectionName);
    }

    private void loadNotes() {
        if (mContext == null) {
            return;
        }
        List<Note> list = new ArrayList<>();
        if (mode == NoteListActivity.TRASH_MODE) {
            list.addAll(DBUtility.getRecycleNoteList(mContext, connectionID));
        } else if (mode == NoteListActivity.TAG_NOTE_LIST_MODE) {
            for (String localNoteID : DBUtility.getNoteIDListFromTagID(mContext, localTagID)) {
                Note note = DBUtility.getNote(mContext, localNoteID, false);
                if (!TextUtils.isEmpty(note.getLocal_note_id())) {
                    list.add(note);
                }
            }
        } else {
            list.addAll(DBUtility.getNoteListFromSecID(mContext, localSectionID));
        }
        notes.clear();
        notes.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        if (firstVisibleItemPosition > 0 && firstVisibleItemPosition < notes.size()) {
            noteListView.scrollToPosition(firstVisibleItemPosition);
        }
    }

    private void sendListRequest(SyncManager.Action action, Note note) {
        SyncParameters parameters = new SyncParameters();
        parameters.setMountUserID(mountUserID);
        parameters.setConnectionID(connectionID);
        parameters.setSectionID(sectionID);
        parameters.setLocalSectionID(localSectionID);
        parameters.setTagID(tagID);
        parameters.setLocalTagID(localTagID);
        parameters.setFirstParameter("0");
        if (note != null) {
            parameters.setNoteID(note.getNote_id());
            parameters.setLocalNoteID(note.getLocal_note_id());
        }
        SyncManager.sendRequest(mContext, action, parameters, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                loadNotes();
            }
        });
    }

    /** A note in the trash can: restore it or delete it for good. */
    private void showTrashMenu(final Note note) {
        new MenuDialog(mContext, note.getNote_name(), R.menu.menu_trash_note).show(new MenuCallback() {
            @Override
            public void onMenuClick(int menuItemId) {
                if (menuItemId == R.id.item_trash_restore) {
                    sendListRequest(SyncManager.Action.RESTORE_TRASH_NOTE, note);
                } else if (menuItemId == R.id.item_trash_empty) {
                    sendListRequest(SyncManager.Action.DELETE_TRASH_NOTE, note);
                }
            }
        });
    }

    /** Opens the note, or a new note of this section when note is null. */
    private void openEditor(Note note) {
        if (mListener == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (note == null) {
            bundle.putString("notes_mode", "create_mode");
            bundle.putString(NoteEditorActivity.NOTEBOOK_ID, notebookID);
            bundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, DBUtility.getLocalNotebookIDFromSecID(mContext, localSectionID, false));
            bundle.putString(NoteEditorActivity.SECTION_ID, sectionID);
            bundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, localSectionID);
            bundle.putString(NoteEditorActivity.MOUNT_USERID, mountUserID);
            bundle.putString(NoteEditorActivity.CONNECTION_ID, connectionID);
        } else {
            bundle.putString("notes_mode", "socket_mode");
            bundle.putString(NoteEditorActivity.NOTE_ID, note.getNote_id());
            bundle.putString(NoteEditorActivity.LOCAL_NOTE_ID, note.getLocal_note_id());
            bundle.putString(NoteEditorActivity.NOTEBOOK_ID, note.getNb_id());
            bundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, note.getLocal_nb_id());
            bundle.putString(NoteEditorActivity.SECTION_ID, note.getSec_id());
            bundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, note.getLocal_sec_id());
            bundle.putString(NoteEditorActivity.MOUNT_USERID, note.getMount_userid());
            bundle.putString(NoteEditorActivity.CONNECTION_ID, note.getConnectionid());
        }
        bundle.putString("service", "default");
        if (mode == NoteListActivity.TAG_NOTE_LIST_MODE) {
            bundle.putString(NoteEditorActivity.LOCAL_TAG_ID, localTagID);
        }
        mListener.onStateChange(bundle);
    }

    public void hideFab() {
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    public void showFab() {
        if (fab != null && mode == NoteListActivity.SECTION_MODE && !viewOnly) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    public void setFirstVisibleItemPosition(int position) {
        firstVisibleItemPosition = position;
    }

    /** Called by the sync after it saved a note's content (0 updated, 1 inserted). */
    public void updateNoteView(String localNoteID, int type) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::loadNotes);
        }
    }

    private class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView summary;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                summary = itemView.findViewById(R.id.content);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_note_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Note note = notes.get(position);
            holder.title.setText(note.getNote_name());
            holder.summary.setText(note.getSummary());
            holder.itemView.setOnClickListener(v -> {
                if (mode != NoteListActivity.TRASH_MODE) {
                    openEditor(note);
                } else {
                    showTrashMenu(note);
                }
            });
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }
    }
}
