/*
 * Runs the app's main screen, where a drawer chooses a top-level list and a stack of up to three
 * panes shows that list, a note list and a note editor. There are two drawers: the full navigation
 * views and the mini drawer of icons. Both call switchFragment to put a list fragment into the
 * primary container. State-switch listeners move containers from the major area into the minor
 * pane as the user goes deeper, and onBackPressed reverses those moves step by step. The activity
 * also registers receivers for sync start, sync result, mount, network and sync-trigger events,
 * starts syncs through re-login and a package-scoped broadcast, and ends logout by clearing caches
 * and opening the login screen. A local "show_notebook" broadcast opens one note, chosen from a
 * note link, a task or shared data.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.Interface.IServer;
import com.zendavel.mobile.qnotes3.adapter.NavigationDrawerListAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.fragment.BaseFragment;
import com.zendavel.mobile.qnotes3.fragment.MountFragment;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;
import com.zendavel.mobile.qnotes3.fragment.NoteListFragment;
import com.zendavel.mobile.qnotes3.fragment.NotebookListFragment;
import com.zendavel.mobile.qnotes3.fragment.SettingsFragment;
import com.zendavel.mobile.qnotes3.fragment.ShareFragment;
import com.zendavel.mobile.qnotes3.fragment.TagListFragment;
import com.zendavel.mobile.qnotes3.fragment.TaskListFragment;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.model.ConnectionMethodViewModel;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.sync.NetworkChangeReceiver;
import com.zendavel.mobile.qnotes3.sync.SyncCookieHandler;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.sync.SyncTriggerReceiver;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.GlideApp;
import com.zendavel.mobile.qnotes3.util.GlideOkHttpClient;
import com.zendavel.mobile.qnotes3.util.LoginUtil;
import com.zendavel.mobile.qnotes3.util.NoteUtil;
import com.zendavel.mobile.qnotes3.util.NukeSSLCerts;
import com.zendavel.mobile.qnotes3.util.ReLoginCallback;
import com.zendavel.mobile.qnotes3.util.SimpleCallback;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_AndroidVersion;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BaseActivity extends BaseActionBarActivity implements IServer{


    /**
     * Portrait mode uses this drawer, unlocked. Landscape locks it closed, and the side navigation
     * view and the mini drawer take over navigation.
     */
    private DrawerLayout        drawer;
    private CoordinatorLayout   coordinatorLayout;
    private NavigationView      navigationView;
    /**
     * On phones, onWindowFocusChanged resizes this view so it leaves room for the floating action
     * button.
     */
    private NavigationView      navigationViewMain;
    private RelativeLayout      miniDrawer;
    private FloatingActionButton fabAction;

    //navi
    private RelativeLayout.LayoutParams mFragmentContainerLayoutparams;
    private Toolbar             mToolbarMajor;
    private Toolbar             mToolbarMinor;
    private RelativeLayout      mMajorContainer;
    private RelativeLayout      mMinorContainer;
    /**
     * Each of the three frames below is inflated without a parent and moved between
     * mMajorContainer and mMinorContainer. A view can have only one parent, so every move removes
     * it from its old container before addView; otherwise addView throws.
     */
    private FrameLayout         primaryFragmentContainer;
    private FrameLayout         secondaryFragmentContainer;
    private FrameLayout         tertiaryFragmentContainer;

    /**
     * Shown and hidden together with the minor pane in landscape, and hidden whenever the editor
     * fills the screen.
     */
    private                View placeHolderOne;

    private static           String                TAG = "BaseActivity";
    private static final String                NOW_FRAGMENT_TAG = "now_fragment_tag";
    /**
     * Static, so getNowFragment works without an instance. It holds the top-level list in the
     * primary container and becomes null while the share fragment is shown, so callers must handle
     * null.
     */
    private static BaseFragment nowFragment;

    /**
     * Holds the drawer that the navigation view contains, while drawerListMain belongs to the main
     * navigation view. Both share the same click logic, and their checked rows are kept in step.
     */
    private        ExpandableListView          drawerList;
    private        ActionMode                  actionMode;
    private        ExpandableListView          drawerListMain;

    private TextView tvNetworkMsg;
    private RelativeLayout rlNoteSortingView;

    //fragment
    private ShareFragment               shareFragment;
    private NotebookListFragment        notebookListFragment;
    private TagListFragment             tagListFragment;
    private TaskListFragment            taskListFragment;
    private SettingsFragment            settingsFragment;
    private MountFragment               mountFragment;
    /**
     * Replaced each time a primary list asks for a note list. The old instance is removed first,
     * so only one sits in the secondary container.
     */
    private NoteListFragment            noteListFragment;

    //mini drawer btn
    public  ImageView miniDrawerNotebook;
    private ImageView miniDrawerTag;
    private ImageView miniDrawerTask;
    private ImageView miniDrawerShare;
    private ImageView miniDrawerSettings;
    private ImageView miniDrawerMount;

    private View headerView;
    private ProgressBar headerUsageProgressBar;
    private TextView        headerUsageText;
    private ImageView userProfileImage;

    /**
     * Each ID plus one is the flat row in the drawer lists, because the header view takes row 0.
     * For example, tagListFragmentID 1 maps to row 2. The switch statements in the listeners
     * depend on this offset.
     */
    private final int   notebookListFragmentID = 0;
    private final int   tagListFragmentID = 1;
    private final int   taskListFragmentID = 2;
    private final int   shareListFragmentID = 3;
    private final int   settingFragmentID = 4;
    private final int   mountFragmentID = 5;

    /**
     * Started in onCreate and stopped in onDestroy through removeRunnable.
     */
    private              SyncCookieHandler   syncCookieHandler;
    private              SyncReceiver        syncReceiver;
    private              SyncStartReceiver   syncStartReceiver;
    private              MountedReceiver     mountedReceiver;
    private              NetworkChangeReceiver networkChangeReceiver;
    private              SyncTriggerReceiver syncTriggerReceiver;
    private              BroadcastReceiver   showNotebooksBroadcastReceiver;

    private              boolean showLoginOK = false;
    /**
     * Set by startSyncBtnRotation and cleared by stopSyncBtnRotation, so repeated start or stop
     * calls during one sync do the work only once. The value is mirrored into AppController.
     */
    private              boolean isSyncing   = false;
    /**
     * Set when shared data opens a note, and cleared by every switchFragment(int). While it is
     * true, onBackPressed returns to the share list instead of unwinding panes.
     */
    private              boolean isShared;
    private              boolean isWidthSet  = false;

    /**
     * Written only by onConfigurationChanged. It is still false on the first setUpActionbarToggle
     * call in onCreate, so that call takes the landscape branch until onConfigurationChanged runs
     * it again.
     */
    private boolean         isPortrait;
    public  static final String FIRST_LOGIN = "first_login";
    public  static final String SHOW_LOGIN_OK = "show_login_ok";

    public ImageButton drawerSyncBtn;
    private ImageButton drawerSyncBtnMain;
    private TextView                drawerLastSyncText;
    private TextView                drawerLastSyncTextMain;

    /**
     * Read from the FIRST_LOGIN extra. It enables the initializing progress dialog and lets doSync
     * skip re-login once; doSync then clears it.
     */
    private boolean firstLogin = false;
    /**
     * Created in onCreate so hideProgressDialog has a dialog to dismiss even when
     * showProgressDialog never replaced it.
     */
    private ProgressDialog      initDialog = null;
    private Menu				noteEditorLinkMenu;

    public static String TYPE_NOTE_LINK = "type_note_link";
    public static String TYPE_TASK = "type_task";

    /**
     * Comes from the "server" intent extra or from setServer, and is returned by getServer for the
     * IServer interface.
     */
    protected QCL_Server SelServer = null;
    /**
     * The editor most recently created by SecondaryFragmentStateChangeListener. The image and file
     * dispatch methods forward to it and do nothing while it is null.
     */
    public static NoteEditorFragment noteEditorFragment;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One-shot flag: it is cleared before the message shows, so the notice appears on one
        // resume only.
        if(AppController.getInstance().isShowPermissionDeniedMsg()){
            AppController.getInstance().setShowPermissionDeniedMsg(false);
            FunctionUtils.showMessage(coordinatorLayout, getString(R.string.permission_denied_msg));
        }

        // Also runs from the connection-method observer, so the header follows address changes
        // whether they happen in the foreground or while paused.
        updateConnectionInfo();
    }

    /**
     * Updates only the header currently held in headerView. initHeader runs twice, so after
     * onCreate that is the second header, which belongs to drawerListMain.
     */
    private void updateConnectionInfo(){
        // Guards calls made before initHeader has inflated a header.
        if (headerView == null){
            return;
        }

        headerView.findViewById(R.id.progressbar_parent_layout).setVisibility(View.GONE);
        // A loopback address gets a fixed label in place of the raw address.
        if(AppController.getInstance().getNASIP().equals("127.0.0.1"))
        {
            ((TextView) headerView.findViewById(R.id.txt_account_id)).setText("myQNAPcloud Link");
        }
        else
        {
            ((TextView) headerView.findViewById(R.id.txt_account_id)).setText(AppController.getInstance().getNASIP());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (AppController.getInstance().getSSL().equals("https://")) {
            NukeSSLCerts.nuke();
        }

        // Clears the section, connection, mount user and tag selections kept in AppController, so
        // the lists start with nothing selected.
        AppController.getInstance().setBaseActivityContext(mContext);
        AppController.getInstance().setSelectLocalSectionID(null);
        AppController.getInstance().setSelectConnectionID(null);
        AppController.getInstance().setSelectMountUserID(null);
        AppController.getInstance().setSelectTagID(null);

        Intent intent = getIntent();
        if(null!=intent) {
            // getParcelableExtra returns null when the extra is absent, which leaves SelServer
            // null and falls through to the stored server id.
            SelServer = (QCL_Server) intent.getParcelableExtra("server");
        }

        Log.e(TAG, "[onCreate] sel server null? "+(SelServer==null));
        SharedPreferences preferences = getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        String serverId = preferences.getString("serverID","");
        // An id from the intent's server takes precedence over the one stored in preferences. If
        // both are empty, Glide keeps its default loader.
        if((null!=SelServer && !TextUtils.isEmpty(SelServer.getUniqueID())) || !TextUtils.isEmpty(serverId)){
            if(null!=SelServer && !TextUtils.isEmpty(SelServer.getUniqueID()))
            {
                serverId = SelServer.getUniqueID();
            }

            // Replacing Glide's GlideUrl loader makes every later image load in the app use this
            // OkHttp client, which is built for the chosen server id.
            OkHttpClient okHttpClient = GlideOkHttpClient.getSignedOkHttpClient(getApplicationContext(),serverId );
            //override Glide
            GlideApp.get(getApplicationContext())
                    .getRegistry()
                    .replace(GlideUrl.class, InputStream.class,
                            new OkHttpUrlLoader.Factory(okHttpClient));
        }

        mToolbarMajor = findViewById(R.id.toolbar_major);
        mToolbarMinor= findViewById(R.id.toolbar_minor);

        // initDialog must exist before any receiver calls hideProgressDialog, which dismisses it
        // unconditionally.
        initDialog = new ProgressDialog(mContext);

        syncCookieHandler = new SyncCookieHandler(mContext);
        syncCookieHandler.startGetCookie();

        // Registered before any view lookups, and onDestroy unregisters each receiver that is
        // non-null.
        initReceiver();

        fabAction = (FloatingActionButton) findViewById(R.id.fab_action);

        fabAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden while the floating-action screen is open. onActivityResult shows it again
                // for request code 90 only when the result is RESULT_OK.
                fabAction.hide(true);
                Intent intent = new Intent(BaseActivity.this, FloatingActionActivity.class);
                startActivityForResult(intent, 90);
            }
        });

        miniDrawer = findViewById(R.id.miniDrawer);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        showLoginOK = getIntent().getBooleanExtra(SHOW_LOGIN_OK, false);
        if (showLoginOK) {
            FunctionUtils.showMessage(coordinatorLayout, getString(R.string.loginOK));
        }

        firstLogin = getIntent().getBooleanExtra(FIRST_LOGIN, false);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationViewMain = (NavigationView) findViewById(R.id.nav_view_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // setUpActionbarToggle dereferences drawer, so it runs only when the layout supplied one.
        if (drawer != null) {
            setUpActionbarToggle();
        }

        drawerLastSyncText = (TextView) findViewById(R.id.txt_last_update);
        drawerLastSyncTextMain = (TextView) findViewById(R.id.txt_last_update_main);
        // The stored value is a millisecond count kept as a string. When it is null, the label is
        // followed by an empty second line.
        String lastSyncTime = AppController.getInstance().getLastSyncTime();

        drawerLastSyncText.setText(getString(R.string.last_update) + "\n"
                + (lastSyncTime == null ? "" : FunctionUtils.getDate(Long.parseLong(lastSyncTime))));
        drawerLastSyncTextMain.setText(getString(R.string.last_update) + "\n"
                + (lastSyncTime == null ? "" : FunctionUtils.getDate(Long.parseLong(lastSyncTime))));
        drawerSyncBtn = (ImageButton) findViewById(R.id.sync_btn);
        drawerSyncBtnMain = (ImageButton) findViewById(R.id.sync_btn_main);
        // Both sync buttons call doSync(true), so a manual sync goes through re-login for login
        // type 1.
        drawerSyncBtn.setOnClickListener(new DrawerSyncButtonClickListener());
        drawerSyncBtnMain.setOnClickListener(new DrawerSyncButtonClickListener());

        // All six icons share one listener class that branches on the clicked view's id.
        miniDrawerNotebook = (ImageView) miniDrawer.findViewById(R.id.notebook);
        miniDrawerNotebook.setOnClickListener(new OnMiniDrawerItemClickListener());
        miniDrawerTag = (ImageView) miniDrawer.findViewById(R.id.tag);
        miniDrawerTag.setOnClickListener(new OnMiniDrawerItemClickListener());
        miniDrawerTask = (ImageView) miniDrawer.findViewById(R.id.task_management);
        miniDrawerTask.setOnClickListener(new OnMiniDrawerItemClickListener());
        miniDrawerShare = (ImageView) miniDrawer.findViewById(R.id.shared_management);
        miniDrawerShare.setOnClickListener(new OnMiniDrawerItemClickListener());
        miniDrawerSettings = (ImageView) miniDrawer.findViewById(R.id.settings);
        miniDrawerSettings.setOnClickListener(new OnMiniDrawerItemClickListener());
        miniDrawerMount = (ImageView) miniDrawer.findViewById(R.id.mount);
        miniDrawerMount.setOnClickListener(new OnMiniDrawerItemClickListener());

        // Matches the initial nowFragment, the notebook list.
        miniDrawerNotebook.setSelected(true);

        drawerList = (ExpandableListView) findViewById(R.id.exp_lv_drawer);
        drawerListMain = (ExpandableListView) findViewById(R.id.exp_lv_drawer_main);
        // Each list gets its own adapter instance.
        NavigationDrawerListAdapter expandableListViewAdapter = new NavigationDrawerListAdapter(this, null);
        drawerList.setAdapter(expandableListViewAdapter);
        NavigationDrawerListAdapter expandableListViewAdapterMain = new NavigationDrawerListAdapter(this, null);
        drawerListMain.setAdapter(expandableListViewAdapterMain);

        // Two headers are inflated because a view can be attached to only one list. The second
        // call leaves headerView pointing at headerMain.
        View header = initHeader();
        View headerMain = initHeader();

        drawerList.addHeaderView(header);
        // An empty footer view is added to each list.
        drawerList.addFooterView(new View(BaseActivity.this));
        drawerList.setOnGroupClickListener(new OnDrawerListGroupClickListener());
        drawerListMain.addHeaderView(headerMain);
        drawerListMain.addFooterView(new View(BaseActivity.this));
        drawerListMain.setOnGroupClickListener(new OnDrawerListGroupClickListener());


        tvNetworkMsg = (TextView)findViewById(R.id.rl_network_msg);
        rlNoteSortingView = (RelativeLayout)findViewById(R.id.rl_note_sorting);
        shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentById(R.id.share_fragment);
        // The share fragment starts hidden. switchFragment shows it only for shareListFragmentID.
        getSupportFragmentManager().beginTransaction().hide(shareFragment).commit();


        // Only this first notebook list gets a PrimaryFragmentStateChangeListener here. Tag and
        // task lists get theirs when switchFragment creates them.
        notebookListFragment = new NotebookListFragment();
        notebookListFragment.setStateSwitchListener(new PrimaryFragmentStateChangeListener());
        nowFragment = notebookListFragment;

        // Row 1 is the notebook group, because row 0 is the header.
        drawerListMain.setItemChecked(1, true);
        drawerList.setItemChecked(1, true);

        mMinorContainer = (RelativeLayout) findViewById(R.id.fragment_container_minor);
        mMajorContainer = (RelativeLayout) findViewById(R.id.fragment_container_major);

        primaryFragmentContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.frame_primary, null);
        secondaryFragmentContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.frame_secondary, null);
        tertiaryFragmentContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.frame_tertiary, null);

        // All three frames are attached with primary added last. In a RelativeLayout, children
        // added later draw on top, so the primary frame covers the others.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMajorContainer.addView(tertiaryFragmentContainer, params);
        mMajorContainer.addView(secondaryFragmentContainer, params);
        mMajorContainer.addView(primaryFragmentContainer, params);

        //remove the secondary and tertiary containers again after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMajorContainer.removeView(secondaryFragmentContainer);
                mMajorContainer.removeView(tertiaryFragmentContainer);
            }
        }, 1000);

        // The fragment is added to R.id.primary_fragment, a container inside
        // primaryFragmentContainer, so that frame must already be attached.
        if (!nowFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.primary_fragment, nowFragment, nowFragment.getClass().getSimpleName()).commit();
            nowFragment.setToolbar(mToolbarMajor);
        }

        placeHolderOne = findViewById(R.id.placeHolder1);

        // A Configuration carrying only the current orientation is built and passed to
        // onConfigurationChanged, so the portrait or landscape layout and isPortrait are set at
        // creation.
        Configuration config = new Configuration();
        config.orientation = getResources().getConfiguration().orientation;
        onConfigurationChanged(config);

        showNotebooksBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Database lookups run on a worker thread, and every view or fragment change is
                // posted back with runOnUiThread.
                new Thread(() -> {
                    if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals(TYPE_NOTE_LINK)) {

                        NoteInfo noteInfo = intent.getParcelableExtra("share_data");
                        final String note_id = noteInfo.getNote_id();
                        // The note cannot open while offline unless a local copy exists (a
                        // non-null local id), so the no-cache dialog is shown instead.
                        if(!FunctionUtils.isNetworkConnected(context) && DBUtility.getNote(BaseActivity.this, note_id, true).getLocal_note_id() == null ) {
                                runOnUiThread(() -> {
                                    showNoCacheDialog();
                                });
                                return;
                        }

                        final String mountUserID = noteInfo.getMountUserID();
                        final String connectionID = noteInfo.getConnectionID();
                        runOnUiThread(() -> {
                            // callOnClick runs the mini-drawer listener at once, which makes
                            // nowFragment the notebook list before the cast on the next line.
                            miniDrawerNotebook.callOnClick();
                                ((NotebookListFragment) nowFragment).openNotebookAndSection(noteInfo,connectionID,mountUserID);
                                showNotes(note_id);
                        });
                    }
                    else if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals(TYPE_TASK)) {

                        runOnUiThread(() -> {
                            // Both runOnUiThread calls from this worker thread are posted to the
                            // main queue in order, so the notebook list is selected before the
                            // second runnable casts nowFragment.
                            miniDrawerNotebook.callOnClick();
                        });
                        final TaskListModel.TaskListBean task = intent.getParcelableExtra("task_data");
                        // Only the mount user and connection id columns are requested, because
                        // they are all openNotebookAndSection needs here.
                        final NoteInfo noteInfoTask = DBUtility.getNoteInfo(BaseActivity.this, task.getNote_id(), true, new String[]{"mount_userid", "connectionid"});
                        final String mountUserID = noteInfoTask.getMountUserID();
                        final String connectionID = noteInfoTask.getConnectionID();

                        runOnUiThread(() -> {
                                // The note is shown only when the notebook list reports that it
                                // found the task's notebook and section.
                                final boolean isFindNoteSucess = ((NotebookListFragment)nowFragment).openNotebookAndSection(task,connectionID,mountUserID);
                                if (isFindNoteSucess) {
                                    showNotes(task.getNote_id());
                                }
                        });
                    } else {
                        final ShareDataModel shareData = intent.getParcelableExtra("share_data");
                        // One-element array, so the UI-thread lambda can pass the opened note id
                        // back to this thread.
                        final String[] noteId = {""};
                        // The latch makes the worker wait until the UI thread has opened the
                        // notebook and set noteId[0]. countDown sits outside the try block, so a
                        // failure in openNotebookAndSection still releases the wait.
                        final java.util.concurrent.CountDownLatch opened = new java.util.concurrent.CountDownLatch(1);
                        runOnUiThread(() -> {
                            miniDrawerNotebook.callOnClick();
                            try {
                                noteId[0] = ((NotebookListFragment) nowFragment).openNotebookAndSection(shareData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            opened.countDown();
                        });
                        try {
                            opened.await();
                        } catch (InterruptedException e) {
                            // If the worker is interrupted while waiting, it stops without setting
                            // isShared or showing a note.
                            return;
                        }

                        // Makes the next back press return to the share list.
                        isShared = true;

                        // An empty id means no note was opened, so nothing more happens.
                        if (!TextUtils.isEmpty(noteId[0])) {
                            Note n = DBUtility.getNote(BaseActivity.this, noteId[0], true);
                            // The no-cache dialog appears only when all three hold: the note has a
                            // local id, its stored content is empty, and there is no network. In
                            // every other case the note is opened.
                            if (!TextUtils.isEmpty(n.getLocal_note_id()) && TextUtils.isEmpty(DBUtility.getNoteContent(BaseActivity.this, n.getLocal_note_id(), false).getContent()) && !FunctionUtils.isNetworkConnected(BaseActivity.this)) {
                                runOnUiThread(() -> {
                                    showNoCacheDialog();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    showNotes(noteId[0]);
                                });
                            }
                        }
                    }
                }).start();
            }
        };

        // Only local broadcasts reach this receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(showNotebooksBroadcastReceiver, new IntentFilter("show_notebook"));

        ConnectionMethodViewModel connectionMethodViewModel = new ViewModelProvider(BaseActivity.this).get(ConnectionMethodViewModel.class);
        // The observer is tied to this activity's lifecycle, so it stops delivering after
        // destruction. The IP argument is only logged; updateConnectionInfo reads the address from
        // AppController.
        connectionMethodViewModel.getConnectionMethod().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String IP) {
                Log.d(TAG, "[onCreate] observer nas ip= " + IP);

                updateConnectionInfo();
            }
        });

        // Runs on its own thread to keep the database write off the main thread.
        new Thread(() -> DBUtility.resetNoteDecryptStatus(getApplicationContext(),false)).start();

        AppCompatDelegate.setDefaultNightMode(UiUtils.getDarkModeValue());
    }

    public static BaseFragment getNowFragment() {
        return nowFragment;
    }

    /**
     * Each call inflates a new header, reassigns headerView and the usage, profile and name views,
     * and wires the logout button. The fields therefore point at the last header built.
     */
    private View initHeader() {

        headerView = getLayoutInflater().inflate(R.layout.item_drawer_header, null);
        // Called after headerView is assigned, so the new header's account line is filled right
        // away.
        updateConnectionInfo();

        headerUsageProgressBar = (ProgressBar)headerView.findViewById(R.id.progress_consumption);
        headerUsageText = (TextView)headerView.findViewById(R.id.txt_consumption_value);
        userProfileImage = (ImageView)headerView.findViewById(R.id.img_profile_pic);
        UiUtils.setUserPic(mContext,userProfileImage);
        ((TextView)headerView.findViewById(R.id.txt_account_name)).setText(AppController.getInstance().getUserDisplayName());
        ((ImageView)headerView.findViewById(R.id.img_settings_logout)).setOnClickListener(v -> logoutProcess());
        return headerView;
    }

    /**
     * The database checks run in doInBackground, and the dialog is shown from onPostExecute on the
     * main thread.
     */
    private void logoutProcess(){
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, "[checkAnyUnsyncData]");
                // Runs first so that newly created notes are queued before the "note" sync query
                // counts them.
                checkUnsyncNote();
                // Unsynced data exists if any of the notebook, section or note queues is
                // non-empty. The checks stop at the first non-empty one.
                Boolean isUnSyncData  = DBUtility.getIDinSync(BaseActivity.this,"notebook").size() > 0 ||
                        DBUtility.getIDinSync(BaseActivity.this,"section").size() > 0 ||
                        DBUtility.getIDinSync(BaseActivity.this,"note").size() > 0;

                Log.d(TAG, isUnSyncData ? "[checkAnyUnsyncData] there are unsync data" : "[checkAnyUnsyncData] No unsync data");
                return isUnSyncData;
            }

            @Override
            protected void onPostExecute(Boolean isUnSyncData) {
                super.onPostExecute(isUnSyncData);
                showLogoutDialog(isUnSyncData);
            }
        }.execute();
    }

    /**
     * Re-queues every note whose status is "create" or "sync_create" through
     * SyncManager.updateSyncData. Any exception is only printed, so logout goes on with whatever
     * was queued.
     */
    private void checkUnsyncNote(){
        try {
            List<Note> noteList = DBUtility.getNoteListForLogoutInfo(this);
            for(int i=0; i < noteList.size(); i++){
                Note note = noteList.get(i);
                if(note.getNoteStatus()!=null && (note.getNoteStatus().equals("sync_create") || note.getNoteStatus().equals("create"))){
                    SyncManager.updateSyncData(this, note.getLocal_note_id(), "note");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog(final boolean hasUnSyncData) {

        new MessageDialogWithTwoBtn(mContext, getString(R.string.logout),
                getString(hasUnSyncData ? R.string.logout_with_unsync_data_msg : R.string.logout_without_unsync_data_msg),
                getString(R.string.str_ok)).
                show(new DialogCallback() {
                    @Override
                    public void onPositiveButtonClick() {
                        // The flag tells the sync result paths to finish the logout. SyncReceiver
                        // and doSync's offline branch both check it and then run
                        // CloseLogoutUIHandler.
                        AppController.getInstance().setTriggerLogout(true);
                        if(hasUnSyncData){
                            // With pending changes, logout waits for a sync to finish first. The
                            // false argument skips re-login.
                            doSync(false);
                        }else {
                            new CloseLogoutUIHandler().sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onNegativeButtonButtonClick() {
                        // Cancelling clears the flag, so a later sync result does not log the user
                        // out.
                        AppController.getInstance().setTriggerLogout(false);
                    }
                });
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    /**
     * Must run on a thread with a Looper, because it may create a Handler. Callers in this class
     * call it from the main thread.
     */
    public void showNotes(final String noteId) {
        /*
         * retry until the note can be read from the database
         */
        final Note note = DBUtility.getNote(BaseActivity.this, noteId, true);
        // An empty server id means the note is not in the database yet, so the method retries
        // every 500 ms. It has no retry limit.
        if (TextUtils.isEmpty(note.getNote_id())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNotes(noteId);
                }
            }, 500);
            return;
        }

        // NOTE_ID gets the server id and LOCAL_NOTE_ID the local one, and the same pairing applies
        // to notebooks and sections.
        String noteID = note.getNote_id();
        String note_id = note.getLocal_note_id();
        String notebookID = note.getLocal_nb_id();
        String originNotebookID = note.getNb_id();
        String sectionID = note.getLocal_sec_id();
        final Bundle bundle = new Bundle();
        bundle.putString(NoteEditorActivity.NOTE_ID, noteID);
        bundle.putString(NoteEditorActivity.LOCAL_NOTE_ID, note_id);
        bundle.putString(NoteEditorActivity.MOUNT_USERID, note.getMount_userid());
        bundle.putString(NoteEditorActivity.CONNECTION_ID, note.getConnectionid());
        bundle.putString(NoteEditorActivity.SECTION_ID, note.getSec_id());
        bundle.putString("notes_mode", "socket_mode");
        bundle.putString("service", "default");
        bundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, notebookID);
        bundle.putString(NoteEditorActivity.NOTEBOOK_ID, originNotebookID);
        bundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, sectionID);
        // Calls the editor-opening listener directly, the same step a note list takes when a note
        // is tapped.
        new SecondaryFragmentStateChangeListener().onStateChange(bundle);

    }

    private void showNoCacheDialog() {

        MessageDialogWithOneBtn dialog = new MessageDialogWithOneBtn(this, getString(R.string.error), getString(R.string.offline_dialog_content));
        dialog.show(new DialogCallback() {
            @Override
            public void onPositiveButtonClick() {
                // Closing the dialog also steps back once.
                onBackPressed();
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
    }

    private void initReceiver() {
        syncReceiver = new SyncReceiver();
        IntentFilter syncIntentFilter = new IntentFilter("sync_action");
        // API 33 and later require an export flag on context-registered receivers. These receivers
        // use RECEIVER_EXPORTED there, and older versions use the two-argument form.
        if(QCL_AndroidVersion.isTiramisuOrLatter())
        {
            registerReceiver(syncReceiver,syncIntentFilter ,RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(syncReceiver, syncIntentFilter);
        }

        syncStartReceiver = new SyncStartReceiver();
        IntentFilter syncStartIntentFilter = new IntentFilter("sync_start");
        if(QCL_AndroidVersion.isTiramisuOrLatter())
        {
            registerReceiver(syncStartReceiver,syncStartIntentFilter,RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(syncStartReceiver, syncStartIntentFilter);
        }

        mountedReceiver = new MountedReceiver();
        IntentFilter mountIntentFilter = new IntentFilter("com.zendavel.mobile.qnotes3.mount_broadcast");
        if(QCL_AndroidVersion.isTiramisuOrLatter())
        {
            registerReceiver(mountedReceiver,mountIntentFilter,RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(mountedReceiver, mountIntentFilter);
        }

        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter chageIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered without a flag on every API level, for the system connectivity-change action.
        registerReceiver(networkChangeReceiver, chageIntentFilter);

        syncTriggerReceiver = new SyncTriggerReceiver();
        // This action is the one triggerSync broadcasts with this app's package set.
        IntentFilter syncTriggerIntentFilter = new IntentFilter("com.zendavel.mobile.qnotes3.sync_trigger");
        if(QCL_AndroidVersion.isTiramisuOrLatter())
        {
            registerReceiver(syncTriggerReceiver,syncTriggerIntentFilter,RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(syncTriggerReceiver, syncTriggerIntentFilter);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Phones only: the main navigation view is made the screen width minus the button width
        // minus 32 dp. For example, 1080 px minus a 168 px button minus 96 px (32 dp at density 3)
        // gives 816 px.
        if (!FunctionUtils.isTablet(mContext)) {
            int deviceWidth = FunctionUtils.getScreenWidth(mContext);
            ViewGroup.LayoutParams miniLP = navigationViewMain.getLayoutParams();
            miniLP.width = deviceWidth - fabAction.getWidth() - (int) FunctionUtils.convertDpToPixel(32f, mContext);
            navigationViewMain.setLayoutParams(miniLP);
            navigationViewMain.requestLayout();
        }
    }

    public void showProgressDialog() {
        // Shown only during the first login, and not while the activity is finishing.
        if (firstLogin && !isFinishing()) {
            initDialog = ProgressDialog.show(mContext, getResources().getString(R.string.initializing),
                    getResources().getString(R.string.please_wait), true);
        }
    }

    public void hideProgressDialog() {
        if (!isFinishing()) {
            // Dismisses whichever dialog initDialog holds: the one from onCreate or the one from
            // showProgressDialog.
            initDialog.dismiss();
        }
    }

    private void setReceiverState(int state) {
        ComponentName component = new ComponentName(this, NetworkChangeReceiver.class);
        getPackageManager().setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }

    private void setUpActionbarToggle() {

        // Portrait adds a drawer toggle to the major toolbar. Landscape removes the navigation
        // icon and its listener, because the side navigation view is always visible there.
        if (isPortrait) {

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, mToolbarMajor, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawer.addDrawerListener(toggle);
            toggle.syncState();

        } else {
            mToolbarMajor.setNavigationIcon(null);
            mToolbarMajor.setNavigationOnClickListener(null);
        }
    }

    private void syncTagList() {
        // One GET_TAG_LIST request is sent per stored site, with that site's connection and mount
        // user. The ResultReceiver overrides nothing, so results are ignored here.
        List<SiteListForInfo> sites = new ArrayList<SiteListForInfo>();
        sites.addAll(new ArrayList<SiteListForInfo>(Arrays.asList(DBUtility.getAllSite(this))));

        for (SiteListForInfo site : sites) {
            SyncParameters params = new SyncParameters();
            params.setConnectionID(site.getConnectionid());
            params.setMountUserID(site.getMount_userid());
            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            };
            SyncManager.sendRequest(this, SyncManager.Action.GET_TAG_LIST, params, resultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters every receiver registered in initReceiver and onCreate, and stops the cookie
        // handler's runnable.
        super.onDestroy();

        if (syncReceiver != null)
            unregisterReceiver(syncReceiver);

        if (syncStartReceiver != null)
            unregisterReceiver(syncStartReceiver);

        if (networkChangeReceiver != null)
            unregisterReceiver(networkChangeReceiver);

        if (syncCookieHandler != null)
            syncCookieHandler.removeRunnable();

        if (mountedReceiver != null)
            unregisterReceiver(mountedReceiver);

        if(syncTriggerReceiver != null)
            unregisterReceiver(syncTriggerReceiver);

        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(showNotebooksBroadcastReceiver);
    }

    public void showNoNetworkUI(boolean networkStatus) {
        // The flag is true for offline. False shows the reconnected banner and hides it after
        // three seconds; true shows the offline banner until the next call.
        if (!networkStatus) {
            tvNetworkMsg.setText(R.string.str_network_reconnected);
            tvNetworkMsg.setBackgroundResource(R.color.network_hint_ok);

            new Handler().postDelayed(()->{
                tvNetworkMsg.setVisibility(View.GONE);
            },3000);

        } else {
            tvNetworkMsg.setText(R.string.str_network_offline);
            tvNetworkMsg.setBackgroundResource(R.color.network_hint_error);
            tvNetworkMsg.setVisibility(View.VISIBLE);
        }
    }

    public void showNoteSortingUI(boolean isShow) {
            rlNoteSortingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public RelativeLayout getNoteSortingView() {
        return  rlNoteSortingView;
    }

    public void doSync(boolean isRelogin) {
        // check the network available
        if (!FunctionUtils.isNetworkConnected(mContext)) {
            stopSyncBtnRotation();
            stopLoading();
            showSyncErrorDialog(getString(R.string.sync_error_network));
            if(AppController.getInstance().isTriggerLogout()){
                new CloseLogoutUIHandler().sendEmptyMessage(0);
            }
            return;
        }

        // Only login type 1 goes through re-login and version checks. Any other type triggers sync
        // directly.
        if (AppController.getInstance().getLoginType() != 1) {
            startSyncBtnRotation();
            triggerSync();
            return;
        }

        startSyncBtnRotation();
        // A sync without re-login, or the first sync after login, triggers at once and then clears
        // firstLogin, so later manual syncs re-login.
        if (!isRelogin || isFirstLogin()) {
            AppController.getInstance().setSyncType(1);
            triggerSync();
            firstLogin = false;
        } else {
            // Mode 1 of reLogin. On success, the app version must be compatible before the sync
            // starts; a newer editor version is downloaded first when checkEditorVersion asks for
            // it.
            LoginUtil.reLogin(mContext,1, new ReLoginCallback() {
                @Override
                public void onSuccess(final String lastAppVersion, final String lastEditorVersion) {
                    boolean isCompatible = FunctionUtils.checkAndroidVersion(mContext, lastAppVersion);
                    if (isCompatible) {
                        AppController.getInstance().setAppErrorCode(-1);
                        AppController.getInstance().setSyncType(1);
                        boolean isNeedToDownload = FunctionUtils.checkEditorVersion(lastEditorVersion, AppController.getInstance().getEditorVersion());
                        if(isNeedToDownload){
                            FileManager.downloadEditorFile(mContext, lastEditorVersion);
                        }
                        triggerSync();
                    } else {
                        // Error code 6 marks an incompatible app version. The sync is not started,
                        // and the spinners are stopped.
                        AppController.getInstance().setAppErrorCode(6);
                        stopSyncBtnRotation();
                        stopLoading();
                        FunctionUtils.showMessage(coordinatorLayout, getString(R.string.app_not_compatible_string));
                    }
                }

                @Override
                public void onFail(String errString, int errCode) {
                    AppController.getInstance().setAppErrorCode(errCode);
                    // the login engine reports a failed login on its own thread
                    runOnUiThread(() -> {
                        stopSyncBtnRotation();
                        hideProgressDialog();
                        new MessageDialogWithOneBtn(BaseActivity.this, null, errString).show();
                    });
                }
            });
        }
    }

    /**
     * Same network, login-type and re-login checks as doSync, using mode 2. The result goes to the
     * caller through callback.onSuccess or onFail instead of starting a sync.
     */
    public void doCheckVersion(final SimpleCallback callback){
        // check the network available
        if (!FunctionUtils.isNetworkConnected(mContext)) {
            showSyncErrorDialog(getString(R.string.sync_error_network));
            callback.onFail();
            return;
        }

        if (AppController.getInstance().getLoginType() != 1) {
            callback.onSuccess();
            return;
        }

        LoginUtil.reLogin(mContext,2, new ReLoginCallback() {
            @Override
            public void onSuccess(final String lastAppVersion, final String lastEditorVersion) {
                boolean isCompatible = FunctionUtils.checkAndroidVersion(mContext, lastAppVersion);
                if (isCompatible) {
                    AppController.getInstance().setAppErrorCode(-1);
                    AppController.getInstance().setSyncType(1);
                    boolean isNeedToDownload = FunctionUtils.checkEditorVersion(lastEditorVersion, AppController.getInstance().getEditorVersion());
                    if(isNeedToDownload){
                        FileManager.downloadEditorFile(mContext, lastEditorVersion);
                    }
                    callback.onSuccess();
                } else {
                    AppController.getInstance().setAppErrorCode(6);
                    callback.onFail();
                    // An incompatible version calls onFail first and then offers to update. The
                    // positive button passes this app's package name to FunctionUtils.linkToApp.
                    new MessageDialogWithTwoBtn(mContext, getString(R.string.error),
                            getString(R.string.app_not_compatible_string), getString(R.string.update_now_string), getString(R.string.update_later_string)).
                            show(new DialogCallback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    FunctionUtils.linkToApp(mContext, "com.zendavel.mobile.qnotes3");
                                }

                                @Override
                                public void onNegativeButtonButtonClick() {

                                }
                            });
                }
            }

            @Override
            public void onFail(String errString, int errCode) {
                AppController.getInstance().setAppErrorCode(errCode);
                runOnUiThread(() -> {
                    // The message and callback.onFail both run on the main thread.
                    FunctionUtils.showMessage(coordinatorLayout, errString);
                    callback.onFail();
                });
            }
        });
    }

    /**
     * Re-login in mode 3. The same version checks apply, but an incompatible version only shows a
     * message before onFail.
     */
    public void doRefresh(SimpleCallback callback) {
        // check the network available
        if (!FunctionUtils.isNetworkConnected(mContext)) {
            showSyncErrorDialog(getString(R.string.sync_error_network));
            callback.onFail();
            return;
        }

        if (AppController.getInstance().getLoginType() != 1) {
            callback.onSuccess();
            return;
        }

        LoginUtil.reLogin(mContext,3, new ReLoginCallback() {
            @Override
            public void onSuccess(final String lastAppVersion, final String lastEditorVersion) {

                boolean isCompatible = FunctionUtils.checkAndroidVersion(mContext, lastAppVersion);
                if (isCompatible) {
                    AppController.getInstance().setAppErrorCode(-1);
                    AppController.getInstance().setSyncType(1);
                    boolean isNeedToDownload = FunctionUtils.checkEditorVersion(lastEditorVersion, AppController.getInstance().getEditorVersion());
                    if(isNeedToDownload){
                        FileManager.downloadEditorFile(mContext, lastEditorVersion);
                    }
                    callback.onSuccess();
                } else {
                    AppController.getInstance().setAppErrorCode(6);
                    FunctionUtils.showMessage(coordinatorLayout, getString(R.string.app_not_compatible_string));
                    callback.onFail();
                }
            }

            @Override
            public void onFail(final String errString, int errCode) {
                AppController.getInstance().setAppErrorCode(errCode);
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MessageDialogWithOneBtn(BaseActivity.this, null, errString).show();
                    }
                });
                // This onFail runs on the callback's thread, not inside the posted runnable, so it
                // can run before the error dialog appears.
                callback.onFail();
            }
        });
    }

    /**
     * Sets sync type 1 again, because every caller path reaches here and the sync reads that type.
     */
    private void triggerSync() {
        Log.e(TAG, "[triggerSync]");
        AppController.getInstance().setSyncType(1);
        Bundle bundle = new Bundle();
        Intent intentBroadcast = new Intent("com.zendavel.mobile.qnotes3.sync_trigger");
        bundle.putString("com.zendavel.mobile.qnotes3.sync_trigger", "com.zendavel.mobile.qnotes3.sync_trigger");
        intentBroadcast.putExtras(bundle);
        // Setting the package restricts delivery to this app's receivers, including the
        // SyncTriggerReceiver registered in initReceiver.
        intentBroadcast.setPackage(getPackageName());//deliver only to this app
        sendBroadcast(intentBroadcast);
    }

    public void startSyncBtnRotation() {
        // Guarded by isSyncing, so a second start during a sync neither restarts the animation nor
        // reloads it.
        if (!isSyncing) {
            isSyncing = true;
            AppController.getInstance().setSyncStatus(isSyncing);
            Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.button_rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            // Posted to the main thread because the method is public and can be called off it. The
            // same Animation instance drives both buttons.
            runOnUiThread(()->{
                drawerSyncBtn.startAnimation(rotation);
                drawerSyncBtnMain.startAnimation(rotation);
            });
        }
    }

    public void stopSyncBtnRotation() {
        if (isSyncing) {
            drawerSyncBtn.clearAnimation();
            drawerSyncBtnMain.clearAnimation();

            // After a sync, the last-update text is refreshed from AppController, using the same
            // format as onCreate.
            String lastSyncTime = AppController.getInstance().getLastSyncTime();
            drawerLastSyncText.setText(getString(R.string.last_update) + "\n"
                    + (lastSyncTime == null ? "" : FunctionUtils.getDate(Long.parseLong(lastSyncTime))));
            drawerLastSyncTextMain.setText(getString(R.string.last_update) + "\n"
                    + (lastSyncTime == null ? "" : FunctionUtils.getDate(Long.parseLong(lastSyncTime))));

            isSyncing = false;
            AppController.getInstance().setSyncStatus(isSyncing);
            Log.d(TAG, "[finish syncing]");
            // Always sends false here, telling listeners that syncing has stopped.
            sendSyncCompleteBroadcast(isSyncing);
        }
    }

    private void sendSyncCompleteBroadcast(boolean isSync) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("sync_status", isSync);
        Intent intent = new Intent("sync_status_action");
        intent.putExtras(bundle);
        // No package is set on this intent, unlike the one from triggerSync.
        sendBroadcast(intent);
    }

    private void stopLoading() {
        // Only the notebook list has a swipe-refresh indicator to stop. Other lists and a null
        // nowFragment are skipped.
        if (nowFragment instanceof NotebookListFragment) {
            ((NotebookListFragment) nowFragment).setSwipeRefreshLayoutRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 90 belongs to the floating-action screen opened from fabAction.
        if (requestCode == 90) {
            if (resultCode == RESULT_OK) {
                fabAction.show(true);
            }
        } else {
            // Any other result goes to the deepest visible pane only: editor first, then note
            // list, then primary list.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tertiary_fragment);
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
            fragment = getSupportFragmentManager().findFragmentById(R.id.secondary_fragment);
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }

            fragment = getSupportFragmentManager().findFragmentById(R.id.primary_fragment);
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    private void increaseDragWidth() throws NoSuchFieldException, IllegalAccessException {
        Field mDragger = drawer.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
        mDragger.setAccessible(true);
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawer);

        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
        mEdgeSize.setAccessible(true);
        mEdgeSize.getInt(draggerObj);

        mEdgeSize.setInt(draggerObj, miniDrawer.getWidth() / 2);
    }

    /**
     * Clears all six icons so the click handlers can mark just one as selected.
     */
    private void resetMiniDrawerSelection() {
        miniDrawerNotebook.setSelected(false);
        miniDrawerTag.setSelected(false);
        miniDrawerTask.setSelected(false);
        miniDrawerShare.setSelected(false);
        miniDrawerSettings.setSelected(false);
        miniDrawerMount.setSelected(false);
    }

    public int StatusBarHeight() {
        // Returns 0 when the platform has no status_bar_height dimension.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {

        // The shared-note case is checked first: it goes back to the share list and restores
        // navigation for the current orientation.
        if (isShared) {
            miniDrawerShare.callOnClick();
            setUpActionbarToggle();
            if (!isPortrait) {
                navigationView.setVisibility(View.VISIBLE);
            } else {
                miniDrawer.setVisibility(View.VISIBLE);
            }
            if (isPortrait)
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else if (tertiaryFragmentContainer.isShown()) {
            NoteEditorFragment fragment = (NoteEditorFragment) getSupportFragmentManager().findFragmentById(R.id.tertiary_fragment);
            // Without an editor fragment, the default back handling runs.
            if(fragment == null){
                super.onBackPressed();
                return;
            }
            if (fragment.isInEditMode()) {
                fragment.onBackPressed();
                return;
            }

            if (!isPortrait && mMinorContainer.getVisibility() == View.GONE) {
                mMinorContainer.setVisibility(View.VISIBLE);
                mToolbarMinor.setVisibility(View.VISIBLE);
                miniDrawer.setVisibility(View.VISIBLE);
                placeHolderOne.setVisibility(View.VISIBLE);
                navigationView.setVisibility(View.INVISIBLE);
                return;
            }

            // The note is saved before its fragment is removed.
            fragment.saveNotes();
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            // The secondary frame leaves the minor pane before it is added to the major one.
            // removeAllViews also drops the tertiary frame.
            mMinorContainer.removeView(secondaryFragmentContainer);


            mMajorContainer.removeAllViews();
            mMajorContainer.addView(secondaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));


            showBackNavigation();
            resetMenu();
            ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.primary_fragment)).setToolbar(mToolbarMinor);
            if (((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.secondary_fragment)) != null) {
                ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.secondary_fragment)).setToolbar(mToolbarMajor);
                ((NoteListFragment) getSupportFragmentManager().findFragmentById(R.id.secondary_fragment)).showFab();
            }
        } else if (secondaryFragmentContainer.isShown()) {
            // Note-list branch. The note list is removed and the primary frame returns from the
            // minor pane to the major one.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.secondary_fragment);
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            mMinorContainer.removeView(primaryFragmentContainer);

            mMajorContainer.removeAllViews();
            mMajorContainer.addView(primaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            resetMenu();
            setUpActionbarToggle();
            showFab();


            // Removes any custom action view the note list left on the minor toolbar.
            mToolbarMinor.removeView(mToolbarMinor.findViewById(R.id.actionbar_custom_view));

            if (nowFragment != null)
                nowFragment.setToolbar(mToolbarMajor);

            if (!isPortrait) {
                navigationView.setVisibility(View.VISIBLE);
            } else {
                miniDrawer.setVisibility(View.VISIBLE);
            }
            if (isPortrait)
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {
            // At the top level, back closes an open drawer first and finishes the activity only
            // when the drawer is closed.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            // Landscape locks the drawer, because the side navigation view replaces it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // The side navigation shows only when the primary list alone is on screen. Deeper
            // panes make it invisible but keep its space.
            if (!secondaryFragmentContainer.isShown() && !tertiaryFragmentContainer.isShown()) {
                navigationView.setVisibility(View.VISIBLE);
                mToolbarMajor.setNavigationIcon(null);
            } else {
                navigationView.setVisibility(View.INVISIBLE);
            }

            if (tertiaryFragmentContainer.isShown()) {
                NoteEditorFragment fragment = (NoteEditorFragment) getSupportFragmentManager().findFragmentById(R.id.tertiary_fragment);

                if (fragment != null) {
                    // An editor in edit mode keeps the full screen: navigation is removed and the
                    // method returns before the minor pane is shown.
                    if (fragment.isInEditMode()) {
                        navigationView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            mMinorContainer.setVisibility(View.VISIBLE);
            mToolbarMinor.setVisibility(View.VISIBLE);
            placeHolderOne.setVisibility(View.VISIBLE);
            miniDrawer.setVisibility(View.VISIBLE);
        } else {
            // Portrait hides the minor pane, its toolbar and the side navigation, and shows one
            // pane at a time with the drawer unlocked.
            isPortrait = true;
            navigationView.setVisibility(View.GONE);
            mMinorContainer.setVisibility(View.GONE);
            mToolbarMinor.setVisibility(View.GONE);
            placeHolderOne.setVisibility(View.GONE);
            if (!secondaryFragmentContainer.isShown() && !tertiaryFragmentContainer.isShown()) {
                setUpActionbarToggle();
            } else {
                setUpActionbarToggle();
            }
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void setServer(QCL_Server server) {

        SelServer = server;

    }

    @Override
    public QCL_Server getServer() {

        return SelServer;

    }

    private void switchFragment(int to) {

        // Clears both areas, which drops any note list or editor frames from the screen before the
        // primary frame is put back.
        mMajorContainer.removeAllViews();
        mMinorContainer.removeAllViews();

        if (to != shareListFragmentID) {
            // The share fragment stays shown only when it is the target.
            getSupportFragmentManager().beginTransaction().hide(shareFragment).commit();

        }

        if (!isPortrait) {
            navigationView.setVisibility(View.VISIBLE);
        }

        mMajorContainer.addView(primaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Removes custom action views that list or editor fragments left on either toolbar.
        mToolbarMajor.removeView(mToolbarMajor.findViewById(R.id.actionbar_custom_view));
        View navAction = mToolbarMinor.findViewById(R.id.actionbar_custom_view);
        if (navAction != null)
            mToolbarMinor.removeView(navAction);

        isShared = false;

        switch (to) {
            case notebookListFragmentID:
                if (notebookListFragment == null) {
                    notebookListFragment = new NotebookListFragment();
                }

                switchFragment(nowFragment, notebookListFragment);

                // List screens show the floating button. Settings and mount hide it.
                if (fabAction.isHidden())
                    fabAction.show(true);
                nowFragment = notebookListFragment;
                break;

            case tagListFragmentID:
                if (tagListFragment == null) {
                    tagListFragment = new TagListFragment();
                    tagListFragment.setStateSwitchListener(new PrimaryFragmentStateChangeListener());
                }
                switchFragment(nowFragment, tagListFragment);
                if (fabAction.isHidden())
                    fabAction.show(true);
                nowFragment = tagListFragment;
                break;

            case taskListFragmentID:
                if (taskListFragment == null) {
                    taskListFragment = new TaskListFragment();
                    taskListFragment.setStateSwitchListener(new PrimaryFragmentStateChangeListener());
                }
                switchFragment(nowFragment, taskListFragment);
                if (fabAction.isHidden())
                    fabAction.show(true);
                nowFragment = taskListFragment;
                break;

            case shareListFragmentID:
                // Showing shares hides the current list and sets nowFragment to null. If
                // nowFragment is already null, for example shares are already shown, nothing
                // changes.
                if (nowFragment != null) {
                    resetMenu();
                    shareFragment.setToolbar(mToolbarMajor);
                    getSupportFragmentManager().beginTransaction().hide(nowFragment).show(shareFragment).commit();
                    nowFragment = null;
                    if (fabAction.isHidden())
                        fabAction.show(true);
                }
                break;

            case settingFragmentID:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                switchFragment(nowFragment, settingsFragment);
                fabAction.hide(true);
                nowFragment = settingsFragment;
                break;

            case mountFragmentID:
                if (mountFragment == null) {
                    mountFragment = new MountFragment();
                }
                switchFragment(nowFragment, mountFragment);
                fabAction.hide(true);
                nowFragment = mountFragment;
                break;
        }
    }

    private void switchFragment(Fragment from, Fragment to) {
        // If source and target are the same, only the toolbar is reassigned. The target goes into
        // R.id.primary_fragment the first time and is shown on later switches.
        if (from != to) {
            resetMenu();
            if (from != null && from.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(from).commit();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                ft.add(R.id.primary_fragment, to, to.getClass().getSimpleName()).commit();
            } else {
                ft.show(to).commit();
            }
        }
        ((BaseFragment) to).setToolbar(mToolbarMajor);
    }

    public void toggleFabVisibility() {
        if (fabAction.isShown())
            fabAction.hide(true);
        else
            fabAction.show(true);
    }

    private class OnMiniDrawerItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetMiniDrawerSelection();
            setUpActionbarToggle();
            showFab();

            switch (v.getId()) {
                case R.id.notebook:
                    miniDrawerNotebook.setSelected(true);
                    // The matching drawer row is checked in both lists so they agree with the mini
                    // drawer.
                    drawerListMain.setItemChecked(notebookListFragmentID + 1, true);
                    drawerList.setItemChecked(notebookListFragmentID + 1, true);
                    switchFragment(notebookListFragmentID);
                    break;
                case R.id.tag:
                    miniDrawerTag.setSelected(true);
                    drawerListMain.setItemChecked(tagListFragmentID + 1, true);
                    drawerList.setItemChecked(tagListFragmentID + 1, true);
                    switchFragment(tagListFragmentID);
                    break;
                case R.id.task_management:
                    miniDrawerTask.setSelected(true);
                    drawerListMain.setItemChecked(taskListFragmentID + 1, true);
                    drawerList.setItemChecked(taskListFragmentID + 1, true);
                    switchFragment(taskListFragmentID);
                    break;
                case R.id.shared_management:
                    miniDrawerShare.setSelected(true);
                    drawerListMain.setItemChecked(shareListFragmentID + 1, true);
                    drawerList.setItemChecked(shareListFragmentID + 1, true);
                    switchFragment(shareListFragmentID);
                    break;
                case R.id.settings:
                    miniDrawerSettings.setSelected(true);
                    drawerListMain.setItemChecked(settingFragmentID + 1, true);
                    drawerList.setItemChecked(settingFragmentID + 1, true);
                    switchFragment(settingFragmentID);
                    break;
                case R.id.mount:
                    miniDrawerMount.setSelected(true);
                    drawerListMain.setItemChecked(mountFragmentID + 1, true);
                    drawerList.setItemChecked(mountFragmentID + 1, true);
                    switchFragment(mountFragmentID);
                    break;

            }
        }
    }

    private class OnDrawerListGroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Converts the group to a flat row, which counts the header. For example, group 0 is
            // row 1, the notebook list. Row 0 or less is ignored.
            long pos = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int groupIndex = parent.getFlatListPosition(pos);
            if (groupIndex > 0) {
                parent.setItemChecked(groupIndex, true);
            } else {
                return false;
            }

            resetMiniDrawerSelection();
            setUpActionbarToggle();
            showFab();

            switch (groupIndex) {
                case notebookListFragmentID + 1:
                    miniDrawerNotebook.setSelected(true);
                    switchFragment(notebookListFragmentID);
                    break;
                case tagListFragmentID + 1:
                    miniDrawerTag.setSelected(true);
                    switchFragment(tagListFragmentID);
                    break;
                case taskListFragmentID + 1:
                    miniDrawerTask.setSelected(true);
                    switchFragment(taskListFragmentID);
                    break;
                case shareListFragmentID + 1:
                    miniDrawerShare.setSelected(true);
                    switchFragment(shareListFragmentID);
                    break;
                case settingFragmentID + 1:
                    miniDrawerSettings.setSelected(true);
                    switchFragment(settingFragmentID);
                    break;
            }

            // Portrait closes the drawer after a choice. Landscape has no open drawer to close.
            if (isPortrait)
                drawer.closeDrawer(GravityCompat.START);

            // Returning false leaves the list's default group click handling in place.
            return false;
        }

    }

    private class DrawerSyncButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doSync(true);
        }

    }

    private class OnNavigationBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            onBackPressed();

        }

    }

    private class PrimaryFragmentStateChangeListener implements BaseFragment.StateSwitchListener {

        @Override
        public void onStateChange(Bundle bundle) {
            // An existing note list is removed first, so the secondary container holds one
            // fragment.
            if(noteListFragment!=null){
                getSupportFragmentManager().beginTransaction().remove(noteListFragment).commit();
                noteListFragment=null;
            }
            noteListFragment = new NoteListFragment();
            noteListFragment.setArguments(bundle);
            noteListFragment.setStateSwitchListener(new SecondaryFragmentStateChangeListener());
            resetMenu();
            showBackNavigation();
            hideFab();
            // The drawer is locked while deeper panes are open, and onBackPressed unlocks it in
            // portrait.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mToolbarMajor.removeView(mToolbarMajor.findViewById(R.id.actionbar_custom_view));

            // On first entry, the primary frame moves into the minor pane and the secondary frame
            // takes the major area. If the secondary frame is already on screen, only the new
            // fragment is added.
            if (!secondaryFragmentContainer.isShown()) {
                mMajorContainer.removeView(primaryFragmentContainer);
                mMinorContainer.addView(primaryFragmentContainer);
                mMajorContainer.addView(secondaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                getSupportFragmentManager().beginTransaction().add(R.id.secondary_fragment, noteListFragment, "NoteListFragment").commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.secondary_fragment, noteListFragment, "NoteListFragment").commit();
            }

            // The list that raised the event takes the minor toolbar, and the new note list takes
            // the major one.
            nowFragment.setToolbar(mToolbarMinor);
            noteListFragment.setToolbar(mToolbarMajor);

            if (!isPortrait) {
                navigationView.setVisibility(View.INVISIBLE);
            } else {
                miniDrawer.setVisibility(View.GONE);
            }
        }

    }

    private class SecondaryFragmentStateChangeListener implements BaseFragment.StateSwitchListener {

        @Override
        public void onStateChange(Bundle bundle) {

            resetMenu();

            // The navigation icon is cleared before the editor is built, because the editor
            // receives the major toolbar.
            mToolbarMajor.setNavigationIcon(null);
            mToolbarMajor.setNavigationOnClickListener(null);
            noteEditorFragment = new NoteEditorFragment();
            noteEditorFragment.setArguments(bundle);
            noteEditorFragment.setStateSwitchListener(new TertiaryFragmentStateChangeListener());
            noteEditorFragment.setToolbar(mToolbarMajor);
            mToolbarMinor.removeView(mToolbarMinor.findViewById(R.id.actionbar_custom_view));

            // On first entry, the note list moves into the minor pane and the editor frame takes
            // the major area. Later calls replace the editor in place. This path dereferences
            // noteListFragment, so it must be set before the first entry.
            if (!tertiaryFragmentContainer.isShown()) {

                mMajorContainer.removeView(secondaryFragmentContainer);
                mMinorContainer.addView(secondaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                noteListFragment.setToolbar(mToolbarMinor);

                noteListFragment.hideFab();

                mMajorContainer.addView(tertiaryFragmentContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                getSupportFragmentManager().beginTransaction().replace(R.id.tertiary_fragment, noteEditorFragment, noteEditorFragment.getClass().getSimpleName()).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.tertiary_fragment, noteEditorFragment, noteEditorFragment.getClass().getSimpleName()).commit();
            }
        }
    }

    private class TertiaryFragmentStateChangeListener implements BaseFragment.StateSwitchListener {

        @Override
        public void onStateChange(Bundle bundle) {
            // Hides the minor pane, mini drawer, placeholder and side navigation so the editor
            // fills the screen. onBackPressed and onConfigurationChanged bring them back.
            mMinorContainer.setVisibility(View.GONE);
            mToolbarMinor.setVisibility(View.GONE);
            miniDrawer.setVisibility(View.GONE);
            placeHolderOne.setVisibility(View.GONE);
            navigationView.setVisibility(View.GONE);
        }

    }

    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The key is read exactly as spelled. The intent must carry extras with this string,
            // or the equals call below fails.
            String syncMessage = bundle.getString("sync_messge");

            syncTagList();

            // Network and station errors get a dialog. Every other message, including success,
            // shows through FunctionUtils.showMessage.
            if (syncMessage.equals(getString(R.string.sync_error_network)) || syncMessage.equals(getString(R.string.sync_error_station))) {
                showSyncErrorDialog(syncMessage);
            } else {
                FunctionUtils.showMessage(coordinatorLayout, syncMessage);
            }

            hideProgressDialog();
            stopSyncBtnRotation();
            stopLoading();
            // Completes a logout that was waiting for this sync.
            if(AppController.getInstance().isTriggerLogout()){
                new CloseLogoutUIHandler().sendEmptyMessage(0);
            }

            if (settingsFragment != null) {
                settingsFragment.hideProgressDialog();
            }

        }

    }

    private class SyncStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startSyncBtnRotation();
        }
    }

    private class MountedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a mount, the sites are reloaded, tag system info is reloaded if that list
            // exists, and a mount-success message follows 250 ms later.
            notebookListFragment.loadSiteList();
            if (tagListFragment != null) {
                tagListFragment.loadSystemInfoFirst(false);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FunctionUtils.showMessage(coordinatorLayout, getString(R.string.mount_success));
                }
            }, 250);
        }
    }

    /**
     * Built on the main thread, so handleMessage runs there.
     */
    private class CloseLogoutUIHandler extends Handler{

        @Override
        public void handleMessage(final Message msg){
            super.handleMessage(msg);
            // The continue-sync choice and the dark theme setting are read before clearAllCache
            // and written back afterward, so they survive logout.
            boolean isHandlingContinueSync = AppController.getInstance().isSyncHandlingContinueSync();
            int darkTheme = AppController.getInstance().getDarkThemeSetting();
            FunctionUtils.clearAllCache(mContext);
            AppController.getInstance().setIsLogin(false);
            AppController.getInstance().setSyncHandlingContinueSync(isHandlingContinueSync);
            NoteUtil.selectSyncConflictRule(mContext);
            AppController.getInstance().setDarkThemeSetting(darkTheme);

            AppController.getInstance().setTriggerLogout(false);
            Intent backToLogin = new Intent();
            backToLogin.setClass(mContext, NasLogin.class);
            startActivity(backToLogin);
            // The activity finishes after opening the login screen.
            finish();
        }
    }

    private void showSyncErrorDialog(String syncMessage) {
        // A null message shows no dialog.
        if (syncMessage == null)
            return;
        new MessageDialogWithOneBtn(this, getString(R.string.cannot_sign_in), syncMessage).show();
    }

    public void resetMenu() {
        mToolbarMajor.getMenu().clear();
        mToolbarMinor.getMenu().clear();
    }

    /**
     * Both toolbars get a back arrow that calls onBackPressed.
     */
    private void showBackNavigation() {
        mToolbarMajor.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mToolbarMinor.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mToolbarMajor.setNavigationOnClickListener(new OnNavigationBackClickListener());
        mToolbarMinor.setNavigationOnClickListener(new OnNavigationBackClickListener());
    }

    public NoteListFragment getNoteListFragment() {
        return noteListFragment;
    }


    //---------------------<Permission Region>---------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes results to the dispatcher, which calls the matching @NeedsPermission method once
        // the permissions are granted.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void dispatchOpenCamera(){

        // API 33 and later also ask for READ_MEDIA_IMAGES. Older versions ask for the camera only.
        if(QCL_AndroidVersion.isTiramisuOrLatter())
        {
            BaseActivityPermissionsDispatcher.openCameraSdk33WithPermissionCheck(this);
        }
        else
        {
            BaseActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
        }
    }
    //permissions for sdk 33 or above
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES})
    public void openCameraSdk33() {

        // Calls openCamera directly, so no second permission check runs.
        openCamera();
    }

    //permissions for sdk 32 or below
    @NeedsPermission({Manifest.permission.CAMERA})
    public void openCamera() {
        FileManager.openCamera(this);
    }

    public void dispatchOpenImageSelector(){

        // Does nothing until an editor has been created.
        if(noteEditorFragment != null){
            noteEditorFragment.openImageSelector();
        }
    }

    public void dispatchOpenFileManager(){
        if(noteEditorFragment != null){
            noteEditorFragment.openFileManager();
        }
    }

    private void hideFab() {
        // Hides the floating button without animation. showFab shows it the same way.
        fabAction.hide(false);
    }

    private void showFab() {
        fabAction.show(false);
    }

    public RelativeLayout getMiniDrawer() {
        return miniDrawer;
    }

}
