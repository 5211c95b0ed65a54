/*
 * Opens a sharing screen that shows SharePageFragment. Each openInstance variant packs a notebook,
 * section, note or note list, plus connection and mount-user IDs, as intent extras under the key
 * constants below. getFragment hands the whole extras bundle to the fragment as its arguments, so
 * these keys are what the fragment receives.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.fragment.SharePageFragment;
import com.zendavel.mobile.qnotes3.model.Note;

import java.util.ArrayList;

public class SharePageActivity extends ContainerActivity {
    public static final String NB_ID = "nb_id";
    public static final String SEC_ID = "sec_id";
    public static final String N_ID = "note_id";
    public static final String CONNECTION_ID = "connection_id";
    public static final String MOUNT_USER_ID = "mount_user_id";
    public static final String N_ID_LIST = "note_id_list";
    public static final String SHARE_FROM_SEARCH_RESULT = "share_from_search_result";

    /**
     * Notebook-level share: only NB_ID, CONNECTION_ID and MOUNT_USER_ID are set, so SEC_ID and
     * N_ID are absent from the extras.
     */
    public static void openInstance(Context activity, String nb_id, String connectionID, String mountUserId) {
        Intent i = new Intent(activity, SharePageActivity.class);
        i.putExtra(NB_ID, nb_id);
        i.putExtra(CONNECTION_ID, connectionID);
        i.putExtra(MOUNT_USER_ID, mountUserId);
        activity.startActivity(i);
    }

    public static void openInstance(Context activity, String nb_id, String sec_id, String note_id, String connectionID, String mountUserId) {
        Intent i = new Intent(activity, SharePageActivity.class);
        i.putExtra(NB_ID, nb_id);
        i.putExtra(SEC_ID, sec_id);
        i.putExtra(N_ID, note_id);
        i.putExtra(CONNECTION_ID, connectionID);
        i.putExtra(MOUNT_USER_ID, mountUserId);
        activity.startActivity(i);
    }

    /**
     * The list goes through the Serializable putExtra overload, so each Note in it must be
     * serializable for the intent to be delivered.
     */
    public static void openInstanceForNoteList(Context activity, String nb_id, String sec_id, ArrayList<Note> noteArrayList, String connectionID, String mountUserId) {
        Intent i = new Intent(activity, SharePageActivity.class);
        i.putExtra(NB_ID, nb_id);
        i.putExtra(SEC_ID, sec_id);
        i.putExtra(N_ID_LIST, noteArrayList);
        i.putExtra(CONNECTION_ID, connectionID);
        i.putExtra(MOUNT_USER_ID, mountUserId);
        activity.startActivity(i);
    }

    /**
     * A search-result share sets no notebook or section. It marks its source by setting
     * SHARE_FROM_SEARCH_RESULT to true, which the other variants leave unset.
     */
    public static void openInstanceForSearchResultNoteList(Context activity, ArrayList<Note> noteArrayList, String connectionID, String mountUserId) {
        Intent i = new Intent(activity, SharePageActivity.class);
        i.putExtra(N_ID_LIST, noteArrayList);
        i.putExtra(CONNECTION_ID, connectionID);
        i.putExtra(MOUNT_USER_ID, mountUserId);
        i.putExtra(SHARE_FROM_SEARCH_RESULT, true);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar must not return null here, so the theme must supply an action bar.
        getSupportActionBar().setTitle(R.string.share_to);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getFragment() {
        // A new fragment is made on each call, with the intent's extras as its arguments; an
        // intent with no extras gives null arguments.
        Fragment fragment = new SharePageFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
