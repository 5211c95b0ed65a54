/*
 * Shows an overlay floating action menu that opens shortly after launch and offers note, audio,
 * camera and task creation. The note, audio and camera buttons open NoteEditorActivity in create
 * mode inside the section selected in AppController, or in the user's default notebook and section
 * when none is selected. The task button opens TaskEditorActivity in the default section. Every
 * launch ends with the activity returning RESULT_OK and finishing after a delay. Tapping the menu
 * button or pressing back while the menu is open closes it and then the activity.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;

public class FloatingActionActivity extends AppCompatActivity {
    /**
     * The activity itself, used as the context for DBUtility lookups.
     */
    private Context context = this;
    private FloatingActionMenu fabMenu;
    private RelativeLayout background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_action);
        // Tints the status bar for the overlay; closeMenuAndActivity switches it back before
        // finishing.
        getWindow().setStatusBarColor(Color.parseColor("#66000000"));
        background = findViewById(R.id.background);
        fabMenu = findViewById(R.id.fabMenu);
        fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.icons_close));
        fabMenu.setOnClickListener(view -> {
            closeMenuAndActivity();
        });

        FloatingActionButton fabAudio = findViewById(R.id.fabAudio);
        fabAudio.setOnClickListener(clickListener);
        FloatingActionButton fabCamera = findViewById(R.id.fabCamera);
        fabCamera.setOnClickListener(clickListener);
        FloatingActionButton fabTask = findViewById(R.id.fabTask);
        fabTask.setOnClickListener(clickListener);
        FloatingActionButton fabNote = findViewById(R.id.fabNote);
        fabNote.setOnClickListener(clickListener);

        // A tap on the menu button toggles: an open menu closes the activity, and a closed one
        // reopens with animation.
        fabMenu.setOnMenuButtonClickListener(view -> {
            if (fabMenu.isOpened()) {
                closeMenuAndActivity();
            } else {
                fabMenu.open(true);
            }
        });

        // Opens the menu with animation 250 ms after onCreate rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.open(true);
            }
        }, 250);
    }

    /**
     * The three note kinds pick the selected section when AppController has a selected local
     * section id, else the default section. The string passed on becomes the editor's "service"
     * value. Task always goes to the default section.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fabNote: {
                    if (AppController.getInstance().getSelectLocalSectionID() != null) {
                        intentEditorActivityWithSelectSection("default");
                    } else {
                        intentEditorActivityWithDefaultSection("default");
                    }
                    break;
                }
                case R.id.fabAudio: {
                    if (AppController.getInstance().getSelectLocalSectionID() != null) {
                        intentEditorActivityWithSelectSection("audio");
                    } else {
                        intentEditorActivityWithDefaultSection("audio");
                    }
                    break;
                }
                case R.id.fabCamera: {
                    if (AppController.getInstance().getSelectLocalSectionID() != null) {
                        intentEditorActivityWithSelectSection("camera");
                    } else {
                        intentEditorActivityWithDefaultSection("camera");
                    }
                    break;
                }
                case R.id.fabTask: {
                    createNewTaskPage("task");
                    break;
                }
            }
            closeActivity();
        }
    };

    /**
     * Looks up the user's default notebook, then that notebook's default section; if either lookup
     * returns null, the getter call throws before any intent starts. Mount user and connection ids
     * are put as null. The tag id is added only when AppController has a selected tag.
     */
    public void intentEditorActivityWithDefaultSection(String clickSource) {
        Notebook defaultNotebook = DBUtility.getDefaultNotebook(context, AppController.getInstance().getMyUserID());
        Section section = DBUtility.getDefaultSection(context, defaultNotebook.getNb_id());
        Intent noteEditorIntent = new Intent(this, NoteEditorActivity.class);
        Bundle newNoteBundle = new Bundle();
        newNoteBundle.putString("notes_mode", "create_mode");
        newNoteBundle.putString(NoteEditorActivity.NOTEBOOK_ID, defaultNotebook.getNb_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, defaultNotebook.getLocalNbId());
        newNoteBundle.putString(NoteEditorActivity.SECTION_ID, section.getSec_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, section.getLocalSecId());
        newNoteBundle.putString(NoteEditorActivity.MOUNT_USERID, null);
        newNoteBundle.putString(NoteEditorActivity.CONNECTION_ID, null);
        newNoteBundle.putString("service", clickSource);
        if (AppController.getInstance().getSelectTagID() != null) {
            newNoteBundle.putString(NoteEditorActivity.LOCAL_TAG_ID, AppController.getInstance().getSelectTagID());
        }
        noteEditorIntent.putExtras(newNoteBundle);
        startActivity(noteEditorIntent);

        closeActivity();
    }


    /**
     * Fetches the section for the selected local id, passing false as the third argument. Notebook
     * ids come from the section itself, and mount user and connection ids come from
     * AppController's selection. No tag id is passed on this path.
     */
    public void intentEditorActivityWithSelectSection(String clickSource) {
        String sectionLocalId = AppController.getInstance().getSelectLocalSectionID();
        Section section = DBUtility.getSection(context, sectionLocalId, false);

        Intent noteEditorIntent = new Intent(this, NoteEditorActivity.class);
        Bundle newNoteBundle = new Bundle();
        newNoteBundle.putString("notes_mode", "create_mode");
        newNoteBundle.putString(NoteEditorActivity.NOTEBOOK_ID, section.getNb_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, section.getLocalNbId());
        newNoteBundle.putString(NoteEditorActivity.SECTION_ID, section.getSec_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, sectionLocalId);
        newNoteBundle.putString(NoteEditorActivity.MOUNT_USERID, AppController.getInstance().getSelectMountUserID());
        newNoteBundle.putString(NoteEditorActivity.CONNECTION_ID, AppController.getInstance().getSelectConnectionID());
        newNoteBundle.putString("service", clickSource);
        noteEditorIntent.putExtras(newNoteBundle);
        startActivity(noteEditorIntent);
        closeActivity();
    }

    /**
     * Builds the same bundle as intentEditorActivityWithDefaultSection, keyed by
     * NoteEditorActivity's constants, but starts TaskEditorActivity. It uses the default section
     * even when a section is selected.
     */
    public void createNewTaskPage(String clickSource) {
        Notebook defaultNotebook = DBUtility.getDefaultNotebook(context, AppController.getInstance().getMyUserID());
        Section section = DBUtility.getDefaultSection(context, defaultNotebook.getNb_id());
        Intent noteEditorIntent = new Intent(this, TaskEditorActivity.class);
        Bundle newNoteBundle = new Bundle();
        newNoteBundle.putString("notes_mode", "create_mode");
        newNoteBundle.putString(NoteEditorActivity.NOTEBOOK_ID, defaultNotebook.getNb_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, defaultNotebook.getLocalNbId());
        newNoteBundle.putString(NoteEditorActivity.SECTION_ID, section.getSec_id());
        newNoteBundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, section.getLocalSecId());
        newNoteBundle.putString(NoteEditorActivity.MOUNT_USERID, null);
        newNoteBundle.putString(NoteEditorActivity.CONNECTION_ID, null);
        newNoteBundle.putString("service", clickSource);
        if (AppController.getInstance().getSelectTagID() != null) {
            newNoteBundle.putString(NoteEditorActivity.LOCAL_TAG_ID, AppController.getInstance().getSelectTagID());
        }
        noteEditorIntent.putExtras(newNoteBundle);
        startActivity(noteEditorIntent);

        closeActivity();
    }

    /**
     * Back only closes through closeMenuAndActivity without calling super, so a back press while
     * the menu is closed does nothing.
     */
    @Override
    public void onBackPressed() {
        closeMenuAndActivity();
    }

    /**
     * Does nothing when the menu is closed. Otherwise it resets the status bar color and
     * background, animates the menu shut, and finishes with RESULT_OK and an empty intent 250 ms
     * later.
     */
    private void closeMenuAndActivity() {
        if (fabMenu.isOpened()) {
            getWindow().setStatusBarColor(Color.parseColor("#00000000"));
            background.setBackgroundResource(R.color.tranparent);
            fabMenu.close(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent Data = new Intent();
                    setResult(Activity.RESULT_OK, Data);
                    finish();
                }
            }, 250);
        }
    }

    /**
     * Finishes with RESULT_OK and an empty intent 1000 ms later, leaving the menu and status bar
     * tint as they are; each editor launch calls it.
     */
    private void closeActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent Data = new Intent();
                setResult(Activity.RESULT_OK, Data);
                finish();
            }
        }, 1000);
    }

}
