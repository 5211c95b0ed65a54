/*
 * Drives three linked spinners inside a given view for choosing where tasks come from: notebook,
 * then section, then note. Construction finds the spinners, fills the notebook list from
 * taskViewModel's maps, and sets which spinners are enabled. Each choice in onItemSelected refills
 * the next spinner from the picked name and id, records the [name, id] pair in
 * selected_task_source at that level's index, and re-applies the enable rules; a note choice
 * passes the whole list to TaskListFragment. After each refill, selectUserPath tries to re-select
 * the path saved in the database for the logged-in user.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.IntDef;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.adapter.MoveListSpinnerAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.fragment.TaskListFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class TaskSourceDialog implements AdapterView.OnItemSelectedListener {

    private Context mContext;
    private TaskViewModel taskViewModel;
    private View dialog;
    private Spinner nbSpinner;
    private Spinner secSpinner;
    private Spinner noteSpinner;
    /**
     * Holds one [name, id] pair per level, indexed by Source: 0 for notebook, 1 for section, 2 for
     * note.
     */
    private ArrayList<String[]> selected_task_source = new ArrayList<>();


    public TaskSourceDialog (Context context, TaskViewModel taskViewModel, View view){
        this.mContext = context;
        this.taskViewModel = taskViewModel;
        this.dialog = view;
        setUI();
        getNoteBookSpinnerOption();
        configSpinnerEnableStatus();
    }

    private void setUI() {
        nbSpinner = (Spinner) dialog.findViewById(com.zendavel.mobile.qnotes3.R.id.notebook_list);
        secSpinner = (Spinner) dialog.findViewById(com.zendavel.mobile.qnotes3.R.id.section_list);
        noteSpinner = (Spinner) dialog.findViewById(com.zendavel.mobile.qnotes3.R.id.note_list);
        nbSpinner.setOnItemSelectedListener(this);
        secSpinner.setOnItemSelectedListener(this);
        noteSpinner.setOnItemSelectedListener(this);
    }

    /**
     * These level numbers also serve as indices into the saved path and into selected_task_source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef ({Source.NOTEBOOK, Source.SECTION, Source.NOTE})
    public @interface Source {
        int NOTEBOOK = 0;
        int SECTION = 1;
        int NOTE = 2;
    }

    private void selectUserPath(@Source int source, ArrayList<String[]> options, String pre_source) {

        // This is the saved path for the current login's cuid; it is indexed by level, and its
        // entries are compared by the id at element 1.
        ArrayList<String[]> task_source = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid()).getTask_source();

        // An "all" parent resets the child spinner instead of restoring the saved path
        if( pre_source.equals(TaskListFragment.TaskSource.ALL_NOTEBOOK.getValue()) || pre_source.equals(TaskListFragment.TaskSource.ALL_SECTION.getValue()) ) {
            // source is the spinner just filled: NOTEBOOK resets the section spinner, SECTION
            // resets the note spinner, and any other level leaves its selection as it is.
            switch (source) {
                case Source.NOTEBOOK:
                    secSpinner.setSelection(0);
                    return;
                case Source.SECTION:
                    noteSpinner.setSelection(0);
                    return;
            }
            return;
        }

        // Selects the first option whose id matches the saved id for this level; for example, a
        // saved section id "7" selects the option whose id is "7". With no saved path or no match,
        // the spinner keeps its current selection.
        for(int i = 0; i < options.size(); i++) {
            String[] option = options.get(i);

            if(task_source != null) {
                if (option[1].equals(task_source.get(source)[1])) {
                    switch (source) {
                        case Source.NOTEBOOK:
                            nbSpinner.setSelection(i);
                            break;
                        case Source.SECTION:
                            secSpinner.setSelection(i);
                            break;
                        case Source.NOTE:
                            noteSpinner.setSelection(i);
                            break;
                    }
                    break;
                }
            }
        }
    }

    private void getNoteBookSpinnerOption() {
        String[] notebookOption;
        // Row 0 is always the "all notebooks" entry with id "0", so position 0 in
        // configSpinnerEnableStatus means no specific notebook is chosen.
        String[] notebookAll = new String[2];

        ArrayList<String[]> listItems = new ArrayList<>();
        notebookAll[0] = TaskListFragment.TaskSource.ALL_NOTEBOOK.getValue();
        notebookAll[1] =  "0";
        listItems.add(0, notebookAll);

        Map.Entry<String[], String []> entry1 = null;

        for (Iterator<Map.Entry<String[], String []>> it = taskViewModel.nbMultiMapID.entries().iterator(); it.hasNext(); ) {
            entry1 = it.next();
            // A key is added only when isDataInArrayList reports it as absent from the list built
            // so far.
            if (!taskViewModel.isDataInArrayList(listItems ,entry1, Source.NOTEBOOK)) {
                notebookOption = entry1.getKey();
                listItems.add(notebookOption);
            }
        }

        MoveListSpinnerAdapter secSpinnerAdapter = new MoveListSpinnerAdapter(mContext, listItems);
        nbSpinner.setAdapter(secSpinnerAdapter);

        // This is level 0; the notebook spinner has no parent label, so an empty string is passed.
        selectUserPath(0, listItems,  "");

    }

    private void getSectionSpinnerOption(String source, String parent_id) {
        String[] sectionOption;
        ArrayList<String[]> listItems = new ArrayList<>();
        String[] secAll = new String[2];

        secAll[0] = TaskListFragment.TaskSource.ALL_SECTION.getValue();
        secAll[1] =  "0";
        listItems.add(0, secAll);

        Map.Entry<String[], String[]> entry1 = null;

        for (Iterator<Map.Entry<String[], String[]>> it = taskViewModel.secMultiMapID.entries().iterator(); it.hasNext(); ) {
            entry1 = it.next();

            // With "all notebooks" picked, every section key is listed; otherwise sections come
            // from nbMultiMapID entries whose key id equals parent_id, and each such entry's value
            // is taken.
            if (source.equals(TaskListFragment.TaskSource.ALL_NOTEBOOK.getValue())) {

                if (!taskViewModel.isDataInArrayList(listItems ,entry1, Source.NOTEBOOK)) {
                    sectionOption = entry1.getKey();
                    listItems.add(sectionOption);
                }

            } else {

                Map.Entry<String[], String []> entry2;
                // This inner scan doesn't read entry1, so it repeats once per section entry; when
                // secMultiMapID is empty it never runs and only the "all" row remains.
                for (Iterator<Map.Entry<String[], String []>> it2 = taskViewModel.nbMultiMapID.entries().iterator(); it2.hasNext(); ) {
                    entry2 = it2.next();
                    if (entry2.getKey()[1].equals(parent_id)) {
                        if (!taskViewModel.isDataInArrayList(listItems, entry2, Source.SECTION)) {
                            listItems.add(entry2.getValue());
                        }
                    }
                }
            }
        }

        MoveListSpinnerAdapter secSpinnerAdapter = new MoveListSpinnerAdapter(mContext, listItems);
        secSpinner.setAdapter(secSpinnerAdapter);
        selectUserPath(1, listItems, source);
    }

    private void getNoteSpinnerOption(String source, String parent_id) {
        ArrayList<String[]> listItems = new ArrayList<>();
        String[] note_all = new String[2];
        note_all[0] = TaskListFragment.TaskSource.ALL_NOTE.getValue();
        note_all[1] =  "0";
        listItems.add(0, note_all);

        Map.Entry<String[], String[]> entry1 = null;

        for (Iterator<Map.Entry<String[], String []>> it = taskViewModel.noteMultiMapID.entries().iterator(); it.hasNext(); ) {
            entry1 = it.next();

            // This mirrors the section list one level down: "all sections" lists every note key,
            // and otherwise notes come from secMultiMapID entries whose key id equals parent_id.
            if (source.equals(TaskListFragment.TaskSource.ALL_SECTION.getValue())){

                if (!taskViewModel.isDataInArrayList(listItems ,entry1, Source.NOTEBOOK)) {
                    listItems.add(entry1.getKey());
                }
            } else {
                Map.Entry<String[], String []> entry2;
                for (Iterator<Map.Entry<String[], String []>> it2 = taskViewModel.secMultiMapID.entries().iterator(); it2.hasNext(); ){
                    entry2 = it2.next();
                    if (entry2.getKey()[1].equals(parent_id)) {
                        if (!taskViewModel.isDataInArrayList(listItems, entry2, Source.SECTION)) {
                            listItems.add(entry2.getValue());
                        }
                    }
                }
            }
        }

        MoveListSpinnerAdapter secSpinnerAdapter = new MoveListSpinnerAdapter(mContext, listItems);
        noteSpinner.setAdapter(secSpinnerAdapter);
        selectUserPath(2, listItems,  source);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] task_source_spinner = new String[2];
        // Adapter items are String[] pairs; copying both elements keeps the stored entry separate
        // from the adapter's own array.
        task_source_spinner[0] = ((String[])parent.getSelectedItem())[0];
        task_source_spinner[1] = ((String[])parent.getSelectedItem())[1];

        if (parent == nbSpinner) {
            String name = task_source_spinner[0];
            String sourceId = task_source_spinner[1];

            // Refilling the child spinner makes it report its own selection through this same
            // listener, so a notebook pick cascades to sections and then to notes.
            getSectionSpinnerOption(name, sourceId);
            updateOrAddTaskSource(0, task_source_spinner);

        }  else if (parent == secSpinner) {

            String name = task_source_spinner[0];
            String sourceId = task_source_spinner[1];

            getNoteSpinnerOption(name, sourceId);
            updateOrAddTaskSource(1, task_source_spinner);

        }  else if (parent == noteSpinner) {
            updateOrAddTaskSource(2, task_source_spinner);
            // Only a note choice publishes the list, once the note pair is stored.
            TaskListFragment.setTaskSource(selected_task_source);
        }

        configSpinnerEnableStatus();
    }

    public void updateOrAddTaskSource(int pos, String[] position) {
        // add(pos, ...) needs pos to be no larger than the size, so each level must first arrive
        // in order. An empty list with pos 0 appends, and size 1 with pos 1 appends, but size 1
        // with pos 2 throws IndexOutOfBoundsException. Later picks at an existing level overwrite
        // that level's entry.
        if(selected_task_source.size() == 0 || selected_task_source.size() <= pos){
            selected_task_source.add(pos, position);
        } else {
            selected_task_source.set(pos, position);
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    private void configSpinnerEnableStatus() {
        // Position 0 is the "all" row: with no notebook chosen both child spinners are disabled,
        // and with no section chosen only the note spinner stays disabled.
        if (nbSpinner.getSelectedItemPosition() == 0) {
            secSpinner.setEnabled(false);
            noteSpinner.setEnabled(false);
        } else if (secSpinner.getSelectedItemPosition() == 0) {
            secSpinner.setEnabled(true);
            noteSpinner.setEnabled(false);
        } else {
            secSpinner.setEnabled(true);
            noteSpinner.setEnabled(true);
        }
    }

    public void saveTaskSource() {
        DBUtility.getUserTaskPath(mContext , AppController.getInstance().getLoginSession().getServer().getCuid());

    }

    public void getTaskSource() {
    }

}
