/*
 * Searches notes across every site in the local database and lets the user open, delete, move or
 * share them. A search asks DBUtility once per site, concatenates the matches in site order,
 * appends a null footer entry and hands the shared results list to the adapter. A tap opens
 * NoteEditorActivity, or toggles the row's selection while the action mode is active. The row menu
 * and the action mode both end in onActionItem. Delete and move send one SyncManager request per
 * note, and each request's receiver reruns the last search, so the list refreshes as requests
 * complete.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.ClickListener;
import com.zendavel.mobile.qnotes3.adapter.RecyclerTouchListener;
import com.zendavel.mobile.qnotes3.adapter.SearchResultAdapter;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithSpinnerCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuDialog;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithSpinner;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Searches the notes of every site in the local database by name, summary and text. A tap opens
 * the note; each row's menu and the selection mode delete, move or share notes.
 */
public class SearchResultActivity extends BaseActionBarActivity {
    private EditText searchText;
    private TextView emptyText;
    private RecyclerView resultList;
    private SearchResultAdapter adapter;
    /**
     * The same list object is handed to the adapter on every search; it is cleared first and
     * always ends with one null footer entry.
     */
    private final List<Note> results = new ArrayList<>();
    /**
     * Non-null only while the selection mode is active; onDestroyActionMode resets it, which puts
     * taps back to opening notes.
     */
    private ActionMode actionMode;
    /**
     * Set when the action mode menu is created and cleared when it is destroyed, so
     * updateSelectAllBtn does nothing outside the selection mode.
     */
    private MenuItem selectAllItem;
    /**
     * The last searched text, which refreshReceiver reruns; it starts empty, so a refresh before
     * any search shows only the footer.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        searchText = findViewById(R.id.editText);
        emptyText = findViewById(R.id.empty_list_data);
        resultList = findViewById(R.id.list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultAdapter(this, this, resultList);
        resultList.setAdapter(adapter);
        resultList.addOnItemTouchListener(new RecyclerTouchListener(this, resultList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Skips NO_POSITION (-1) from a detached row and the footer, whose entry is the
                // trailing null.
                if (position < 0 || position >= results.size() || results.get(position) == null) {
                    return;
                }
                if (actionMode != null) {
                    adapter.updateSelectData(position);
                } else {
                    openNote(results.get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the Enter key of a hardware keyboard, so
                // Enter searches as well as the keyboard's search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Trimming makes whitespace-only input an empty keyword, which clears the
                    // results without querying.
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs the queries synchronously on the calling thread. Example: two sites with 3 and 0
     * matches give 3 notes plus the null footer, 4 entries, and the empty text stays hidden.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        results.clear();
        if (!keyword.isEmpty()) {
            for (SiteListForInfo site : DBUtility.getAllSite(this)) {
                results.addAll(DBUtility.searchNoteWithKeyword(this, keyword, site.getMount_userid(), site.getConnectionid()));
            }
        }
        // The "no results" text shows only when a non-empty keyword matched nothing; a blank
        // keyword shows neither the text nor any rows.
        emptyText.setVisibility(results.isEmpty() && !keyword.isEmpty() ? View.VISIBLE : View.GONE);
        // the adapter shows a footer row for the trailing null entry
        results.add(null);
        adapter.updateData(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * The editor gets both the server and the local ids of the note, its notebook and its section,
     * plus the site's mount user and connection ids.
     */
    private void openNote(Note note) {
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtra("notes_mode", "socket_mode");
        intent.putExtra("service", "default");
        intent.putExtra(NoteEditorActivity.NOTE_ID, note.getNote_id());
        intent.putExtra(NoteEditorActivity.LOCAL_NOTE_ID, note.getLocal_note_id());
        intent.putExtra(NoteEditorActivity.NOTEBOOK_ID, note.getNb_id());
        intent.putExtra(NoteEditorActivity.LOCAL_NOTEBOOK_ID, note.getLocal_nb_id());
        intent.putExtra(NoteEditorActivity.SECTION_ID, note.getSec_id());
        intent.putExtra(NoteEditorActivity.LOCAL_SECTION_ID, note.getLocal_sec_id());
        intent.putExtra(NoteEditorActivity.MOUNT_USERID, note.getMount_userid());
        intent.putExtra(NoteEditorActivity.CONNECTION_ID, note.getConnectionid());
        startActivity(intent);
    }

    /** The row's "more" button: the same actions as the selection mode, for one note. */
    public void onMenuClick(View view, final Note note, String position, int layoutPosition) {
        // The popup is never shown itself; it only supplies the inflated menu that MenuDialog
        // presents.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_search_result_action, popupMenu.getMenu());
        // Select-all has no meaning for a single note.
        popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(false);
        new MenuDialog(this, note.getNote_name(), popupMenu).show(new MenuCallback() {
            @Override
            public void onMenuClick(int menuItemId) {
                // Wrapping the note in a list lets one note reuse the list-based delete, move and
                // share paths.
                ArrayList<Note> one = new ArrayList<>();
                one.add(note);
                onActionItem(menuItemId, one);
            }
        });
    }

    /**
     * Item ids other than these three are ignored; select-all is handled in onActionItemClicked
     * before this is reached.
     */
    private void onActionItem(int itemId, ArrayList<Note> notes) {
        if (itemId == R.id.action_delete) {
            deleteNotes(notes);
        } else if (itemId == R.id.action_move) {
            moveNotes(notes);
        } else if (itemId == R.id.action_share) {
            shareNoteToNASUser(notes);
        }
    }

    /**
     * Asks for confirmation with the note count in the title; nothing is sent if the user cancels.
     */
    public void deleteNotes(final ArrayList<Note> notes) {
        if (notes.isEmpty()) {
            return;
        }
        new MessageDialogWithTwoBtn(this, String.format(getString(R.string.delete_dialog_title), String.valueOf(notes.size())),
                getString(R.string.delete_dialog_message), getString(R.string.str_ok)).show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                for (Note note : new ArrayList<>(notes)) {
                    // Each request gets its own receiver, so the search reruns once per completed
                    // request.
                    SyncManager.sendRequest(SearchResultActivity.this, SyncManager.Action.DELETE_NOTE,
                            parametersOf(note), refreshReceiver());
                }
                // Ends the selection mode as soon as the requests are sent, not when they finish;
                // from the row menu there is no action mode and this does nothing.
                finishActionMode();
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
    }

    public void moveNotes(final ArrayList<Note> notes) {
        if (notes.isEmpty()) {
            return;
        }
        // The target picker is seeded with the first note's site, so only notebooks and sections
        // of that site can be chosen.
        final Note first = notes.get(0);
        new MessageDialogWithSpinner(this, String.format(getString(R.string.move_to_title), String.valueOf(notes.size())), null,
                first.getMount_userid(), first.getConnectionid(), MessageDialogWithSpinner.NOTE_MOVE_TO)
                .show(new DialogWithSpinnerCallback() {
                    @Override
                    public void onPositiveButtonClick(Object... obj) {
                        // Relies on the dialog passing the chosen notebook first and the section
                        // second.
                        Notebook notebook = (Notebook) obj[0];
                        Section section = (Section) obj[1];
                        for (Note note : new ArrayList<>(notes)) {
                            // Notes from another site are skipped. Example: three selected notes,
                            // two on the first note's site and one elsewhere, send two move
                            // requests, though the title counted three.
                            if (!Objects.equals(note.getMount_userid(), first.getMount_userid())
                                    || !Objects.equals(note.getConnectionid(), first.getConnectionid())) {
                                continue;
                            }
                            // Starts from the note's own identity, then overrides the target
                            // notebook and section with both server and local ids.
                            SyncParameters parameters = parametersOf(note);
                            parameters.setNotebookID(notebook.getNb_id());
                            parameters.setLocalNotebookID(notebook.getLocalNbId());
                            parameters.setSectionID(section.getSec_id());
                            parameters.setLocalSectionID(section.getLocalSecId());
                            SyncManager.sendRequest(SearchResultActivity.this, SyncManager.Action.MOVE_TO_NOTE,
                                    parameters, refreshReceiver());
                        }
                        finishActionMode();
                    }

                    @Override
                    public void onNegativeButtonButtonClick() {
                    }
                });
    }

    /**
     * The whole list is passed on with the connection and mount user ids of its first note.
     */
    public void shareNoteToNASUser(ArrayList<Note> notes) {
        if (notes.isEmpty()) {
            return;
        }
        SharePageActivity.openInstanceForSearchResultNoteList(this, new ArrayList<>(notes),
                notes.get(0).getConnectionid(), notes.get(0).getMount_userid());
        finishActionMode();
    }

    /**
     * Checks or unchecks the select-all item of the action mode.
     */
    public void updateSelectAllBtn(boolean isAllSelected) {
        if (selectAllItem != null) {
            selectAllItem.setChecked(isAllSelected);
        }
    }

    /**
     * Identifies a note by its server and local ids plus its site; callers add any target fields.
     */
    private SyncParameters parametersOf(Note note) {
        SyncParameters parameters = new SyncParameters();
        parameters.setNoteID(note.getNote_id());
        parameters.setLocalNoteID(note.getLocal_note_id());
        parameters.setMountUserID(note.getMount_userid());
        parameters.setConnectionID(note.getConnectionid());
        return parameters;
    }

    /**
     * A new receiver per request; the result code and data are ignored, and the main-looper
     * handler runs search, which updates views, on the UI thread.
     */
    private ResultReceiver refreshReceiver() {
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                search(keyword);
            }
        };
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the share list menu with its options item hidden, leaving the multiselect item.
        getMenuInflater().inflate(R.menu.menu_share_list, menu);
        menu.findItem(R.id.action_options).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // A second multiselect press while the mode is active falls through to the superclass.
        if (item.getItemId() == R.id.action_multiselect && actionMode == null) {
            actionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.menu_search_result_action, menu);
                    selectAllItem = menu.findItem(R.id.action_select_all);
                    // Switches the adapter into selection mode.
                    adapter.actionModeOnChanged(mode, Constants.ActionMode.CREATE);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false leaves the menu as created.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_select_all) {
                        adapter.selectAll();
                    } else {
                        // Acts on a copy of the adapter's selection.
                        onActionItem(menuItem.getItemId(), new ArrayList<>(adapter.getSelectedNote()));
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // DESTORY tells the adapter to leave selection mode before the fields that
                    // route taps and the select-all state are cleared.
                    adapter.actionModeOnChanged(mode, Constants.ActionMode.DESTORY);
                    actionMode = null;
                    selectAllItem = null;
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
