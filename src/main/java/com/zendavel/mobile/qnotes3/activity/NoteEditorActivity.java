/*
 * Puts a NoteEditorFragment alone in a full-screen frame, gives it the intent extras as arguments,
 * and routes camera results, the up button and Back to it. The dispatch methods and onBackPressed
 * use the fragment field set in onCreate. Back either lets the fragment leave edit mode or saves
 * the notes and closes the screen.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;

/**
 * Full-screen host of the note editor, used where no BaseActivity pane shows it (new note from
 * the floating menu, shortcuts, content shared from other apps). The intent extras are the
 * editor's arguments.
 */
public class NoteEditorActivity extends BaseActionBarActivity {
    /**
     * Extra keys that callers set on the intent; onCreate hands the whole extras Bundle to the
     * editor as its arguments.
     */
    public static final String NOTE_ID = "note_id";
    public static final String LOCAL_NOTE_ID = "local_note_id";
    public static final String NOTEBOOK_ID = "notebook_id";
    public static final String LOCAL_NOTEBOOK_ID = "local_notebook_id";
    public static final String SECTION_ID = "section_id";
    public static final String LOCAL_SECTION_ID = "local_section_id";
    public static final String LOCAL_TAG_ID = "local_tag_id";
    public static final String MOUNT_USERID = "mount_userid";
    public static final String CONNECTION_ID = "connection_id";

    private NoteEditorFragment noteEditorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.tertiary_fragment);
        setContentView(container);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager has already put the editor back, so it is reused
        // rather than built a second time.
        noteEditorFragment = (NoteEditorFragment) getSupportFragmentManager().findFragmentById(R.id.tertiary_fragment);
        if (noteEditorFragment == null) {
            noteEditorFragment = new NoteEditorFragment();
            noteEditorFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            // commitNow attaches the editor before onCreate returns, so later calls on
            // noteEditorFragment find it in place.
            getSupportFragmentManager().beginTransaction().replace(R.id.tertiary_fragment, noteEditorFragment).commitNow();
        }
    }

    public void dispatchOpenImageSelector() {
        noteEditorFragment.openImageSelector();
    }

    public void dispatchOpenFileManager() {
        noteEditorFragment.openFileManager();
    }

    public void dispatchOpenCamera() {
        noteEditorFragment.dispatchOpenCamera();
    }

    /** The camera (FileManager.openCamera) answers the activity: its photo goes to the editor. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera's request code is forwarded; other results stop at the activity.
        if (requestCode == FileManager.REQUEST_CAMERA) {
            noteEditorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it saves the same way Back does.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the fragment is in edit mode, Back belongs to it and the screen stays open;
        // otherwise the notes are saved before the activity closes.
        if (noteEditorFragment.isInEditMode()) {
            noteEditorFragment.onBackPressed();
            return;
        }
        noteEditorFragment.saveNotes();
        super.onBackPressed();
    }
}
