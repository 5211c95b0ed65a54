/*
 * Lets the user pick NAS users or contacts and share a note, section, notebook or batch of notes
 * with them at view or edit permission. Creating the view reads the target ids from the arguments
 * and fixes the share level. It then loads candidates (NAS users first, contacts on failure),
 * followed by the current share list. Picks from the autocomplete field go into three lists that
 * all handlers share: the visible rows, the users added in this session and the full share list.
 * The options menu starts a chain of putShareList calls, one per permission value, which ends
 * either by sending the full share list through the edit API or by closing the page and
 * broadcasting "sync_share_list".
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.SharePageContactAdapter;
import com.zendavel.mobile.qnotes3.api.MyApi;
import com.zendavel.mobile.qnotes3.api.SystemAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.model.ContactModel;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePageFragment extends Fragment {
    /**
     * Cast to Activity and AppCompatActivity by the handlers, so the host must be an
     * AppCompatActivity.
     */
    private Context mContext;
    ImageView imgAuthority;
    PopupWindow authorityPopUp;
    private View authorityPopUpView;
    PopupWindow listPopUp;
    private View listPopUpView;
    ListView lvSelectedContacts;
    SharePageContactAdapter mAutoCompleteAdapter;
    SharePageContactAdapter mContactListAdapter;
    /**
     * Every candidate user for the autocomplete, replaced whole by the NAS user or contact fetch.
     * Share-list entries are matched against it with indexOf, so ContactModel equality decides
     * which server entries become visible rows.
     */
    ArrayList<ContactModel> baseArray;
    /**
     * Rows shown in the contact list; selectedListPosition indexes into this list.
     */
    ArrayList<ContactModel> listArray;
    /**
     * Users picked or re-picked in this session; putShareList sends only their accounts, grouped
     * by permission.
     */
    ArrayList<ContactModel> newUserArray;
    /**
     * Full share list: server entries plus picked users, minus deleted or rejected ones.
     * callEditShareListApi sends this whole list.
     */
    ArrayList<ContactModel> shareListArray;
    /**
     * Permission given to the next picked user, set by the authority popup: 1 for view, 2 for
     * edit.
     */
    int permission = 1;
    /**
     * Row index last tapped in the contact list. The row popup's delete and permission handlers
     * read it, so a row click must set it first.
     */
    int selectedListPosition = 0;
    String nbId;
    String secId;
    String nId;
    String connectionID;
    String mountUserId;
    private View sharePageProgress;
    AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Cleared once the server share list has more than one entry. While true, an empty row list
     * blocks sharing and success reads as shared rather than updated.
     */
    private boolean isSharedForFirstTime = true;
    private boolean shareFromSearchResult;
    /**
     * Stays 0 when no id argument is set and the share is not from search results; shareLevel >=
     * type then accepts only picks whose type is 0 or less.
     */
    private int shareLevel = 0;
    ArrayList<Note> mNoteList;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_page, null);
        // Requires an arguments bundle, since getArguments() is dereferenced directly.
        shareFromSearchResult = getArguments().getBoolean("share_from_search_result");
        nbId = getArguments().getString("nb_id");
        secId = getArguments().getString("sec_id");
        nId = getArguments().getString("note_id");
        // May be null when no batch of notes is passed; the menu handler and the share chain check
        // for that.
        mNoteList = (ArrayList<Note>) getArguments().getSerializable("note_id_list");
        connectionID = getArguments().getString("connection_id");
        mountUserId = getArguments().getString("mount_user_id");

        // share level: 1 = note, 2 = section, 3 = notebook
        if (shareFromSearchResult) {
            shareLevel = 1;
        } else {
            if (!TextUtils.isEmpty(nbId)) {
                shareLevel = 3;
            }
            if (!TextUtils.isEmpty(secId)) {
                shareLevel = 2;
            }
            if (!TextUtils.isEmpty(nId)) {
                shareLevel = 1;
            }
        }

        imgAuthority = view.findViewById(R.id.img_authority);
        imgAuthority.setOnClickListener(new OnAuthorityClickListener());

        baseArray = new ArrayList<>();
        listArray = new ArrayList<>();
        newUserArray = new ArrayList<>();
        shareListArray = new ArrayList<>();

        // Inflated once and reused by the lazily created authority popup; its two options set the
        // permission applied to the next picked user.
        authorityPopUpView = inflater.inflate(R.layout.popup_select_share_authority, null);
        authorityPopUpView.findViewById(R.id.popup_option_can_edit).setOnClickListener(new View.OnClickListener() {  //"Can edit" option click event
            @Override
            public void onClick(View v) {
                authorityPopUp.dismiss();
                imgAuthority.setImageResource(R.drawable.ic_edit_dropdown);
                permission = 2;
            }
        });
        authorityPopUpView.findViewById(R.id.popup_option_can_view).setOnClickListener(new View.OnClickListener() {  //"Can view" option click event
            @Override
            public void onClick(View v) {
                authorityPopUp.dismiss();
                imgAuthority.setImageResource(R.drawable.ic_preview_dropdown);
                permission = 1;
            }
        });

        // Row popup shared by all rows; its actions work on listArray at selectedListPosition.
        listPopUpView = inflater.inflate(R.layout.popup_remove_item, null);
        listPopUpView.findViewById(R.id.popup_option_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row by position, then drops equal entries from the other two lists,
                // so the user is neither sent as new nor kept in the share list sent by the edit
                // API.
                ContactModel selectedItem = listArray.get(selectedListPosition);
                listArray.remove(selectedListPosition);
                mContactListAdapter.setData(listArray);
                if (newUserArray.contains(selectedItem)) {
                    newUserArray.remove(selectedItem);
                }
                if (shareListArray.contains(selectedItem)) {
                    shareListArray.remove(selectedItem);
                }
                listPopUp.dismiss();
            }
        });
        listPopUpView.findViewById(R.id.popup_option_can_edit).setOnClickListener(new View.OnClickListener() {  //"Can edit" option click event
            @Override
            public void onClick(View v) {
                editPermission(2);
            }
        });
        listPopUpView.findViewById(R.id.popup_option_can_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPermission(1);
            }
        });

        // Both adapters start on the same list objects as the fields, but later setData calls hand
        // them whatever list the field then holds, including a new baseArray from a fetch.
        mAutoCompleteAdapter = new SharePageContactAdapter(mContext, baseArray, true);
        mContactListAdapter = new SharePageContactAdapter(mContext, listArray, false);

        mAutoCompleteTextView = view.findViewById(R.id.et_contacts);
        mAutoCompleteTextView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field restores the full candidate list and hides the drop-down; any
                // text filters the adapter and opens the drop-down directly.
                if (TextUtils.isEmpty(editable)) {
                    mAutoCompleteAdapter.setData(baseArray);
                    mAutoCompleteTextView.dismissDropDown();
                } else {
                    mAutoCompleteAdapter.getFilter().filter(editable);
                    mAutoCompleteTextView.showDropDown();
                }
            }
        });
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FileManager.hideKeyboard(((AppCompatActivity) mContext));
                ContactModel model = mAutoCompleteAdapter.getItem(i);
                // The "add_new_user" entry carries the typed text as its user name. That text must
                // match Patterns.EMAIL_ADDRESS, after which it also becomes the account; otherwise
                // the field is cleared and nothing is added.
                if (model.getAccount().equals("add_new_user")) {
                    if (!isValidEmail(model.getUserName())) {
                        Toast.makeText(mContext, "Invalid Email Address", Toast.LENGTH_SHORT).show();
                        mAutoCompleteTextView.setText("");
                        return;
                    }
                    model.setAccount(model.getUserName());
                }
                // Users whose type is above the current level are ignored. An accepted pick gets
                // the chosen permission and the current level stamped on it.
                if (shareLevel >= model.getType()) {
                    model.setPermission(permission);
                    model.setType(shareLevel);
                    // In each list, a pick that is already present is removed and appended again,
                    // so a re-picked user moves to the end and the list holds the picked instance,
                    // e.g. [A, B] re-picking A gives [B, A].
                    if (!listArray.contains(model)) {
                        listArray.add(model);
                    } else {
                        listArray.remove(model);
                        listArray.add(model);
                    }
                    mContactListAdapter.setData(listArray);
                    if (!newUserArray.contains(model)) {
                        newUserArray.add(model);
                    } else {
                        newUserArray.remove(model);
                        newUserArray.add(model);
                    }
                    if (!shareListArray.contains(model)) {
                        shareListArray.add(model);
                    } else {
                        shareListArray.remove(model);
                        shareListArray.add(model);
                    }
                }
                // Cleared on every path except an invalid email, including picks skipped by the
                // level check.
                mAutoCompleteTextView.setText("");
            }

            // Null never passes; otherwise the whole text must match the platform email pattern.
            public boolean isValidEmail(CharSequence target) {
                if (target == null) {
                    return false;
                } else {
                    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
                }
            }
        });

        lvSelectedContacts = view.findViewById(R.id.lv_contacts);
        lvSelectedContacts.setAdapter(mContactListAdapter);
        lvSelectedContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedListPosition = position;
                ContactModel selectedItem = listArray.get(selectedListPosition);
                // A row whose type differs from the current level, e.g. a notebook-level share
                // seen from a note, shows only its current permission option and no delete, so it
                // can be neither removed nor changed here. A permission other than 1 or 2 leaves
                // both options as they were last set.
                if (selectedItem.getType() != shareLevel) {
                    if (selectedItem.getPermission() == 1) {
                        listPopUpView.findViewById(R.id.popup_option_can_view).setVisibility(View.VISIBLE);
                        listPopUpView.findViewById(R.id.popup_option_can_edit).setVisibility(View.GONE);
                    } else if(selectedItem.getPermission()==2){
                        listPopUpView.findViewById(R.id.popup_option_can_view).setVisibility(View.GONE);
                        listPopUpView.findViewById(R.id.popup_option_can_edit).setVisibility(View.VISIBLE);
                    }
                    listPopUpView.findViewById(R.id.popup_option_delete).setVisibility(View.GONE);
                } else {
                    listPopUpView.findViewById(R.id.popup_option_can_view).setVisibility(View.VISIBLE);
                    listPopUpView.findViewById(R.id.popup_option_can_edit).setVisibility(View.VISIBLE);
                    listPopUpView.findViewById(R.id.popup_option_delete).setVisibility(View.VISIBLE);
                }
                // Created on first tap and reused; the WRAP_CONTENT layout mode sizes it to the
                // popup content rather than to the width and height passed in.
                if (listPopUp == null) {
                    listPopUp = new PopupWindow(listPopUpView, listPopUpView.getWidth(), listPopUpView.getHeight(), true);
                    listPopUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    listPopUp.setElevation(10);
                    listPopUp.setBackgroundDrawable(new ColorDrawable(UiUtils.resolvedColorAttr(android.R.attr.colorBackground, mContext)));
                }
                // Dismissing first lets the popup be anchored again to the newly tapped row.
                if (listPopUp.isShowing()) {
                    listPopUp.dismiss();
                }
                // Anchored to the tapped row's own authority icon, found in the row view passed to
                // this listener.
                listPopUp.showAsDropDown(view.findViewById(R.id.img_authority));
                listPopUp.update();
            }
        });
        sharePageProgress = view.findViewById(R.id.share_page_progress);
        setHasOptionsMenu(true);
        // Loading starts here. fetchNASUsers falls back to fetchContacts on error, and either one
        // then loads the existing share list.
        fetchNASUsers();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Passed as the starting permission of the share chain, so it must stay 1 for view-permission
     * users to be sent.
     */
    private static final int MENU_ITEM_ITEM1 = 1;
    /**
     * Stays -1 on the single batch call to the newer API; only the per-note loop overwrites it
     * with a note's position.
     */
    private int adapterPosition = -1;

    /**
     * Any menu item starts sharing; the item id is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String nb_id;
        String sec_id;
        // With a batch of notes, a server that passes the check against "3.9.0" takes them all in
        // one call. Older servers get one chain per note, each with that note's id and position;
        // from search results, each note also uses its own notebook and section ids.
        if (mNoteList != null && mNoteList.size() > 0) {
            if (FunctionUtils.featureCompatibleCheck("3.9.0", AppController.getInstance().getNS3Version())) {
                callCreateShareListAPI(MENU_ITEM_ITEM1, adapterPosition, nbId, secId);
            } else {
                for (Note note : mNoteList) {
                    if (shareFromSearchResult) {
                        nb_id = note.getNb_id();
                        sec_id = note.getSec_id();
                    } else {
                        nb_id = nbId;
                        sec_id = secId;
                    }
                    // nId is overwritten per note. The share chain captures it before each request
                    // and restores it in the callback, because later loop iterations change it
                    // before responses arrive.
                    nId = note.getNote_id();
                    adapterPosition = note.getPosition();
                    callCreateShareListAPI(MENU_ITEM_ITEM1, adapterPosition, nb_id, sec_id);
                }
            }
        } else {
            // Single-target share: position -1 and the fragment's own ids.
            callCreateShareListAPI(MENU_ITEM_ITEM1);
        }
        return true;
    }

    /**
     * Changes the permission of the tapped row and of the equal entries in the other two lists;
     * where the instances are shared, this sets the same object again.
     */
    private void editPermission(int permission) {
        ContactModel model = listArray.get(selectedListPosition);
        model.setPermission(permission);
        mContactListAdapter.setData(listArray);
        if (newUserArray.contains(model)) {
            newUserArray.get(newUserArray.indexOf(model)).setPermission(permission);
        }
        if (shareListArray.contains(model)) {
            shareListArray.get(shareListArray.indexOf(model)).setPermission(permission);
        }
        listPopUp.dismiss();
    }

    /**
     * Starts the chain for a single target with no adapter position.
     */
    private void callCreateShareListAPI(int permission) {
        callCreateShareListAPI(permission, -1, nbId, secId);
    }

    /**
     * Sends new users one permission value at a time, recursing with permission + 1 after each
     * request whether it succeeds or fails. With A at 1 and B at 2, call 1 sends A, call 2 sends
     * B, and call 3 finds none and finishes; with only B, call 1 finds none and jumps to 2. A
     * value of 2 or more with no users ends the chain.
     */
    private void callCreateShareListAPI(final int permission, final int updateAdaperPosition, String nbId, String secId) {
        // Blocks a first-time share with no rows; once the target has existing shares, an empty
        // list may go through.
        if (listArray.isEmpty() && isSharedForFirstTime) {
            Toast.makeText(mContext, R.string.please_enter_users, Toast.LENGTH_SHORT).show();
            return;
        }
        sharePageProgress.setVisibility(View.VISIBLE);

        // Only users picked in this session are sent here; existing share entries go only through
        // the edit API.
        final ArrayList<String> allPermissionModel = getAllPermissionModel(permission);
        if (allPermissionModel.size() > 0) {
            String[] emails = allPermissionModel.toArray(new String[allPermissionModel.size()]);
            // Requests are made only while the app error code is -1; otherwise a toast shows and
            // the chain stops.
            if (AppController.getInstance().getAppErrorCode() == -1) {
                final String noteId = nId;
                MyApi.putShareList(mContext, nbId, secId, nId, mNoteList, emails, permission, connectionID, mountUserId, new APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Restores this request's note id so the response handlers and the
                        // follow-up call see it, not one set by a later loop iteration.
                        nId = noteId;

                        // Newer servers answer with one object per key and older ones with a
                        // single not_nas_user array; requests without a note id or note list
                        // always use the older format.
                        if (!TextUtils.isEmpty(nId) && mNoteList != null) {

                            if (FunctionUtils.featureCompatibleCheck("3.9.0", AppController.getInstance().getNS3Version())) {
                                handleNewShareAPIResponse(response, updateAdaperPosition);
                            } else {
                                handleOldShareAPIResponse(response, updateAdaperPosition);
                            }

                        } else {
                            handleOldShareAPIResponse(response, updateAdaperPosition);
                        }

                        callCreateShareListAPI(permission + 1, updateAdaperPosition, nbId, secId);
                    }

                    @Override
                    public void onError(String error) {
                        nId = noteId;
                        callCreateShareListAPI(permission + 1, updateAdaperPosition, nbId, secId);
                    }
                });
            } else {
                Toast.makeText(mContext, FunctionUtils.getErrorMessage(getContext()), Toast.LENGTH_LONG).show();
            }
        } else {
            // No users at view permission means a retry at edit permission. No users at edit or
            // above ends the chain: older servers with a note id and note list then get the full
            // share list through callEditShareListApi, and every other case closes the page.
            if (permission == 1) {
                callCreateShareListAPI(2, updateAdaperPosition, nbId, secId);
            } else {

                if (!TextUtils.isEmpty(nId) && mNoteList != null) {
                    if (FunctionUtils.featureCompatibleCheck("3.9.0", AppController.getInstance().getNS3Version())) {
                        finishShareProcess(updateAdaperPosition);
                    } else {
                        callEditShareListApi(updateAdaperPosition, nbId, secId);
                    }

                } else {
                    finishShareProcess(updateAdaperPosition);
                }
            }
        }
    }

    /**
     * Drops each address the server reports as not a NAS user from the share list, matched by
     * ContactModel equality on a model whose user name and account are that address, then lists
     * all of them in one dialog.
     */
    private void handleOldShareAPIResponse(String response, final int updateAdaperPosition) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray notNasUser = responseObject.getJSONArray("not_nas_user");
            for (int i = 0; i < notNasUser.length(); i++) {
                String email = (String) notNasUser.get(i);
                ContactModel model = new ContactModel();
                model.setUserName(email);
                model.setAccount(email);
                if (shareListArray.contains(model)) {
                    shareListArray.remove(model);
                }
            }
            if (notNasUser.length() > 0) {
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle("Invalid Users");
                // Strips the JSON brackets, so two entries read as "a@x","b@y" are not NAS users
                // and one reads as "a@x" is not NAS user; the quotes around the JSON strings stay.
                dialog.setMessage(notNasUser.toString().replace("[", "").replace("]", "") + (notNasUser.length() == 1 ? " is " : " are ") + "not NAS user" + (notNasUser.length() == 1 ? "" : "s"));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the older format's handling to each top-level key, so several keys with rejected
     * addresses open one dialog each; keys without not_nas_user are skipped.
     */
    private void handleNewShareAPIResponse(String response, final int updateAdaperPosition) {
        try {
            JSONObject responseObject = new JSONObject(response);
            Iterator<String> iterator = responseObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject innerObject = responseObject.getJSONObject(key);
                boolean result = false;
                if(innerObject.has("result")) {
                    result = (boolean) innerObject.get("result");
                }

                 if (innerObject.has("not_nas_user")) {
                     JSONArray notNasUser = innerObject.getJSONArray("not_nas_user");
                     for (int i = 0; i < notNasUser.length(); i++) {
                         String email = (String) notNasUser.get(i);
                         ContactModel model = new ContactModel();
                         model.setUserName(email);
                         model.setAccount(email);
                         if (shareListArray.contains(model)) {
                             shareListArray.remove(model);
                         }
                     }
                     if (notNasUser.length() > 0) {
                         AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                         dialog.setTitle("Invalid Users");
                         dialog.setMessage(notNasUser.toString().replace("[", "").replace("]", "") + (notNasUser.length() == 1 ? " is " : " are ") + "not NAS user" + (notNasUser.length() == 1 ? "" : "s"));
                         dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 dialogInterface.dismiss();
                             }
                         });
                         dialog.show();

                     }
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects, in pick order, the accounts from newUserArray only whose permission equals the
     * given value.
     */
    private ArrayList<String> getAllPermissionModel(int permission) {
        ArrayList<String> strings = new ArrayList<>();
        for (ContactModel model : newUserArray) {
            if (model.getPermission() == permission) {
                strings.add(model.getAccount());
            }
        }
        return strings;
    }

    /**
     * Leaves the page through the host's back handling and flags a reload, then tells listeners
     * through a local broadcast which notes changed. The broadcast carries the single note id when
     * nId is set, otherwise the ids of every note in the batch, or no note data when neither
     * exists.
     */
    private void finishShareProcess(int updateAdaperPosition) {
        ((Activity) mContext).onBackPressed();
        AppController.getInstance().setReload(true);
        Intent shareIntent = new Intent("sync_share_list");
        // if sharing is performed via note page, do not transmit the position data
        if (!TextUtils.isEmpty(nId)) {
            shareIntent.putExtra("single_share_note_id", nId);
        } else {
            ArrayList<String> multiShareNoteIDs = new ArrayList<>();
            if (mNoteList != null) {
                for (int k = 0; k < mNoteList.size(); k++) {
                    multiShareNoteIDs.add(mNoteList.get(k).getNote_id());
                }
                shareIntent.putStringArrayListExtra("multi_share_data_position", multiShareNoteIDs);
            }
        }

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(shareIntent);
    }

    /**
     * Sends the whole share list, each entry as type, email and permission, so removals and
     * permission edits reach the server this way. An entry that fails to serialize is left out.
     */
    private void callEditShareListApi(final int updateAdaperPosition, String nbId, String secId) {
        JSONArray users = new JSONArray();
        for (ContactModel model : shareListArray) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", model.getType());
                object.put("email", model.getAccount());
                object.put("permission", model.getPermission());
                users.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AppController.getInstance().getAppErrorCode() == -1) {
            // Unlike finishShareProcess, this path shows a success toast and broadcasts the
            // adapter position as an int, under the same key the batch path uses for a list of
            // ids.
            MyApi.putSingleShareList(mContext, nbId, secId, nId, users, connectionID, mountUserId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    if (isSharedForFirstTime) {
                        Toast.makeText(mContext, R.string.shared_successfully, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.updated_successfully, Toast.LENGTH_LONG).show();
                    }
                    ((Activity) mContext).onBackPressed();
                    AppController.getInstance().setReload(true);
                    Intent shareIntent = new Intent("sync_share_list");
                    shareIntent.putExtra("multi_share_data_position", updateAdaperPosition);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(shareIntent);
                }

                @Override
                public void onError(String error) {
                    // On failure the page stays open with progress hidden, so the user can try
                    // again.
                    sharePageProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, R.string.unable_to_share_data, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the permission popup for the next pick under the authority icon, creating it on first
     * use.
     */
    private class OnAuthorityClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (authorityPopUp == null) {
                // Sized from the popup view but switched at once to WRAP_CONTENT, so the content
                // decides the size, with the theme background color behind it.
                authorityPopUp = new PopupWindow(authorityPopUpView, authorityPopUpView.getWidth(), authorityPopUpView.getWidth(), true);
                authorityPopUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                authorityPopUp.setElevation(10);
                authorityPopUp.setBackgroundDrawable(new ColorDrawable(UiUtils.resolvedColorAttr(android.R.attr.colorBackground, mContext)));
            }
            authorityPopUp.showAsDropDown(imgAuthority);
            authorityPopUp.update();
        }
    }

    /**
     * Fallback candidate source when the NAS user request fails. It parses the list array of the
     * contacts response with Gson and, like fetchNASUsers, chains into fetchShareList.
     */
    private void fetchContacts() {
        sharePageProgress.setVisibility(View.VISIBLE);
        if (AppController.getInstance().getAppErrorCode() == -1) {
            MyApi.getContacts(mContext, connectionID, mountUserId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseBody = new JSONObject(response);
                        String contactsString = responseBody.getJSONArray("list").toString();
                        // Replaces the field with a new list, so the adapter is pointed at it
                        // explicitly.
                        baseArray = new Gson().fromJson(contactsString, new TypeToken<ArrayList<ContactModel>>() {
                        }.getType());
                        mAutoCompleteAdapter.setData(baseArray);
                        fetchShareList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    sharePageProgress.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Primary candidate source, read from the users array. It skips the app error code check used
     * by the other requests and, on any error, hands over to fetchContacts.
     */
    private void fetchNASUsers() {
        sharePageProgress.setVisibility(View.VISIBLE);
        SystemAPI.getNASUsers(mContext, connectionID, new APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String users = object.getJSONArray("users").toString();
                    baseArray = new Gson().fromJson(users, new TypeToken<ArrayList<ContactModel>>() {
                    }.getType());
                    mAutoCompleteAdapter.setData(baseArray);
                    fetchShareList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                fetchContacts();
            }
        });
    }

    /**
     * Loads who already has access to the target and fills the rows and the full share list. It
     * must run after a candidate fetch, because baseArray decides which entries become rows.
     */
    private void fetchShareList() {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            MyApi.getSingleShareList(mContext, nbId, secId, nId, connectionID, mountUserId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray shareLists = new JSONObject(response).getJSONArray("share_list");
                        // One entry or none counts as a first-time share.
                        isSharedForFirstTime = shareLists.length() > 1 ? false : true;
                        for (int i = 0; i < shareLists.length(); i++) {
                            JSONObject user = shareLists.getJSONObject(i);
                            ContactModel newModel = new ContactModel();
                            String account = user.getString("email");
                            newModel.setUserName(account);
                            newModel.setAccount(account);
                            // Found entries reuse the candidate instance, so the row, the
                            // autocomplete item and the share-list entry are one object. Entries
                            // not found in baseArray go to the share list only and never show as
                            // rows.
                            int index = baseArray.indexOf(newModel);
                            if (index != -1) {
                                newModel = baseArray.get(index);
                                newModel.setPermission(user.getInt("permission"));
                                newModel.setType(user.getInt("type"));
                                listArray.add(newModel);
                            }
                            // Set again because newModel is still the fresh model when no
                            // candidate matched.
                            newModel.setPermission(user.getInt("permission"));
                            newModel.setType(user.getInt("type"));
                            shareListArray.add(newModel);
                        }
                        mContactListAdapter.setData(listArray);
                        sharePageProgress.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    sharePageProgress.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }
}
