package com.zendavel.mobile.qnotes3.login.activity;

import static com.zendavel.mobile.qnotes3.login.activity.NasLoginScreens.containsText;
import static com.zendavel.mobile.qnotes3.login.activity.NasLoginScreens.latestDialogShows;
import static com.zendavel.mobile.qnotes3.login.activity.NasLoginScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.cloud.QnapCloud;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerRuntimeDataManager;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.util.LoginUtil;
import com.zendavel.mobile.qnotes3.util.ReLoginCallback;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.controller.CloudLinkInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AnalyticsSink;
import standin.NasCgi;
import standin.NotesServer;
import standin.StandInCloud;
import standin.StandInNas;

/** The cloud jobs against the stand-in cloud and the stand-in NAS: sign-in from Settings and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private static final String USER_ID = "u-1001";
    private static final String EMAIL = "ann@example.com";

    private StandInCloud cloud;
    private NotesTestSite site;
    private StandInNas nas;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        cloud = StandInCloud.start();
        cloud.addUser(USER_ID, EMAIL, "secret", "Ann");
    }

    @After
    public void tearDown() {
        if (site != null) site.stop();
        if (nas != null) nas.stop();
        cloud.stop();
    }

    /** Signs in on the sign-in screen that was opened, as a person does on its web page, and confirms the success message. */
    private void signIn(QBW_QidLogin login) throws Exception {
        idle();
        WebView web = login.findViewById(com.lanmetro.base.ui.R.id.qbu_qid_webview);
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(cloud.url() + "/oauth/authorize"));
        String back = signInOnThePage(pageUrl, EMAIL, "secret");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        String success = login.getString(com.lanmetro.base.wrapper.R.string.qid_signin_success);
        waitFor("the success message", () -> latestDialogShows(success));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** What a person does on the sign-in page in the web view: types the account and password and sends the form. */
    public static String signInOnThePage(String pageUrl, String account, String password) throws Exception {
        Uri page = Uri.parse(pageUrl);
        String form = "client_id=" + enc(page.getQueryParameter("client_id"))
                + "&redirect_uri=" + enc(page.getQueryParameter("redirect_uri"))
                + "&username=" + enc(account) + "&password=" + enc(password);
        HttpURLConnection post = (HttpURLConnection) new URL(page.getScheme() + "://" + page.getEncodedAuthority() + page.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The main screen after the NAS login, with Settings chosen in its drawer. */
    private ActivityController<BaseActivity> openSettings() {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("server-1");
        Intent intent = new Intent(ctx, BaseActivity.class).putExtra("server", server);
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        idle();
        // the tree loads the sites under a "Loading" dialog: a user waits for it to go before tapping Settings
        site.pump(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && containsText(d.getWindow().getDecorView(), ctx.getString(R.string.loading))));
        main.get().findViewById(R.id.settings).performClick();
        idle();
        return main;
    }

    /** Opens the screen that main started for a result, as Android does, covering main while it runs. */
    private static <T extends Activity> T openStarted(ActivityController<BaseActivity> main, Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to main and brings main to the front again. */
    private static void returnTo(ActivityController<BaseActivity> main, Intent started, Activity finished) {
        idle();
        assertTrue(finished.isFinishing());
        shadowOf(main.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        main.restart().start().resume();
    }

    /** Logs in to the stand-in NAS, opens Settings on the main screen and signs in to the cloud from its sign-in row. */
    private ActivityController<BaseActivity> signInFromSettings() throws Exception {
        site = NotesTestSite.loggedIn();
        cloud.addDevice("officenas", USER_ID, site.nas.host(), site.nas.port());
        ActivityController<BaseActivity> main = openSettings();
        ViewGroup accounts = main.get().findViewById(R.id.manage_qid);
        accounts.findViewById(R.id.sign_in_qid).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        QBW_QidLogin login = openStarted(main, QBW_QidLogin.class, started);
        signIn(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnTo(main, started, login);
        return main;
    }

    /** Signs out on the account's page, opened from its row in Settings; waits until the account has left the phone and the row. */
    private void signOutFromSettings(ActivityController<BaseActivity> main, ViewGroup accounts) throws InterruptedException {
        accounts.findViewById(R.id.qid_account_area).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        QBW_QidDetailActivity detail = openStarted(main, QBW_QidDetailActivity.class, started);
        assertEquals("Ann\n" + EMAIL, ((TextView) detail.findViewById(com.lanmetro.base.wrapper.R.id.qbw_qid_detail_account)).getText().toString());
        detail.findViewById(com.lanmetro.base.wrapper.R.id.qbw_qid_detail_sign_out).performClick();
        returnTo(main, started, detail);
        waitFor("the account to leave", () -> QCL_CloudUtil.getQidListFromDB(ctx).isEmpty() && !containsText(accounts, "Ann"));
    }

    @Test
    public void signInFromSettingsStoresTheAccountAndItsDevicesThenSignOutRemovesThem() throws Exception {
        ActivityController<BaseActivity> main = signInFromSettings();
        ViewGroup accounts = main.get().findViewById(R.id.manage_qid);
        assertEquals(USER_ID, QCL_CloudUtil.getQidListFromDB(ctx).get(0));
        assertEquals(1, QCL_CloudUtil.getCloudDeviceListCount(ctx));
        String token = QnapCloud.Companion.getCredentialModel(ctx).getCredential(USER_ID).getAccessToken();
        assertEquals(EMAIL, cloud.userOfToken(token).email);
        ArrayList<QCL_Server> servers = ServerRuntimeDataManager.getServerController().getServerList(USER_ID);
        assertEquals(1, servers.size());
        assertEquals("officenas", servers.get(0).getDeviceName());
        assertTrue(containsText(accounts, "Ann"));

        signOutFromSettings(main, accounts);
        assertTrue(cloud.signedOutTokens().contains(token));
        assertEquals(0, QCL_CloudUtil.getCloudDeviceListCount(ctx));
        assertTrue(ServerRuntimeDataManager.getServerController().getServerList(USER_ID).isEmpty());
    }

    @Test
    public void signOutWithTheCloudUnreachableStillRemovesTheAccount() throws Exception {
        ActivityController<BaseActivity> main = signInFromSettings();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(StandInCloud.URL_PROPERTY, "https://127.0.0.1:" + closedPort);
        ViewGroup accounts = main.get().findViewById(R.id.manage_qid);
        signOutFromSettings(main, accounts);
        assertTrue(cloud.signedOutTokens().isEmpty());
    }

    @Test
    public void onceSignedInACloudSiteMountsFromTheMountPane() throws Exception {
        ActivityController<BaseActivity> main = signInFromSettings();
        main.get().findViewById(R.id.mount).performClick();
        idle();
        main.get().findViewById(R.id.mount_cloud_btn).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        site.pump(() -> site.store.sites.size() == 2);
        NotesServer.Site mounted = new ArrayList<>(site.store.sites.values()).get(1);
        assertEquals("Cloud", mounted.type);
        assertEquals("officenas", mounted.connectionName);
    }

    /** Adds the stand-in NAS by hand by its cloud name, as the cloud knows it; the saved server. */
    private QCL_Server addByCloudName() throws Exception {
        nas = StandInNas.start();
        cloud.addDevice("officenas", USER_ID, nas.host(), nas.port());
        Robolectric.buildActivity(NasLogin.class).setup();
        EditServer add = Robolectric.buildActivity(EditServer.class, EditServer.createIntent(ctx, null, true, 0)).setup().get();
        ((EditText) add.findViewById(R.id.edit_server_name)).setText("Office NAS");
        ((EditText) add.findViewById(R.id.edit_server_host)).setText("officenas");
        ((EditText) add.findViewById(R.id.edit_server_port)).setText(String.valueOf(nas.port()));
        ((EditText) add.findViewById(R.id.edit_server_username)).setText("admin");
        ((EditText) add.findViewById(R.id.edit_server_password)).setText("admin");
        add.findViewById(R.id.edit_server_save).performClick();
        return Robolectric.buildActivity(NasLogin.class).setup().get().getServerList().get(0);
    }

    /** Signs in on the cloud sign-in screen that the server list started for that server; the screen, finished. */
    private QBW_QidLogin signInFor(QCL_Server server, Intent started) throws Exception {
        assertEquals(QBW_QidLogin.class.getName(), started.getComponent().getClassName());
        assertEquals(server.getUniqueID(), ((QCL_Server) started.getParcelableExtra("targetServer")).getUniqueID());
        QBW_QidLogin login = Robolectric.buildActivity(QBW_QidLogin.class, started).setup().get();
        signIn(login);
        assertEquals(QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH, shadowOf(login).getResultCode());
        return login;
    }

    /**
     * Adds the stand-in NAS by its cloud name, signs in to the cloud through the server list's
     * "qidlogin" action (as the server's dialog sends it), then taps the NAS; the server list.
     */
    private NasLogin loginByCloudName() throws Exception {
        QCL_Server saved = addByCloudName();
        Intent qid = NasLogin.createIntent(ctx).setAction(CommonResource.ACTION_QID_LOGIN).putExtra("targetServer", saved);
        NasLogin list = Robolectric.buildActivity(NasLogin.class, qid).setup().get();
        signInFor(saved, shadowOf(list).getNextStartedActivity());

        NasLogin page = Robolectric.buildActivity(NasLogin.class).setup().get();
        assertEquals(USER_ID, page.getServerList().get(0).getQid());
        NasLoginScreens.tapServer(page, 0);
        waitFor("the next screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        return page;
    }

    /** Taps the first NAS and answers yes to signing in with the cloud ID; the sign-in screen that opened. */
    private static Intent yesToTheCloudId(NasLogin page) throws Exception {
        NasLoginScreens.tapServer(page, 0);
        String question = page.getString(com.lanmetro.base.wrapper.R.string.qid_suggest_to_login_message);
        waitFor("the cloud ID question", () -> latestDialogShows(question));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull("nothing opened", started);
        return started;
    }

    /** Hands the finished sign-in's result to the server list; asserts that the login goes on to the main screen. */
    private static void assertSignedInLoginOpensMainScreen(NasLogin page, Intent started, QBW_QidLogin login) throws InterruptedException {
        shadowOf(page).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor("the main screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(BaseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesToSigningInWithTheCloudIdOpensTheSignInAndTheLoginGoesOnOnceSignedIn() throws Exception {
        QCL_Server saved = addByCloudName();
        NasLogin page = Robolectric.buildActivity(NasLogin.class).setup().get();
        Intent started = yesToTheCloudId(page);
        assertSignedInLoginOpensMainScreen(page, started, signInFor(saved, started));
    }

    @Test
    public void theLoginGoesOnOnceSignedInWhenTheServerListWasMadeAgainMeanwhile() throws Exception {
        QCL_Server saved = addByCloudName();
        ActivityController<NasLogin> list = Robolectric.buildActivity(NasLogin.class).setup();
        Intent started = yesToTheCloudId(list.get());
        QBW_QidLogin login = signInFor(saved, started);
        assertSignedInLoginOpensMainScreen(list.recreate().get(), started, login); // as after the screen turned behind the sign-in
    }

    @Test
    public void aNasAddedByItsCloudNameLogsInAtTheAddressTheCloudGives() throws Exception {
        NasLogin page = loginByCloudName();
        assertEquals(BaseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NasCgi.isValidSid(AppController.getInstance().getLoginSession().getSid()));
        assertTrue(cloud.requests().toString(), cloud.requests().contains("GET /v1.2/device/search?device_name=officenas"));
    }

    @Test
    public void afterTheAcceptedPrivacyPageAReLoginsRecordReachesTheAnalyticsSink() throws Exception {
        QBU_NewPrivacyActivity privacy = Robolectric.buildActivity(QBU_NewPrivacyActivity.class).setup().get();
        privacy.findViewById(com.lanmetro.base.ui.R.id.qbu_privacy_accept).performClick();
        loginByCloudName();
        CloudLinkInfoManager.setServerUrl(ctx, nas.baseUrl() + AnalyticsSink.PATH);

        // the note list's re-login when its session has ended
        AtomicBoolean done = new AtomicBoolean();
        LoginUtil.reLogin(ctx, 0, new ReLoginCallback() {
            @Override
            public void onSuccess(String lastAppVersion, String lastEditorVersion) {
                done.set(true);
            }

            @Override
            public void onFail(String message, int code) {
                throw new AssertionError(message);
            }
        });
        waitFor("the re-login", done::get);
        // a partial batch goes out after a minute with no new record; the cloud lookup that ran beside
        // the login may add its record after the login has ended, so the minute is let pass each round
        waitFor("the analytics batch", () -> {
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            String sent = String.join("\n", AnalyticsSink.batches());
            return sent.contains("\"login_process_type\":\"Background\"") && sent.contains("\"record_type\":\"cgi_information\"");
        });
    }
}
