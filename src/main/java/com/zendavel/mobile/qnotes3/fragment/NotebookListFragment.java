/*
 * Shows the user's sites as an expandable list of accounts, notebooks and sections, and runs
 * notebook and section actions chosen from each row's overflow menu. Rows come from two loaders:
 * loadNotebookAndSectionData rebuilds them from the local database, both at first view creation
 * and whenever a site, notebook or section table changes. loadSiteList asks SyncManager for the
 * site list and then runs NotebookListLoaderThread, which fetches each site's notebooks from the
 * server, saves them and republishes the list. The shared fields siteList, accountList,
 * accountData and selectedSitePosition hold the loaded sites and the site filter, while the more*
 * fields carry the row picked for the overflow menu into PopUpItemClickListener. Actions go out
 * through SyncManager.sendRequest with ResultReceivers built in initCallback, so initCallback has
 * to run before any menu action; the openNotebookAndSection overloads expand and scroll to a given
 * section and hand a bundle to mListener.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.activity.NoteListActivity;
import com.zendavel.mobile.qnotes3.activity.SearchResultActivity;
import com.zendavel.mobile.qnotes3.activity.SharePageActivity;
import com.zendavel.mobile.qnotes3.adapter.MultiLevelExpIndListAdapter;
import com.zendavel.mobile.qnotes3.adapter.NotebookListRecyclerViewAdapter;
import com.zendavel.mobile.qnotes3.api.NotebookAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithEditTextCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithRadioBtnCallback;
import com.zendavel.mobile.qnotes3.dialog.DialogWithSpinnerCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuCallback;
import com.zendavel.mobile.qnotes3.dialog.MenuDialog;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithEditText;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithRadioBtn;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithSpinner;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.model.Account;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.ShareWithMeModel;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.LoginUtil;
import com.zendavel.mobile.qnotes3.util.NukeSSLCerts;
import com.zendavel.mobile.qnotes3.util.OnOverflowButtonClickListener;
import com.zendavel.mobile.qnotes3.util.ReLoginCallback;
import com.zendavel.mobile.qnotes3.util.SimpleCallback;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Retained fragment; every cast of mContext to BaseActivity or Activity assumes the host is a
 * BaseActivity.
 */
public class NotebookListFragment extends BaseFragment {

    /**
     * The more* fields describe the row whose overflow button was last pressed;
     * OnListItemOverflowClickListener writes them and PopUpItemClickListener reads them after the
     * menu item is picked, so both run against the same row.
     */
    private String moreTitle;
    private String moreLocalNotebookID;
    private String moreLocalSectionID;
    private String moreNotebookName;
    private String moreSectionName;
    private boolean moreIsDefault;
    /**
     * Children of the notebook row picked for the overflow menu; only the notebook branch (view
     * type 88) assigns it.
     */
    private List<? extends MultiLevelExpIndListAdapter.ExpIndData> moreDataChildren;
    /**
     * Layout position of the row whose overflow button was pressed, taken from
     * RecyclerView.getChildLayoutPosition.
     */
    private int morePosition;
    private String moreNotebookID;
    private String moreSectionID;
    private String moreConnectionID;
    private String moreAccountName;
    private String moreConnectionName;
    private String moreMountID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private NotebookListRecyclerViewAdapter mNotebookListRecyclerViewAdapter;
    private ProgressDialog progressDialog;
    /**
     * Receivers for SyncManager requests, built in initCallback on a Handler of the calling
     * thread; each treats resultCode 0 as success and 1 as failure with the message under
     * "request_return". They stay null until onCreateView has run initCallback.
     */
    private ResultReceiver emptyTrashcanCallback,
            restoreAllNotesCallback,
            unmountCallback,
            syncSiteCallback,
            createNotebookCallback,
            deleteNotebookCallback,
            renameNotebookCallback,
            createSectionCallback,
            renameSectionCallback,
            deleteSectionCallback,
            moveSectionCallback,
            syncSummaryCallback;


    /**
     * Bundle key set by a section click; its value is true when the section's share permission is
     * "1".
     */
    public static String SEC_VIEWONLY = "sec_view_only";

    /**
     * Adapter item behind the overflow row; the delete-notebook and move-section actions use it to
     * change the list before the server replies.
     */
    private MultiLevelExpIndListAdapter.ExpIndData moreData;




    /**
     * Latest site array, written by the database loader and by loadSiteList's result; loadSiteList
     * checks its length to decide whether to show the pull-to-refresh spinner.
     */
    private SiteListForInfo[] siteList;

    /**
     * Labels for the site picker: slot 0 is "All" and slot i+1 is the connection name of site i.
     * The network loader fills a slot only when that site's response parsed, so a slot can stay
     * null.
     */
    private String[] siteConnectionNameList;
    /**
     * Every account from the last load, in site order; selectedSitePosition indexes into it.
     */
    private ArrayList<Account> accountList;

    /**
     * Accounts handed to the adapter: either the same list as accountList or a one-item list
     * holding the selected site.
     */
    private ArrayList<Account> accountData;
    /**
     * Index of the picked site in accountList, or -1 for all sites; the picker stores which - 1,
     * so choosing "All" (which 0) gives -1.
     */
    private int selectedSitePosition = -1;
    /**
     * Lets a successful re-login start BaseActivity.doSync at most once for this fragment
     * instance.
     */
    private boolean doSyncOnce=true;
    /**
     * The inflated layout is kept so that, with the instance retained, later onCreateView calls
     * return the same view without wiring it again.
     */
    private View baseView,actionBarCustomView;
    /**
     * onCreate sets this false and the first onCreateView sets it back to true after calling
     * setActionbarCustomView.
     */
    private boolean isRetained=true;
    private String TAG="NotebookListFragment";
    public NotebookListFragment() {
    }

    public static NotebookListFragment newInstance() {
        NotebookListFragment fragment = new NotebookListFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the cached view, adapter and loaded data, across
        // configuration changes, so onCreate runs once per instance.
        setRetainInstance(true);
        isRetained=false;
    }
    private Context mContext;
    private TextView txtActionBarTitle, txtActionBarSubtitle;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        // Stored before super so the rest of the fragment can use mContext as the host activity.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listeners and the first loads happen only when no view is cached; a retained
        // instance skips straight to returning baseView.
        if (baseView==null) {
            // Inflated with no parent; the root is cast to SwipeRefreshLayout below.
            baseView = inflater.inflate(R.layout.fragment_notebook_list,null, false);
            // The layout root is the swipe refresh layout itself
            mSwipeRefreshLayout = (SwipeRefreshLayout) baseView;
            // Raises the pull distance needed to fire a refresh to 500 pixels.
            mSwipeRefreshLayout.setDistanceToTriggerSync(500);
            mSwipeRefreshLayout.setOnRefreshListener(new OnNotebookListRefreshListener());

            // The progress bar stays visible until a loader's onPostExecute or an error path hides
            // it.
            progressBar = baseView.findViewById(R.id.notebook_list_progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            mRecyclerView = baseView.findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            if(isRetained==false){
                setActionbarCustomView();
                isRetained=true;
            }
            setHasOptionsMenu(true);
            DebugLog.log(TAG,"[onCreateView]");
            // Fills the list from the local database first, without waiting for the network; the
            // work runs on an AsyncTask and returns at once.
            loadNotebookAndSectionData();

            setActionbarCustomView();
            // Must run before any overflow action, because the actions pass these receivers to
            // SyncManager.sendRequest.
            initCallback();
            // -1 clears the error code; the re-login callbacks below set it to 6 on an
            // incompatible version or to the error code that failed.
            AppController.getInstance().setAppErrorCode(-1);
            // With login type 1 and not the first login, the session is renewed through
            // LoginUtil.reLogin before syncing; otherwise the site list is requested right away.
            if(AppController.getInstance().getLoginType()==1&&!((BaseActivity)mContext).isFirstLogin()) {
                LoginUtil.reLogin(mContext, 0, new ReLoginCallback() {

                    @Override
                    public void onSuccess(String qnotesVersion, String editorVersion) {
                        if (AppController.getInstance().getSSL().equals("https://")) {
                            NukeSSLCerts.nuke();
                        }
                        // When the server's version passes checkAndroidVersion, the error code is
                        // cleared, one sync may start and a newer editor file may be downloaded;
                        // otherwise error code 6 is set and an incompatibility message is shown.
                        if (FunctionUtils.checkAndroidVersion(mContext, qnotesVersion)){
                            AppController.getInstance().setAppErrorCode(-1);
                            // The flag is cleared before the call so a second successful re-login
                            // on this instance does not sync again.
                            if (doSyncOnce) {
                                doSyncOnce = false;
                                if (mContext != null) {
                                    ((BaseActivity) mContext).doSync(false);
                                }
                            }
                            // The editor file is downloaded only when checkEditorVersion returns
                            // true for the server's editor version against the one stored in
                            // AppController.
                            if (FunctionUtils.checkEditorVersion(editorVersion, AppController.getInstance().getEditorVersion()))
                                FileManager.downloadEditorFile(mContext, editorVersion);
                        }else{
                            AppController.getInstance().setAppErrorCode(6);
                            FunctionUtils.showMessage(((BaseActivity)mContext).getCoordinatorLayout(),
                                    getString(R.string.app_not_compatible_string));
                        }
                    }

                    @Override
                    public void onFail(String error,int errorCode) {
                        AppController.getInstance().setAppErrorCode(errorCode);
                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                        progressBar.setVisibility(View.GONE);
                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), error);
                    }
                });
            }else{
                loadSiteList();
            }
            ((BaseActivity)mContext).showProgressDialog();
        }
        return baseView;
    }

    /**
     * One-button dialog whose positive button clears the cached data, marks the user logged out,
     * opens NasLogin and finishes the host.
     */
    private void logout(String message){
        MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(mContext, getString(R.string.logout), message);
        dialog.show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                FunctionUtils.clearAllCache(mContext);
                AppController.getInstance().setIsLogin(false);
                Intent startIntent = new Intent();
                startIntent.setClass(mContext, NasLogin.class);
                startActivity(startIntent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onNegativeButtonButtonClick() {

            }
        });
        // Made non-cancelable after show, so the dialog can only be closed with its button.
        dialog.setCancelable(false);
    }

    /**
     * Created once in onResume and unregistered in onDestroy; each one reloads the list from the
     * database on a table change.
     */
    private SiteObserver siteObserver;
    private NotebookObserver notebookObserver;
    private SectionObserver sectionObserver;


    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only while siteObserver is null, so repeated onResume calls do not
        // register duplicates; true also delivers changes made to URIs below each table URI.
        if (siteObserver == null) {
            siteObserver = new SiteObserver();
            notebookObserver = new NotebookObserver();
            sectionObserver = new SectionObserver();
            mContext.getContentResolver().registerContentObserver(Qnotes3Provider.SITE_TABLE_URI, true, siteObserver);
            mContext.getContentResolver().registerContentObserver(Qnotes3Provider.NOTEBOOK_TABLE_URI, true, notebookObserver);
            mContext.getContentResolver().registerContentObserver(Qnotes3Provider.SECTION_TABLE_URI, true, sectionObserver);
        }
        // A null adapter means nothing has been shown yet, so a blocking loading dialog is shown
        // and sites are fetched. Otherwise the existing adapter is reattached and a reload happens
        // only when AppController's reload flag is set.
        if (mNotebookListRecyclerViewAdapter == null) {
            DebugLog.log(TAG,"[onResume] mNotebookListRecyclerViewAdapter null");
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(true);
            // The dialog is not shown while the host is finishing, since showing a dialog on a
            // finishing activity can fail.
            if (!((Activity) mContext).isFinishing())
                progressDialog.show();

            loadSiteList();
        } else {
            mRecyclerView.setAdapter(mNotebookListRecyclerViewAdapter);
            mRecyclerView.setEnabled(true);
            if (AppController.getInstance().isReload()) {
                // The flag is cleared before loading so the reload happens once per request.
                AppController.getInstance().setReload(false);
                loadSiteList();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters each observer that onResume registered, so no further table change triggers
        // a load.
        super.onDestroy();
        if (siteObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(siteObserver);
        }
        if (notebookObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(notebookObserver);
        }
        if (sectionObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(sectionObserver);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, a reload runs only if AppController asks for one and
        // no load is in progress, judged by the progress bar being gone; the list is hidden until
        // NotebookListLoaderThread makes it visible again.
        if (!hidden&&AppController.getInstance().getReloadNotebook()&&progressBar.getVisibility()==View.GONE){
            AppController.getInstance().setReloadNotebook(false);
            mRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadSiteList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The only item handled here is option_search, which opens SearchResultActivity.
        inflater.inflate(R.menu.options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_search) {
            Intent intent = new Intent();
            intent.setClass(mContext, SearchResultActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);
        toolbar.setTitle(R.string.notebook);
    }

    /**
     * Rebuilds the accounts from the local database: one Account per site, each notebook with its
     * sections, and a trash entry appended to each account. The result is collected off the main
     * thread and published in onPostExecute, so the list on screen changes only once the whole set
     * is read.
     */
    private void loadNotebookAndSectionData() {
        try {
            new AsyncTask<Void, Void, Void>() {
                // each load fills its own list: loads run side by side, and the list is shown only once whole
                final ArrayList<Account> loaded = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... params) {
                    siteList = DBUtility.getAllSite(mContext);
                    // One slot more than the number of sites, so slot 0 can hold "All".
                    siteConnectionNameList = new String[siteList.length + 1];
                    siteConnectionNameList[0] = "All";
                    for (int i = 0; i < siteList.length; i++) {
                        siteConnectionNameList[i + 1] = siteList[i].getConnection_name();

                        Account account = new Account();
                        account.setAccountConnectionId(siteList[i].getConnectionid());
                        account.setAccountMountId(siteList[i].getMount_userid());
                        account.setAccountName(siteList[i].getConnection_name());
                        account.setAccountType(siteList[i].getType());
                        account.setAccountUserSite(siteList[i].getUser_site());
                        // The site's notebooks are looked up by mount user id and connection id,
                        // and each one gets its sections from its local notebook id.
                        ArrayList<Notebook> notebookList = DBUtility.getNotebookFromConnectionID(mContext, siteList[i].getMount_userid(), siteList[i].getConnectionid());
                        if (notebookList != null) {
                            for (Notebook nb : notebookList) {
                                ArrayList<Section> sections = DBUtility.getSectionListFromNbID(mContext, nb.getLocalNbId());
                                nb.setSection_list(sections);
                            }
                            account.setNotebookList(notebookList);
                        }
                        // Trash can entry shown after the account's notebooks
                        Notebook trash = new Notebook();
                        trash.setNb_id(account.getAccountName());
                        // getString needs an attached fragment; when it is not attached, the trash
                        // entry keeps no name.
                        if (isAdded()) {
                            trash.setNb_name(getString(R.string.trash_can));
                        }
                        trash.setNb_type(String.valueOf(60008));
                        trash.setEnabled("1");
                        trash.setIs_default("0");
                        trash.setVer("1");
                        trash.setSection_number("-1");
                        account.getNotebookList().add(trash);

                        loaded.add(account);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread. Both accountData and accountList point at the same
                    // new list, and setRecyclerViewData then applies the site filter.
                    progressBar.setVisibility(View.GONE);
                    accountData = loaded;
                    accountList = accountData;
                    setRecyclerViewData(); 
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Network loader started by loadSiteList. The constructor runs on the thread that creates the
     * task, which remembers the selected account and allocates a new name list; doInBackground
     * fetches and saves each site; onPostExecute publishes the result and restores the site
     * filter.
     */
    private class NotebookListLoaderThread extends AsyncTask<Void, Void, Void> {

        SiteListForInfo[] siteList;
        Account selectedAccount = null;
        ArrayList<Account> loaded; // this load's own list, as in loadNotebookAndSectionData
        public NotebookListLoaderThread(SiteListForInfo[] siteList) {
            this.siteList = siteList;

            // The selected Account object itself is kept so that onPostExecute can find it again
            // in the new list with indexOf, which matches through Account's equality.
            if (accountList != null && selectedSitePosition > -1) {
                selectedAccount = accountList.get(selectedSitePosition);
            }
            loaded = new ArrayList<>(siteList.length);
            siteConnectionNameList = new String[siteList.length + 1];
            siteConnectionNameList[0] = "All";
        }

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.log(TAG,"[NotebookListLoaderThread] doInBackground");
            // For each site, the notebook list is fetched synchronously, parsed into an Account,
            // given the site's connection fields, saved with SyncManager.saveNotebookAndSection
            // and given a trash entry. A site whose response gives a null Account or fails to
            // parse is skipped: it is not added to loaded and its name slot stays null.
            for (int i = 0; i < siteList.length; i++) {
                if (siteList[i].getType().equals("NAS") &&
                        AppController.getInstance().getSSL().equals("https://")) {
                    NukeSSLCerts.nuke();
                }
                String responseData = NotebookAPI.fetchNotebookListSynchronus(mContext, siteList[i].getMount_userid(), siteList[i].getConnectionid(), new APICallback() {
                    @Override
                    public void onSuccess(String responseData) {
                    }

                    @Override
                    public void onError(String error) {
                        // On a request error the spinner is stopped and the error is shown, and
                        // the loop moves on to the next site.
                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), error);
                    }
                });
                try {
                    Gson gson = new Gson();
                    // Gson returns null for a null response string, which the null check below
                    // turns into a skipped site.
                    Account account = gson.fromJson(responseData, Account.class);
                    if (account != null) {
                        account.setAccountName(siteList[i].getConnection_name());
                        account.setAccountType(siteList[i].getType());
                        account.setAccountMountId(siteList[i].getMount_userid());
                        account.setAccountConnectionId(siteList[i].getConnectionid());
                        account.setAccountUserSite(siteList[i].getUser_site());

                        // The parsed notebooks and sections are written to the local database
                        // before the trash entry is added, so only server data is saved.
                        SyncManager.saveNotebookAndSection(mContext, account);
                        Notebook trash = new Notebook();
                        trash.setNb_id(account.getAccountName());
                        trash.setNb_name(getString(R.string.trash_can));
                        trash.setNb_type(String.valueOf(60008));
                        trash.setEnabled("1");
                        trash.setIs_default("0");
                        trash.setVer("1");
                        trash.setSection_number("-1");
                        account.getNotebookList().add(trash);

                        loaded.add(account);
                        // Slot i+1 matches site i; slots of skipped sites stay null, which makes
                        // the site picker refuse to open.
                        siteConnectionNameList[i + 1] = siteList[i].getConnection_name();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DebugLog.log(TAG,"[NotebookListLoaderThread] onPostExecute");
            // accountList is replaced as a whole on the main thread, so other code never sees a
            // partly built list.
            accountList = loaded;
            mRecyclerView.setVisibility(View.VISIBLE);
            DBUtility.notifyNotebookTable(mContext);
            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
            progressBar.setVisibility(View.GONE);
            // The filter follows the remembered account: for accounts [A, B, C] with B selected,
            // finding B again at index 1 keeps position 1 and shows only B; if B is missing,
            // indexOf gives -1 and all accounts are shown.
            if (selectedAccount != null) {
                selectedSitePosition = accountList.indexOf(selectedAccount);
            }
            if (selectedSitePosition > -1) {
                accountData = new ArrayList<>();
                accountData.add(accountList.get(selectedSitePosition));
            } else {
                accountData = accountList;
            }
            // The first load creates the adapter; later loads pass the new accounts to
            // updateBaseItems on the existing one.
            if (mNotebookListRecyclerViewAdapter == null) {
                mNotebookListRecyclerViewAdapter = new NotebookListRecyclerViewAdapter(mContext, accountData, new OnGroupItemClickListener(), new OnListItemOverflowClickListener());
                mRecyclerView.setAdapter(mNotebookListRecyclerViewAdapter);
            } else {
                mNotebookListRecyclerViewAdapter.updateBaseItems(accountData);
            }
            // Dismisses the loading dialog that onResume showed, unless the host is finishing.
            if (progressDialog != null && progressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
                progressDialog.dismiss();
            }
            mRecyclerView.setEnabled(true);
            ((BaseActivity)mContext).hideProgressDialog();
        }
    }
    /**
     * Publishes database-loaded data: it creates the adapter on first use, shows only the selected
     * account when a site is picked, and otherwise updates the rows only when accountData is
     * non-empty, so an empty read leaves the current rows in place.
     */
    private void setRecyclerViewData(){
        if( mNotebookListRecyclerViewAdapter == null) {
            mNotebookListRecyclerViewAdapter = new NotebookListRecyclerViewAdapter(mContext, accountData, new OnGroupItemClickListener(), new OnListItemOverflowClickListener());
            mRecyclerView.setAdapter(mNotebookListRecyclerViewAdapter);
        } else {
            if (selectedSitePosition >= 0 ){
                try {
                    // The selected position can outrun a shorter new list: with two accounts and
                    // position 2, get throws and all of accountData is shown instead.
                    mNotebookListRecyclerViewAdapter.updateBaseItems(accountList.get(selectedSitePosition));
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                    mNotebookListRecyclerViewAdapter.updateBaseItems(accountData);
                }
            } else if (accountData != null && accountData.size() > 0) {
                mNotebookListRecyclerViewAdapter.updateBaseItems(accountData);
            }
        }
        mRecyclerView.setEnabled(true);
    }

    /**
     * Site picker. It lists siteConnectionNameList with the current choice checked at
     * selectedSitePosition + 1 and shows all accounts or just one, built into a new adapter.
     */
    private class OnActionBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Nothing is shown while any label is null, which is the state left by a load in which
            // some site's response did not parse.
            for (String item : siteConnectionNameList) {
                if (item == null) {
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setSingleChoiceItems(siteConnectionNameList, selectedSitePosition + 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picker index which maps to account index which - 1: choosing "All" (0)
                    // stores -1, and choosing the second label (2) shows accountList entry 1.
                    selectedSitePosition = which - 1;
                    txtActionBarSubtitle.setText(siteConnectionNameList[which]);

                    ArrayList<Account> list = new ArrayList<>();
                    if (which == 0) {
                        list.addAll(accountList);
                    } else {
                        list.add(accountList.get(which - 1));
                    }
                    // A fresh adapter replaces the old one, so any expanded rows collapse after a
                    // site is picked.
                    mNotebookListRecyclerViewAdapter = new NotebookListRecyclerViewAdapter(mContext, list, new OnGroupItemClickListener(), new OnListItemOverflowClickListener());
                    mRecyclerView.setAdapter(mNotebookListRecyclerViewAdapter);
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Handles the overflow button of a row. By view type (98 site, 88 notebook, 78 section), as
     * the casts below show, it copies the row's ids into the more* fields, picks a menu resource,
     * and shows a MenuDialog only when a resource was chosen.
     */
    private class OnListItemOverflowClickListener implements OnOverflowButtonClickListener {
        @Override
        public void onClick(View view, int viewType) {
            int position = mRecyclerView.getChildLayoutPosition(view);
            int menuRes = -1;
            morePosition = position;
            switch (viewType) {
                case 98:
                    moreData = mNotebookListRecyclerViewAdapter.getItemAt(position);
                    if (moreData instanceof NotebookListRecyclerViewAdapter.ExpListAccountModel) {
                        NotebookListRecyclerViewAdapter.ExpListAccountModel site = (NotebookListRecyclerViewAdapter.ExpListAccountModel) moreData;
                        // A site with an empty mount user id gets the mount popup; a site with a
                        // mount id gets the other site popup.
                        if (TextUtils.isEmpty(site.getAccount().getAccountMountId()))
                            menuRes = R.menu.menu_notebook_list_site_mount_popup;
                        else
                            menuRes = R.menu.menu_motebook_list_site_popup;
                        moreConnectionID = site.getAccount().getAccountConnectionId();
                        moreConnectionName = site.getAccount().getAccountName();
                        moreMountID = site.getAccount().getAccountMountId();
                        moreAccountName = site.getAccount().getAccountName();
                    }
                    // Set even when the item is not an account model, in which case the title is
                    // the account name from an earlier click.
                    moreTitle = moreAccountName;
                    break;
                case 88:
                    moreData = mNotebookListRecyclerViewAdapter.getItemAt(position);
                    if (moreData instanceof NotebookListRecyclerViewAdapter.ExpListNotebookModel) {
                        NotebookListRecyclerViewAdapter.ExpListNotebookModel notebook = (NotebookListRecyclerViewAdapter.ExpListNotebookModel) moreData;
                        moreDataChildren = notebook.getChildren();
                        moreNotebookName = notebook.getNotebook().getNb_name();
                        moreNotebookID = notebook.getNotebook().getNb_id();

                        moreLocalNotebookID = notebook.getNotebook().getLocalNbId();
                        moreMountID = notebook.getMountID();
                        moreConnectionID = notebook.getConnectionID();
                        moreIsDefault = notebook.isDefault();
                        moreTitle = moreNotebookName;
                        // Menu choice for notebooks: the trash type gets the trash menu, and no
                        // share info gets the cache-only menu. Share type "0" gets the full popup.
                        // Permission "1" gets cache-only. Permission "2" with level "3" gets the
                        // full popup for type "1" and the no-delete popup for type "2", and any
                        // other type gets no menu. Other permissions or levels get cache-only.
                        // Example: type "2", permission "2", level "3" gives the no-delete popup.
                        if (notebook.getNotebook().getNb_type().equals(String.valueOf(60008))) {
                            menuRes = R.menu.menu_notebook_list_trash_popup;
                        } else if (notebook.getNotebook().getShare_info() != null) {
                            if (!notebook.getNotebook().getShare_info().getType().equals("0")) {
                                if (notebook.getNotebook().getShare_info().getPermission().equals("1")) {
                                    menuRes = R.menu.menu_notebook_list_only_cache;
                                } else {
                                    if (notebook.getNotebook().getShare_info().getPermission().equals("2") &&
                                            notebook.getNotebook().getShare_info().getLevel().equals("3")) {
                                        if (notebook.getNotebook().getShare_info().getType().equals("1")) {
                                            menuRes = R.menu.menu_notebook_list_notebook_popup;
                                        } else if (notebook.getNotebook().getShare_info().getType().equals("2")) {
                                            menuRes = R.menu.menu_notebook_list_notebook_popup_no_delete;
                                        }
                                    } else {
                                        menuRes = R.menu.menu_notebook_list_only_cache;
                                    }
                                }
                            } else {
                                menuRes = R.menu.menu_notebook_list_notebook_popup;
                            }
                        } else {
                            menuRes = R.menu.menu_notebook_list_only_cache;
                        }
                    }
                    break;
                case 78:
                    moreData = mNotebookListRecyclerViewAdapter.getItemAt(position);
                    if (moreData instanceof NotebookListRecyclerViewAdapter.ExpListSectionModel) {
                        NotebookListRecyclerViewAdapter.ExpListSectionModel section = (NotebookListRecyclerViewAdapter.ExpListSectionModel) moreData;
                        moreNotebookID = section.getSection().getNb_id();
                        moreSectionID = section.getSection().getSec_id();
                        moreLocalNotebookID = section.getSection().getLocalNbId();
                        moreLocalSectionID = section.getSection().getLocalSecId();
                        moreSectionName = section.getSection().getSec_name();
                        // A section row carries only ids, so the notebook name is read from the
                        // database by the local notebook id.
                        moreNotebookName = DBUtility.getNotebookNameFromLocalNbID(mContext, moreLocalNotebookID);
                        moreMountID = section.getMountID();
                        moreConnectionID = section.getConnectionID();
                        moreIsDefault = section.isDefault();
                        moreTitle = moreSectionName;
                        // Cache-only is the default; it changes only when share info exists with a
                        // non-empty level.
                        menuRes = R.menu.menu_section_list_only_cache;
                        if (section.getSection().getShare_info() != null
                                && !TextUtils.isEmpty(section.getSection().getShare_info().getLevel())) {
                            String type = section.getSection().getShare_info().getType();
                            String permission = section.getSection().getShare_info().getPermission();
                            String level = section.getSection().getShare_info().getLevel();
                            // Type "0" or "1" gets the full section popup. Otherwise permission
                            // "1" keeps cache-only, a level above 2 gets the share popup, level 2
                            // gets the share popup without delete, and a level below 2 keeps
                            // cache-only. Example: type "2", permission "2", level "3" gives the
                            // share popup. Integer.parseInt throws NumberFormatException for a
                            // non-numeric level.
                            if (type.equals("0") || type.equals("1")) {
                                menuRes = R.menu.menu_notebook_list_section_popup;
                            } else {
                                if (permission.equals("1")) {
                                    menuRes = R.menu.menu_section_list_only_cache;
                                } else if (Integer.parseInt(level) > Integer.parseInt("2")) {
                                    menuRes = R.menu.menu_section_popup_for_share;
                                } else if (Integer.parseInt(level) == Integer.parseInt("2")) {
                                    menuRes = R.menu.menu_section_popup_for_share_and_no_delete;
                                }
                            }
                        }
                    }
                    break;
            }
            if (menuRes >= 0) {
                MenuDialog menuDialog = new MenuDialog(mContext, moreTitle, menuRes);
                menuDialog.show(new PopUpItemClickListener());
            }
        }
    }

    /**
     * Runs the chosen overflow action. The SyncParameters are filled from the more* fields at
     * click time, while the dialogs read them later when a button is pressed. The names are copied
     * to finals because the more* ids and names are cleared at the end of onMenuClick.
     */
    private class PopUpItemClickListener implements MenuCallback {
        @Override
        public void onMenuClick(int menuResId) {
            SyncParameters syncParameters = new SyncParameters();
            syncParameters.setNotebookID(moreNotebookID);
            syncParameters.setSectionID(moreSectionID);

            syncParameters.setLocalNotebookID(moreLocalNotebookID);
            syncParameters.setLocalSectionID(moreLocalSectionID);

            syncParameters.setMountUserID(moreMountID);
            syncParameters.setConnectionID(moreConnectionID);
            // Copies made before the fields are cleared, for the cache dialogs whose buttons run
            // later.
            final String tempNotebookName = moreNotebookName;
            final String tempSectionName = moreSectionName;
            switch (menuResId) {
                // A notebook is created locally first, and its ids are sent with ADD_NOTEBOOK so
                // the server request can refer to the local rows.
                case R.id.item_site_add_notebook:
                    new MessageDialogWithEditText(mContext, getString(R.string.add_notebook), null,
                            getString(R.string.new_notebook), null).show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String tag) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // createSectionID holds the new notebook's local id. The next two
                            // lines take the first section of that notebook and the first note of
                            // that section, so they rely on createLocalNotebook having stored at
                            // least one of each; get(0) throws on an empty list.
                            Notebook notebook = SyncManager.createLocalNotebook(mContext, tag, moreMountID, moreConnectionID);
                            String createSectionID = notebook.getLocalNbId();
                            String local_section_id = DBUtility.getSectionListFromNbID(mContext, createSectionID).get(0).getLocalSecId();
                            String local_note_id = DBUtility.getNoteListFromSecID(mContext, local_section_id).get(0).getLocal_note_id();

                            syncParameters.setFirstParameter(tag);
                            syncParameters.setLocalNotebookID(createSectionID);
                            syncParameters.setLocalSectionID(local_section_id);
                            syncParameters.setLocalNoteID(local_note_id);

                            SyncManager.sendRequest(mContext, SyncManager.Action.ADD_NOTEBOOK, syncParameters, createNotebookCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                // The site is cached with "sync_site" and the account name as parameters; notebook
                // and section caching reuse syncSiteCallback with their own keys.
                case R.id.item_site_cache:
                    MessageDialogWithTwoBtn dialogWithTwoBtn = new MessageDialogWithTwoBtn(mContext, getString(R.string.cache_site),
                            getString(R.string.cache_site_message) + ": " + moreAccountName + "?", getString(R.string.str_ok));
                    dialogWithTwoBtn.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            String message = String.format(getString(R.string.site_caching), moreAccountName);
                            FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), message);
                            syncParameters.setFirstParameter("sync_site");
                            syncParameters.setSecondParameter(moreAccountName);
                            SyncManager.sendRequest(mContext, SyncManager.Action.CACHE, syncParameters, syncSiteCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                // After a successful unmount, unmountCallback renews the cookie and then reloads
                // the site list.
                case R.id.item_site_unmount:
                    MessageDialogWithTwoBtn unmountDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.unmount),
                            getString(R.string.unmount_dialog_message) + moreConnectionName, getString(R.string.str_ok));
                    unmountDialog.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            SyncManager.sendRequest(mContext, SyncManager.Action.UNMOUNT, syncParameters, unmountCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                // A section is created locally first, and its notebook and local ids replace the
                // ones taken from the clicked row.
                case R.id.item_notebook_add_section:
                    MessageDialogWithEditText dialog = new MessageDialogWithEditText(mContext,
                            getString(R.string.add_section), null, getString(R.string.new_section), null);
                    dialog.show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String tag) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            Section newSection = SyncManager.createLocalSection(mContext, moreLocalNotebookID, tag, moreMountID, moreConnectionID);
                            syncParameters.setNotebookID(newSection.getNb_id());
                            syncParameters.setLocalNotebookID(newSection.getLocalNbId());
                            syncParameters.setLocalSectionID(newSection.getLocalSecId());
                            syncParameters.setFirstParameter(tag);
                            SyncManager.sendRequest(mContext, SyncManager.Action.ADD_SECTION, syncParameters, createSectionCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                case R.id.item_notebook_rename:
                    // The current notebook name fills the text field when the dialog is built,
                    // which happens before the fields are cleared.
                    MessageDialogWithEditText renameNotebookDialog = new MessageDialogWithEditText(mContext,
                            getString(R.string.rename_notebook), null, getString(R.string.notebook_name), moreNotebookName);
                    renameNotebookDialog.show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String tag) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // The typed name goes out as the first parameter of RENAME_NOTEBOOK.
                            syncParameters.setFirstParameter(tag);
                            SyncManager.sendRequest(mContext, SyncManager.Action.RENAME_NOTEBOOK, syncParameters, renameNotebookCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                case R.id.item_notebook_get_public_link:
                    // Copied to a final because moreNotebookID is cleared before the dialog's
                    // button can run.
                    final String notebookIDForNotebookPublic = moreNotebookID;
                    MessageDialogWithRadioBtn dialogWithRadioBtn = new MessageDialogWithRadioBtn(mContext, getString(R.string.get_public_link), getString(R.string.get_public_link_msg), moreNotebookID, null, null, moreMountID, moreConnectionID, ((BaseActivity) mContext).getCoordinatorLayout());
                    dialogWithRadioBtn.show(new DialogWithRadioBtnCallback() {
                        @Override
                        public void onPositiveButtonClick(String option, String value) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // A separate parameter object with no note or section id, so the link
                            // covers the whole notebook; the chosen value goes first and the
                            // option second. Mount and connection ids are read when the button is
                            // pressed, from the last overflow click.
                            SyncParameters sp = new SyncParameters();
                            sp.setNoteID(null);
                            sp.setSectionID(null);
                            sp.setNotebookID(notebookIDForNotebookPublic);
                            sp.setMountUserID(moreMountID);
                            sp.setConnectionID(moreConnectionID);

                            sp.setFirstParameter(value);
                            sp.setSecondParameter(option);
                            SyncManager.sendRequest(mContext, SyncManager.Action.EDIT_PUBLIC_LINK, sp, new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    if (resultCode == 0) {
                                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.gen_public_link_success));
                                        // On success a local "sync_share_list" broadcast is sent;
                                        // the section variant below does not send one.
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("sync_share_list"));
                                    } else if (resultCode == 1) {
                                        String error = resultData.getString("request_return", "");
                                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                                        progressBar.setVisibility(View.GONE);
                                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                case R.id.item_notebook_share:
                    // Opens the share page for the notebook; no request is sent from here.
                    SharePageActivity.openInstance(mContext, moreNotebookID, moreConnectionID, moreMountID);
                    break;
                case R.id.item_notebook_cache:
                    MessageDialogWithTwoBtn cacheDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.cache_notebook),
                            getString(R.string.cache_notebook_message) + "\n" + getString(R.string.notebook) +
                                    ": " + tempNotebookName, getString(R.string.str_ok));
                    cacheDialog.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            syncParameters.setFirstParameter("sync_notebook");
                            syncParameters.setSecondParameter(tempNotebookName);
                            SyncManager.sendRequest(mContext, SyncManager.Action.CACHE, syncParameters, syncSiteCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                case R.id.item_notebook_delete:
                    // The default notebook is refused with an information dialog and nothing is
                    // sent.
                    if (moreIsDefault) {
                        MessageDialogWithOneBtn dialog1 = new MessageDialogWithOneBtn(mContext,
                                getString(R.string.delete_notebook),
                                getString(R.string.delete_default_notebook_msg));
                        dialog1.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {

                            }

                            @Override
                            public void onNegativeButtonButtonClick() {

                            }
                        });
                    } else {
                        MessageDialogWithTwoBtn deleteDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.delete_notebook),
                                getString(R.string.delete_notebook_dialog_message) + moreNotebookName, getString(R.string.str_ok));
                        deleteDialog.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {
                                // Before the delete request, when moreData is not a group, the
                                // adapter collapses the row at moreData's index.
                                if (!moreData.isGroup()) {
                                    int index = mNotebookListRecyclerViewAdapter.indexOf(moreData);
                                    mNotebookListRecyclerViewAdapter.collapseGroup(index);
                                }
                                UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                                SyncManager.sendRequest(mContext, SyncManager.Action.DELETE_NOTEBOOK, syncParameters, deleteNotebookCallback);
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {
                            }
                        });

                    }
                    break;
                case R.id.item_section_rename:
                    MessageDialogWithEditText renameSectionDialog = new MessageDialogWithEditText(mContext,
                            getString(R.string.rename_section), null,
                            getString(R.string.section_name), moreSectionName);
                    renameSectionDialog.show(new DialogWithEditTextCallback() {
                        @Override
                        public void onPositiveButtonClick(String tag) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // The typed name goes out as the first parameter of RENAME_SECTION;
                            // the section ids come from the row that was clicked.
                            syncParameters.setFirstParameter(tag);
                            SyncManager.sendRequest(mContext, SyncManager.Action.RENAME_SECTION, syncParameters, renameSectionCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                case R.id.item_section_get_public_link:
                    // Final copies of the section and notebook ids, which onMenuClick clears
                    // before the button runs.
                    final String sectionIDForSectionPublic = moreSectionID;
                    final String notebookIDForSectionPublic = moreNotebookID;
                    MessageDialogWithRadioBtn sectionDialogWithRadioBtn = new MessageDialogWithRadioBtn(mContext, getString(R.string.get_public_link), getString(R.string.get_public_link_msg), moreNotebookID, moreSectionID, null, moreMountID, moreConnectionID, ((BaseActivity) mContext).getCoordinatorLayout());
                    sectionDialogWithRadioBtn.show(new DialogWithRadioBtnCallback() {
                        @Override
                        public void onPositiveButtonClick(String option, String value) {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            SyncParameters sp = new SyncParameters();
                            sp.setNoteID(null);
                            sp.setSectionID(sectionIDForSectionPublic);
                            sp.setNotebookID(notebookIDForSectionPublic);
                            sp.setMountUserID(moreMountID);
                            sp.setConnectionID(moreConnectionID);

                            sp.setFirstParameter(value);
                            sp.setSecondParameter(option);
                            SyncManager.sendRequest(mContext, SyncManager.Action.EDIT_PUBLIC_LINK, sp, new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    if (resultCode == 0) {
                                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.gen_public_link_success));
                                    } else if (resultCode == 1) {
                                        String error = resultData.getString("request_return", "");
                                        UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                                        progressBar.setVisibility(View.GONE);
                                        FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
                    break;
                case R.id.item_section_move_to:
                    // The default section cannot be moved and gets an information dialog; the
                    // title is formatted with a count of "1".
                    if (moreIsDefault) {
                        MessageDialogWithOneBtn dialog1 = new MessageDialogWithOneBtn(mContext,
                                String.format(getString(R.string.move_to_title), "1"),
                                getString(R.string.update_default_section_msg));
                        dialog1.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {

                            }

                            @Override
                            public void onNegativeButtonButtonClick() {

                            }
                        });
                    } else {
                        MessageDialogWithSpinner moveToSectionDialog = new MessageDialogWithSpinner(mContext, String.format(getString(R.string.move_to_title), "1"), getString(R.string.notebook), moreMountID, moreConnectionID, 0);
                        moveToSectionDialog.show(new DialogWithSpinnerCallback() {

                            @Override
                            public void onPositiveButtonClick(Object... objs) {
                                // The spinner dialog returns the target notebook in objs[0]. Only
                                // when it has an id is the section row removed from the adapter at
                                // once and the target's ids put in place of the source notebook
                                // ids; the section ids stay the same.
                                Notebook notebook = (Notebook) objs[0];
                                if (notebook.getNb_id() != null) {
                                    mNotebookListRecyclerViewAdapter.remove(moreData);
                                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                                    syncParameters.setNotebookID(notebook.getNb_id());
                                    syncParameters.setLocalNotebookID(notebook.getLocalNbId());
                                    SyncManager.sendRequest(mContext, SyncManager.Action.MOVE_TO_SECTION, syncParameters, moveSectionCallback);
                                }
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {

                            }
                        });
                    }
                    break;
                case R.id.item_section_add_notes:
                    // Opens the editor in create mode for the clicked section, passing its server
                    // and local ids; no dialog or request is involved.
                    Intent intent = new Intent(mContext, NoteEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("notes_mode", "create_mode");
                    bundle.putString(NoteEditorActivity.NOTEBOOK_ID, moreNotebookID);
                    bundle.putString(NoteEditorActivity.SECTION_ID, moreSectionID);
                    bundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, moreLocalNotebookID);
                    bundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, moreLocalSectionID);
                    bundle.putString(NoteEditorActivity.MOUNT_USERID, moreMountID);
                    bundle.putString(NoteEditorActivity.CONNECTION_ID, moreConnectionID);
                    bundle.putString("service", "default");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.item_section_delete:
                    // The default section cannot be deleted; the information dialog reuses the
                    // notebook-delete title.
                    if (moreIsDefault) {
                        MessageDialogWithOneBtn dialog1 = new MessageDialogWithOneBtn(mContext,
                                getString(R.string.delete_notebook),
                                getString(R.string.delete_default_section_msg));
                        dialog1.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {

                            }

                            @Override
                            public void onNegativeButtonButtonClick() {

                            }
                        });
                    } else {
                        MessageDialogWithTwoBtn deleteSectionDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.delete_section),
                                getString(R.string.delete_section_dialog_message) + moreSectionName, getString(R.string.str_ok));
                        deleteSectionDialog.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {
                                // The section ids, local ids and connection ids taken from the row
                                // at click time go out with DELETE_SECTION.
                                UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                                SyncManager.sendRequest(mContext, SyncManager.Action.DELETE_SECTION, syncParameters, deleteSectionCallback);
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {
                            }
                        });
                    }
                    break;
                case R.id.item_section_share:
                    // Section variant of the share page, with no note id.
                    SharePageActivity.openInstance(mContext, moreNotebookID, moreSectionID, null, moreConnectionID, moreMountID);
                    break;
                case R.id.item_section_sync:
                    MessageDialogWithTwoBtn syncDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.cache_section),
                            getString(R.string.cache_section_message) + "\n" + getString(R.string.section) + ": " + tempSectionName, getString(R.string.str_ok));
                    syncDialog.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            // "sync_section" and the section name mirror the site and notebook
                            // cache keys.
                            syncParameters.setFirstParameter("sync_section");
                            syncParameters.setSecondParameter(tempSectionName);
                            SyncManager.sendRequest(mContext, SyncManager.Action.CACHE, syncParameters, syncSiteCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                case R.id.item_trash_empty:
                    // For the trash row, moreNotebookID is the account name stored as nb_id when
                    // the trash entry was built, and mount and connection ids come from the
                    // notebook model.
                    MessageDialogWithTwoBtn emptyTrashcanDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.empty_trash_can), getString(R.string.empty_trash_can_message), getString(R.string.str_ok));
                    emptyTrashcanDialog.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // emptyTrashcanCallback stops the spinner on both outcomes.
                            SyncManager.sendRequest(mContext, SyncManager.Action.EMPTY_TRASH, syncParameters, emptyTrashcanCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
                case R.id.item_trash_restore:
                    MessageDialogWithTwoBtn restoreAllNotesDialog = new MessageDialogWithTwoBtn(mContext, getString(R.string.restore_all_notes), getString(R.string.restore_all_notes_message), getString(R.string.str_ok));
                    restoreAllNotesDialog.show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
                            // restoreAllNotesCallback reports the outcome and stops the spinner.
                            SyncManager.sendRequest(mContext, SyncManager.Action.RESTORE_ALL_TRASH, syncParameters, restoreAllNotesCallback);
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {
                        }
                    });
                    break;
            }
            // The ids and names are cleared after every menu click so a later click cannot reuse
            // them; local ids, mount id and connection id are left as they are.
            moreNotebookID = null;
            moreNotebookName = null;
            moreSectionID = null;
            moreSectionName = null;
        }
    }

    /**
     * Builds the receivers used by the menu actions, each on a Handler of the calling thread,
     * which is the main thread when called from onCreateView. The common shape is: resultCode 0
     * shows a success message and stops the spinner; 1 stops it and shows the "request_return"
     * text; any other code changes nothing.
     */
    private void initCallback() {
        unmountCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.unmount_success));
                    // After an unmount, GET_COOKIE runs through doRequest before the site list is
                    // reloaded; if that fails, only the spinner is stopped.
                    SyncManager.doRequest(mContext, SyncManager.Action.GET_COOKIE, new SyncParameters(), new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == 0) {
                                loadSiteList();
                            } else {
                                UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                            }
                        }
                    });
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        // Receives ADD_NOTEBOOK results; the notebook rows themselves come back through the
        // database observers.
        createNotebookCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.add_notebook_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        deleteNotebookCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.delete_notebook_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        renameNotebookCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.rename_notebook_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        createSectionCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.add_section_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        renameSectionCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.rename_section_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        deleteSectionCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.delete_section_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        // Receives MOVE_TO_SECTION results; the moved section's row was already removed from the
        // adapter before the request.
        moveSectionCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.move_section_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        emptyTrashcanCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.empty_trash_can_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        restoreAllNotesCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), getString(R.string.restore_all_notes_success));
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
        // Shared by the site, notebook and section cache actions; success shows no message, since
        // the site action already showed one when it started.
        syncSiteCallback = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                } else if (resultCode == 1) {
                    String responseData = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), responseData);
                }
            }
        };
    }

    /**
     * A pull first asks the host to refresh; only on success is the site list reloaded, and on
     * failure the spinner is stopped.
     */
    public class OnNotebookListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            ((BaseActivity) mContext).doRefresh(new SimpleCallback() {
                @Override
                public void onSuccess() {
                    loadSiteList();
                }

                @Override
                public void onFail() {
                    setSwipeRefreshLayoutRefreshing(false);
                }
            });
        }
    }


    /**
     * Requests the site list and, on success, starts NotebookListLoaderThread with it. The spinner
     * is shown only when sites are already known, because the first load uses the progress bar
     * instead.
     */
    public void loadSiteList() {
        if (siteList != null && siteList.length > 0) {
            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, true);
        }
        // The Handler is bound to the main looper, so the result runs on the main thread whatever
        // thread calls this method.
        SyncManager.sendRequest(mContext, SyncManager.Action.SITE_INFO, new SyncParameters(), new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    // The site array arrives as a Serializable under "request_return" and replaces
                    // siteList before the loader starts.
                    siteList = (SiteListForInfo[]) resultData.getSerializable("request_return");
                    new NotebookListLoaderThread(siteList).execute();
                    ((BaseActivity) mContext).drawerSyncBtn.callOnClick();
                } else if (resultCode == 1) {
                    // On failure every loading indicator this fragment or the host may be showing
                    // is turned off before the message is shown.
                    String errorMsg = resultData.getString("request_return", "");
                    UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, false);
                    progressBar.setVisibility(View.GONE);
                    FunctionUtils.showMessage(((BaseActivity) mContext).getCoordinatorLayout(), errorMsg);
                    ((BaseActivity)mContext).hideProgressDialog();
                    if (progressDialog != null && progressDialog.isShowing() && !((Activity) mContext).isFinishing())
                        progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reloads the list from the database when the site table changes; the Handler is created by
     * the constructor, so onChange runs on the thread that built the observer, which is the main
     * thread via onResume.
     */
    private class SiteObserver extends ContentObserver {

        public SiteObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.log(TAG,"[SiteObserver] onChange");
            loadNotebookAndSectionData();
        }
    }

    /**
     * Same reload as SiteObserver, for changes to the notebook table.
     */
    private class NotebookObserver extends ContentObserver {

        public NotebookObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.log(TAG,"[NotebookObserver] onChange");
            loadNotebookAndSectionData();
        }
    }

    /**
     * Same reload as SiteObserver, for changes to the section table.
     */
    private class SectionObserver extends ContentObserver {

        public SectionObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.log(TAG,"[SectionObserver] onChange");
            loadNotebookAndSectionData();
        }
    }

    public void setActionbarCustomView (){

    }

    /**
     * Null-checked because it can be called before onCreateView has set the layout.
     */
    public void setSwipeRefreshLayoutRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout != null)
            UiUtils.setSwipeRefreshLayoutRefreshing(mSwipeRefreshLayout, isRefreshing);
    }

    /**
     * Row tap handler. The trash row opens the note list in trash mode, a section row opens its
     * notes in section mode, and any other row, or a row whose view holds no ViewHolder tag,
     * toggles its expansion.
     */
    public class OnGroupItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildPosition(v);
            if (mNotebookListRecyclerViewAdapter.getItemViewType(position) == 88) {
                NotebookListRecyclerViewAdapter.ViewHolder holder = (NotebookListRecyclerViewAdapter.ViewHolder)
                        v.getTag();
                // The trash row is recognised by its displayed title matching the trash string.
                if (holder != null && holder.mTitleText.getText().toString().equals(getString(R.string.trash_can))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(NoteListActivity.MOUNT_USERID, holder.mountID);
                    bundle.putString(NoteListActivity.CONNECTION_ID, holder.connectionID);
                    bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.TRASH_MODE);
                    if (mListener != null) {
                        mListener.onStateChange(bundle);
                    }
                    return;
                }
            } else if (mNotebookListRecyclerViewAdapter.getItemViewType(position) == 78) {
                NotebookListRecyclerViewAdapter.ViewHolder holder = (NotebookListRecyclerViewAdapter.ViewHolder)
                        v.getTag();
                MultiLevelExpIndListAdapter.ExpIndData data = mNotebookListRecyclerViewAdapter.getItemAt(position);
                boolean viewOnly = false;
                if (data instanceof NotebookListRecyclerViewAdapter.ExpListSectionModel) {
                    NotebookListRecyclerViewAdapter.ExpListSectionModel section = (NotebookListRecyclerViewAdapter.ExpListSectionModel) data;
                    moreNotebookID = section.getSection().getNb_id();
                    // viewOnly stays false when the section has no share info or permission, since
                    // any exception is caught here.
                    try{
                        viewOnly = section.getSection().getShare_info().getPermission().equals("1");
                    }catch (Exception e){
                        DebugLog.log(e.getMessage());
                    }
                }
                if (holder != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(NoteListActivity.SECTION_NAME, holder.mTitleText.getText().toString());
                    bundle.putString(NoteListActivity.SECTION_ID, holder.id);
                    // moreNotebookID is set just above only for a section model; otherwise it
                    // keeps its last value.
                    bundle.putString(NoteListActivity.NOTEBOOK_ID, moreNotebookID);
                    bundle.putString(NoteListActivity.LOCAL_SECTION_ID, holder.localID);
                    bundle.putString(NoteListActivity.MOUNT_USERID, holder.mountID);
                    bundle.putString(NoteListActivity.CONNECTION_ID, holder.connectionID);
                    bundle.putBoolean(SEC_VIEWONLY, viewOnly);
                    bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.SECTION_MODE);
                    if (mListener != null) {
                        mListener.onStateChange(bundle);
                    }
                    return;
                }
            }
            // Reached for site rows, non-trash notebook rows and rows without a holder, expanding
            // or collapsing them.
            mNotebookListRecyclerViewAdapter.toggleGroup(position);
        }
    }

    /**
     * Opens a task's section. It finds the account by connection id, where two empty ids also
     * match, then finds the notebook with a probe Notebook and the section with a probe Section,
     * expanding groups as needed. It returns false with a toast when the notebook or section
     * cannot be found, and true after sending the section bundle to mListener.
     */
    public boolean openNotebookAndSection(TaskListModel.TaskListBean taskListBean, String connectionId, String mountUserId) {
        String nb_id = taskListBean.getNb_id();
        String sec_id = taskListBean.getSec_id();

        Account siteItem = null;
        for (Account item : accountData) {
            if (TextUtils.isEmpty(item.getAccountConnectionId()) && TextUtils.isEmpty(connectionId)) {
                siteItem = item;
                break;
            } else if (TextUtils.equals(item.getAccountConnectionId(), connectionId)) {
                siteItem = item;
                break;
            }
        }

        int sitePosition = mNotebookListRecyclerViewAdapter.indexOf(siteItem);

        Notebook nbData = new Notebook();
        nbData.setNb_id(nb_id);
        nbData.setConnectionid(connectionId);
        nbData.setMount_userid(mountUserId);
        int notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);

        // A negative index means the notebook row is not visible yet: the site is expanded, the
        // search repeated and the notebook expanded so its sections appear.
        if (notePosition < 0) {
            mNotebookListRecyclerViewAdapter.expandGroup(sitePosition);
            notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);
            mNotebookListRecyclerViewAdapter.expandGroup(notePosition);

            if (notePosition < 0) {
                Toast.makeText(mContext, R.string.str_nb_section_removed, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        int scrollPosition;
        NotebookListRecyclerViewAdapter.ExpListNotebookModel model = (NotebookListRecyclerViewAdapter.ExpListNotebookModel) mNotebookListRecyclerViewAdapter.getItemAt(notePosition);
        if (model != null) {
            // The view scrolls past the notebook by its section count so its sections are on
            // screen: a notebook at row 4 with section_number "3" scrolls to row 7. parseInt
            // throws for a non-numeric count.
            scrollPosition = notePosition + Integer.parseInt(model.getNotebook().getSection_number());
        } else {
            scrollPosition = notePosition;
        }
        mRecyclerView.scrollToPosition(scrollPosition);

        Section secData = new Section();
        secData.setSec_id(sec_id);
        int sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);

        // The notebook is expanded only when the section is not already visible.
        if (sectionPosition < 0) {
            mNotebookListRecyclerViewAdapter.expandGroup(notePosition);
            sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);
            if (sectionPosition < 0) {
                Toast.makeText(mContext, R.string.str_nb_section_removed, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        NotebookListRecyclerViewAdapter.ExpListSectionModel sectionModel = (NotebookListRecyclerViewAdapter.ExpListSectionModel) mNotebookListRecyclerViewAdapter.getItemAt(sectionPosition);

        Section section = sectionModel.getSection();
        Bundle bundle = new Bundle();
        bundle.putString(NoteListActivity.SECTION_NAME, section.getSec_name());
        bundle.putString(NoteListActivity.SECTION_ID, section.getSec_id());
        bundle.putString(NoteListActivity.NOTEBOOK_ID, section.getNb_id());
        bundle.putString(NoteListActivity.LOCAL_SECTION_ID, section.getLocalSecId());
        bundle.putString(NoteListActivity.MOUNT_USERID, mountUserId);
        bundle.putString(NoteListActivity.CONNECTION_ID, connectionId);
        bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.SECTION_MODE);
        if (mListener != null) {
            mListener.onStateChange(bundle);
        }
        return true;
    }

    /**
     * Opens an item from a share list and returns the note id for the caller to open. Type 3 or
     * less finds and scrolls to the notebook, type 2 or less also opens the section, and only type
     * 1 returns the note id. Unlike the task overload, nothing here reports a missing notebook or
     * section.
     */
    public String openNotebookAndSection(ShareDataModel shareWithMeData) throws Exception{
        String connectionId = shareWithMeData.getAccount();
        String mountUserId = shareWithMeData.getUserSite();
        String noteId=null;
        String notebookId=null;
        String sectionId=null;
        // The account comes from getAccount and the mount user id from getUserSite; the three ids
        // are read only for the two known subtypes and stay null otherwise.
        if (shareWithMeData instanceof MySharedDataModel){
            MySharedDataModel mySharedDataModel=(MySharedDataModel)shareWithMeData;
            notebookId = mySharedDataModel.getNotebookId();
            sectionId = mySharedDataModel.getSectionId();
            noteId=mySharedDataModel.getNoteId();
        }else if (shareWithMeData instanceof ShareWithMeModel){
            ShareWithMeModel shareWithMeModel=(ShareWithMeModel)shareWithMeData;
            notebookId = shareWithMeModel.getNotebookId();
            sectionId = shareWithMeModel.getSectionId();
            noteId=shareWithMeModel.getNoteId();
        }
        Account siteItem = null;
        for (Account item : accountData) {
            if (TextUtils.isEmpty(item.getAccountConnectionId()) && TextUtils.isEmpty(connectionId)) {
                siteItem = item;
                break;
            } else if (TextUtils.equals(item.getAccountConnectionId(), connectionId)) {
                siteItem = item;
                break;
            }
        }

        int sitePosition = mNotebookListRecyclerViewAdapter.indexOf(siteItem);
        int notePosition=-1;

        // Above type 3, notePosition stays -1 and the section step is also skipped, since its
        // condition is stricter.
        if (shareWithMeData.getType()<=3){
            Notebook nbData = new Notebook();
            nbData.setNb_id(notebookId);
            nbData.setConnectionid(connectionId);
            nbData.setMount_userid(mountUserId);
            notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);

            if (notePosition < 0) {
                mNotebookListRecyclerViewAdapter.expandGroup(sitePosition);
                notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);
                mNotebookListRecyclerViewAdapter.expandGroup(notePosition);
            }

            int scrollPosition;
            NotebookListRecyclerViewAdapter.ExpListNotebookModel model = (NotebookListRecyclerViewAdapter.ExpListNotebookModel) mNotebookListRecyclerViewAdapter.getItemAt(notePosition);
            if (model != null) {
                scrollPosition = notePosition + Integer.parseInt(model.getNotebook().getSection_number());
            } else {
                scrollPosition = notePosition;
            }
            mRecyclerView.scrollToPosition(scrollPosition);
        }

        Section secData = new Section();
        secData.setSec_id(sectionId);

        if (shareWithMeData.getType()<=2){
            int sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);

            if (sectionPosition < 0) {
                mNotebookListRecyclerViewAdapter.expandGroup(notePosition);
                sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);

            }
            NotebookListRecyclerViewAdapter.ExpListSectionModel sectionModel = (NotebookListRecyclerViewAdapter.ExpListSectionModel) mNotebookListRecyclerViewAdapter.getItemAt(sectionPosition);
            Section section = sectionModel.getSection();
            Bundle bundle = new Bundle();
            bundle.putString(NoteListActivity.SECTION_NAME, section.getSec_name());
            bundle.putString(NoteListActivity.SECTION_ID, section.getSec_id());
            bundle.putString(NoteListActivity.NOTEBOOK_ID, section.getNb_id());
            bundle.putString(NoteListActivity.LOCAL_SECTION_ID, section.getLocalSecId());
            bundle.putString(NoteListActivity.MOUNT_USERID, shareWithMeData.getUserSite());
            bundle.putString(NoteListActivity.CONNECTION_ID, shareWithMeData.getAccount());
            bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.SECTION_MODE);
            if (mListener != null) {
                mListener.onStateChange(bundle);
            }
        }
        // Example: type 2 opens the section and returns null, while type 1 opens the section and
        // returns the note's id.
        if (shareWithMeData.getType()==1){
            return noteId;
        }
        return null;
    }

    /**
     * Opens a note's section using the same lookup, expansion and scrolling as the task overload,
     * but with no not-found check and no return value.
     */
    public void openNotebookAndSection(NoteInfo noteInfo,String connectionId,String mountUserId ){
        String nb_id = noteInfo.getNb_id();
        String sec_id=noteInfo.getSec_id();
        Account siteItem = null;
        for (Account item : accountData) {
            if (TextUtils.isEmpty(item.getAccountConnectionId()) && TextUtils.isEmpty(connectionId)) {
                siteItem = item;
                break;
            } else if (TextUtils.equals(item.getAccountConnectionId(), connectionId)) {
                siteItem = item;
                break;
            }
        }

        int sitePosition = mNotebookListRecyclerViewAdapter.indexOf(siteItem);

        Notebook nbData = new Notebook();
        nbData.setNb_id(nb_id);
        nbData.setConnectionid(connectionId);
        nbData.setMount_userid(mountUserId);
        int notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);

        // As in the task overload, the site and then the notebook are expanded when the notebook
        // row is not visible.
        if (notePosition < 0) {
            mNotebookListRecyclerViewAdapter.expandGroup(sitePosition);
            notePosition = mNotebookListRecyclerViewAdapter.indexOf(nbData);
            mNotebookListRecyclerViewAdapter.expandGroup(notePosition);
        }

        int scrollPosition;
        NotebookListRecyclerViewAdapter.ExpListNotebookModel model = (NotebookListRecyclerViewAdapter.ExpListNotebookModel) mNotebookListRecyclerViewAdapter.getItemAt(notePosition);
        if (model != null) {
            scrollPosition = notePosition + Integer.parseInt(model.getNotebook().getSection_number());
        } else {
            scrollPosition = notePosition;
        }
        mRecyclerView.scrollToPosition(scrollPosition);

        Section secData = new Section();
        secData.setSec_id(sec_id);

        int sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);

        // The notebook is expanded again only if the section row is not already visible.
        if (sectionPosition < 0) {
            mNotebookListRecyclerViewAdapter.expandGroup(notePosition);
            sectionPosition = mNotebookListRecyclerViewAdapter.indexOf(secData);
        }

        NotebookListRecyclerViewAdapter.ExpListSectionModel sectionModel = (NotebookListRecyclerViewAdapter.ExpListSectionModel) mNotebookListRecyclerViewAdapter.getItemAt(sectionPosition);

        Section section = sectionModel.getSection();
        Bundle bundle = new Bundle();
        bundle.putString(NoteListActivity.SECTION_NAME, section.getSec_name());
        bundle.putString(NoteListActivity.SECTION_ID, section.getSec_id());
        bundle.putString(NoteListActivity.NOTEBOOK_ID, section.getNb_id());
        bundle.putString(NoteListActivity.LOCAL_SECTION_ID, section.getLocalSecId());
        bundle.putString(NoteListActivity.MOUNT_USERID, mountUserId);
        bundle.putString(NoteListActivity.CONNECTION_ID, connectionId);
        bundle.putInt(NoteListActivity.NOTE_LIST_MODE, NoteListActivity.SECTION_MODE);
        if (mListener != null) {
            mListener.onStateChange(bundle);
        }
    }

    private void searchNotebookByName(ShareDataModel shareDataModel){
        new Account();
    }

}
