/*
 * Builds and shows a move-to dialog where the user picks a target notebook, and for a note also a
 * section, then passes the chosen items to a DialogWithSpinnerCallback. When the network is up,
 * each list is fetched through NotebookAPI or SectionAPI, parsed with Gson on a worker thread and
 * written into the local database row by row (update if present, insert if not). The finished list
 * is then posted to the UI thread, where a spinner replaces a progress bar; offline, the same
 * lists are read straight from DBUtility. Every list starts with a prompt item at position 0, so
 * only positions above 0 are real choices. OK is disabled right after show() and is enabled only
 * by a spinner listener once a real item is picked.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.MoveListSpinnerAdapter;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.MoveListForNotebook;
import com.zendavel.mobile.qnotes3.model.MoveListForSection;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * show() keeps the spinners and the dialog in fields, and the listeners it creates read those
 * fields when they fire, so calling show() again on the same instance replaces what earlier
 * listeners see.
 */
public class MessageDialogWithSpinner {
    /**
     * dialogType values: SECTION_MOVE_TO shows only a notebook spinner, NOTE_MOVE_TO shows a
     * notebook spinner and then a section spinner for the chosen notebook.
     */
    public static final int SECTION_MOVE_TO = 0;
    public static final int NOTE_MOVE_TO = 1;

    /**
     * Assigned only after builder.create() in show(); several spinner listeners read it to enable
     * or disable OK, so they must not fire before that assignment.
     */
    private AlertDialog alertDialog;

    /**
     * Must be an Activity: show() casts it both to get a LayoutInflater and to post view updates
     * with runOnUiThread.
     */
    private Context context;
    private String message;
    private String title;
    private int dialogType;
    /**
     * mountID and connectionID scope both the server request for the notebook list and the offline
     * database query for notebooks.
     */
    private String mountID;
    private String connectionID;

    /**
     * notebookSpinner is set in both modes; sectionSpinner is set only for a note move.
     */
    private Spinner notebookSpinner;
    private Spinner sectionSpinner;

    /**
     * Only stores its arguments; no views or requests are made until show() is called.
     */
    public MessageDialogWithSpinner(Context context, String title, String message, String mountID, String connectionID
            , int dialogType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.mountID = mountID;
        this.connectionID = connectionID;
        this.dialogType = dialogType;
    }

    /**
     * Must be called on the UI thread, as it builds and shows an AlertDialog. It returns right
     * after showing the dialog; loading the lists and enabling OK happen later in callbacks and
     * listeners.
     */
    public void show(final DialogWithSpinnerCallback dialogCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cast fails with a ClassCastException if the stored context is not an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        builder.setTitle(title);

        // Display notebook and section dialog both when moving note
        if (dialogType == NOTE_MOVE_TO) {
            // move_list_layout is the container whose children are swapped as data loads; it
            // starts with the progress bar as its only child.
            View view = inflater.inflate(R.layout.dialog_message_with_spinner, null);
            LinearLayout mSpinnerLayout = view.findViewById(R.id.move_list_layout);

            final View progressbarView = inflater.inflate(R.layout.adapter_move_list_progressbar, null);
            mSpinnerLayout.addView(progressbarView);

            // Two separate inflations of the same row layout give two independent dialog_spinner
            // views, so each findViewById below finds its own spinner despite the shared ID.
            final View noteNotebookSpinnToDisPlay = inflater.inflate(R.layout.adapter_dialog_move_list, null);
            final View noteSectionSpinnToDisPlay = inflater.inflate(R.layout.adapter_dialog_move_list, null);
            // From here on, child 0 of the container is the progress bar or the notebook row, and
            // child 1, when present, is either a progress bar while sections load or the section
            // row; the getChildCount() == 2 checks rely on this layout.
            final LinearLayout noteLinearLayout = mSpinnerLayout;

            notebookSpinner = noteNotebookSpinnToDisPlay.findViewById(R.id.dialog_spinner);
            sectionSpinner = noteSectionSpinnToDisPlay.findViewById(R.id.dialog_spinner);

            builder.setView(view);


            // The source of the notebook list, server or database, is chosen once here; the
            // section source is checked again on each notebook pick.
            if (FunctionUtils.isNetworkConnected(context)) {
                // Notebook
                NotebookAPI.getNotebookMoveList(context, mountID, connectionID, new APICallback() {

                    @Override
                    public void onSuccess(final String result) {

                        // Gson parsing and the database writes run on a new worker thread; only
                        // the final view changes are posted back with runOnUiThread, because
                        // Android views may only be changed on the UI thread.
                        Thread workerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final MoveListForNotebook notebookMoveList = new Gson().fromJson(result, MoveListForNotebook.class);
                                final List<Notebook> notebookNameList = new ArrayList<>();
                                // The prompt item has only a name and sits at index 0. Example: 3
                                // notebooks from the server give 4 entries, and picking index 2
                                // selects the second server notebook.
                                Notebook selectNotebookItem = new Notebook();
                                selectNotebookItem.setNb_name(context.getString(R.string.select_notebook));
                                notebookNameList.add(selectNotebookItem);


                                // Each server notebook is mirrored locally: if a row with its
                                // nb_id exists, its local ID is read and the row is updated;
                                // otherwise a new row is inserted and the returned local ID is
                                // kept. Every listed notebook thus has a local row that the
                                // section loading below can find by nb_id.
                                for (Notebook notebook : notebookMoveList.getNotebook_list()) {

                                    if (DBUtility.getNotebookCount(context, notebook.getNb_id(), true) > 0) {
                                        String localNbId = DBUtility.getLocalNotebookIDFromNbID(context, notebook.getNb_id());
                                        notebook.setLocalNbId(localNbId);
                                        DBUtility.updateNotebook(context, notebook, false);
                                    } else {
                                        String localNbId = DBUtility.insertNotebook(context, notebook, false);
                                        notebook.setLocalNbId(localNbId);
                                    }
                                    notebookNameList.add(notebook);
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // removeAllViews drops the progress bar so the notebook
                                        // row becomes child 0 and the only child.
                                        noteLinearLayout.removeAllViews();
                                        noteLinearLayout.addView(noteNotebookSpinnToDisPlay);
                                        MoveListSpinnerAdapter notebookAdapter = new MoveListSpinnerAdapter(context, notebookNameList);
                                        notebookSpinner.setAdapter(notebookAdapter);
                                        // Position 0 (the prompt) clears any section row; any
                                        // other position starts loading sections for that
                                        // notebook.
                                        notebookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                if (position != 0) {
                                                    // OK is disabled on every notebook change because
                                                    // the previous section choice no longer applies; the
                                                    // section spinner's listener enables it again.
                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                    // A second child is either the old section row or
                                                    // the progress bar of a pick still loading; it is
                                                    // removed so exactly one progress bar follows the
                                                    // notebook row.
                                                    if (noteLinearLayout.getChildCount() == 2) {
                                                        noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                                                    }

                                                    noteLinearLayout.addView(progressbarView);

                                                    // The notebook is kept in a final variable so the
                                                    // async callbacks can check, by object identity,
                                                    // whether it is still the selected item when their
                                                    // results arrive.
                                                    final Notebook notebook = (Notebook) notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition());
                                                    final String nb_ID = notebook.getNb_id();

                                                    // Network is checked again at pick time; if it is
                                                    // down, sections come from the local database
                                                    // synchronously in the else branch.
                                                    if (FunctionUtils.isNetworkConnected(context)) {
                                                        SectionAPI.getSectionMoveList(context, nb_ID, mountID, connectionID, new APICallback() {

                                                            @Override
                                                            public void onSuccess(final String result) {
                                                                // Section parsing and the database upserts also run
                                                                // off the UI thread, mirroring the notebook load.
                                                                Thread workerThread = new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        final MoveListForSection sectionMoveList;
                                                                        sectionMoveList = new Gson().fromJson(result, MoveListForSection.class);
                                                                        final List<Section> sectionNameList = new ArrayList<>();
                                                                        Section selectSectionItem = new Section();
                                                                        selectSectionItem.setSec_name(context.getString(R.string.select_section));
                                                                        sectionNameList.add(selectSectionItem);


                                                                        // Each section is upserted like the notebooks:
                                                                        // counted by sec_id, then updated with its found
                                                                        // local ID or inserted with the new one, and given
                                                                        // the chosen notebook's local ID as its parent.
                                                                        for (Section section : sectionMoveList.getSection_list()) {
                                                                            // The local notebook ID is looked up from the
                                                                            // notebook chosen above.
                                                                            String notebookID = DBUtility.getLocalNotebookIDFromNbID(context, nb_ID);
                                                                            section.setLocalNbId(notebookID);

                                                                            if (DBUtility.getSectionCount(context, section.getSec_id(), true) > 0) {
                                                                                String localSecId = DBUtility.getLocalSectionIDFromSecID(context, section.getSec_id());
                                                                                section.setLocalSecId(localSecId);
                                                                                DBUtility.updateSection(context, section, false);
                                                                            } else {
                                                                                String localSecId = DBUtility.insertSection(context, section, false);
                                                                                section.setLocalSecId(localSecId);
                                                                            }
                                                                            sectionNameList.add(section);
                                                                        }

                                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Stale-result check: if the user picked notebook A
                                                                                // and then B before A's sections came back, the
                                                                                // selected item is B, not the captured A, so A's
                                                                                // list is dropped and B's own callback replaces the
                                                                                // progress bar.
                                                                                if (notebookSpinner.getSelectedItem() != notebook) {
                                                                                    return;
                                                                                }
                                                                                // The last child is the progress bar added when this
                                                                                // notebook was picked; it is swapped for the section
                                                                                // row, so the container again has two children.
                                                                                noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                                                                                MoveListSpinnerAdapter sectionAdapter = new MoveListSpinnerAdapter(context, sectionNameList);
                                                                                // A new adapter gives a fresh section list starting
                                                                                // at the prompt; the listener attached to
                                                                                // sectionSpinner after show() stays in place.
                                                                                sectionSpinner.setAdapter(sectionAdapter);
                                                                                noteLinearLayout.addView(noteSectionSpinnToDisPlay);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                                workerThread.start();
                                                            }

                                                            @Override
                                                            public void onError(String result) {
                                                                // The same identity check guards errors; only the
                                                                // progress bar is removed, so no section row appears
                                                                // and OK stays disabled.
                                                                if (notebookSpinner.getSelectedItem() != notebook) {
                                                                    return;
                                                                }
                                                                noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                                                            }
                                                        });
                                                    } else {
                                                        // Offline fallback: the server nb_id is mapped to
                                                        // the local notebook ID, and that notebook's
                                                        // sections are read from the database on the UI
                                                        // thread.
                                                        String ID = DBUtility.getLocalNotebookIDFromNbID(context, nb_ID);
                                                        List<Section> sectionNameList = new ArrayList<>();
                                                        Section selectSectionItem = new Section();
                                                        selectSectionItem.setSec_name(context.getString(R.string.select_section));
                                                        sectionNameList.add(selectSectionItem);
                                                        sectionNameList.addAll(DBUtility.getSectionListFromNbID(context, ID));
                                                        // The progress bar added above is removed at once,
                                                        // because the database read has already finished.
                                                        noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                                                        MoveListSpinnerAdapter sectionAdapter = new MoveListSpinnerAdapter(context, sectionNameList);
                                                        sectionSpinner.setAdapter(sectionAdapter);
                                                        noteLinearLayout.addView(noteSectionSpinnToDisPlay);
                                                    }
                                                } else {
                                                    // Back at the prompt: OK is disabled and any second
                                                    // child is removed, leaving only the notebook row. A
                                                    // section load still pending then finds the prompt
                                                    // selected instead of its notebook and drops its
                                                    // result.
                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                    if (noteLinearLayout.getChildCount() == 2) {
                                                        noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                        workerThread.start();

                    }

                    // On failure nothing changes: the progress bar stays, no spinner appears and
                    // OK stays disabled.
                    @Override
                    public void onError(String result) {
                    }
                });

            } else {
                // Offline
                noteLinearLayout.removeAllViews();
                // Offline, the notebook row replaces the progress bar at once, and notebooks come
                // from the local database for this mount and connection.
                noteLinearLayout.addView(noteNotebookSpinnToDisPlay);
                List<Notebook> notebookNameList = new ArrayList<>();
                Notebook selectNotebookItem = new Notebook();
                selectNotebookItem.setNb_name(context.getString(R.string.select_notebook));
                notebookNameList.add(selectNotebookItem);
                notebookNameList.addAll(DBUtility.getNotebookFromConnectionID(context, mountID, connectionID));
                MoveListSpinnerAdapter notebookAdapter = new MoveListSpinnerAdapter(context, notebookNameList);
                notebookSpinner.setAdapter(notebookAdapter);
                // Works like the online listener but never contacts the server: picking a notebook
                // loads its sections from the database, and picking the prompt removes the section
                // row.
                notebookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (position != 0) {

                            if (noteLinearLayout.getChildCount() == 2) {
                                noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                            }

                            // The progress bar is added and removed again within this call, so
                            // after an offline pick the second child is the section row.
                            noteLinearLayout.addView(progressbarView);

                            Notebook notebook = (Notebook) notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition());

                            String nb_ID = notebook.getNb_id();// Notebook ID

                            // nb_id is the server ID; it is mapped to the local row ID, which
                            // getSectionListFromNbID is given.
                            String ID = DBUtility.getLocalNotebookIDFromNbID(context, nb_ID);

                            List<Section> sectionNameList = new ArrayList<>();
                            Section selectSectionItem = new Section();
                            selectSectionItem.setSec_name(context.getString(R.string.select_section));
                            sectionNameList.add(selectSectionItem);
                            sectionNameList.addAll(DBUtility.getSectionListFromNbID(context, ID));
                            noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                            MoveListSpinnerAdapter sectionAdapter = new MoveListSpinnerAdapter(context, sectionNameList);
                            sectionSpinner.setAdapter(sectionAdapter);
                            noteLinearLayout.addView(noteSectionSpinnToDisPlay);
                        } else {
                            if (noteLinearLayout.getChildCount() == 2) {
                                noteLinearLayout.removeViewAt(noteLinearLayout.getChildCount() - 1);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }


            // OK passes the notebook and the section at their selected positions, and only when
            // both are past the prompt at index 0; otherwise the click just closes the dialog
            // without a callback.
            builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (notebookSpinner.getSelectedItemPosition() > 0 && sectionSpinner.getSelectedItemPosition() > 0) {
                        dialogCallback.onPositiveButtonClick(notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition())
                                , sectionSpinner.getItemAtPosition(sectionSpinner.getSelectedItemPosition()));
                    }
                }
            });

            // Cancel only reports the choice; like any AlertDialog button, it also closes the
            // dialog.
            builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialogCallback.onNegativeButtonButtonClick();
                }
            });

        } else if (dialogType == SECTION_MOVE_TO) {
            // Display notebook only when move section
            View view = inflater.inflate(R.layout.dialog_message_with_spinner, null);
            // For a section move the container holds only one spinner row, for notebooks, and
            // sectionSpinner is not touched.
            LinearLayout mSpinnerLayout = view.findViewById(R.id.move_list_layout);
            View progressbarView = inflater.inflate(R.layout.adapter_move_list_progressbar, null);
            // The progress bar stays as the only child until the notebook list is ready.
            mSpinnerLayout.addView(progressbarView);

            final View noteSectionSpinnToDisPlay = inflater.inflate(R.layout.adapter_dialog_move_list, null);
            final LinearLayout sectionLinearLayout = mSpinnerLayout;
            notebookSpinner = noteSectionSpinnToDisPlay.findViewById(R.id.dialog_spinner);
            builder.setView(view);

            if (FunctionUtils.isNetworkConnected(context)) {
                NotebookAPI.getNotebookMoveList(context, mountID, connectionID, new APICallback() {

                    @Override
                    public void onSuccess(final String result) {

                        Thread workerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Same fetch-and-upsert flow as the note branch, but the result
                                // only fills the notebook spinner; no sections are loaded.
                                final MoveListForNotebook notebookMoveList = new Gson().fromJson(result, MoveListForNotebook.class);
                                final List<Notebook> notebookNameList = new ArrayList<>();
                                Notebook selectNotebookItem = new Notebook();
                                selectNotebookItem.setNb_name(context.getString(R.string.select_notebook));
                                notebookNameList.add(selectNotebookItem);

                                for (Notebook notebook : notebookMoveList.getNotebook_list()) {

                                    String localNoteID;
                                    // As in the note branch, the local ID is read and set before
                                    // the row is updated: updateNotebook looks up the notebook's
                                    // share info by that ID.
                                    if (DBUtility.getNotebookCount(context, notebook.getNb_id(), true) > 0) {

                                        localNoteID = DBUtility.getLocalNotebookIDFromNbID(context, notebook.getNb_id());
                                        notebook.setLocalNbId(localNoteID);
                                        DBUtility.updateNotebook(context, notebook, false);

                                    } else {
                                        localNoteID = DBUtility.insertNotebook(context, notebook, false);
                                    }
                                    // Set on both paths: after an update it repeats the value
                                    // already set, and after an insert it stores the new local ID.
                                    notebook.setLocalNbId(localNoteID);
                                    notebookNameList.add(notebook);
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress bar is swapped for the notebook row. No
                                        // listener is attached here; the one that enables OK is
                                        // set after show().
                                        sectionLinearLayout.removeAllViews();
                                        sectionLinearLayout.addView(noteSectionSpinnToDisPlay);
                                        MoveListSpinnerAdapter notebookAdapter = new MoveListSpinnerAdapter(context, notebookNameList);
                                        notebookSpinner.setAdapter(notebookAdapter);
                                    }
                                });
                            }
                        });
                        workerThread.start();
                    }

                    // On failure the progress bar stays and OK is never enabled.
                    @Override
                    public void onError(String result) {
                    }
                });

            } else {
                // offline
                sectionLinearLayout.removeAllViews();
                // Offline, notebooks for this mount and connection come straight from the
                // database, and the row replaces the progress bar at once.
                sectionLinearLayout.addView(noteSectionSpinnToDisPlay);
                List<Notebook> notebookNameList = new ArrayList<>();
                Notebook selectNotebookItem = new Notebook();
                selectNotebookItem.setNb_name(context.getString(R.string.select_notebook));
                notebookNameList.add(selectNotebookItem);
                notebookNameList.addAll(DBUtility.getNotebookFromConnectionID(context, mountID, connectionID));
                MoveListSpinnerAdapter notebookAdapter = new MoveListSpinnerAdapter(context, notebookNameList);
                notebookSpinner.setAdapter(notebookAdapter);
            }

            builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // OK is enabled only while a position above 0 is selected, so the item passed
                    // on is a notebook from the list, not the prompt.
                    if (notebookSpinner.getVisibility() == View.VISIBLE) {
                        dialogCallback.onPositiveButtonClick(notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition()));
                    }
                }
            });

            builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialogCallback.onNegativeButtonButtonClick();
                }
            });
        }

        // create() builds the dialog that the listeners above reach through the alertDialog field.
        alertDialog = builder.create();
        // An AlertDialog creates its buttons when shown, so getButton must come after show(); OK
        // then starts disabled in both modes.
        alertDialog.show();

        // disable ok button
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // The listener that enables OK is attached after show(), once the button exists. For a
        // note it watches the section spinner; for a section it watches the notebook spinner.
        switch (dialogType) {
            case NOTE_MOVE_TO:
                // This listener stays attached when new section adapters are set, so it controls
                // OK for every section list loaded later.
                sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // enable ok button
                        if (position > 0) {
                            // Example: with the prompt plus 4 sections, picking position 3 enables
                            // OK, and going back to 0 disables it.
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case SECTION_MOVE_TO:
                // In section mode this is the only listener on notebookSpinner, so the notebook
                // pick alone decides whether OK is enabled.
                notebookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // enable ok button
                        if (position > 0) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;

        }
    }
}
