/*
 * Shows a trash-can list of notes for the mount user and connection given in the intent extras,
 * with a confirmation step for restoring or deleting each note. onCreate reads both IDs, sets up
 * the list and floating button, builds the list callback, then shows the progress bar and requests
 * the recycled-note list through NoteAPI. restoreNote and deleteNote each open a two-button dialog
 * and call NoteAPI with the stored IDs, removing the row from the adapter on success. The floating
 * button hides itself and opens FloatingActionActivity, and is shown again when that activity
 * returns RESULT_OK.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.BaseNoteAdapter;
import com.zendavel.mobile.qnotes3.adapter.ClickListener;
import com.zendavel.mobile.qnotes3.adapter.DividerItemDecoration;
import com.zendavel.mobile.qnotes3.adapter.RecyclerTouchListener;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.model.NoteListForRecycle;
import com.zendavel.mobile.qnotes3.model.RecycleList;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.util.List;

@Deprecated
public class TrashcanActivity extends BaseActionBarActivity {

    /**
     * Intent extra keys; a caller puts the connection ID and mount user ID under these names
     * before starting this activity.
     */
    public static String CONNECTION_ID = "connection_id";
    public static String MOUNT_USERID = "mount_userid";
    private Context context = this;
    /**
     * Filled once in onCreate and passed to every NoteAPI call in this class.
     */
    private String mountUserID, connectionID;

    private RecyclerView trashcanRecyclerView;
    private ProgressBar progressBar;

    private FloatingActionButton fabAction;

    private BaseNoteAdapter mAdapter;

    private APICallback getRecycleListCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trashcan);

        setTitle(getString(R.string.trash_can));

        Bundle extras = getIntent().getExtras();
        mountUserID = extras.getString(MOUNT_USERID);
        connectionID = extras.getString(CONNECTION_ID);

        setViews();
        // Must run before the request below, because the request is handed getRecycleListCallback,
        // which is null until initCallback assigns it.
        initCallback();
        // The bar stays visible while the list request is pending; updateTrashcanRecyclerView is
        // what hides it.
        progressBar.setVisibility(View.VISIBLE);
        NoteAPI.getRecycleNoteList(context , mountUserID, connectionID, getRecycleListCallback);
    }

    private void setViews(){
        progressBar = findViewById(R.id.trashcan_progressBar);
        trashcanRecyclerView = findViewById(R.id.trashcan_recyclerView);
        trashcanRecyclerView.setHasFixedSize(true); //Set to true can optimized the rendering performance.
        trashcanRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        trashcanRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        trashcanRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, trashcanRecyclerView,
                new ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        //Don't need to do anything here.
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        fabAction = findViewById(R.id.fab_action);
        fabAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 90 links this launch to the check in onActivityResult, which is
                // where the hidden button comes back.
                fabAction.hide(true);
                Intent intent = new Intent(TrashcanActivity.this , FloatingActionActivity.class);
                startActivityForResult(intent, 90);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result for request 90 with RESULT_OK shows the button again.
        if (requestCode == 90 && resultCode == RESULT_OK){
            fabAction.show(true);
        }
    }

    private void initCallback(){
        getRecycleListCallback = new APICallback() {
            @Override
            public void onSuccess(String result) {
                // Gson maps the JSON reply text onto the fields of RecycleList.
                RecycleList recycleList = new Gson().fromJson(result , RecycleList.class);
            }

            @Override
            public void onError(String message) {

            }
        };
    }

    /**
     * Builds a new adapter over the given list and replaces any earlier one, so mAdapter always
     * refers to the list on screen; loading is then done, so the progress bar goes away.
     */
    private void updateTrashcanRecyclerView(List<NoteListForRecycle> recycleList){
        mAdapter = new BaseNoteAdapter(null, mContext, recycleList, trashcanRecyclerView);
        trashcanRecyclerView.setAdapter(mAdapter);
        progressBar.setVisibility(View.GONE);
    }



    /**
     * The dialog message is the restore text with the note's theme appended. Nothing is sent until
     * the positive button is pressed, and the negative button does nothing.
     */
    public void restoreNote(final int position , final String note_id , final String theme){
        MessageDialogWithTwoBtn dialog = new MessageDialogWithTwoBtn(context, getString(R.string.restore_dialog_title) ,
                getString(R.string.restore_dialog_message) + theme , getString(R.string.str_ok));
        dialog.show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                NoteAPI.restoreNote(context, note_id, mountUserID, connectionID, new APICallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Removes the row at the position passed when the dialog opened.
                        mAdapter.remove(position);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onNegativeButtonButtonClick() {

            }
        });

    }

    /**
     * Works like restoreNote, but calls deleteRecycleNote. The title's format placeholder is
     * filled with the string "1", one note.
     */
    public void deleteNote(final int position, final String note_id , final String theme){
        MessageDialogWithTwoBtn dialog = new MessageDialogWithTwoBtn(context, String.format(getString(R.string.delete_dialog_title), "1"),
                getString(R.string.delete_dialog_message) + theme, getString(R.string.str_ok));
        dialog.show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                NoteAPI.deleteRecycleNote(context, note_id, mountUserID, connectionID, new APICallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Drops the row at the position captured when deleteNote was called, so
                        // the list matches the server after the delete succeeds.
                        mAdapter.remove(position);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });

            }

            @Override
            public void onNegativeButtonButtonClick() {

            }
        });
    }
}
