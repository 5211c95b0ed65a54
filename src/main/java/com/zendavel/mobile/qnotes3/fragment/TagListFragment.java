/*
 * Shows the user's tags grouped under one header per site, in a sectioned RecyclerView where
 * SiteSectionedAdapter wraps TagAdapter. A server load first asks the sync layer for the site
 * list, then requests tags for one site at a time; each result appends that site's section and
 * tags and triggers the request for the next site until siteInfoList is empty. A cached load
 * rebuilds the same lists from the local database, and it runs when the screen resumes with an
 * adapter already present and whenever the tag table changes. The shared state is tagLists,
 * sections and siteInfoList, which is consumed from its head as sites are loaded, plus a single
 * null entry appended to tagLists as a trailing row once loading ends. Swipe refresh checks the
 * server package status before reloading, and a per-tag menu sends rename and delete requests
 * whose results come back through ResultReceivers.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.NoteListActivity;
import com.zendavel.mobile.qnotes3.activity.SearchResultActivity;
import com.zendavel.mobile.qnotes3.adapter.SiteSectionedAdapter;
import com.zendavel.mobile.qnotes3.adapter.TagAdapter;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithEditTextCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuDialog;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithEditText;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.model.Account;
import com.zendavel.mobile.qnotes3.model.SearchSection;
import com.zendavel.mobile.qnotes3.model.SiteInfo;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.model.TagList;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.QPKGUtil;
import com.zendavel.mobile.qnotes3.util.TagUtil;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each load path first clears sections and tagLists and then refills them site by site, so both
 * lists always follow site order.
 */
public class TagListFragment extends BaseFragment {

    /**
     * Inflated once and reused by later onCreateView calls, because the instance is retained.
     */
    private View baseView;
    private View actionBarCustomView;

    /**
     * Saved in onAttach and used in place of getContext(); the code casts it to BaseActivity to
     * reach the coordinator layout and the sorting UI.
     */
    private Context mContext;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView noTagText;

    private RecyclerView tagListRecyclerView;
    private TagAdapter mAdapter;
    private SiteSectionedAdapter mSectionedAdapter;
    //List of all tags from all sites
    private List<TagInfo> tagLists = new ArrayList<>();
    private List<SearchSection> sectionsList = new ArrayList<>();
    /**
     * Each section stores the index in tagLists of its site's first tag, which is tagLists.size()
     * at the moment the section is created.
     */
    private List<SiteSectionedAdapter.Section> sections = new ArrayList<>();

    //Site information for Tags
    private List<SiteListForInfo> siteInfoList;
    /**
     * Copy of the site list taken when it arrives, since siteInfoList itself is emptied one site
     * at a time while tags load.
     */
    private List<SiteListForInfo> siteInfoListSaved;

    private TextView txtActionBarTitle, txtActionBarSubtitle;
    private String[] siteConnectionNameList;    //"All" followed by the site connection names for the dropdown list
    private SiteInfo siteInfo;
    /**
     * Zero-based index of the site picked in the site dialog; -1 stands for "All", so
     * selectedSitePosition + 1 is always the matching row in siteConnectionNameList.
     */
    private int selectedSitePosition = -1;

    /**
     * Registered in onResume only while null and unregistered in onDestroy, so a single observer
     * exists per fragment instance.
     */
    private TagObserver tagObserver;

    private CoordinatorLayout coordinatorLayout;
    /**
     * Set to true when a swipe refresh starts, and back to false when a site's tags arrive or when
     * any request or status check fails.
     */
    private boolean mIsRefreshing = false;

    /**
     * Created in initCallbacks, which runs from onCreateView, so they exist before onResume starts
     * any load. Each uses result code 0 for success and 1 for failure, with the payload under the
     * key "request_return".
     */
    private ResultReceiver getTagListCallback, renameTagCallback, deleteTagCallback;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Starts true and is set to false in onCreate, so the custom action bar view is set up on the
     * first view creation after onCreate and not again for a reused view.
     */
    private boolean isRetained = true;

    private String TAG = "TagListFragment";

    /**
     * Retaining the instance keeps the lists, adapters and cached view across configuration
     * changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        isRetained = false;
    }

    /**
     * The context is stored before super.onAttach so it is already set for anything that runs
     * during attachment.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Builds the view and its callbacks only when baseView is null; a retained fragment returns
     * the same view, listeners and callbacks as before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(baseView == null) {
            baseView = inflater.inflate(R.layout.fragment_tag_list, null, false);

            // Guarded by isRetained so the action bar setup runs once per onCreate rather than on
            // every view creation.
            if (!isRetained) {
                setActionbarCustomView();
                isRetained = true;
            }

            swipeRefreshLayout = (SwipeRefreshLayout) baseView.findViewById(R.id.swipeRefreshLayout);

            progressBar = (ProgressBar) baseView.findViewById(R.id.tag_list_progressBar);
            // The progress bar stays visible until the first site with tags is added or a request
            // fails.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            tagListRecyclerView = (RecyclerView) baseView.findViewById(R.id.tag_list_recyclerView);

            //Add line to separate tags
            QBU_DividerItemDecoration dividerItemDecoration = new QBU_DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,
                    R.drawable.qbu_line_divider);
            tagListRecyclerView.addItemDecoration(dividerItemDecoration);

            // Snackbar-style messages from the callbacks are shown on the activity's coordinator
            // layout, which requires the host to be a BaseActivity.
            coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();

            noTagText = (TextView) baseView.findViewById(R.id.no_tag);

            // Must run before the refresh listener is set below, because initCallbacks is what
            // creates refreshListener.
            initCallbacks();

            swipeRefreshLayout.setDistanceToTriggerSync(500);// in dips

            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
        return baseView;
    }

    /**
     * The first resume, with no adapter yet, fetches sites and tags from the server; later resumes
     * rebuild the adapters around the existing lists and reload them from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tagObserver == null) {
            tagObserver = new TagObserver();
            mContext.getContentResolver().registerContentObserver(Qnotes3Provider.TAG_TABLE_URI, true, tagObserver);
        }

        // setRecyclerView must come before either load, since both loads notify mAdapter and
        // mSectionedAdapter and would hit null otherwise.
        if (mSectionedAdapter == null) {
            setRecyclerView();
            loadSystemInfoFirst(false);
        } else {
            setRecyclerView();
            loadTagData();
        }

        ((BaseActivity)mContext).showNoteSortingUI(false);
    }

    /**
     * Unregistering here pairs with the one-time registration in onResume; the observer stays
     * active while the fragment is merely paused or hidden.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagObserver != null)
            mContext.getContentResolver().unregisterContentObserver(tagObserver);
    }

    /**
     * When the app-wide reload flag is set and the fragment becomes visible again, this clears the
     * lists and reloads from the server, this time fetching the first site's notebooks before the
     * tags.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && AppController.getInstance().getReloadTag()) {
            //Reload data
            if (progressBar.getVisibility() == View.GONE) {
                // The flag is cleared before the reload starts so a second visibility change does
                // not start a parallel load. The visible-progress check above skips the reload
                // while an earlier load has not yet hidden the bar.
                AppController.getInstance().setReloadTag(false);
                sections.clear();
                tagLists.clear();
                mAdapter.notifyDataSetChanged();
                tagListRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadSystemInfoFirst(true);
            }

        }

    }

    /**
     * Exposes the refresh listener so other code can trigger the same refresh path that a swipe
     * gesture does.
     */
    public SwipeRefreshLayout.OnRefreshListener getSwipeRefreshListener() {
        return refreshListener;
    }

    @Override
    public void editToolbar(Toolbar toolbar)
    {
        super.editToolbar(toolbar);
        toolbar.setTitle(R.string.tag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search option opens SearchResultActivity; other items go to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.option_search:
                Intent intent = new Intent();
                intent.setClass(mContext, SearchResultActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setActionbarCustomView() {
    }

    /**
     * Each ResultReceiver is built with a Handler created on the calling thread, so its
     * onReceiveResult runs on that thread even if the request was started from a background
     * thread.
     */
    private void initCallbacks() {
        // On success this hands the current site's tags to setTagRecyclerView with isLoadNext
        // true, which is what chains the request for the next site.
        getTagListCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    tagListRecyclerView.setVisibility(View.VISIBLE);
                    // The success bundle must carry a TagList under "request_return"; it is cast
                    // without a check.
                    TagList tagLists1 = (TagList) resultData.getSerializable("request_return");
                    setTagRecyclerView(tagLists1.getTagLists(), true);
                } else if (resultCode == 1) {
                    // On failure the chain of per-site requests ends here, leaving only the sites
                    // loaded so far on screen.
                    String message = resultData.getString("request_return", "");
                    mIsRefreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                    tagListRecyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), message);
                }
            }
        };

        // Success only stops the spinner and shows a message; the list is not rebuilt in this
        // callback.
        renameTagCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    FunctionUtils.showMessage(coordinatorLayout, getString(R.string.rename_tag_success));
                } else if (resultCode == 1) {
                    String message = resultData.getString("request_return", "");
                    mIsRefreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), message);
                }
            }
        };

        // Same handling as renameTagCallback, with the delete success message.
        deleteTagCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    FunctionUtils.showMessage(coordinatorLayout, getString(R.string.delete_tag_success));
                } else if (resultCode == 1) {
                    String message = resultData.getString("request_return", "");
                    mIsRefreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), message);
                }
            }
        };

        // A refresh runs only with a network connection and an available server package; every
        // other outcome resets the refresh UI and shows a dialog.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            // Shared reset for every failure branch: stops the spinner, shows the list again and
            // hides the progress bar.
            private void doCommonOnRefreshError() {
                mIsRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
                tagListRecyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRefresh() {
                // The network check comes first so an offline device gets the network dialog
                // without a status request.
                if (FunctionUtils.isNetworkConnected(mContext)) {
                    mIsRefreshing = true;
                    // checkQpkgStatus reports exactly one outcome through the listener methods
                    // below; only onAvailable goes on to reload tags.
                    QPKGUtil.checkQpkgStatus(mContext, AppController.getInstance().getLoginSession(), new QPKGUtil.QpkgStatusListener() {

                        @Override
                        public void onAvailable(String workingIP) {
                            //Clean site and tag lists
                            if (siteInfoList != null)
                                siteInfoList.clear();

                            // The lists are cleared and the adapter notified before reloading, so
                            // the new load starts from index 0 and section positions are computed
                            // afresh.
                            sections.clear();
                            tagLists.clear();
                            mAdapter.notifyDataSetChanged();

                            // Passing false skips the notebook fetch that onHiddenChanged
                            // requests.
                            loadSystemInfoFirst(false);
                        }

                        @Override
                        public void onContainStationError() {
                            doCommonOnRefreshError();

                            String message = String.format(getResources().getString(R.string.station_not_install),
                                    getResources().getString(R.string.container_station));
                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, message);
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation2Update() {
                            // Delegates so that both cases show the same station error dialog.
                            onNotesStation3Install();
                        }

                        @Override
                        public void onNotesStation3Install() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.sync_error_station));
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation3InstallNonAdmin() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.sync_error_station));
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation3Enable() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.sync_error_station));
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation3EnableNonAdmin() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.sync_error_station));
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation3Update() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.qpkg_not_compatible_admin_string));
                            dialog.show();
                        }

                        @Override
                        public void onNotesStation3UpdateNonAdmin() {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.qpkg_not_compatible_non_admin_string));
                            dialog.show();
                        }

                        // The server error message and code are not shown; the user gets the
                        // generic cannot-connect dialog.
                        @Override
                        public void onFail(String errorMessage, int errorCode) {
                            doCommonOnRefreshError();

                            MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, null, mContext.getString(R.string.cannot_connect_server));
                            dialog.show();
                        }
                    });
                } else {
                    //Cannot load Tag List
                    doCommonOnRefreshError();
                    // The dialog uses the sign-in failure title together with the network error
                    // message.
                    MessageDialogWithOneBtn messageDialogWithOneBtn = new MessageDialogWithOneBtn(mContext, mContext.getString(R.string.cannot_sign_in), mContext.getString(R.string.sync_error_network));
                    messageDialogWithOneBtn.show();
                }
            }
        };
    }

    //Adds the first remaining site's tags as a section, then optionally loads the next site
    private void setTagRecyclerView(TagInfo[] tagArray, boolean isLoadNext) {
        // Requires siteInfoList to be non-null; with an empty list the call does nothing. Index 0
        // always refers to the site whose tags are being added, because that site is removed at
        // the end of this call.
        if (siteInfoList.size() > 0) {
            //Add current site's header into sections
            int siteType = FunctionUtils.getSiteType(siteInfoList.get(0).getMount_userid(), siteInfoList.get(0).getUser_site());
            // Example: if the first site added 3 tags, tagLists.size() is 3 here, so the second
            // site's section starts at position 3 and its tags take indexes 3 onward.
            sections.add(new SiteSectionedAdapter.Section(tagLists.size(), siteInfoList.get(0).getConnection_name(), siteInfoList.get(0), siteType));
            // The section is always added to sections; the adapter receives the updated array only
            // below, when this site has tags.
            SiteSectionedAdapter.Section[] dummy = new SiteSectionedAdapter.Section[sections.size()];

            //Only show the section headers when this site has tags
            if (tagArray.length > 0) {
                mSectionedAdapter.setSections(sections.toArray(dummy));
            }

            for (TagInfo tagInfo : tagArray) {
                tagInfo.setMount_userid(siteInfoList.get(0).getMount_userid());  //Get site nas ID for tag actions
                tagInfo.setConnectionid(siteInfoList.get(0).getConnectionid());
                tagLists.add(tagInfo);
                // The progress bar and empty-state text are hidden as soon as any tag has been
                // added.
                mAdapter.notifyItemInserted(tagLists.size());

                progressBar.setVisibility(View.GONE);
                noTagText.setVisibility(View.GONE);
            }

            // Removing the head is what moves the next site to index 0 for loadTagList and for the
            // next call of this method.
            mIsRefreshing = false;
            siteInfoList.remove(0);

            // isLoadNext is true only for server results, so the database path in loadTagData
            // never starts a network request from here.
            if ((siteInfoList.size() > 0) && isLoadNext) {
                loadTagList();
            } else if (siteInfoList.size() == 0) { //Loaded tags from all sites
                // When every site has been consumed, the trailing null row is added if anything is
                // shown; otherwise the empty-state text appears.
                if (mSectionedAdapter.getItemCount() > 0) {
                    // A single null item is kept at the end of tagLists as a trailing row for the
                    // adapter. The check stops a second null being added when the list is
                    // finalised again.
                    if (tagLists.get(tagLists.size() - 1) != null) {
                        tagLists.add(null);
                    }
                    noTagText.setVisibility(View.GONE);
                    mAdapter.notifyItemInserted(tagLists.size());
                } else {
                    progressBar.setVisibility(View.GONE);
                    noTagText.setVisibility(View.VISIBLE);
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Rebuilds the whole list from the local database, replacing the server-loaded data. Requires
     * mSectionedAdapter and mAdapter to exist, which onResume guarantees by calling
     * setRecyclerView first.
     */
    private void loadTagData() {
        sections.clear();
        mSectionedAdapter.setSections(new SiteSectionedAdapter.Section[0]); // its copy of the headers follows
        tagLists.clear();
        mSectionedAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();

        // siteInfoList is refilled from the database so that setTagRecyclerView can consume it
        // from the head, as it does for server results.
        siteInfoList = new ArrayList<>(Arrays.asList(DBUtility.getAllSite(mContext)));

        // The loop walks this copy because setTagRecyclerView and the else branch below both
        // remove entries from siteInfoList during the loop.
        ArrayList<SiteListForInfo> tempSiteList = new ArrayList<>(siteInfoList);
        // Slot 0 holds "All", and each site's name sits at its index plus one, matching the
        // selectedSitePosition + 1 convention of the site dialog.
        siteConnectionNameList = new String[siteInfoList.size() + 1];
        siteConnectionNameList[0] = "All";
        for (int i = 0; i < siteInfoList.size(); i++) {
            siteConnectionNameList[i + 1] = siteInfoList.get(i).getConnection_name();
        }

        // Each site is passed to setTagRecyclerView with isLoadNext false, so no network request
        // is sent here. A site with no stored tags is skipped and never gets a section. It is
        // still removed from siteInfoList, so index 0 stays in step with the loop.
        for (SiteListForInfo siteListForInfo : tempSiteList) {
            // Tags are read per site by connection ID, in the same order as the site list.
            ArrayList<TagInfo> oneSiteTagList = DBUtility.getTagList(mContext, siteListForInfo.getConnectionid());
            if (oneSiteTagList.size() > 0) {
                progressBar.setVisibility(View.GONE);
                noTagText.setVisibility(View.GONE);
                setTagRecyclerView(oneSiteTagList.toArray(new TagInfo[oneSiteTagList.size()]), false);
            } else {
                progressBar.setVisibility(View.GONE);
                // The head is dropped without creating a section, so sites without stored tags get
                // no header in the cached view.
                siteInfoList.remove(0);
            }
        }

        // The trailing null row is added at most once, and only when the list is not empty.
        if (mAdapter.getItemCount() > 0) {
            try {
                if (tagLists.get(tagLists.size() - 1) != null) {
                    tagLists.add(null);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            mAdapter.notifyItemInserted(tagLists.size());
        }
    }

    /**
     * The PopupMenu is not shown here; it only supplies the items inflated from tag_menu, which
     * MenuDialog displays under the tag's name. Clicks go to PopUpItemClickListener for this tag.
     */
    public void showTagMenuDialog(View v, TagInfo tag, int position) {
        PopupMenu popUp = new PopupMenu(mContext, v);
        MenuInflater menuInflater = popUp.getMenuInflater();
        menuInflater.inflate(R.menu.tag_menu, popUp.getMenu());

        MenuDialog notebookMenuDialog = new MenuDialog(mContext, tag.getTag_name(), popUp);
        notebookMenuDialog.show(new PopUpItemClickListener(tag, position));
        notebookMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    //Click tag item, jump to the tag's note list
    public void onRecycleViewItemClick(TagInfo tagInfo) {
        // The trailing null row in tagLists makes this guard necessary, so clicking that row does
        // nothing.
        if (tagInfo != null) {
            jumpToTagNoteListActivity(tagInfo);
        }
    }

    /**
     * Builds new adapter objects around the existing tagLists and sections, so any data already
     * loaded is shown at once under the new adapters.
     */
    private void setRecyclerView() {
        tagListRecyclerView.setHasFixedSize(true);
        tagListRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // TagAdapter holds the same tagLists list object, which is why the load methods can add to
        // tagLists and then only call notify methods.
        mAdapter = new TagAdapter(mContext, tagLists, TagListFragment.this);
        SiteSectionedAdapter.Section[] dummy = new SiteSectionedAdapter.Section[sections.size()];
        mSectionedAdapter = new SiteSectionedAdapter(mContext, R.layout.adapter_site_section,
                R.id.site_name, R.id.site_image, mAdapter);

        // The sections list is copied into an array here, so later additions to sections reach the
        // adapter only through another setSections call.
        mSectionedAdapter.setSections(sections.toArray(dummy));
        tagListRecyclerView.setAdapter(mSectionedAdapter);
    }

    /**
     * Same setup as setRecyclerView(), but over lists supplied by the caller. It replaces mAdapter
     * and mSectionedAdapter with adapters over those lists.
     */
    private void setRecyclerView(List<SiteSectionedAdapter.Section> resultSections, List<TagInfo> tagLists) {
        tagListRecyclerView.setHasFixedSize(true);
        tagListRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new TagAdapter(mContext, tagLists, TagListFragment.this);
        SiteSectionedAdapter.Section[] dummy = new SiteSectionedAdapter.Section[resultSections.size()];
        mSectionedAdapter = new SiteSectionedAdapter(mContext, R.layout.adapter_site_section,
                R.id.site_name, R.id.site_image, mAdapter);

        mSectionedAdapter.setSections(resultSections.toArray(dummy));
        tagListRecyclerView.setAdapter(mSectionedAdapter);
    }

    // Jump to the tag's note list
    private void jumpToTagNoteListActivity(final TagInfo tagInfo) {
        // The handler is created on the calling thread, so the runnable runs on that thread after
        // a 300 ms delay.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(NoteListActivity.TAG_ID, tagInfo.getTag_id());
                bundle.putString(NoteListActivity.LOCAL_TAG_ID, tagInfo.getLocalTagID());
                bundle.putString(NoteListActivity.TAG_NAME, tagInfo.getTag_name());
                bundle.putString(NoteListActivity.MOUNT_USERID, tagInfo.getMount_userid());
                bundle.putString(NoteListActivity.CONNECTION_ID, tagInfo.getConnectionid());
                // The bundle carries both the server and the local tag IDs together with the site
                // identifiers, and sets the note list to its tag mode.
                bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.TAG_NOTE_LIST_MODE);

                // The host receives the bundle through mListener; with no listener set, the click
                // has no effect.
                if (mListener != null)
                    mListener.onStateChange(bundle);
            }
        };

        handler.postDelayed(r, 300);
    }

    /**
     * Scans backwards from the row above the given one and returns the first section header found.
     * Example: with headers at 0 and 5, input 7 checks 6, then 5, and returns 5.
     */
    private int getSitePosition(int currentSelectedItem) {
        for (int position = currentSelectedItem - 1; position >= 0 ; position--) { // current position is not section header
            if (mSectionedAdapter.isSectionHeaderPosition(position)) {
                return position;
            }
        }
        // Falls back to 0 when no header lies above the given row.
        return 0;
    }

    /**
     * Starts every server load: fetches the site list, resets siteInfoList and the dropdown names,
     * and then starts the chain of per-site tag requests, optionally after syncing the first
     * site's notebooks.
     */
    public void loadSystemInfoFirst(final boolean isLoadNotesFirst) {
        // An anonymous ResultReceiver is made per call, so each call's result goes only to the
        // code below.
        SyncManager.sendRequest(mContext, SyncManager.Action.SITE_INFO, new SyncParameters(), new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    // On success the bundle must hold a SiteListForInfo array under
                    // "request_return".
                    final SiteListForInfo[] siteList = (SiteListForInfo[]) resultData.getSerializable("request_return");

                    // A fresh ArrayList is needed because Arrays.asList returns a fixed-size list,
                    // and setTagRecyclerView removes entries from siteInfoList.
                    siteInfoList = new ArrayList<>(Arrays.asList(siteList));
                    // The copy keeps every site after siteInfoList has been consumed.
                    siteInfoListSaved = new ArrayList<>(siteInfoList);

                    //Save site connection names for the dropdown menu list
                    siteConnectionNameList = new String[siteInfoList.size() + 1];
                    siteConnectionNameList[0] = "All";
                    for (int i = 0; i < siteInfoList.size(); i++) {
                        siteConnectionNameList[i + 1] = siteInfoList.get(i).getConnection_name();
                    }

                    //Fetch the first site's notebooks before loading tags
                    if (isLoadNotesFirst) {
                        // Only the first site's notebooks are fetched, and tags load after the
                        // fetch whether it succeeds or fails.
                        NotebookAPI.fetchNotebookList(mContext, siteList[0].getMount_userid(),
                                siteList[0].getConnectionid(), new APICallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Gson gson = new Gson();
                                        // The JSON response is parsed into an Account, and the
                                        // fields below then tag it with the first site's identity
                                        // before it is saved.
                                        final Account tempAccount = gson.fromJson(response, Account.class);

                                        tempAccount.setAccountName(siteList[0].getConnection_name());
                                        tempAccount.setAccountType(siteList[0].getType());
                                        tempAccount.setAccountMountId(siteList[0].getMount_userid());
                                        tempAccount.setAccountConnectionId(siteList[0].getConnectionid());
                                        tempAccount.setAccountUserSite(siteList[0].getUser_site());

                                        //Save notebooks and sections to database
                                        (new Thread(new Runnable() {
                                            // Saving runs off the main thread, and the tag request
                                            // starts only after the save returns. The tag result
                                            // still arrives on the main thread through
                                            // getTagListCallback's Handler.
                                            @Override
                                            public void run() {
                                                SyncManager.saveNotebookAndSection(mContext, tempAccount);
                                                loadTagList();
                                            }
                                        })).start();
                                    }

                                    // A notebook fetch error is ignored so the tag list still
                                    // loads.
                                    @Override
                                    public void onError(String errorResponse) {
                                        loadTagList();
                                    }
                                });
                    } else {
                        // Without the notebook step, tag loading starts at once with the first
                        // site.
                        loadTagList();
                    }

                } else if (resultCode == 1) {
                    // Failure to get the site list ends the load before any tag request is sent.
                    String message = resultData.getString("request_return", "");
                    mIsRefreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                    tagListRecyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), message);
                }
            }
        });
    }

    /**
     * Requests tags for whichever site is at index 0 of siteInfoList, so the list must not be
     * empty. The result goes to getTagListCallback, which consumes that site and calls this method
     * again for the next one.
     */
    private void loadTagList() {
        SyncParameters params = new SyncParameters();
        params.setMountUserID(siteInfoList.get(0).getMount_userid());  //Get site nas ID for tag actions
        params.setConnectionID(siteInfoList.get(0).getConnectionid());

        // Only one tag request is in flight at a time, because the next request is sent from the
        // previous result's callback.
        SyncManager.sendRequest(mContext, SyncManager.Action.GET_TAG_LIST, params, getTagListCallback);
    }

    // Reloads the tag list from the database whenever the tag table changes
    private class TagObserver extends ContentObserver{

       /**
        * The Handler makes onChange run on the thread that created the observer.
        */
       public TagObserver() {
           super(new android.os.Handler());
       }

       @Override
       public void onChange(boolean selfChange) {
           super.onChange(selfChange);
           // Every change under the tag table URI, including changes in descendant URIs, rebuilds
           // the list from the database.
           loadTagData();
       }
   }

    /**
     * Opens a single-choice dialog of sites and rebuilds the list either for all sites or for the
     * chosen one.
     */
    private class OnActionBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Nothing is shown until the names array exists, and the loop below also returns early
            // if any entry in it is null.
            if (siteConnectionNameList != null) {
                for (String selectedItem : siteConnectionNameList) {
                    if (selectedItem == null) {
                        return; //Leave directly
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                // The checked row is selectedSitePosition + 1, so -1 preselects "All".
                builder.setSingleChoiceItems(siteConnectionNameList, selectedSitePosition + 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Example: choosing row 2 sets selectedSitePosition to 1, and
                        // sections.get(1) is then used as the chosen site's section.
                        selectedSitePosition = item - 1;
                        txtActionBarSubtitle.setText(siteConnectionNameList[item]);

                        List<SiteSectionedAdapter.Section> resultSections = new ArrayList<>();
                        List<TagInfo> tagItems = new ArrayList<>();

                        // "All" shows the full lists again and allows swipe refresh; a single-site
                        // view turns swipe refresh off.
                        if(item == 0) { //Show all
                            swipeRefreshLayout.setEnabled(true);
                            resultSections.addAll(sections);
                            tagItems.addAll(tagLists);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                            //Only the selected site's section and tags
                            SiteSectionedAdapter.Section selectedSection = sections.get(selectedSitePosition);
                            // The filtered list contains only this site's tags, so its one section
                            // starts at position 0.
                            SiteSectionedAdapter.Section newSection = new SiteSectionedAdapter.Section(0
                                    , selectedSection.getTitle(), selectedSection.getSiteListForInfo(), selectedSection.getSiteType());
                            newSection.setFirstPosition(0);
                            resultSections.add(newSection);

                            // Tags are matched by connection ID; two null IDs count as a match,
                            // and a null on only one side does not.
                            for (TagInfo tagInfo1 : tagLists) {
                                if (tagInfo1 != null) {
                                    String connectionID = tagInfo1.getConnectionid();
                                    String connectionID1 = sections.get(selectedSitePosition).getSiteListForInfo().getConnectionid();
                                    if ((connectionID != null) && (connectionID1 != null)) {
                                        if (connectionID.equals(connectionID1)) {
                                            tagItems.add(tagInfo1);
                                        }
                                    } else if ((connectionID == null) && (connectionID1 == null)) {
                                        tagItems.add(tagInfo1);
                                    }
                                }
                            }
                            // Adds the same trailing null row that the full list ends with.
                            tagItems.add(null);
                        }

                        // New adapters are built over the filtered copies, so the shared tagLists
                        // and sections keep their full contents.
                        setRecyclerView(resultSections, tagItems);
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Holds the tag the menu was opened for, and turns a menu choice into a rename or delete
     * request for that tag's site.
     */
    private class PopUpItemClickListener implements MenuCallback {
        private TagInfo tagInfo;
        private int position;

        public PopUpItemClickListener(TagInfo tagInfo, int position) {
            this.tagInfo = tagInfo;
            this.position = position;
        }

        @Override
        public void onMenuClick(int id) {
            switch (id) {
                case R.id.tag_rename:
                    // The edit field starts filled with the tag's current name.
                    MessageDialogWithEditText messageDialogWithEditText = new MessageDialogWithEditText(mContext, getString(R.string.rename_tag), null, getString(R.string.tag_name), tagInfo.getTag_name());
                    messageDialogWithEditText.show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String inputText) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(swipeRefreshLayout, true);
                            // The request sends the old and new names along with the tag's site
                            // identifiers; the outcome is reported to renameTagCallback.
                            TagUtil.renameTag(mContext, tagInfo.getTag_name(), inputText, tagInfo.getMount_userid(),
                                    tagInfo.getConnectionid(), renameTagCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                case R.id.tag_delete:
                    // A two-button confirmation; only the positive button sends the delete.
                    MessageDialogWithTwoBtn messageDialogWithTwoBtn = new MessageDialogWithTwoBtn(mContext, getString(R.string.delete_tag), getString(R.string.delete_tag_dialog_message) + tagInfo.getTag_name(), getString(R.string.str_ok));
                    messageDialogWithTwoBtn.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            swipeRefreshLayout.setRefreshing(true);
                            // Deletion is by tag ID rather than by name, and the outcome is
                            // reported to deleteTagCallback.
                            TagUtil.deleteTag(mContext, tagInfo.getTag_id(), tagInfo.getMount_userid(),
                                    tagInfo.getConnectionid(), deleteTagCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
