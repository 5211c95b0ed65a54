/*
 * The two-argument constructor finds the spinners and the tag field in the host activity's clip
 * view and fills the notebook spinner. It then selects the notebook and section already stored in
 * AppController's clip path. Picking a notebook reloads that notebook's sections and tries to
 * reselect the stored section. The notebooks and sections lists run parallel to the spinner
 * positions, and showView reads them by the selected positions.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.ClipperViewModel;
import com.zendavel.mobile.qnotes3.activity.GetShareDataActivity;
import com.zendavel.mobile.qnotes3.activity.ReceiveSharedContentFromOtherAppActivity;
import com.zendavel.mobile.qnotes3.adapter.MoveListSpinnerAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;

import java.util.ArrayList;

/**
 * The web clipper's choices in the clip screen's clip view: the notebook and section of the user's
 * own site that the clip goes to, and its tags (separated by commas). While the view is shown the
 * choices are made; when it is hidden they become the clip path (ClipperViewModel.updateClipPath)
 * and the clip's tags (ClipperViewModel.setTagList). The one-argument form only shows the
 * first-time tutorial.
 */
public class ClipperDialog {
    private final Activity activity;
    private ClipperViewModel clipperViewModel;
    private Spinner notebookSpinner;
    private Spinner sectionSpinner;
    private EditText tagText;
    /**
     * Indexes match notebookSpinner positions; it starts empty, so showView with the one-argument
     * form returns at once.
     */
    private ArrayList<Notebook> notebooks = new ArrayList<>();
    /**
     * Replaced by showSections on every notebook change; indexes match sectionSpinner positions.
     */
    private ArrayList<Section> sections = new ArrayList<>();

    public ClipperDialog(Activity activity) {
        this.activity = activity;
    }

    public ClipperDialog(Activity activity, ClipperViewModel clipperViewModel) {
        this(activity);
        this.clipperViewModel = clipperViewModel;
        // Any host that is not a GetShareDataActivity is cast to
        // ReceiveSharedContentFromOtherAppActivity; any other activity type throws
        // ClassCastException here.
        ViewGroup clipView = activity instanceof GetShareDataActivity ? ((GetShareDataActivity) activity).getClipView()
                : ((ReceiveSharedContentFromOtherAppActivity) activity).getClipView();
        notebookSpinner = clipView.findViewById(R.id.clip_notebook);
        sectionSpinner = clipView.findViewById(R.id.clip_section);
        tagText = clipView.findViewById(R.id.clip_tags);
        notebooks = DBUtility.getNotebookFromConnectionID(activity, null, null);
        notebookSpinner.setAdapter(new MoveListSpinnerAdapter(activity, notebooks));
        notebookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored section id is reselected only if it belongs to the picked notebook;
                // otherwise the new adapter keeps its default position.
                showSections(notebooks.get(position), AppController.getInstance().getClipPathInstance().getClipSecId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs last, after notebooks are loaded and the listener is set.
        getClipperDefaultNotePath();
    }

    private void showSections(Notebook notebook, String secId) {
        sections = DBUtility.getSectionListFromNbID(activity, notebook.getLocalNbId());
        sectionSpinner.setAdapter(new MoveListSpinnerAdapter(activity, sections));
        // There is no break, so if several sections match, the last one ends up selected.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSec_id().equals(secId)) {
                sectionSpinner.setSelection(i);
            }
        }
    }

    /**
     * Uses no field but activity, so it also works after the one-argument constructor; the host
     * must be a GetShareDataActivity.
     */
    public void showTutorialView(int visibility) {
        ((GetShareDataActivity) activity).getClipTutorialView().setVisibility(visibility);
    }

    /** The clip view's visibility: hidden, the choices shown in it are kept. */
    public void showView(int visibility) {
        // Nothing is saved while the view is shown, or when there is no notebook or no section to
        // point to. This also keeps the get calls below within their lists.
        if (visibility == View.VISIBLE || notebooks.isEmpty() || sections.isEmpty()) {
            return;
        }
        Notebook notebook = notebooks.get(notebookSpinner.getSelectedItemPosition());
        Section section = sections.get(sectionSpinner.getSelectedItemPosition());
        clipperViewModel.updateClipPath(notebook.getNb_id(), section.getSec_id(), notebook.getNb_name(), section.getSec_name());
        ArrayList<String> tags = new ArrayList<>();
        // Tags are trimmed and blank ones dropped; for example, " work, ,home " gives ["work",
        // "home"].
        for (String tag : tagText.getText().toString().split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        clipperViewModel.setTagList(tags.toArray(new String[0]));
    }

    /** Selects the clip path's notebook and section in the clip view. */
    public void getClipperDefaultNotePath() {
        AppController.ClipPath clipPath = AppController.getInstance().getClipPathInstance();
        for (int i = 0; i < notebooks.size(); i++) {
            // On a match, sections are loaded right away rather than through the listener. If no
            // notebook matches, this method loads no sections.
            if (notebooks.get(i).getNb_id().equals(clipPath.getClipNbId())) {
                notebookSpinner.setSelection(i);
                showSections(notebooks.get(i), clipPath.getClipSecId());
            }
        }
    }
}
