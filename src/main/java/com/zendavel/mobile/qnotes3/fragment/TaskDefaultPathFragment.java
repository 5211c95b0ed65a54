/*
 * Lets the user pick the default notebook and section for new tasks, and create a new notebook or
 * section on the spot. After the view is built, it fetches the notebook list and selects the
 * notebook saved for the current user. Each notebook selection fetches that notebook's sections
 * and selects the saved section, or else the last one. The public id and name fields always hold
 * the current spinner picks, and the done menu item writes them to the database before closing the
 * activity. The add buttons open a text dialog, and the result receivers add the created item to
 * the spinners and select it.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.adapter.MoveListSpinnerAdapter;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.AddModel;
import com.zendavel.mobile.qnotes3.model.MoveListForNotebook;
import com.zendavel.mobile.qnotes3.model.MoveListForSection;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDefaultPathFragment extends QBU_BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    private String TAG = "TaskDefaultPathActivity";

    private View mRootView = null;

    /**
     * Filled only by onItemSelected. They stay null until the spinners report a selection, and the
     * done action saves whatever they hold.
     */
    public String nb_id, section_id, nb_name, section_name;
    private RelativeLayout taskSetNotePathLayout;
    /**
     * The lists back the spinner adapters. The maps give each item's list index keyed by its id,
     * so a saved id can be turned into a spinner position.
     */
    private ArrayList<Notebook> notebookNameList;
    private ArrayList<Section> sectionNameList;
    private HashMap<String, Integer> notebookIDList;
    private HashMap<String, Integer> sectionIDList;
    private Spinner notebookSpinner;
    private Spinner sectionlistSpinner;
    private ImageButton btnAddNb, btnAddSec;
    /**
     * The dialog that is currently open; afterTextChanged uses it to switch the OK button on or
     * off.
     */
    AlertDialog createNbSecDialog;
    private Context context;
    TaskViewModel taskViewModel;
    EditText newNBSecEditText;
    /**
     * The name typed in the last confirmed dialog, kept so selectNBSecSpinner can label the new
     * item after the server replies.
     */
    String newNBSecName;
    private static final int CREATE_NEW_NOTEBOOK = 1;
    private static final int CREATE_NEW_SECTION = 2;
    /**
     * Records which kind of item the pending create request is for, so the receiver's result is
     * read the right way.
     */
    private int create_mode = CREATE_NEW_NOTEBOOK;
    Activity activity;

    /**
     * Set the layout of the fragment
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.dialog_task_location;
    }


    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater mMenuInflater) {
        // The inflated menu supplies the done item that doOptionsItemSelected handles.
        mMenuInflater.inflate(R.menu.menu_task_default_path, menu);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_task_set_path_done:
                // Saves the four current selection fields as the user's default path and then
                // closes the host activity, so the choice applies as soon as the screen is left.
                taskViewModel.saveOrUpdateUserTaskPathToDB(nb_id, section_id, nb_name, section_name);
                ((Activity) context).finish();
                break;
            // The home (up) button closes the screen without saving anything.
            case android.R.id.home:
                ((Activity) context).finish();
                break;
        }

        // Returns true even for items not handled here, so every menu event is reported as
        // consumed.
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.str_task_default_location_title);
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean init(ViewGroup mRootView) {
        this.mRootView = mRootView;
        // Builds the view model from the context kept by onAttach, so this relies on onAttach
        // having run first.
        taskViewModel = new TaskViewModel(context);

        initUI();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // Kept because the callbacks later cast it to Activity for runOnUiThread, finish and the
        // layout inflater.
        this.context = context;
        super.onAttach(context);
    }

    private void initUI() {
        btnAddNb = mRootView.findViewById(R.id.task_add_nb);
        btnAddNb.setOnClickListener(this);
        btnAddSec = mRootView.findViewById(R.id.task_add_sec);
        btnAddSec.setOnClickListener(this);
        notebookSpinner = (Spinner) mRootView.findViewById(R.id.notebook_list);
        notebookSpinner.setOnItemSelectedListener(this);
        sectionlistSpinner = (Spinner) mRootView.findViewById(R.id.section_list);
        sectionlistSpinner.setOnItemSelectedListener(this);
        taskSetNotePathLayout = mRootView.findViewById(R.id.task_note_layout);
        // The note-path block is hidden; only the notebook and section pickers take part on this
        // screen.
        taskSetNotePathLayout.setVisibility(View.GONE);

        TextView tvNBName = mRootView.findViewById(R.id.nb_name);
        tvNBName.setText(R.string.select_notebook);
        TextView tvSecName = mRootView.findViewById(R.id.sec_name);
        tvSecName.setText(R.string.select_section);

        // Starts the data chain: the notebook list loads first, and the section list loads only
        // after a notebook is selected.
        getNotebookList(notebookSpinner);

    }

    private void getNotebookList(Spinner notebookSpinner) {
        // The callback fills notebookNameList and notebookIDList before posting, and then applies
        // the adapter and saved selection on the UI thread.
        NotebookAPI.getNotebookMoveList(getContext(), null, null, new APICallback() {
            @Override
            public void onSuccess(String gsonString) {
                MoveListForNotebook notebookList = new Gson().fromJson(gsonString, MoveListForNotebook.class);
                notebookNameList = new ArrayList<>();
                notebookIDList = new HashMap<>();
                // Replaces both collections on each load, so stale entries from an earlier load do
                // not remain.
                notebookNameList.addAll(Arrays.asList(notebookList.getNotebook_list()));

                // Maps each notebook id to its position. For example, if the list is [A, B, C],
                // then B's id maps to 1.
                for (int i = 0; i < notebookNameList.size(); i++) {
                    notebookIDList.put(notebookNameList.get(i).getNb_id(), i);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoveListSpinnerAdapter notebookListAdapter = new MoveListSpinnerAdapter(getContext(), notebookNameList);

                        // Setting the adapter, and any later setSelection, makes the spinner
                        // report onItemSelected, which then fetches that notebook's sections.
                        notebookSpinner.setAdapter(notebookListAdapter);


                        // Reads the stored default path for the logged-in server user, keyed by
                        // that user's cuid.
                        UserTaskPathInfo userTaskPathInfo = DBUtility.getUserTaskPath(context, AppController.getInstance().getLoginSession().getServer().getCuid());

                        Integer spinnerPosition = notebookIDList.get(userTaskPathInfo.getNotebook_id());
                        // If the saved notebook is not in the fetched list, the spinner keeps its
                        // default first item.
                        if (spinnerPosition != null) {
                            notebookSpinner.setSelection(spinnerPosition);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                DebugLog.log(error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same pattern as getNotebookList, but scoped to one notebook id and filling the section list
     * and map.
     */
    private void getSectionList(String nb_id) {
        SectionAPI.getSectionMoveList(getContext(), nb_id, null, null, new APICallback() {
            @Override
            public void onSuccess(String gsonString) {
                MoveListForSection sectionList = new Gson().fromJson(gsonString, MoveListForSection.class);
                sectionNameList = new ArrayList<Section>();
                sectionIDList = new HashMap<String, Integer>();

                sectionNameList.addAll(Arrays.asList(sectionList.getSection_list()));
                for (int i = 0; i < sectionNameList.size(); i++) {
                    sectionIDList.put(sectionNameList.get(i).getSec_id(), i);
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoveListSpinnerAdapter sectionListAdapter = new MoveListSpinnerAdapter(getContext(), sectionNameList);

                        sectionlistSpinner.setAdapter(sectionListAdapter);


                        // The saved path is read again on every section load, so switching back to
                        // the saved notebook restores its saved section.
                        UserTaskPathInfo userTaskPathInfo = DBUtility.getUserTaskPath(context, AppController.getInstance().getLoginSession().getServer().getCuid());

                        Integer spinnerPosition = sectionIDList.get(userTaskPathInfo.getSection_id());
                        if (spinnerPosition != null) {
                            sectionlistSpinner.setSelection(spinnerPosition);
                        } else {
                            // When the saved section is not in this notebook, the last section in
                            // the list is selected instead.
                            sectionlistSpinner.setSelection(sectionNameList.size() - 1);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                DebugLog.log(error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles the reply to a notebook create request. Result code 0 means success and 1 means a
     * server message in request_return. The JSON is parsed before the code is checked, so a
     * request_return that is not a JSON object ends in the generic error toast.
     */
    ResultReceiver createNotebookCallback = new ResultReceiver(new Handler()) {
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            try {
                String result = resultData.getString("request_return");
                // The text goes through JSONObject first, so malformed JSON raises JSONException
                // and reaches the catch below instead of reaching Gson.
                JSONObject jsonResult = new JSONObject(result);
                AddModel response = new Gson().fromJson(jsonResult.toString(), AddModel.class);
                if (resultCode == 0) {
                    Toast.makeText(context, getString(R.string.add_notebook_success), Toast.LENGTH_LONG).show();
                    // set Notebook selection to Spinner
                    selectNBSecSpinner(response);
                } else if (resultCode == 1) {
                    String msg = resultData.getString("request_return", "");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, getString(R.string.an_error_has_occurred), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same handling as createNotebookCallback, but it shows the section success text. Both
     * receivers route success into selectNBSecSpinner, which uses create_mode to decide what was
     * created.
     */
    ResultReceiver createSectionCallback = new ResultReceiver(new Handler()) {
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            try {
                String result = resultData.getString("request_return");
                JSONObject jsonResult = new JSONObject(result);
                AddModel response = new Gson().fromJson(jsonResult.toString(), AddModel.class);
                if (resultCode == 0) {
                    Toast.makeText(context, context.getString(R.string.add_section_success), Toast.LENGTH_LONG).show();
                    // set Section selection to Spinner
                    selectNBSecSpinner(response);
                } else if (resultCode == 1) {
                    String msg = resultData.getString("request_return", "");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, getString(R.string.an_error_has_occurred), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the two add buttons to choose the dialog mode.
        if (v.equals(btnAddNb)) {
            showCreateNbSecDialog(CREATE_NEW_NOTEBOOK);
        } else if (v.equals(btnAddSec)) {
            showCreateNbSecDialog(CREATE_NEW_SECTION);
        }
    }

    private void showCreateNbSecDialog(int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // The mode picks both the dialog title and the input hint, so one layout serves both
        // notebook and section creation.
        builder.setTitle(mode == CREATE_NEW_NOTEBOOK ? R.string.add_notebook : R.string.add_section);

        View dialogView = inflater.inflate(R.layout.dialog_message_with_edittext, null);
        newNBSecEditText = dialogView.findViewById(R.id.editText);
        newNBSecEditText.setHint(getString(mode == CREATE_NEW_NOTEBOOK ? R.string.new_notebook : R.string.new_section));
        // The fragment itself is the text watcher, so afterTextChanged sees changes to this
        // dialog's input.
        newNBSecEditText.addTextChangedListener(TaskDefaultPathFragment.this);
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // mode is the value captured when this dialog was opened, not the current
                // create_mode.
                createNewNBSec(newNBSecEditText, mode);

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        createNbSecDialog = builder.create();
        createNbSecDialog.show();
        // Turned off after show(), because the button is only available once the dialog is shown;
        // it stays off until the user types some text.
        createNbSecDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Sets create_mode before sending the request, so the shared receiver logic knows the kind of
     * reply it gets.
     */
    private void createNewNBSec(EditText editText, int mode) {
        newNBSecName = editText.getText().toString();
        if (mode == CREATE_NEW_NOTEBOOK) {
            create_mode = CREATE_NEW_NOTEBOOK;
            taskViewModel.createNotebook(newNBSecName, createNotebookCallback);
        } else {
            create_mode = CREATE_NEW_SECTION;
            // A section needs a parent, so the notebook currently selected in the spinner supplies
            // its id. If nothing is selected, no request is made.
            Notebook selectedNotebook = (Notebook) notebookSpinner.getSelectedItem();
            if (selectedNotebook == null) {
                return;
            }
            String nb_id = selectedNotebook.getNb_id();
            taskViewModel.createSection(newNBSecName, nb_id, createSectionCallback);
        }
    }

    /**
     * Adds the newly created item to the list that backs its spinner and selects it. Each
     * selection then goes through onItemSelected, which updates the saved-path fields.
     */
    private void selectNBSecSpinner(AddModel response) {
        if (create_mode == CREATE_NEW_NOTEBOOK) {
            Notebook newNotebook = new Notebook();
            newNotebook.setNb_name(newNBSecName);
            newNotebook.setNb_id(response.getNb_id());
            // Appending and then selecting size minus one always points at the item just added.
            // For example, with three notebooks the new one is at index 3.
            notebookNameList.add(newNotebook);
            notebookSpinner.setSelection(notebookNameList.size() - 1);

            Section newSection = new Section();
            // In this branch create_mode is the notebook mode, so the ternary always yields the
            // new_section string as the name of the section that comes with the new notebook.
            newSection.setSec_name(create_mode == CREATE_NEW_SECTION ? newNBSecName : getString(R.string.new_section));
            newSection.setSec_id(response.getSec_id());

            sectionNameList.add(newSection);
            MoveListSpinnerAdapter sectionListAdapter = new MoveListSpinnerAdapter(getContext(), sectionNameList);
            // A new adapter is built over the updated section list, and the new section is then
            // selected as the last item.
            sectionlistSpinner.setAdapter(sectionListAdapter);
            sectionlistSpinner.setSelection(sectionNameList.size() - 1);
        } else if (create_mode == CREATE_NEW_SECTION) {

            Section newSection = new Section();
            newSection.setSec_name(create_mode == CREATE_NEW_SECTION ? newNBSecName : getString(R.string.new_section));
            newSection.setSec_id(response.getSec_id());

            // Here the new section is appended to the list and selected by its last index; unlike
            // the notebook branch, no new adapter is set.
            sectionNameList.add(newSection);
            sectionlistSpinner.setSelection(sectionNameList.size() - 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables OK only while the input is non-empty, so an empty name can never be submitted.
        createNbSecDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled((newNBSecEditText != null) && (!newNBSecEditText.getEditableText().toString().equals("")));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The same listener serves both spinners, so the parent view decides which set of fields
        // gets updated.
        if (parent == notebookSpinner) {
            // Reads the item at the spinner's current selected position and takes its id and name
            // for the path to be saved.
            nb_id = ((Notebook) notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition())).getNb_id();
            nb_name = ((Notebook) notebookSpinner.getItemAtPosition(notebookSpinner.getSelectedItemPosition())).getNb_name();

            // Getting Section List using selected Notebook ID
            taskViewModel.setNbID(nb_id);
            // Each notebook change reloads the sections. The section spinner then reports its own
            // selection, which updates section_id and section_name.
            getSectionList(nb_id);
        } else if (parent == this.sectionlistSpinner) {
            // The section pick fills the other half of the path that the done action saves.
            section_id = ((Section) sectionlistSpinner.getItemAtPosition(sectionlistSpinner.getSelectedItemPosition())).getSec_id();
            section_name = ((Section) sectionlistSpinner.getItemAtPosition(sectionlistSpinner.getSelectedItemPosition())).getSec_name();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the notebook id last set by a notebook selection; it is null before any selection is
     * reported.
     */
    public String getNb_id() {
        return this.nb_id;
    }

    /**
     * Returns the section name last set by a section selection; it is null before any selection is
     * reported.
     */
    public String getSection_name() {
        return this.section_name;
    }


}
