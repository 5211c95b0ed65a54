/*
 * Shows three kinds of sharing records in one RecyclerView list and runs the actions a user can
 * take on them. fragmentType decides how each row is read: 0 as ShareWithMeModel, 1 as
 * MySharedDataModel and 2 as PublicLinkModel. Rows whose type is -1 are drawn as site headers, and
 * one invisible footer row follows the data. In selection mode the adapter collects row positions
 * in selectedPositions. removeSelectedItems, or a row's stop-sharing option, groups records by the
 * site whose connection id equals their account and sends one batch request per site; the last
 * site's success callback removes those positions from the adapter's copy of data. Owners learn of
 * finished changes through OnDataSetChangeListener.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.SharePageActivity;
import com.zendavel.mobile.qnotes3.api.MyApi;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithEditTextCallback;
import com.zendavel.mobile.qnotes3.dialog.EncryptNoteDialog;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.PublicLinkModel;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.ShareWithMeModel;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A single adapter serves three list screens; fragmentType is fixed at construction and chosen by
 * the caller, and each bind path casts the row model to the class that matches it.
 */
public class ShareListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * 0 means shared-with-me rows, 1 means the user's own shares and 2 means public links, as the
     * casts in onBindViewHolder show; any other value binds only headers and the footer.
     */
    private int fragmentType;
    /**
     * The adapter's own shallow copy of the caller's list; positions in selectedPositions index
     * into this list, and delete callbacks remove rows from it directly.
     */
    private ArrayList<? extends ShareDataModel> data;
    /**
     * Rows with model type -1 become titles, and the position equal to data.size() becomes the
     * footer.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 0;
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Set only by toggleSelectionMode; while true, rows show the select icon instead of the
     * more-options icon, and row clicks do nothing.
     */
    private boolean selectionMode;
    /**
     * Adapter positions of the checked rows, kept in click order until removeSelectedItems sorts
     * them in descending order; the delete callbacks remove data at exactly these indices.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * May be null; every call site checks it first.
     */
    private OnDataSetChangeListener mDataSetChangeListener;

    /**
     * _data must not be null, since clone is called on it. Cloning means later changes to the
     * caller's list do not reach the adapter until setData is called.
     */
    public ShareListRecyclerViewAdapter(Context context, int _type, ArrayList<? extends ShareDataModel> _data) {
        fragmentType = _type;
        data = (ArrayList<? extends ShareDataModel>) _data.clone();
        selectedPositions = new ArrayList<>();
        mContext = context;
    }

    /**
     * Moves selected rows to their positions in the new list, matched by equals through indexOf,
     * so a selection survives a reload. Example: item at old position 2 now at index 5 gives a
     * selection of 5; an item missing from _data is dropped from the selection. This must run
     * before data is replaced, because it reads the old entries.
     */
    public void setData(ArrayList<? extends ShareDataModel> _data) {
        if (selectionMode) {
            ArrayList<Integer> newPositions = new ArrayList<>();
            for (int pos : selectedPositions) {
                int newPos = _data.indexOf(data.get(pos));
                if (newPos > -1) {
                    newPositions.add(newPos);
                }
            }
            selectedPositions = newPositions;
        }
        // Replaces the copy only after remapping, then rebinds every row so selection marks and
        // texts match the new list.
        data = (ArrayList<? extends ShareDataModel>) _data.clone();
        notifyDataSetChanged();
    }

    /**
     * Footer rows reuse the list item layout and ListItemViewHolder; onBindViewHolder hides them,
     * so they only add blank space after the last record.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_TITLE) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_list_site_title, parent, false);
            viewHolder = new SiteTitleViewHolder(layoutView);
        } else if (viewType == VIEW_TYPE_LIST_ITEM) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_list, parent, false);
            viewHolder = new ListItemViewHolder(layoutView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_list, parent, false);
            viewHolder = new ListItemViewHolder(layoutView);
        }
        return viewHolder;
    }

    /**
     * Position data.size() is the extra row added by getItemCount, so it is checked before
     * data.get, which would throw for that index.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == data.size()) {
            return VIEW_TYPE_FOOTER;
        }

        if (data.get(position).getType() == -1) {
            return VIEW_TYPE_TITLE;
        }
        else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    /**
     * Every rebind sets both visible and hidden states of the toggled icons, because recycled
     * holders keep whatever state their previous row left.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // INVISIBLE rather than GONE keeps the row's height, so the footer still takes space at
        // the end of the list.
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
            listItemViewHolder.mView.setVisibility(View.INVISIBLE);
            return;
        }

        // For a footer position this would be out of range, which is why the footer return comes
        // first.
        final ShareDataModel itemData = data.get(position);
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            SiteTitleViewHolder siteTitleViewHolder = (SiteTitleViewHolder) holder;

            siteTitleViewHolder.txtTitle.setText(itemData.getName());
            siteTitleViewHolder.imgTitle.setImageResource(getUserSiteTypeDrawable(itemData));
        }
        else if (fragmentType == 1) {
            final MySharedDataModel myShareData = (MySharedDataModel) data.get(position);
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;

            listItemViewHolder.txtTitle.setText(myShareData.getName());
            listItemViewHolder.txtOwner.setText(myShareData.getUser());

            // Known codes 0, 1, 2, 3 and 9 map to labels; any other code leaves the label empty,
            // so details begin with "/ ".
            String type = "";
            if (myShareData.getType() == 0) {
                //Disable share
                type = mContext.getString(R.string.disable);
            }
            else if (myShareData.getType() == 1) {
                //Note
                type = mContext.getString(R.string.add_note);
            }
            else if (myShareData.getType() == 2) {
                //Section
                type = mContext.getString(R.string.section);
            }
            else if (myShareData.getType() == 3) {
                //Notebook
                type = mContext.getString(R.string.notebook);
            }
            else if (myShareData.getType() == 9) {
                //Notebook(Owner)
                type = mContext.getString(R.string.owner);
            }

            // Example: type 3 with create time T gives the notebook label, then "/ T".
            String details = type + "/ " + myShareData.getCreateTime();
            listItemViewHolder.txtDetails.setText(details);

            // The SelectionListener captures this bind's position, so it stays correct only until
            // the row is rebound at another position.
            if (selectionMode) {
                listItemViewHolder.imgSelect.setVisibility(View.VISIBLE);
                listItemViewHolder.imgSelect.setOnClickListener(new SelectionListener(position));
                listItemViewHolder.imgMore.setVisibility(View.INVISIBLE);

                // contains works on boxed Integer values here, so position is compared by value.
                if (selectedPositions.contains(position)) {
                    listItemViewHolder.imgSelect.setSelected(true);
                } else {
                    listItemViewHolder.imgSelect.setSelected(false);
                }
            }
            else {
                listItemViewHolder.imgSelect.setVisibility(View.INVISIBLE);
                listItemViewHolder.imgMore.setVisibility(View.VISIBLE);
            }

            // The menu stays reachable in code during selection mode, but the icon is INVISIBLE
            // then, so it cannot be tapped.
            listItemViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareOptionsDialog(myShareData, position);
                }
            });

            // The listener itself ignores clicks while selectionMode is true.
            listItemViewHolder.mView.setOnClickListener(new ShareListItemClickListener(myShareData));
        }
        else if (fragmentType == 0) {
            // Shared-with-me rows get no menu and no selection icon; the holder constructor hides
            // imgMore for this type and nothing here shows it again.
            final ShareWithMeModel shareWithMeModel = (ShareWithMeModel) data.get(position);
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;

            listItemViewHolder.txtTitle.setText(shareWithMeModel.getName());
            listItemViewHolder.txtOwner.setText(shareWithMeModel.getOwner());

            String type = "";
            if (shareWithMeModel.getType() == 0) {
                //Disable share
                type = mContext.getString(R.string.disable);
            }
            else if (shareWithMeModel.getType() == 1) {
                //Note
                type = mContext.getString(R.string.add_note);
            }
            else if (shareWithMeModel.getType() == 2) {
                //Section
                type = mContext.getString(R.string.section);
            }
            else if (shareWithMeModel.getType() == 3) {
                //Notebook
                type = mContext.getString(R.string.notebook);
            }
            else if (shareWithMeModel.getType() == 9) {
                //Notebook(Owner)
                type = mContext.getString(R.string.owner);
            }

            // Permission codes 1, 2 and 3 map to labels; any other code leaves an empty permission
            // after the last "/ ".
            String permission = "";
            if (shareWithMeModel.getPermission() == 1) {
                permission = mContext.getString(R.string.read_only);
            }
            else if (shareWithMeModel.getPermission() == 2) {
                permission = mContext.getString(R.string.can_edit);
            }
            else if (shareWithMeModel.getPermission() == 3) {
                //Can share
                permission = mContext.getString(R.string.share);
            }

            // Example: type 1, time T, permission 2 gives the note label, "/ T", then "/ " and the
            // can-edit label.
            String details = type + "/ " + shareWithMeModel.getCreateTime() + "/ " + permission;
            listItemViewHolder.txtDetails.setText(details);

            listItemViewHolder.mView.setOnClickListener(new ShareListItemClickListener(shareWithMeModel));
        }
        else if (fragmentType == 2) {
            // Public link rows: title, details, lock icon, first link string, selection and
            // options menu.
            final PublicLinkModel publicLinkModel = (PublicLinkModel) data.get(position);
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;

            listItemViewHolder.txtTitle.setText(publicLinkModel.getName());

            String type = "";
            if (publicLinkModel.getType() == 0) {
                //Disable share
                type = mContext.getString(R.string.disable);
            }
            else if (publicLinkModel.getType() == 1) {
                //Note
                type = mContext.getString(R.string.add_note);
            }
            else if (publicLinkModel.getType() == 2) {
                //Section
                type = mContext.getString(R.string.section);
            }
            else if (publicLinkModel.getType() == 3) {
                //Notebook
                type = mContext.getString(R.string.notebook);
            }
            else if (publicLinkModel.getType() == 9) {
                //Notebook(Owner)
                type = mContext.getString(R.string.owner);
            }

            String details = type + "/ " + publicLinkModel.getCreateTime();
            listItemViewHolder.txtDetails.setText(details);

            // 0 means the link has no passcode, so the lock icon is hidden; any other value shows
            // it.
            if (publicLinkModel.getPasscodeProtected() == 0) {
                listItemViewHolder.imgEncrypt.setVisibility(View.INVISIBLE);
            }
            else {
                // For protected links the details end with "/ ", which sits next to the lock icon
                // shown on the line below.
                listItemViewHolder.txtDetails.setText(listItemViewHolder.txtDetails.getText() + "/ ");
                listItemViewHolder.imgEncrypt.setVisibility(View.VISIBLE);
            }

            // Only the first entry of the link array is shown, and the same entry is used for
            // copying and opening.
            listItemViewHolder.txtLink.setText(publicLinkModel.getLink()[0]);

            if (selectionMode) {
                listItemViewHolder.imgSelect.setVisibility(View.VISIBLE);
                listItemViewHolder.imgSelect.setOnClickListener(new SelectionListener(position));
                listItemViewHolder.imgMore.setVisibility(View.INVISIBLE);

                if (selectedPositions.contains(position)) {
                    listItemViewHolder.imgSelect.setSelected(true);
                } else {
                    listItemViewHolder.imgSelect.setSelected(false);
                }
            }
            else {
                listItemViewHolder.imgSelect.setVisibility(View.INVISIBLE);
                listItemViewHolder.imgMore.setVisibility(View.VISIBLE);
            }

            // The options in the menu depend on the passcode flag, read when the menu opens.
            listItemViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPublicLinkOptionsDialog(publicLinkModel, position);
                }
            });

            // A tap on the row opens the link in a viewer outside the list, unless selection mode
            // is on.
            listItemViewHolder.mView.setOnClickListener(new PublicLinkListItemClicklistener(publicLinkModel));
        }
    }

    /**
     * Toggles one row's checked state and keeps selectedPositions in step with the icon's selected
     * flag.
     */
    private class SelectionListener implements View.OnClickListener {
        int position;

        public SelectionListener(int _position) {
            position = _position;
        }

        @Override
        public void onClick(View view) {
            // The view's own selected flag is the source of truth: it is flipped first, then the
            // list is updated to match it.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                selectedPositions.add(position);
            } else {
                // indexOf returns an int, so this is the remove-by-index overload and deletes the
                // stored entry for this position; the view was selected before this click, so the
                // entry should be present.
                selectedPositions.remove(selectedPositions.indexOf(position));
            }
        }
    }

    /**
     * Opens the chosen share's content by broadcasting it locally; the adapter itself never starts
     * that screen.
     */
    private class ShareListItemClickListener implements View.OnClickListener {
        ShareDataModel clickedModel;

        public ShareListItemClickListener(ShareDataModel _model) {
            clickedModel = _model;
        }

        @Override
        public void onClick(View view) {
            // In selection mode taps go to the select icon only, so the row click is ignored.
            if (!selectionMode) {
                Intent intent = new Intent("show_notebook");
                intent.putExtra("share_data", clickedModel);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * Opens a public link with an ACTION_VIEW intent, using the first entry of the link array.
     */
    private class PublicLinkListItemClicklistener implements View.OnClickListener {
        PublicLinkModel publicLinkModel;

        public PublicLinkListItemClicklistener(PublicLinkModel _model) {
            publicLinkModel = _model;
        }

        @Override
        public void onClick(View view) {
            if (!selectionMode) {
                // The context must be able to start activities; an unparseable or empty link is
                // passed to Uri.parse as it is.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(publicLinkModel.getLink()[0]));
                mContext.startActivity(browserIntent);
            }
        }
    }

    /**
     * Picks the header icon from the record's account: "cloud" and "nas" get mount icons, while
     * "default" uses the user's own site type, and any userSite other than "cloud" gets the NAS
     * icon. Matching ignores case, and getAccount must not return null.
     */
    private int getUserSiteTypeDrawable(ShareDataModel model) {
        if (model.getAccount().equalsIgnoreCase("cloud")) {
            return R.drawable.ic_site_mountcloud;
        } else if (model.getAccount().equalsIgnoreCase("nas")) {
            return R.drawable.ic_site_mountnas;
        } else if (model.getAccount().equalsIgnoreCase("default")) {
            //Current user's site
            if (model.getUserSite().equalsIgnoreCase("cloud")) {
                return R.drawable.ic_site_cloud;
            } else {
                return R.drawable.ic_site_nas;
            }
        }
        // Any other account value returns -1, which the header bind passes straight to
        // setImageResource.
        return -1;
    }

    /**
     * One more than the data size, for the footer row.
     */
    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    /**
     * Returns the listener as set, possibly null.
     */
    public OnDataSetChangeListener getDataSetChangeListener() {
        return mDataSetChangeListener;
    }

    public void setDataSetChangeListener(OnDataSetChangeListener dataSetChangeListener) {
        mDataSetChangeListener = dataSetChangeListener;
    }

    /**
     * Rebinds all rows so icons switch between select and more. selectedPositions is not cleared
     * here, so earlier checks remain when the mode is turned on again.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Deletes checked rows for public links (type 2) and the user's own shares (type 1); for other
     * types it does nothing. The rows leave data only in the delete callbacks, not here.
     */
    public void removeSelectedItems() {
        // The descending order lets the callbacks remove by index safely: with selection [1, 4]
        // sorted to [4, 1], removing 4 and then 1 leaves both targets gone, while removing 1 first
        // would shift the old row 4 to index 3.
        Collections.sort(selectedPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return t1.compareTo(integer);
            }
        });

        if (fragmentType == 2) {
            if (selectedPositions.size() > 0) {
                PublicLinkModel[] publicLinkModels = new PublicLinkModel[selectedPositions.size()];
                for (int i = 0; i < selectedPositions.size(); i++) {
                    publicLinkModels[i] = (PublicLinkModel) data.get(selectedPositions.get(i));
                }
                // The models are collected from the current data, so each entry must still be at
                // its stored position when this runs.
                callDeletePublicLinkApi(publicLinkModels);
            }
        }
        else if (fragmentType == 1) {
            if (selectedPositions.size() > 0) {
                MySharedDataModel[] mySharedDataModels = new MySharedDataModel[selectedPositions.size()];
                for (int i = 0; i < selectedPositions.size(); i++) {
                    mySharedDataModels[i] = (MySharedDataModel) data.get(selectedPositions.get(i));
                }
                callDeleteMySharedDataApi(mySharedDataModels);
            }
        }
    }

    /**
     * Offers two actions for one of the user's shares: open the share page again, or stop sharing
     * this single share.
     */
    private void showShareOptionsDialog(MySharedDataModel model, int postition) {
        final MySharedDataModel myShareData = model;
        CharSequence[] options = {mContext.getString(R.string.share_to),mContext.getString(R.string.stop_sharing)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //Share to
                    openSharePage(myShareData);
                }
                else if (which == 1) {
                    //Stop sharing
                    selectedPositions.clear();
                    // Replaces any earlier selection with this one row, so the delete callback
                    // removes only this position from data.
                    selectedPositions.add(postition);
                    callDeleteMySharedDataApi(new MySharedDataModel[]{myShareData});
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Finds each stored site whose connection id equals the share's account and opens the share
     * page for it. The scope depends on the share type: a note passes notebook, section and note
     * ids; a section passes notebook and section; a notebook passes only the notebook id. Other
     * types open nothing.
     */
    private void openSharePage(MySharedDataModel model) {
        Map<SiteListForInfo, ArrayList<MySharedDataModel>> models = new HashMap<>();
        // Site list from the local database; the map keyed by site is used only to find which
        // sites match.
        SiteListForInfo[] siteListInfos = DBUtility.getAllSite(mContext);
        for (SiteListForInfo dataInfo : siteListInfos) {
            ArrayList<MySharedDataModel> myShareList = new ArrayList<>();
            if (TextUtils.equals(model.getAccount(), dataInfo.getConnectionid())) {
                myShareList.add(model);
            }

            if (!myShareList.isEmpty()) {
                models.put(dataInfo, myShareList);
            }
        }

        // Only sites that matched become keys, so the page opens once per matching site and not at
        // all if none match.
        siteListInfos = models.keySet().toArray(new SiteListForInfo[0]);
        for (SiteListForInfo dataInfo : siteListInfos) {
            int shareType = model.getType();
            switch (shareType) {
                case 1:
                    SharePageActivity.openInstance(mContext, model.getNotebookId(), model.getSectionId(), model.getNoteId(), dataInfo.getConnectionid(), dataInfo.getMount_userid());
                    break;
                case 2:
                    SharePageActivity.openInstance(mContext, model.getNotebookId(), model.getSectionId(), null, dataInfo.getConnectionid(), dataInfo.getMount_userid());
                    break;
                case 3:
                    SharePageActivity.openInstance(mContext, model.getNotebookId(), null, null, dataInfo.getConnectionid(), dataInfo.getMount_userid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a three-item menu for a public link: copy, stop sharing, and encrypt or decrypt
     * depending on whether a passcode is set.
     */
    private void showPublicLinkOptionsDialog(PublicLinkModel model, int position) {
        final PublicLinkModel publicLinkModel = model;
        final CharSequence[] options;
        // The third item's label is chosen here, and the click handler tells encrypt from decrypt
        // by comparing that label again.
        if (publicLinkModel.getPasscodeProtected() == 0) {
            options = new CharSequence[]{mContext.getString(R.string.copy_link), mContext.getString(R.string.stop_sharing), mContext.getString(R.string.encrypt_note)};
        }
        else {
            options = new CharSequence[]{mContext.getString(R.string.copy_link), mContext.getString(R.string.stop_sharing), mContext.getString(R.string.decrypt)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from the actions is logged, and the menu is dismissed in either
                // case.
                try {
                    if (which == 0) {
                        //Copy
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The link is used as both the clip label and its text.
                        ClipData clip = ClipData.newPlainText(publicLinkModel.getLink()[0], publicLinkModel.getLink()[0]);
                        clipboard.setPrimaryClip(clip);
                    } else if (which == 1) {
                        //Stop share
                        selectedPositions.clear();
                        // The selection is reset to just this row, so the delete callback removes
                        // exactly this position.
                        selectedPositions.add(position);
                        callDeletePublicLinkApi(new PublicLinkModel[]{publicLinkModel});
                    } else if (which == 2) {
                        // Label comparison works because both labels come from the same string
                        // resources as when the menu was built.
                        if (options[which].equals(mContext.getString(R.string.encrypt_note))) {
                            callEncryptPublicLinkApi(publicLinkModel);
                        } else if (options[which].equals(mContext.getString(R.string.decrypt))) {
                            callDecryptPublicLinkApi(publicLinkModel);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e.toString());
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stops sharing the given links with one batch request per owning site. Links are grouped by
     * the site whose connection id equals their account; links with no matching site are left out
     * of every request.
     */
    private void callDeletePublicLinkApi(PublicLinkModel[] publicLinkModels) {
        // Requests are sent only when the app error code is -1; otherwise the message from
        // FunctionUtils is shown and nothing else changes.
        if (AppController.getInstance().getAppErrorCode() == -1) {
            final ProgressDialog dialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.stop_sharing));

            // A site whose id matches no link gets no entry, so the map holds only sites that will
            // get a request.
            Map<SiteListForInfo, ArrayList<PublicLinkModel>> models = new HashMap<>();
            for (SiteListForInfo dataInfo : DBUtility.getAllSite(mContext)) {
                ArrayList<PublicLinkModel> publicLinkModelArrayList = new ArrayList<>();
                for (PublicLinkModel model : publicLinkModels) {
                    if (TextUtils.equals(model.getAccount(), dataInfo.getConnectionid())) {
                        publicLinkModelArrayList.add(model);
                    }
                }

                if (!publicLinkModelArrayList.isEmpty()) {
                    models.put(dataInfo, publicLinkModelArrayList);
                }
            }

            // Only sites that own at least one of the links become keys, so siteListInfos holds
            // one entry per request that is sent. If nothing matches, no request is made, so the
            // progress dialog is dismissed and the selection cleared right away.
            final SiteListForInfo[] siteListInfos = models.keySet().toArray(new SiteListForInfo[0]);
            if (siteListInfos.length == 0) {
                dialog.dismiss();
                selectedPositions.clear();
                notifyDataSetChanged();
            }
            // Requests run concurrently through MyApi; each callback refers to its own site
            // through the captured loop variable.
            for (SiteListForInfo dataInfo : siteListInfos) {
                ArrayList<PublicLinkModel> publicLinkModelArrayList = models.get(dataInfo);
                String[] linkIds = new String[publicLinkModelArrayList.size()];
                for (int i = 0; i < publicLinkModelArrayList.size(); i++) {
                    linkIds[i] = publicLinkModelArrayList.get(i).getLinkId();
                }

                // Only link ids are sent, with the fixed value 0 and the site's mount user id and
                // connection id.
                MyApi.batchUpdatePublicLink(mContext, linkIds, 0, dataInfo.getMount_userid(), dataInfo.getConnectionid(), new APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Only the callback of the site at the end of siteListInfos finishes the
                        // work; success callbacks from the other sites do nothing. That callback
                        // dismisses the dialog and removes every selected row at once.
                        if (TextUtils.equals(dataInfo.getConnectionid(), siteListInfos[siteListInfos.length - 1].getConnectionid())) {
                            dialog.dismiss();

                            // selectedPositions is in descending order here (sorted in
                            // removeSelectedItems, or a single entry), so each removal leaves the
                            // lower indices valid.
                            for (int pos : selectedPositions) {
                                data.remove(pos);
                            }
                            selectedPositions.clear();
                            notifyDataSetChanged();
                            if (mDataSetChangeListener != null) {
                                mDataSetChangeListener.onDataSetChangeFinished();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On the last site's error, nothing is removed from data and the selection
                        // is cleared without a rebind, so check marks drawn earlier stay until the
                        // next bind.
                        if (dataInfo.getConnectionid().equals(siteListInfos[siteListInfos.length - 1].getConnectionid())) {
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            selectedPositions.clear();
                        }
                    }
                });
            }
        } else {
            // Shown when the app error code is anything other than -1.
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the given shares of the user's own, grouped by the site whose connection id equals
     * each share's account and sent as one batch per site. It follows the same steps as the public
     * link delete, but sends whole models.
     */
    private void callDeleteMySharedDataApi(MySharedDataModel[] mySharedDataModels) {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            final ProgressDialog dialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.stop_sharing));

            Map<SiteListForInfo, ArrayList<MySharedDataModel>> models = new HashMap<>();
            for (SiteListForInfo dataInfo : DBUtility.getAllSite(mContext)) {
                ArrayList<MySharedDataModel> myShareDataModels = new ArrayList<>();
                for (MySharedDataModel model : mySharedDataModels) {
                    if (TextUtils.equals(model.getAccount(), dataInfo.getConnectionid())) {
                        myShareDataModels.add(model);
                    }
                }

                if (!myShareDataModels.isEmpty()) {
                    models.put(dataInfo, myShareDataModels);
                }
            }

            // When no site matches any share, the dialog closes and the selection is cleared at
            // once, since no callback will ever run.
            final SiteListForInfo[] siteListInfos = models.keySet().toArray(new SiteListForInfo[0]);
            if (siteListInfos.length == 0) {
                dialog.dismiss();
                selectedPositions.clear();
                notifyDataSetChanged();
            }
            for (SiteListForInfo dataInfo : siteListInfos) {
                ArrayList<MySharedDataModel> myShareDataModels = models.get(dataInfo);

                // The models are sent as an array with the fixed value 0, for the site's mount
                // user and connection.
                MyApi.batchUpdateMySharedData(mContext, myShareDataModels.toArray(new MySharedDataModel[0]), 0, dataInfo.getMount_userid(), dataInfo.getConnectionid(), new APICallback() {
                    @Override
                    public void onSuccess(String response) {
                        // As with public links, only the callback of the last key site acts. It
                        // removes the selected rows in their descending order and notifies the
                        // listener.
                        if (TextUtils.equals(dataInfo.getConnectionid(),siteListInfos[siteListInfos.length - 1].getConnectionid())) {
                            dialog.dismiss();

                            for (int pos : selectedPositions) {
                                data.remove(pos);
                            }
                            selectedPositions.clear();
                            notifyDataSetChanged();
                            if (mDataSetChangeListener != null) {
                                mDataSetChangeListener.onDataSetChangeFinished();
                            }

                            // Sets the reload flag in AppController after a successful stop, so
                            // notebook data can be loaded again elsewhere.
                            AppController.getInstance().setReloadNotebook(true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Error handling leaves data as it is; the toast and cleanup happen only
                        // for the last key site's error.
                        if (TextUtils.equals(dataInfo.getConnectionid(), siteListInfos[siteListInfos.length - 1].getConnectionid())) {
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            selectedPositions.clear();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for a new password and, once confirmed, patches the link on every site whose connection
     * id equals its account. The local row is not changed; the listener is notified on success so
     * the owner can reload.
     */
    private void callEncryptPublicLinkApi(PublicLinkModel publicLinkModel) {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            SiteListForInfo[] siteListForInfos = DBUtility.getAllSite(mContext);
            for (SiteListForInfo dataSiteListForInfo : siteListForInfos) {
                if (TextUtils.equals(publicLinkModel.getAccount(), dataSiteListForInfo.getConnectionid())) {
                    // The dialog is shown once for each matching site, and the values passed are
                    // used as they stand.
                    EncryptNoteDialog encryptNoteDialog = new EncryptNoteDialog(mContext, mContext.getString(R.string.encrypt_note), mContext.getString(R.string.new_password), mContext.getString(R.string.confirm_password), mContext.getString(R.string.enter_new_password), mContext.getString(R.string.confirm_the_password), null, 40);
                    encryptNoteDialog.show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String text) {
                            final ProgressDialog dialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
                            // Sends the entered text with mode value 2; decrypting sends null with
                            // value 1.
                            MyApi.patchPublicLinkApi(mContext, publicLinkModel, text, 2, dataSiteListForInfo.getMount_userid(), dataSiteListForInfo.getConnectionid(), new APICallback() {
                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    // Only the listener is told; data and the lock icon change
                                    // only when the owner supplies new data.
                                    if (mDataSetChangeListener != null) {
                                        mDataSetChangeListener.onDataSetChangeFinished();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    dialog.dismiss();
                                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                }
            }
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation, then removes the passcode from the link through the matching site. On
     * success it notifies the listener, and on error it shows the returned message.
     */
    private void callDecryptPublicLinkApi(PublicLinkModel publicLinkModel) {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            SiteListForInfo[] siteListForInfos = DBUtility.getAllSite(mContext);
            for (SiteListForInfo dataSiteListForInfo : siteListForInfos) {
                if (TextUtils.equals(publicLinkModel.getAccount(), dataSiteListForInfo.getConnectionid())) {
                    MessageDialogWithTwoBtn messageDialogWithTwoBtn = new MessageDialogWithTwoBtn(mContext, mContext.getString(R.string.decrypt), mContext.getString(R.string.decrypt_note_dialog_message), mContext.getString(R.string.str_ok));
                    messageDialogWithTwoBtn.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            final ProgressDialog dialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
                            // No password is sent, only the mode value 1.
                            MyApi.patchPublicLinkApi(mContext, publicLinkModel, null, 1, dataSiteListForInfo.getMount_userid(), dataSiteListForInfo.getConnectionid(), new APICallback() {
                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    if (mDataSetChangeListener != null) {
                                        mDataSetChangeListener.onDataSetChangeFinished();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    dialog.dismiss();
                                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                }
            }
        } else {
            Toast.makeText(mContext, FunctionUtils.getErrorMessage(mContext), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the header row views: the site name and its site-type icon.
     */
    public class SiteTitleViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView txtTitle;
        public ImageView imgTitle;

        public SiteTitleViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtTitle = (TextView) mView.findViewById(R.id.txt_title);
            imgTitle = (ImageView) mView.findViewById(R.id.img_type);
        }
    }

    /**
     * Inner, not static, so it can read fragmentType. It hides the views that the adapter's list
     * type never uses once, at creation, because fragmentType cannot change for this adapter.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView txtTitle;
        public TextView txtOwner;
        public TextView txtDetails;
        public TextView txtLink;
        public ImageView imgOwner;
        public ImageView imgEncrypt;
        public ImageView imgMore;
        public ImageView imgSelect;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtTitle = (TextView) mView.findViewById(R.id.txt_title);
            txtOwner = (TextView) mView.findViewById(R.id.txt_owner);
            txtDetails = (TextView) mView.findViewById(R.id.txt_details);
            txtLink = (TextView) mView.findViewById(R.id.txt_link);
            imgOwner = (ImageView) mView.findViewById(R.id.img_owner);
            imgEncrypt = (ImageView) mView.findViewById(R.id.img_lock);
            imgMore = (ImageView) mView.findViewById(R.id.img_more);
            imgSelect = (ImageView) mView.findViewById(R.id.img_select);

            // Types 1 and 0 hide the link and lock and start with the more icon hidden; binding
            // for type 1 later shows the more icon when not in selection mode.
            if (fragmentType == 1) {
                txtLink.setVisibility(View.GONE);
                imgEncrypt.setVisibility(View.INVISIBLE);
                imgMore.setVisibility(View.INVISIBLE);
                imgOwner.setVisibility(View.GONE);
            }
            else if (fragmentType == 0) {
                txtLink.setVisibility(View.GONE);
                imgOwner.setVisibility(View.GONE);
                imgEncrypt.setVisibility(View.INVISIBLE);
                imgMore.setVisibility(View.INVISIBLE);
            }
            else if (fragmentType == 2) {
                imgOwner.setVisibility(View.GONE);
                txtOwner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after a delete succeeds or after an encrypt or decrypt patch succeeds, so the owner
     * can refresh its own state.
     */
    public interface OnDataSetChangeListener{
        void onDataSetChangeFinished();
    }
}
