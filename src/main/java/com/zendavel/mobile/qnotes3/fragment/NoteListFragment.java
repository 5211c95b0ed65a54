/*
 * Lists notes from the local database and keeps the list current: onCreateView first shows what is
 * stored, then asks the sync for the server's list, and every sync result, database change or
 * sorting change re-runs loadNotes. The arguments read in onAttach fix the mode and the IDs for
 * the fragment's whole life, and every query, request and editor bundle uses them. A selecting
 * flag and the selectedNotes list are shared by the toolbar, the options menu and each row's
 * binding. Every change to the selection goes through updateSelection, which redraws them
 * together.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.activity.NoteListActivity;
import com.zendavel.mobile.qnotes3.activity.SharePageActivity;
import com.zendavel.mobile.qnotes3.adapter.NoteSortingAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithSpinnerCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuDialog;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithSpinner;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.NoteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of a section, of the trash can or of a tag, read from the local database. Tapping a
 * note hands the editor's arguments to the state switch listener (in the trash can: restore or
 * delete it); the button adds a note to the section. The main screen's sorting bar picks the
 * order (NoteSortingAdapter in a bottom sheet); a long press starts the selection, whose toolbar
 * menu and each note's menu delete, move, copy or share the notes.
 */
public class NoteListFragment extends BaseFragment implements NoteContract.View {
    private Context mContext;
    /**
     * One of NoteListActivity's section, trash or tag modes; it defaults to section mode when the
     * argument is missing, and it decides the query, the sync action, the title and whether notes
     * can be added.
     */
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
    /**
     * True for a section shared as view-only; it hides the add button and the delete and move
     * actions.
     */
    private boolean viewOnly;

    private RecyclerView noteListView;
    private TextView emptyView;
    private FloatingActionButton fab;
    /**
     * The rows shown by the adapter; loadNotes replaces its content, so Note objects do not
     * survive a reload.
     */
    private final List<Note> notes = new ArrayList<>();
    private final NoteAdapter adapter = new NoteAdapter();
    /**
     * A row to scroll back to after each reload; the default 0 means no scrolling.
     */
    private int firstVisibleItemPosition = 0;
    /**
     * While true, the toolbar shows the count and the selection actions, and each row shows its
     * select button instead of its more button.
     */
    private boolean selecting;
    /**
     * The selected notes, matched by local note ID rather than by object, because a reload creates
     * new Note objects.
     */
    private final ArrayList<Note> selectedNotes = new ArrayList<>();
    /**
     * The most recently shown sorting sheet, kept so showBottomSheet(false) can dismiss it.
     */
    private BottomSheetDialog sortingSheet;

    /**
     * Reloads the list on the main thread whenever the note table or any URI below it changes; it
     * is registered in onCreateView and unregistered in onDestroyView.
     */
    private final ContentObserver noteObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadNotes();
        }
    };

    /** The arguments are read before the base class hands the toolbar its title (editToolbar). */
    @Override
    public void onAttach(@NonNull Context context) {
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
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadNotes returns early while mContext is null, so the observer and the receivers do
        // nothing before this line runs.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_note_list, container, false);
        noteListView = view.findViewById(R.id.note_list);
        emptyView = view.findViewById(R.id.empty_list_data);
        fab = view.findViewById(R.id.fab_action);
        noteListView.setLayoutManager(new LinearLayoutManager(mContext));
        noteListView.setAdapter(adapter);
        // Only a writable section can take a new note; showFab applies the same test.
        if (mode != NoteListActivity.SECTION_MODE || viewOnly) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(v -> openEditor(null));
        mContext.getContentResolver().registerContentObserver(Qnotes3Provider.NOTE_TABLE_URI, true, noteObserver);
        initSortingBar();
        // The stored notes show at once, before the server answers.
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
        // Unregistering stops the observer from reloading into views that are gone; the sorting
        // bar belongs to the activity and is hidden for the next screen.
        mContext.getContentResolver().unregisterContentObserver(noteObserver);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showNoteSortingUI(false);
        }
    }

    @Override
    public void editToolbar(Toolbar tool) {
        // While selecting, the title is the number of selected notes: three selected notes give
        // the title "3".
        if (selecting) {
            tool.setTitle(String.valueOf(selectedNotes.size()));
            return;
        }
        tool.setTitle(mode == NoteListActivity.TAG_NOTE_LIST_MODE ? tagName
                : mode == NoteListActivity.TRASH_MODE ? getString(R.string.trash_can) : sectionName);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // With nothing selected this fragment adds no menu items.
        if (selecting) {
            inflater.inflate(R.menu.menu_note_list_action, menu);
            hideWriteItems(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (!selecting) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_select_all) {
            // Select all acts as a toggle: with 5 notes and 5 selected it clears the selection,
            // and with 2 of 5 selected it selects all 5. Selecting mode stays on even when the
            // selection becomes empty.
            boolean all = selectedNotes.size() == notes.size();
            selectedNotes.clear();
            if (!all) {
                selectedNotes.addAll(notes);
            }
            updateSelection();
        } else {
            // A copy is passed because delete and move run only after their dialog is confirmed,
            // and setSelecting clears selectedNotes; the copy keeps the chosen notes intact.
            onActionItem(item.getItemId(), new ArrayList<>(selectedNotes));
        }
        return true;
    }

    /** A section shared as view-only keeps its notes where they are. */
    private void hideWriteItems(Menu menu) {
        // Copy and share stay visible, since they leave the section unchanged.
        if (viewOnly) {
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_move).setVisible(false);
        }
    }

    // ---- sorting ----

    /** The main screen's sorting bar shows the order of the list; a tap opens the choices. */
    private void initSortingBar() {
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // only a notes server that sorts the notes of a section offers the choice
        activity.showNoteSortingUI(FunctionUtils.featureCompatibleCheck("3.7.2", AppController.getInstance().getNS3Version()));
        RelativeLayout bar = activity.getNoteSortingView();
        // The bar belongs to the activity and outlives this fragment, so the item layout is
        // inflated only once; without this check each new fragment would add another copy.
        if (bar.getChildCount() == 0) {
            LayoutInflater.from(mContext).inflate(R.layout.adapter_note_sorting_item, bar, true);
        }
        bar.setOnClickListener(v -> showBottomSheet(true));
        // The bar starts with the saved sort option and order.
        updateSortingUI(NoteUtil.getNoteSortOption(mContext), NoteUtil.getNoteSortOrder(mContext));
    }

    @Override
    public void updateSortingUI(int sortType, int sortOrder) {
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        RelativeLayout bar = ((BaseActivity) getActivity()).getNoteSortingView();
        ((TextView) bar.findViewById(R.id.tv_sorting_option)).setText(NoteSortingAdapter.SortingOption[sortType]);
        ((ImageView) bar.findViewById(R.id.iv_sorting_order)).setImageResource(
                sortOrder == 1 ? R.drawable.ic_sort_desscending_focus : R.drawable.ic_sort_ascending_focus);
    }

    @Override
    public void updateNoteList() {
        loadNotes();
    }

    @Override
    public void showBottomSheet(boolean show) {
        if (!show) {
            if (sortingSheet != null) {
                sortingSheet.dismiss();
            }
            return;
        }
        // Each call builds a new list of options and a new sheet; the adapter receives this
        // fragment as its NoteContract.View.
        RecyclerView options = new RecyclerView(mContext);
        options.setLayoutManager(new LinearLayoutManager(mContext));
        options.setAdapter(new NoteSortingAdapter(mContext, this));
        sortingSheet = new BottomSheetDialog(mContext);
        sortingSheet.setContentView(options);
        sortingSheet.show();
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
                // Each note ID linked to the tag is read on its own, and a note that comes back
                // with an empty local ID is skipped, so tag links to missing notes add no rows.
                Note note = DBUtility.getNote(mContext, localNoteID, false);
                if (!TextUtils.isEmpty(note.getLocal_note_id())) {
                    list.add(note);
                }
            }
        } else {
            list.addAll(DBUtility.getNoteListFromSecID(mContext, localSectionID));
        }
        if (mode != NoteListActivity.SECTION_MODE) {
            // the section's notes come sorted from the database; the others are sorted here
            NoteUtil.noteListLocalSorting((ArrayList<Note>) list);
        }
        notes.clear();
        notes.addAll(list);
        // Every row is rebound, which also refreshes the select buttons.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        // The saved position is used only when it lies inside the new list: with 10 notes,
        // position 12 is ignored and position 4 scrolls there.
        if (firstVisibleItemPosition > 0 && firstVisibleItemPosition < notes.size()) {
            noteListView.scrollToPosition(firstVisibleItemPosition);
        }
    }

    /**
     * The request carries every ID of the mode; the note's IDs are added only for single-note
     * trash actions, and listing requests pass null.
     */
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
        // The results are saved by the sync, so the receiver only reloads from the database.
        SyncManager.sendRequest(mContext, action, parameters, refreshReceiver());
    }

    // ---- selection and the actions on several notes ----

    /** Starts or ends the selection: the toolbar then carries the actions on the selected notes. */
    private void setSelecting(boolean on) {
        // The selection is emptied on both start and end, so a new selection never inherits old
        // notes.
        selecting = on;
        selectedNotes.clear();
        updateSelection();
    }

    private void toggle(Note note) {
        // The stored instance is looked up by local ID, because the note from the row may be a
        // newer object than the one added earlier.
        Note selected = findSelected(note);
        if (selected != null) {
            selectedNotes.remove(selected);
        } else {
            selectedNotes.add(note);
        }
        // Removing the last selected note ends selecting mode, and the toolbar goes back to the
        // list title.
        if (selectedNotes.isEmpty()) {
            selecting = false;
        }
        updateSelection();
    }

    private Note findSelected(Note note) {
        for (Note selected : selectedNotes) {
            if (selected.getLocal_note_id().equals(note.getLocal_note_id())) {
                return selected;
            }
        }
        return null;
    }

    private void updateSelection() {
        // The toolbar is handed back to the base class's setToolbar so its title and menu follow
        // selecting; the rows are then rebound for the select buttons.
        if (mToolbar != null) {
            setToolbar(mToolbar);
        }
        adapter.notifyDataSetChanged();
    }

    private void onActionItem(int itemId, ArrayList<Note> chosen) {
        // An empty selection does nothing, so select all on a fully selected list followed by an
        // action has no effect.
        if (chosen.isEmpty()) {
            return;
        }
        if (itemId == R.id.action_delete) {
            deleteNotes(chosen);
        } else if (itemId == R.id.action_move) {
            moveNotes(chosen);
        } else if (itemId == R.id.action_copy) {
            // Each note is copied with its own request, and each result triggers its own reload.
            for (Note note : chosen) {
                NoteUtil.copyNote(mContext, note, mountUserID, connectionID, refreshReceiver());
            }
            setSelecting(false);
        } else if (itemId == R.id.action_share) {
            SharePageActivity.openInstanceForNoteList(mContext, notebookID, sectionID, chosen, connectionID, mountUserID);
            setSelecting(false);
        }
    }

    private void deleteNotes(final ArrayList<Note> chosen) {
        // The title is formatted with the number of notes; cancelling keeps the selection as it
        // was.
        new MessageDialogWithTwoBtn(mContext, String.format(getString(R.string.delete_dialog_title), String.valueOf(chosen.size())),
                getString(R.string.delete_dialog_message), getString(R.string.str_ok)).show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                NoteUtil.deleteNoteBatch(mContext, chosen, mountUserID, connectionID, refreshReceiver());
                setSelecting(false);
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
    }

    private void moveNotes(final ArrayList<Note> chosen) {
        new MessageDialogWithSpinner(mContext, String.format(getString(R.string.move_to_title), String.valueOf(chosen.size())), null,
                mountUserID, connectionID, MessageDialogWithSpinner.NOTE_MOVE_TO).show(new DialogWithSpinnerCallback() {
            @Override
            public void onPositiveButtonClick(Object... obj) {
                // The spinner dialog returns the chosen notebook at index 0 and the section at
                // index 1.
                NoteUtil.moveNoteBatch(mContext, (Notebook) obj[0], (Section) obj[1], chosen, mountUserID, connectionID, refreshReceiver());
                setSelecting(false);
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
    }

    private ResultReceiver refreshReceiver() {
        // A new receiver is made for each request; its handler is on the main looper, so loadNotes
        // touches the views on the UI thread. It reloads whatever the result code is.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                loadNotes();
            }
        };
    }

    /** A note's "more" button: the actions of the selection, for that note. */
    private void showNoteMenu(View anchor, final Note note) {
        if (mode == NoteListActivity.TRASH_MODE) {
            showTrashMenu(note);
            return;
        }
        // The selection's menu resource is reused, and the popup only holds its items for
        // MenuDialog; select all is hidden because the menu acts on one note.
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_note_list_action, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(false);
        hideWriteItems(popupMenu.getMenu());
        new MenuDialog(mContext, note.getNote_name(), popupMenu).show(new MenuCallback() {
            @Override
            public void onMenuClick(int menuItemId) {
                // The one note goes through the same path as a selection, so it gets the same
                // dialogs and requests; with nothing selected, setSelecting(false) only refreshes.
                ArrayList<Note> one = new ArrayList<>();
                one.add(note);
                onActionItem(menuItemId, one);
            }
        });
    }

    /** A note in the trash can: restore it or delete it for good. */
    private void showTrashMenu(final Note note) {
        new MenuDialog(mContext, note.getNote_name(), R.menu.menu_trash_note).show(new MenuCallback() {
            @Override
            public void onMenuClick(int menuItemId) {
                if (menuItemId == R.id.item_trash_restore) {
                    // Both actions send the note's server and local IDs; the list refreshes when
                    // the result arrives.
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
        // A new note takes its IDs from this fragment's section, and its local notebook ID is
        // looked up from the local section ID. An existing note takes its IDs from the note
        // itself, so this also works in tag or trash lists whose notes come from different
        // sections.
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
        // In tag mode the editor also receives the tag the list was opened from.
        if (mode == NoteListActivity.TAG_NOTE_LIST_MODE) {
            bundle.putString(NoteEditorActivity.LOCAL_TAG_ID, localTagID);
        }
        // The listener is asked to switch to the editor with this bundle; without a listener the
        // tap does nothing.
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

    /**
     * The position is applied by the next reload, not at once.
     */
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
            final ImageButton selectBtn;
            final ImageButton moreBtn;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                summary = itemView.findViewById(R.id.content);
                selectBtn = itemView.findViewById(R.id.select_btn);
                moreBtn = itemView.findViewById(R.id.more_btn);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_base_note, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The listeners set below capture the note at this position and are replaced on each
            // bind, so they always act on the row's current note.
            final Note note = notes.get(position);
            holder.title.setText(note.getNote_name());
            holder.summary.setText(note.getSummary());
            // the select button shows while notes are selected, the more button otherwise
            holder.selectBtn.setVisibility(selecting ? View.VISIBLE : View.GONE);
            holder.selectBtn.setImageDrawable(ContextCompat.getDrawable(mContext,
                    findSelected(note) != null ? R.drawable.btn_select_on : R.drawable.btn_select_off));
            holder.selectBtn.setOnClickListener(v -> toggle(note));
            holder.moreBtn.setVisibility(selecting ? View.GONE : View.VISIBLE);
            holder.moreBtn.setOnClickListener(v -> showNoteMenu(v, note));
            holder.itemView.setOnLongClickListener(v -> {
                // In the trash can a long press is not consumed, so no selection starts there.
                if (mode == NoteListActivity.TRASH_MODE) {
                    return false;
                }
                // A long press with no selection starts one and selects this note, giving a count
                // of 1; during a selection it toggles the note like a tap.
                if (!selecting) {
                    setSelecting(true);
                }
                toggle(note);
                return true;
            });
            holder.itemView.setOnClickListener(v -> {
                // During a selection a tap toggles the note instead of opening it.
                if (selecting) {
                    toggle(note);
                } else if (mode != NoteListActivity.TRASH_MODE) {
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
