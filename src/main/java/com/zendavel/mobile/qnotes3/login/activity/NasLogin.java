/*
 * An activity that shows the saved NAS servers and drives the login to one of them. onCreate
 * registers the server controller, builds the list and then acts on the launch intent; onNewIntent
 * does the same for later intents. A login makes a new QBW_NASLoginHandler and a new
 * LoginListener, whose loginFinished hands its work to the UI thread with runOnUiThread. That work
 * either opens server editing, opens the cloud sign-in with the server remembered in
 * mQidLoginServer for the result, or on success saves the server and session and logs in to the
 * notes service before opening BaseActivity. Logout clears the app's login state at once and logs
 * the sessions out on a background thread.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.adapter.ServerListAdapter;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerRuntimeDataManager;
import com.zendavel.mobile.qnotes3.login.common.SystemConfig;
import com.zendavel.mobile.qnotes3.login.controller.AuthController;
import com.zendavel.mobile.qnotes3.util.LoginUtil;
import com.zendavel.mobile.qnotes3.util.NukeSSLCerts;
import com.zendavel.mobile.qnotes3.util.ReLoginCallback;

import java.util.ArrayList;

/**
 * The server list: the saved NAS profiles, a tap logs in to one, the edit button edits or deletes
 * it; the LAN search and the add-by-hand page add new ones. After a login the notes server is
 * checked and the main screen opens.
 */
public class NasLogin extends AppCompatActivity {
    /**
     * Static, so it holds for the whole process; handleIntent auto-logs in from the splash only
     * while it is true.
     */
    public static boolean useAutoLogin = false;
    private static final int REQUEST_EDIT_SERVER = 1;
    private static final int REQUEST_SEARCH_NAS = 2;
    private static final int REQUEST_QID_LOGIN = 3;

    private QBW_ServerController mServerController;
    private ArrayList<QCL_Server> mServerList = new ArrayList<>();
    private ListView mListView;
    private TextView mEmptyView;
    private QBW_NASLoginHandler mLoginHandler;
    /** The server that the login opened the cloud sign-in for: logged in to again once signed in. */
    private QCL_Server mQidLoginServer;

    public static Intent createIntent(Context context) {
        return new Intent(context, NasLogin.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_login);
        // Restored after recreation, so onActivityResult can still reach the server once the cloud
        // sign-in returns.
        if (savedInstanceState != null) mQidLoginServer = savedInstanceState.getParcelable("qidLoginServer");
        // Reaching the server list once means later starts skip the tutorial.
        SharedPreferences preferences = getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("second_launch", 1).apply();

        mServerController = new QBW_ServerController(this);
        ServerRuntimeDataManager.setServerController(mServerController);

        mListView = findViewById(R.id.nas_login_server_list);
        mEmptyView = findViewById(R.id.nas_login_empty);
        // A new server opens EditServer with no server; its RESULT_OK refreshes the list.
        findViewById(R.id.nas_login_add).setOnClickListener(v ->
                startActivityForResult(EditServer.createIntent(this, null, true, 0), REQUEST_EDIT_SERVER));
        findViewById(R.id.nas_login_search).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SearchNasActivity.class), REQUEST_SEARCH_NAS));
        refreshServerList();
        // Runs after the list and controller are set up, because latestServer and login both use
        // the controller.
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("qidLoginServer", mQidLoginServer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        QCL_Server target = intent.getParcelableExtra("targetServer");
        // Only the first matching case runs: logout, then TUTK retry, then cloud ID, then
        // auto-login.
        if (CommonResource.ACTION_LOGOUT.equals(action)) {
            logout();
        } else if (CommonResource.ACTION_TRY_TUTK.equals(action)) {
            // Retries the given server, else the last one logged in to; nothing happens when
            // neither exists.
            QCL_Server server = target != null ? target : latestServer();
            if (server != null) login(server);
        } else if (CommonResource.ACTION_QID_LOGIN.equals(action)) {
            Intent qidLogin = new Intent(this, QBW_QidLogin.class);
            qidLogin.putExtra("targetServer", target);
            startActivity(qidLogin);
        } else if (useAutoLogin && intent.getBooleanExtra("fromeSplash", false)) {
            QCL_Server server = intent.getParcelableExtra("server");
            if (server == null) server = latestServer();
            if (server != null) login(server);
        }
    }

    private QCL_Server latestServer() {
        String uid = mServerController.getLatestServerUniqueID();
        // A null or empty id means no server was logged in to yet.
        return uid == null || uid.isEmpty() ? null : mServerController.getServer(uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemConfig.UPDATE_SERVERLIST) {
            // The flag is cleared before refreshing, so one change causes one refresh.
            SystemConfig.UPDATE_SERVERLIST = false;
            refreshServerList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any request refreshes the list; the cloud sign-in match result is checked
        // only when the result is not RESULT_OK.
        if (resultCode == RESULT_OK) {
            refreshServerList();
        } else if (requestCode == REQUEST_QID_LOGIN && resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH) {
            // mQidLoginServer must be set here; the server is read again from the controller by id
            // rather than taken from that copy.
            login(mServerController.getServer(mQidLoginServer.getUniqueID())); // as saved with its cloud ID
        }
    }

    public ArrayList<QCL_Server> getServerList() {
        return mServerList;
    }

    void refreshServerList() {
        // A new adapter is built on each refresh, and its handlers index into the list fetched
        // here.
        mServerList = mServerController.getServerList();
        ServerListAdapter adapter = new ServerListAdapter(this, mServerList);
        adapter.setMode(ServerListAdapter.MODE_EDIT);
        adapter.setClickItemNotifyHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.arg1 is the row position; the size test ignores a position past the end of
                // the current list.
                if (msg.arg1 < mServerList.size()) login(mServerList.get(msg.arg1));
            }
        });
        Handler editHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 < mServerList.size()) showEditMenu(mServerList.get(msg.arg1));
            }
        };
        adapter.setServerMoreEditNotifyHandler(editHandler);
        // A long press and the more button open the same edit menu.
        adapter.setLongClickItemNotifyHandler(editHandler);
        mListView.setAdapter(adapter);
        mEmptyView.setVisibility(mServerList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showEditMenu(final QCL_Server server) {
        new AlertDialog.Builder(this)
                .setTitle(server.getName())
                .setItems(new CharSequence[]{getString(R.string.nas_login_edit), getString(R.string.nas_login_delete)},
                        (dialog, which) -> {
                            // Item 0 is edit; any other item deletes.
                            if (which == 0) {
                                startActivityForResult(EditServer.createIntent(this, server, false, 0), REQUEST_EDIT_SERVER);
                            } else {
                                CommonResource.deleteServerAndRelateInfo(this, server.getUniqueID());
                                // Deletion returns no result, so the list is refreshed right away.
                                refreshServerList();
                            }
                        })
                .show();
    }

    public void login(QCL_Server server) {
        server.cleanAlreadyConnectList();
        server.cleanConnectList();
        // A new handler is built for each login, replacing the one from an earlier attempt.
        mLoginHandler = new QBW_NASLoginHandler.Builder(this)
                .setQBW_AuthenticationAPI(new AuthController())
                .setLaunchBehavior(QBW_NASLoginHandler.FROM_APP_LOGIN)
                .setSupportRedirect(true)
                .create();
        mLoginHandler.NASLoginWithUDP(new LoginListener(), server, new QCL_IPInfoItem(false));
    }

    private void logout() {
        QCL_Session session = AppController.getInstance().getLoginSession();
        // The app's login state is cleared on the calling thread before any network call, so it
        // counts as logged out even if those calls fail.
        AppController.getInstance().setIsLogin(false);
        AppController.getInstance().setSid("");
        if (session != null) {
            // The network logout runs on its own thread and only when a session existed.
            new Thread(() -> {
                // the engine's cached sessions are logged out and dropped, then the app's own sid
                QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();
                // Cached sessions are released only when the session manager has been set up.
                if (manager.isInited()) manager.releaseAll(new QBW_CommandResultController());
                new AuthController().logout(session, new QBW_CommandResultController());
            }).start();
        }
    }

    /** What the login engine reports; the engine itself shows the error and 2-step dialogs. */
    private class LoginListener implements QBW_LoginStatusListener {
        /** Set when the NAS forced this login to HTTPS: the server is then saved on the port that it redirected to. */
        private boolean forcedSSL;

        @Override
        public void loginFinished(int errorCode, QCL_Session session, QBW_CommandResultController controller) {
            // runOnUiThread makes sure the activity is started on the main thread.
            if ((errorCode == QBW_NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR || errorCode == QBW_NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR)
                    && session != null && session.getServer() != null) {
                // the error dialog's fix-it button: edit that server
                runOnUiThread(() -> startActivityForResult(EditServer.createIntent(NasLogin.this, session.getServer(), false, 0), REQUEST_EDIT_SERVER));
                return;
            }
            if ((errorCode == QBW_NASLoginHandler.LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN || errorCode == QBW_NASLoginHandler.LOGIN_FAIL_TOKEN_EXPIRED)
                    && session != null && session.getServer() != null) {
                // "sign in with the cloud ID?" answered yes: the sign-in for that server
                mQidLoginServer = session.getServer();
                runOnUiThread(() -> startActivityForResult(new Intent(NasLogin.this, QBW_QidLogin.class).putExtra("targetServer", mQidLoginServer), REQUEST_QID_LOGIN));
                return;
            }
            // Any other error, or a success without a session, ends here with no action.
            if (errorCode != QBW_NASLoginHandler.LOGIN_SUCCESS || session == null) return;
            // Each login gets a new listener, so a forced-HTTPS flag never carries over from an
            // earlier attempt.
            if (forcedSSL) {
                QCL_Server server = session.getServer(); // a copy: set back below
                // The saved server takes the redirect port, so the next login goes straight to it.
                server.setPort(controller.getRedirectPort());
                session.setServer(server);
            }
            runOnUiThread(() -> afterLogin(session));
        }

        @Override public void notifyConnectionTypeChange(String connectionType) { }
        @Override public void sendInformation(String message) { }
        @Override public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem connectAddr) { }
        @Override public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem connectAddr) { }
        @Override public void notifyTwoStepVerification(boolean isOnlyOpt) { }
        @Override public void updateServerAsForceSSL(QCL_Server newServer) { forcedSSL = true; }
        @Override public void notifyBatteryInfo(String batteryLevel, String batteryStatus) { }
    }

    private void afterLogin(final QCL_Session session) {
        final QCL_Server server = session.getServer();
        // The server is saved before the session is published, so the controller holds any changed
        // port.
        mServerController.updateServer(server.getUniqueID(), server);
        AppController.getInstance().setLoginSession(session);
        AppController.getInstance().setServerId(server.getUniqueID());
        CommonResource.checkServer(this, server);
        // Runs only for https sessions, before the notes server calls.
        if ("https://".equals(session.getSSL())) NukeSSLCerts.nuke(); // as the main screen does, before the notes server checks
        LoginUtil.loginNotesStation(this, session, new ReLoginCallback() {
            @Override
            public void onSuccess(String lastAppVersion, String lastEditorVersion) {
                Intent main = new Intent(NasLogin.this, BaseActivity.class);
                main.putExtra("server", server);
                main.putExtra(BaseActivity.FIRST_LOGIN, true);
                main.putExtra(BaseActivity.SHOW_LOGIN_OK, true);
                startActivity(main);
                // finish removes this list from the back stack once the main screen opens.
                finish();
            }

            @Override
            public void onFail(String message, int code) {
                // A finishing or destroyed activity cannot show a dialog, so the failure is
                // dropped then.
                if (isFinishing() || isDestroyed()) return;
                new AlertDialog.Builder(NasLogin.this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
