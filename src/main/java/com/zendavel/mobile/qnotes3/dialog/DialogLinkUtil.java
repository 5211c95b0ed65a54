/*
 * Drives the link part of a dialog: a radio choice between an external link and a link to another
 * note, plus three chained spinners for notebook, section and note. Picking a notebook fetches its
 * sections, and picking a section fetches its notes. Each fetched list is parsed with Gson, given
 * a placeholder entry at index 0 and bound on the UI thread. When the href passed at construction
 * is a note link, that note's info is fetched first, and its notebook, section and note are
 * auto-selected down the chain once. The host's submit button is switched through
 * DialogButtonCallback, and the chosen ids end up in the public section_id and note_id fields.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.MoveListSpinnerAdapter;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;
import com.zendavel.mobile.qnotes3.model.MoveListForNotebook;
import com.zendavel.mobile.qnotes3.model.MoveListForSection;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteForNoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteList;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;
import java.util.Arrays;

public class DialogLinkUtil implements AdapterView.OnItemSelectedListener{
    private Context context;
    private DialogButtonCallback dialogCallback;
    private Spinner notebookSpinner;
    public Spinner sectionlistSpinner;
    private Spinner notelistSpinner;
    private String connectionID;
    private String mountUserID;
    /**
     * section_id and note_id hold the ids of the latest section and note selected in the spinners.
     * The placeholder entries are created with only a name.
     */
    public String section_id;
    /**
     * These are the ids of the note that href points to. getNoteInfo fills them, and they are the
     * targets of the one-time auto-selection.
     */
    private String sectionID;
    private String notebookID;
    public String note_id;
    private String noteID;
    private String href;
    /**
     * Set once the note spinner has been filled during auto-selection. After that, reloaded lists
     * keep the user's choices instead of jumping back to the href's note.
     */
    private boolean autoSelectNoteLinkDone = false;
    /**
     * The OK state last derived from the note spinner. It is restored when the user switches back
     * to the note-link option while online.
     */
    boolean lastOKBtnStatus ;
    private String TAG = DialogLinkUtil.class.getSimpleName();

    public DialogLinkUtil(Context context, String userID, String connectionID, String href, DialogButtonCallback dialogCallback ) {
        this.context = context;
        this.mountUserID = userID;
        this.connectionID = connectionID;
        this.dialogCallback = dialogCallback;
        this.href = href;
        // href must be non-null, because contains is called on it directly. For a note link, the
        // last path segment is taken as the note id (for example, a/b/123 gives 123), and its info
        // is fetched so the spinners can be pre-selected later.
        if(href.contains(NoteEditorFragment.NOTE_LINK_PATH)){
            String[] linkSplits = href.split("/");
            String noteID = linkSplits[linkSplits.length - 1];
            getNoteInfo(noteID);
        }
    }
    /**
     * Binds the views of the given layout, wires the radio group and the three spinners, and
     * returns the same view. It must run before the list callbacks arrive, because they use the
     * spinner fields assigned here.
     */
    public View dialogLinkUI(View view, boolean isLinked){
        View externalLinkLayout = view.findViewById(R.id.external_link_layout);
        View noteLinkLayout = view.findViewById(R.id.note_link_layout);
        final TextView noteLinkNoNetworkLayout = (TextView)view.findViewById(R.id.note_link_no_network_layout);
        RadioGroup linkType = (RadioGroup) view.findViewById(R.id.link_type_layout);
        notebookSpinner = (Spinner) view.findViewById(R.id.notebook_list);
        sectionlistSpinner = (Spinner) view.findViewById(R.id.section_list);
        notelistSpinner = (Spinner) view.findViewById(R.id.note_list);
        // The check is cleared before the listener is attached, and setChecked below then fires
        // the listener for the initial choice, so the layouts and the submit button match isLinked
        // from the start.
        linkType.clearCheck();
        linkType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.note_link:
                        Log.d(TAG, "[note link radio btn]");
                        // A note link needs the server lists. Without a network, only the
                        // no-network notice shows and submit is disabled.
                        if(QCL_NetworkCheck.isNetworkAvailable(context)) {
                            externalLinkLayout.setVisibility(View.GONE);
                            noteLinkLayout.setVisibility(View.VISIBLE);
                            noteLinkNoNetworkLayout.setVisibility(View.GONE);
                            dialogCallback.onButtonSubmitEnabled(lastOKBtnStatus);
                        }
                        else{
                            externalLinkLayout.setVisibility(View.GONE);
                            noteLinkLayout.setVisibility(View.GONE);
                            noteLinkNoNetworkLayout.setVisibility(View.VISIBLE);
                            dialogCallback.onButtonSubmitEnabled(false);
                        }
                        break;
                    case R.id.external_link:
                        Log.d(TAG, "[external link radio btn]");
                        externalLinkLayout.setVisibility(View.VISIBLE);
                        noteLinkLayout.setVisibility(View.GONE);
                        noteLinkNoNetworkLayout.setVisibility(View.GONE);
                        // For an external link, the host works out the OK state itself.
                        dialogCallback.setPositiveBtnStatus();
                        break;
                }
            }
        });
        RadioButton noteLink = (RadioButton)view.findViewById(R.id.note_link);
        noteLink.setChecked(isLinked);
        RadioButton externalLink = (RadioButton)view.findViewById(R.id.external_link);
        externalLink.setChecked(!isLinked);
        notebookSpinner.setOnItemSelectedListener(this);
        sectionlistSpinner.setOnItemSelectedListener(this);
        notelistSpinner.setOnItemSelectedListener(this);
        // When isLinked is true, the notebook list is not loaded here. Its only other loader is
        // the success path of getNoteInfo, which the constructor starts for a note-link href.
        if(!isLinked){
            getNotebookList(notebookSpinner);
        }
        return view;
    }
    private void getNotebookList(Spinner notebookSpinner){
        NotebookAPI.getNotebookMoveList(context, mountUserID, connectionID, new APICallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                Gson gson = new Gson();
                MoveListForNotebook moveListForNotebook = gson.fromJson(jsonResponse, MoveListForNotebook.class);
                final ArrayList<Notebook> notebookNameList = new ArrayList<>();
                // The placeholder sits at index 0, so no real notebook is chosen by default. The
                // matching loop skips it through the null-id check.
                Notebook preferentialNotebook = new Notebook();
                preferentialNotebook.setNb_name(context.getString(R.string.select_notebook));
                notebookNameList.add(preferentialNotebook);
                notebookNameList.addAll(Arrays.asList(moveListForNotebook.getNotebook_list()));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoveListSpinnerAdapter moveListSpinnerAdapter = new MoveListSpinnerAdapter(context, notebookNameList);
                        notebookSpinner.setAdapter(moveListSpinnerAdapter);
                        Log.d(TAG, "[getNotebookList] setAdapter, notebookNameList size= " +notebookNameList.size()+", notebookID= "+ notebookID );
                        // Auto-selection runs only for a note-link href, and only until the note
                        // list has been handled once.
                        if(!href.contains(NoteEditorFragment.NOTE_LINK_PATH)||autoSelectNoteLinkDone ==true){
                            return;
                        }
                        // Selecting the matching notebook fires onItemSelected, which loads that
                        // notebook's sections and continues the chain.
                        for(int i=0;i<notebookNameList.size();i++){
                            if(notebookNameList.get(i).getNb_id()!=null) {
                                if (notebookNameList.get(i).getNb_id().equals(notebookID)) {
                                    Log.d(TAG, "[getNotebookList] select nb= " + notebookNameList.get(i).getNb_name());
                                    notebookSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * Loads the sections of one notebook into the section spinner, behind a select_section
     * placeholder.
     */
    private void getSectionList(String nb_id){
        SectionAPI.getSectionMoveList(context, nb_id, mountUserID, connectionID, new APICallback() {
            @Override
            public void onSuccess(final String jsonResponse) {
                // Parsing runs on a new thread, and the adapter is then set on the UI thread,
                // because views may only be changed there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        MoveListForSection moveListForSection = gson.fromJson(jsonResponse, MoveListForSection.class);
                        final ArrayList<Section> sectionNameList = new ArrayList<>();
                        Section preferentialSection = new Section();
                        preferentialSection.setSec_name(context.getString(R.string.select_section));
                        sectionNameList.add(preferentialSection);
                        sectionNameList.addAll(Arrays.asList(moveListForSection.getSection_list()));
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MoveListSpinnerAdapter moveListSpinnerAdapter = new MoveListSpinnerAdapter(context, sectionNameList);
                                sectionlistSpinner.setAdapter(moveListSpinnerAdapter);
                                Log.d(TAG, "[getSectionList] setAdapter");
                                if(!href.contains(NoteEditorFragment.NOTE_LINK_PATH)||autoSelectNoteLinkDone ==true){
                                    return;
                                }
                                for(int i=0;i<sectionNameList.size();i++){
                                    if(sectionNameList.get(i).getSec_id()!=null) {
                                        // Selecting the matching section fires onItemSelected,
                                        // which loads that section's notes.
                                        if (sectionNameList.get(i).getSec_id().equals(sectionID)) {
                                            Log.d(TAG, "[getSectionList] select section= " + sectionNameList.get(i).getSec_name());
                                            sectionlistSpinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(String error) {
                // On failure the section spinner is set back to index 0.
                sectionlistSpinner.setSelection(0);
            }
        });
    }
    /**
     * Loads the notes of one section into the note spinner, behind a select_note placeholder. In
     * auto mode this is the last step of the chain.
     */
    private void getNoteList(String sec_id){
        NoteAPI.getAllNoteList(context,sec_id, mountUserID, connectionID, new APICallback() {
            @Override
            public void onSuccess(final String jsonResponse) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        NoteList noteList = gson.fromJson(jsonResponse, NoteList.class);
                        final ArrayList<Note> noteNameList = new ArrayList<>();
                        Note preferentialNote = new Note();
                        preferentialNote.setNote_name(context.getString(R.string.select_note));
                        noteNameList.add(preferentialNote);
                        // getNote returns a collection, while notebooks and sections come back as
                        // arrays, so it is added directly.
                        noteNameList.addAll(noteList.getNote());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MoveListSpinnerAdapter moveListSpinnerAdapter = new MoveListSpinnerAdapter(context, noteNameList);
                                notelistSpinner.setAdapter(moveListSpinnerAdapter);
                                Log.d(TAG, "[getNoteList] setAdapter");
                                if(!href.contains(NoteEditorFragment.NOTE_LINK_PATH)||autoSelectNoteLinkDone ==true){
                                    return;
                                }
                                for(int i=0;i<noteNameList.size();i++){
                                    if(noteNameList.get(i).getNote_id()!=null) {
                                        if (noteNameList.get(i).getNote_id().equals(noteID)) {
                                            Log.d(TAG, "[getNoteList] select note= " + noteNameList.get(i).getNote_name());
                                            notelistSpinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                                // Set even when no note matched, so auto-selection is attempted
                                // once per href.
                                autoSelectNoteLinkDone =true;
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(String error) {
                // On failure the note spinner is reduced to the placeholder alone, so notes from a
                // previously chosen section cannot stay selectable.
                final ArrayList<Note> noteNameList = new ArrayList<>();
                Note preferentialNote = new Note();
                preferentialNote.setNote_name(context.getString(R.string.select_note));
                noteNameList.add(preferentialNote);
                MoveListSpinnerAdapter moveListSpinnerAdapter = new MoveListSpinnerAdapter(context, noteNameList);
                notelistSpinner.setAdapter(moveListSpinnerAdapter);
                notelistSpinner.setSelection(0);
            }
        });
    }
    /**
     * Stores the target note's notebook, section and note ids, then loads the notebooks, which
     * starts the auto-selection chain. It passes the notebookSpinner field, so dialogLinkUI must
     * have assigned that field by the time the response arrives.
     */
    private void getNoteInfo(String noteID){
        NoteAPI.getNoteInfo(context, noteID, mountUserID, connectionID, new APICallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                Gson gson = new Gson();
                NoteForNoteInfo noteForNoteInfo = gson.fromJson(jsonResponse, NoteForNoteInfo.class);
                NoteInfo noteInfo = noteForNoteInfo .getNoteInfo();
                notebookID = noteInfo.getNb_id();
                sectionID = noteInfo.getSec_id();
                // The field is qualified because the parameter noteID shadows it.
                DialogLinkUtil.this.noteID = noteInfo.getNote_id();
                Log.d(TAG, "[getNoteInfo] notebookID=" +notebookID);
                getNotebookList(notebookSpinner);
            }

            @Override
            public void onError(String error) {

            }
        });
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The parent is compared by identity to tell the three spinners apart.
        if(parent==notebookSpinner) {
            Log.d(TAG, "[onItemSelected] notebookSpinner");
            Notebook notebook = (Notebook) notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition());
            getSectionList(notebook.getNb_id());
            // A new notebook or section makes the note choice stale, so submit stays off, and is
            // remembered as off, until a note is picked.
            dialogCallback.onButtonSubmitEnabled(false);
            lastOKBtnStatus = false;
        }
        else if(parent == sectionlistSpinner) {
            Log.d(TAG, "[onItemSelected] sectionlistSpinner");
            Section section = (Section) sectionlistSpinner.getItemAtPosition(sectionlistSpinner.getSelectedItemPosition());
            section_id = section.getSec_id();
            getNoteList(section.getSec_id());
            dialogCallback.onButtonSubmitEnabled(false);
            lastOKBtnStatus = false;
        }
        else if(parent == notelistSpinner){
            Log.d(TAG, "[onItemSelected] notelistSpinner");
            Note note = (Note) notelistSpinner.getItemAtPosition(notelistSpinner.getSelectedItemPosition());
            note_id = note.getNote_id();
            // Position 0 is the placeholder. For example, position 0 disables submit, while
            // position 2 enables it and records the id of the second real note.
            dialogCallback.onButtonSubmitEnabled(position!=0);
            lastOKBtnStatus = position!=0;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
