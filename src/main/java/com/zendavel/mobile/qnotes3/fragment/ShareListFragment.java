/*
 * Shows one kind of share list, chosen by the type argument, gathered from every site stored in
 * the local database. loadData reads the sites on a background thread, then loadShareData walks
 * them one at a time on the UI thread: it queues a header row for the site, asks the server for
 * that site's items, and the request callback calls loadShareData again until every site is done.
 * The finished rows become the displayed list and are split into per-site groups, which
 * filterSiteInfo uses to show one site or all of them. Swipe refresh, a regained connection, a
 * local "sync_share_list" broadcast and adapter data changes all start a reload, and the isLoading
 * and reloadPending flags fold overlapping reloads into one follow-up run.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.adapter.ShareListRecyclerViewAdapter;
import com.zendavel.mobile.qnotes3.api.MyApi;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.PublicLinkModel;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.ShareWithMeModel;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.CustomLinearLayoutManager;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.QPKGUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareListFragment extends Fragment {

    /**
     * Argument key holding the list type; it is read once, when the view is first built.
     */
    private final static String SHARE_LIST_TYPE = "share_list_type";
    /**
     * Keys for the saved scroll state, the full unfiltered row list and the selected site filter
     * index.
     */
    private final static String LIST_STATE_KEY = "list_state";
    private final static String DATA_STATE_KEY = "list_data";
    private final static String DATA_SELECTED_SITE_INFO_KEY = "selected_site_info";
    Context mContext;
    View mBaseView;
    RecyclerView mRecyclerView;
    TextView noSharedDataText;
    /**
     * Sites read from the database by loadData; loadShareData indexes into this array with
     * currentSiteIndex while walking the sites.
     */
    SiteListForInfo arraySiteListForInfo[];
    /**
     * Rows the adapter shows: a header row with type -1 followed by that site's items, possibly
     * narrowed to one site by filterSiteInfo.
     */
    ArrayList<ShareDataModel> shareDataModels;
    /**
     * The same rows split into one list per site, each starting with its header; filterSiteInfo
     * takes group n-1 for site index n.
     */
    ArrayList<ArrayList> siteInfoshareDataModels;
    /**
     * Rows gathered during one load run; set to null when the run ends, after its rows are copied
     * into shareDataModels.
     */
    ArrayList<ShareDataModel> cachedShareDataModels;
    ShareListRecyclerViewAdapter mSharedListRecyclerViewAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar mProgressBar;
    /**
     * type selects the request in loadShareData (0, 1 or 2); currentSiteIndex is the next site to
     * fetch and goes back to 0 at the end of each run.
     */
    int type, currentSiteIndex = 0;
    boolean isContextDead;
    /**
     * isLoading is true from loadData until the run completes; a call to loadData in between only
     * sets reloadPending, which starts one more run afterwards.
     */
    boolean isLoading, reloadPending;
    BroadcastReceiver mShareDataChangeBroadcastReceiver;
    private CustomLinearLayoutManager mCustomLinearLayoutManager;
    private NetworkReceiver networkReceiver;
    private String TAG = "ShareListFragment";
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Site filter index: 0 shows every site, n shows the nth group.
     */
    private int currentSelectedSiteIndex;

    /**
     * Passes the type through the arguments bundle, so it is still there when the system recreates
     * the fragment; onCreateView reads it back.
     */
    public static ShareListFragment createFragmentByType(int type) {
        ShareListFragment mShareListFragment = new ShareListFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(SHARE_LIST_TYPE, type);
        mShareListFragment.setArguments(mBundle);
        return mShareListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any local broadcast with the "sync_share_list" action reloads the list; the receiver
        // stays registered from here until onDestroy.
        mShareDataChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData();
            }
        };
        // mContext is already set at this point because onAttach runs before onCreate.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mShareDataChangeBroadcastReceiver, new IntentFilter("sync_share_list"));
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the receivers, database reads and casts to the host activity used throughout
        // the fragment.
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mShareDataChangeBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mBaseView and reused when the view is requested again, so
        // the setup below runs once per fragment instance; the else branch only resets the site
        // cursor and hides the progress bar.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_share_list, container, false);
            type = getArguments().getInt(SHARE_LIST_TYPE);
            // The layout's root is the SwipeRefreshLayout itself, so the root view is cast
            // directly.
            mSwipeRefreshLayout = (SwipeRefreshLayout) mBaseView;
            final Context context = mBaseView.getContext();
            mRecyclerView = (RecyclerView) mBaseView.findViewById(R.id.list);
            mCustomLinearLayoutManager = new CustomLinearLayoutManager(context);
            mRecyclerView.setLayoutManager(mCustomLinearLayoutManager);
            noSharedDataText = (TextView) mBaseView.findViewById(R.id.empty_list_data);
            mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.share_list_progressBar);
            // Progress stays visible until a load run finishes or a restored list is shown.
            mProgressBar.setVisibility(View.VISIBLE);

            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a network connection the refresh ends at once with a sign-in error
                    // dialog.
                    if (FunctionUtils.isNetworkConnected(context)) {
                        // Scrolling stays locked while the refresh runs; resetListToNormalState
                        // unlocks it at the end of a load run and in doCommonOnRefreshError.
                        mCustomLinearLayoutManager.setScrollable(false);
                        // Checks the server package status first; only onAvailable goes on to
                        // reload, and every other outcome ends the refresh and shows a dialog.
                        QPKGUtil.checkQpkgStatus(context, AppController.getInstance().getLoginSession(), new QPKGUtil.QpkgStatusListener() {
                            @Override
                            public void onAvailable(String result) {
                                loadData();
                            }

                            @Override
                            public void onContainStationError() {
                                doCommonOnRefreshError();
                                // The message template is filled in with the container station
                                // name.
                                String message = String.format(getResources().getString(R.string.station_not_install), getResources().getString(R.string.container_station));
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, message);
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation2Update() {
                                // Handled the same way as onNotesStation3Install, with the same
                                // dialog.
                                onNotesStation3Install();
                            }

                            @Override
                            public void onNotesStation3Install() {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.sync_error_station));
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation3InstallNonAdmin() {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.sync_error_station));
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation3Enable() {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.sync_error_station));
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation3EnableNonAdmin() {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.sync_error_station));
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation3Update() {
                                doCommonOnRefreshError();
                                // The admin and non-admin update cases differ only in the message
                                // they show.
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.qpkg_not_compatible_admin_string));
                                dialog.show();
                            }

                            @Override
                            public void onNotesStation3UpdateNonAdmin() {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.qpkg_not_compatible_non_admin_string));
                                dialog.show();
                            }

                            @Override
                            public void onFail(String result, int errorCode) {
                                doCommonOnRefreshError();
                                MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, null, context.getString(R.string.cannot_connect_server));
                                dialog.show();
                            }
                        });

                    } else {
                        doCommonOnRefreshError();
                        String message = context.getString(R.string.cannot_sign_in);
                        String error = context.getString(R.string.sync_error_network);
                        MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(context, message, error);
                        dialog.show();
                    }
                }

                // Ends a failed refresh: unlocks scrolling, stops the swipe spinner and the
                // progress bar, and shows the empty text only when no rows are currently
                // displayed.
                private void doCommonOnRefreshError() {
                    resetListToNormalState();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (shareDataModels.isEmpty()) {
                        noSharedDataText.setVisibility(View.VISIBLE);
                    } else {
                        noSharedDataText.setVisibility(View.INVISIBLE);
                    }
                }
            };

            mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
            // Cleared on each fresh view setup and set again when state is saved.
            isContextDead = false;
            // With a saved list, the view is rebuilt from it without any server request and the
            // method returns early; if the bundle holds no list, setup falls through to a normal
            // load.
            if (savedInstanceState != null) {
                shareDataModels = savedInstanceState.getParcelableArrayList(DATA_STATE_KEY);
                if (shareDataModels != null) {
                    // The site cursor is reset so that a later load starts from the first site.
                    currentSiteIndex = 0;
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (mSharedListRecyclerViewAdapter == null) {
                        mSharedListRecyclerViewAdapter = new ShareListRecyclerViewAdapter(mContext, type, shareDataModels);
                        mSharedListRecyclerViewAdapter.setDataSetChangeListener(new ShareListDataSetChangeListener());
                        mRecyclerView.setAdapter(mSharedListRecyclerViewAdapter);
                    } else {
                        mSharedListRecyclerViewAdapter.setData(shareDataModels);
                    }
                    mCustomLinearLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(LIST_STATE_KEY));
                    // The saved list holds every site, because onSaveInstanceState removes the
                    // filter before writing it. So the groups are rebuilt from it first, and then
                    // the saved filter narrows the displayed list. Example: saved [H1,a,H2,b] with
                    // filter 2 gives groups [[H1,a],[H2,b]] and shows H2,b.
                    siteInfoshareDataModels = new ArrayList<>();
                    createSiteInfoList(shareDataModels);
                    filterSiteInfo(savedInstanceState.getInt(DATA_SELECTED_SITE_INFO_KEY));
                    return mBaseView;
                }
            }
            // A fresh view starts with an empty adapter, so the list is attached before the first
            // load finishes.
            mRecyclerView.setAdapter(new ShareListRecyclerViewAdapter(mContext, type, new ArrayList<ShareDataModel>()));
            loadData();
        } else {
            currentSiteIndex = 0;
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        return mBaseView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCustomLinearLayoutManager != null) {
            outState.putParcelable(LIST_STATE_KEY, mCustomLinearLayoutManager.onSaveInstanceState());
        }
        // The selected site is saved first, then the filter is reset to 0 so the full list across
        // all sites is written out as a copy. The saved selection is then applied again to the
        // live list. On restore, the groups are rebuilt from that full list and the
        // saved selection is applied again.
        int selectedSiteIndex = currentSelectedSiteIndex;
        outState.putInt(DATA_SELECTED_SITE_INFO_KEY, selectedSiteIndex);
        filterSiteInfo(0);
        // A copy is written because filterSiteInfo on the next line clears and refills
        // shareDataModels in place.
        outState.putParcelableArrayList(DATA_STATE_KEY, shareDataModels == null ? null : new ArrayList<>(shareDataModels));
        filterSiteInfo(selectedSiteIndex);
        isContextDead = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the host's note sorting controls are hidden; the
        // host must be a BaseActivity.
        if (!hidden)
            ((BaseActivity) mContext).showNoteSortingUI(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) mContext).showNoteSortingUI(false);
        // The receiver is registered on resume and dropped in onPause; the null check avoids a
        // second registration, and the catch only logs if registering fails.
        if(networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            try {
                ((BaseActionBarActivity) mContext).registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (IllegalArgumentException e) {
                DebugLog.log(TAG, "[registerReceiver] networkReceiver was registered before");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Setting the field to null lets the next onResume register a new receiver.
            if(networkReceiver!=null) {
                mContext.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    public void loadData() {
        // A call made while a run is in progress is remembered, not started; any number of such
        // calls lead to a single extra run when the current one ends.
        if (isLoading) {
            reloadPending = true;
            return;
        }
        isLoading = true;
        // The site query runs off the main thread, then loadShareData runs on the UI thread
        // because it updates views; the context must be an Activity for this hand-off.
        new Thread(() -> {
            arraySiteListForInfo = DBUtility.getAllSite(mContext);
            ((Activity) mContext).runOnUiThread(() -> loadShareData());
        }).start();
    }

    public void filterSiteInfo(int selectedSiteIndex) {
        // The index is stored even when no list exists yet, so loadShareData applies it when the
        // next run finishes.
        currentSelectedSiteIndex = selectedSiteIndex;
        if (shareDataModels != null) {
            // The list is cleared and refilled in place from siteInfoshareDataModels, then the
            // adapter is notified. Example with groups [[H1,a,b],[H2,c]]: index 0 gives
            // H1,a,b,H2,c; index 2 gives H2,c; index 3 is past the 2 groups and leaves the list
            // empty.
            shareDataModels.clear();
            if (selectedSiteIndex > 0) {
                if (selectedSiteIndex <= siteInfoshareDataModels.size()) {
                    shareDataModels.addAll(siteInfoshareDataModels.get(selectedSiteIndex - 1));
                }
            } else {
                for (ArrayList dataList : siteInfoshareDataModels) {
                    shareDataModels.addAll(dataList);
                }
            }
            if (mSharedListRecyclerViewAdapter != null) {
                mSharedListRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadShareData() {
        // Each call handles one site and returns; the request callback calls this method again, so
        // the sites are fetched one after another until the index passes the last site.
        if (currentSiteIndex < arraySiteListForInfo.length) {
            DebugLog.log(TAG,"[loadShareData] type= " + type);

            String nasId = arraySiteListForInfo[currentSiteIndex].getMount_userid();
            String connectionId = arraySiteListForInfo[currentSiteIndex].getConnectionid();

            // A header row with type -1 is queued before the site's items; the callbacks remove it
            // again when the site returns no items or its request fails, so a site with nothing to
            // show gets no header.
            ShareDataModel shareDataModel = new ShareDataModel();
            shareDataModel.setAccount(arraySiteListForInfo[currentSiteIndex].getType());
            shareDataModel.setName(arraySiteListForInfo[currentSiteIndex].getConnection_name());
            shareDataModel.setType(-1);
            shareDataModel.setUserSite(arraySiteListForInfo[currentSiteIndex].getUser_site());
            if(shareDataModels==null)
                shareDataModels = new ArrayList<>();
            if(cachedShareDataModels==null)
                cachedShareDataModels = new ArrayList<>();
            if(siteInfoshareDataModels==null)
                siteInfoshareDataModels = new ArrayList<>();
            cachedShareDataModels.add(shareDataModel);
            // The cursor moves on before the request, so the loadShareData call made by the
            // callback handles the next site.
            currentSiteIndex++;
            // Picks which of the three requests is made for this site.
            switch (type) {
                case 1:
                    loadMySharedData(nasId, connectionId);
                    break;
                case 2:
                    loadPublicLink(nasId, connectionId);
                    break;
                case 0:
                    loadSharedWithMe(nasId, connectionId);
                    break;
            }
        } else {
            DebugLog.log(TAG,"[loadShareData] clear");

            // End of a run: the loading flag is cleared, the gathered rows replace the displayed
            // list and the per-site groups are rebuilt.
            isLoading = false;
            if(shareDataModels==null)
                shareDataModels = new ArrayList<>();
            if(siteInfoshareDataModels==null)
                siteInfoshareDataModels = new ArrayList<>();
            // The old lists are emptied first, so a run that gathered nothing leaves the screen
            // empty instead of showing the previous rows.
            shareDataModels.clear();
            siteInfoshareDataModels.clear();
            if(cachedShareDataModels!=null && !cachedShareDataModels.isEmpty()) {
                // The displayed list is a shallow copy, separate from the cache that is dropped
                // below; the groups are built from the same rows.
                shareDataModels = (ArrayList<ShareDataModel>) cachedShareDataModels.clone();
                createSiteInfoList(cachedShareDataModels);
            }
            cachedShareDataModels = null;
            resetListToNormalState();
            // Reset so that the next run starts at the first site.
            currentSiteIndex = 0;

            // The adapter is created when the first run finishes; later runs pass it the new list.
            if (mSharedListRecyclerViewAdapter == null) {
                mSharedListRecyclerViewAdapter = new ShareListRecyclerViewAdapter(mContext, type, shareDataModels);
                mSharedListRecyclerViewAdapter.setDataSetChangeListener(new ShareListDataSetChangeListener());
                mRecyclerView.setAdapter(mSharedListRecyclerViewAdapter);
            } else {
                mSharedListRecyclerViewAdapter.setData(shareDataModels);
            }
            mProgressBar.setVisibility(View.INVISIBLE);
            // The empty text is decided on the unfiltered rows, before the site filter is applied
            // again below.
            if (shareDataModels.isEmpty()) {
                noSharedDataText.setVisibility(View.VISIBLE);
            } else {
                noSharedDataText.setVisibility(View.INVISIBLE);
            }
            // Applies the current site filter again to the new rows.
            filterSiteInfo(currentSelectedSiteIndex);
            // A reload requested during this run starts now, so it picks up any change that
            // arrived in the meantime.
            if (reloadPending) {
                reloadPending = false;
                loadData();
            }
        }
    }

    /**
     * Splits a flat row list into per-site groups and appends them to siteInfoshareDataModels, so
     * callers clear or create that list first. Example: [H1,a,b,H2,c] gives [[H1,a,b],[H2,c]];
     * rows before the first header go into a list that is never added.
     */
    private void createSiteInfoList(ArrayList<ShareDataModel> inputModels){
        ArrayList<ShareDataModel> dataList = new ArrayList<>();
        for(ShareDataModel dataModel : inputModels){
            // a type of -1 marks a site header, which starts a new group
            if(dataModel.getType() == -1) {
                dataList = new ArrayList<>();
                siteInfoshareDataModels.add(dataList);
            }
            dataList.add(dataModel);
        }
    }

    /**
     * Called at the end of every run and of every failed refresh to undo the scroll lock and stop
     * the swipe spinner.
     */
    private void resetListToNormalState() {
        mCustomLinearLayoutManager.setScrollable(true);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void loadShareDataFromDB() {
        for (SiteListForInfo siteInfo : arraySiteListForInfo) {
            String nasid = siteInfo.getMount_userid();
            String accountID = siteInfo.getConnectionid();
            if(shareDataModels==null)
                shareDataModels = new ArrayList<>();
            if(siteInfoshareDataModels==null)
                siteInfoshareDataModels = new ArrayList<>();
            switch (type) {
                case 1:
                    ArrayList<MySharedDataModel> mySharedDataModels = DBUtility
                            .getMySharedData(mContext, nasid, accountID, false);
                    MySharedDataModel siteInfo_mySharedData = new MySharedDataModel();
                    siteInfo_mySharedData.setAccount(siteInfo.getType());
                    siteInfo_mySharedData.setName(siteInfo.getConnection_name());
                    siteInfo_mySharedData.setType(-1);
                    siteInfo_mySharedData.setUserSite(siteInfo.getUser_site());
                    if (!mySharedDataModels.isEmpty()) {
                        mySharedDataModels.add(0, siteInfo_mySharedData);
                        shareDataModels.addAll(mySharedDataModels);
                        siteInfoshareDataModels.add(mySharedDataModels);
                    }
                    break;
                case 2:
                    ArrayList<PublicLinkModel> publicLinkDataModels = DBUtility
                            .getPublicLinkData(mContext, nasid, accountID, false);
                    PublicLinkModel siteInfo_PublicLink = new PublicLinkModel();
                    siteInfo_PublicLink.setAccount(siteInfo.getType());
                    siteInfo_PublicLink.setName(siteInfo.getConnection_name());
                    siteInfo_PublicLink.setType(-1);
                    siteInfo_PublicLink.setUserSite(siteInfo.getUser_site());
                    if (!publicLinkDataModels.isEmpty()) {
                        publicLinkDataModels.add(0, siteInfo_PublicLink);
                        shareDataModels.addAll(publicLinkDataModels);
                        siteInfoshareDataModels.add(publicLinkDataModels);
                    }
                    break;
                case 0:
                    ArrayList<ShareWithMeModel> shareWithMeModels = DBUtility
                            .getSharedWithMeData(mContext, nasid, accountID, false);
                    ShareWithMeModel siteInfo_ShareWithMe = new ShareWithMeModel();
                    siteInfo_ShareWithMe.setAccount(siteInfo.getType());
                    siteInfo_ShareWithMe.setName(siteInfo.getConnection_name());
                    siteInfo_ShareWithMe.setType(-1);
                    siteInfo_ShareWithMe.setUserSite(siteInfo.getUser_site());
                    if (!shareWithMeModels.isEmpty()) {
                        shareWithMeModels.add(0, siteInfo_ShareWithMe);
                        shareDataModels.addAll(shareWithMeModels);
                        siteInfoshareDataModels.add(shareWithMeModels);
                    }
                    break;
            }
        }
        mSharedListRecyclerViewAdapter = new ShareListRecyclerViewAdapter(mContext, type, shareDataModels);
        mSharedListRecyclerViewAdapter.setDataSetChangeListener(new ShareListDataSetChangeListener());
        if (mRecyclerView != null)
            mRecyclerView.setAdapter(mSharedListRecyclerViewAdapter);
    }

    /**
     * Shows the error on the activity's coordinator layout, drops the header row queued for the
     * failed site and moves on to the next site, so one failing site does not end the run.
     */
    private void handleError(String error) {
        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(),
                error);
        if (cachedShareDataModels != null && !cachedShareDataModels.isEmpty())
            cachedShareDataModels.remove(cachedShareDataModels.size() - 1);
        loadShareData();
    }

    private void loadMySharedData(String nasId, String connectionId) {
        // A request is made only when the app error code is -1; otherwise the site is handled as
        // failed through handleError.
        if (AppController.getInstance().getAppErrorCode() == -1) {
            MyApi.getShareList(mContext, nasId, connectionId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The response must hold a "list" JSON array, which Gson maps to model
                        // objects; a missing array or bad JSON goes to the catch block.
                        JSONObject obj = new JSONObject(response);
                        String listObj = obj.getJSONArray("list").toString();
                        ArrayList<MySharedDataModel> mySharedDataModels = new Gson()
                                .fromJson(listObj, new TypeToken<ArrayList<MySharedDataModel>>() {
                                }.getType());
                        // An empty list removes this site's header row, which is the last cached
                        // row at this point.
                        if(mySharedDataModels.isEmpty()){
                            if(!cachedShareDataModels.isEmpty())
                                cachedShareDataModels.remove(cachedShareDataModels.size() - 1);
                        }
                        else{
                            // Each item gets the site's connection id as its account and the mount
                            // user id as its user site, which ties it to the site it came from.
                            for(MySharedDataModel mySharedDataModel : mySharedDataModels){
                                mySharedDataModel.setAccount(connectionId);
                                mySharedDataModel.setUserSite(nasId);
                            }
                            if(cachedShareDataModels==null)
                                cachedShareDataModels = new ArrayList<>();
                            cachedShareDataModels.addAll(mySharedDataModels);
                        }
                    } catch (Exception e) {
                        // On a parse failure the site's header stays cached with no items after
                        // it, and the run still goes on to the next site.
                        resetListToNormalState();
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, so the chain moves on to the next site.
                    loadShareData();
                }

                @Override
                public void onError(String error) {
                    handleError(error);
                }
            });
        } else {
            handleError(FunctionUtils.getErrorMessage(getContext()));
        }
    }

    /**
     * Same flow as loadMySharedData, but it requests the shared-with-me list and parses
     * ShareWithMeModel rows.
     */
    private void loadSharedWithMe(String nasId, String connectionId) {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            MyApi.getSharedWithMe(mContext, nasId, connectionId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String listObj = obj.getJSONArray("list").toString();
                        ArrayList<ShareWithMeModel> mySharedDataModels = new Gson()
                                .fromJson(listObj, new TypeToken<ArrayList<ShareWithMeModel>>() {
                                }.getType());
                        if(mySharedDataModels.isEmpty()){
                            if(!cachedShareDataModels.isEmpty())
                                cachedShareDataModels.remove(cachedShareDataModels.size() - 1);
                        }
                        else {
                            for (ShareWithMeModel shareWithMeModel : mySharedDataModels) {
                                shareWithMeModel.setAccount(connectionId);
                                shareWithMeModel.setUserSite(nasId);
                            }
                            if (cachedShareDataModels == null)
                                cachedShareDataModels = new ArrayList<>();
                            cachedShareDataModels.addAll(mySharedDataModels);
                        }
                    } catch (Exception e) {
                        resetListToNormalState();
                        e.printStackTrace();
                    }
                    loadShareData();
                }

                @Override
                public void onError(String error) {
                    handleError(error);
                }
            });
        } else {
            handleError(FunctionUtils.getErrorMessage(getContext()));
        }
    }

    /**
     * Same flow as loadMySharedData, but it requests public links and parses PublicLinkModel rows.
     */
    private void loadPublicLink(String nasId, String connectionId) {
        if (AppController.getInstance().getAppErrorCode() == -1) {
            MyApi.getPublicLink(mContext, nasId, connectionId, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String listObj = obj.getJSONArray("list").toString();
                        ArrayList<PublicLinkModel> mySharedDataModels = new Gson()
                                .fromJson(listObj, new TypeToken<ArrayList<PublicLinkModel>>() {
                                }.getType());
                        if(mySharedDataModels.isEmpty()){
                            if(!cachedShareDataModels.isEmpty())
                                cachedShareDataModels.remove(cachedShareDataModels.size() - 1);
                        }
                        else {
                            for (PublicLinkModel publicLinkModel : mySharedDataModels) {
                                publicLinkModel.setAccount(connectionId);
                                publicLinkModel.setUserSite(nasId);
                            }
                            cachedShareDataModels.addAll(mySharedDataModels);
                        }
                    } catch (Exception e) {
                        resetListToNormalState();
                        e.printStackTrace();
                    }
                    loadShareData();
                }

                @Override
                public void onError(String error) {
                    handleError(error);
                }
            });
        } else {
            handleError(FunctionUtils.getErrorMessage(getContext()));
        }
    }

    /**
     * Forwards to the adapter and does nothing before the first run has created it.
     */
    public void toggleSelectionMode() {
        if (mSharedListRecyclerViewAdapter != null)
            mSharedListRecyclerViewAdapter.toggleSelectionMode();
    }

    /**
     * Forwards to the adapter and does nothing before the first run has created it.
     */
    public void removeSelectedItems() {
        if (mSharedListRecyclerViewAdapter != null)
            mSharedListRecyclerViewAdapter.removeSelectedItems();
    }


    /**
     * Reloads after the connection comes back, and ignores the sticky broadcast delivered at
     * registration, so resuming the fragment does not reload it by itself.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                if (intent.getExtras() != null) {
                    NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                        // The reload runs 3000 ms later through the swipe refresh listener, so it
                        // goes through the same network and package checks as a manual refresh.
                        new Handler().postDelayed(() -> refreshListener.onRefresh(), 3000);
                    }
                }
            }
        }
    }

    /**
     * When the adapter reports a finished data change, the whole list is fetched again from every
     * site.
     */
    private class ShareListDataSetChangeListener implements ShareListRecyclerViewAdapter.OnDataSetChangeListener {
        @Override
        public void onDataSetChangeFinished() {
            loadData();
        }
    }
}
