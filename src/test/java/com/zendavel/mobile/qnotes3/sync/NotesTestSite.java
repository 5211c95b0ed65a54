package com.zendavel.mobile.qnotes3.sync;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.qnotes3.api.UserAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.Qnotes3DBHelper;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.util.APICallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.NotesServer;
import standin.StandInNas;

/**
 * The stand-in NAS with a user logged in to its notes server the way the app logs in (NAS sid,
 * then UserAPI.loginid, then the site list through SyncManager), and a pump that runs the main
 * looper and the services the app starts.
 */
public class NotesTestSite {
    public final StandInNas nas;
    public final NotesServer server;
    public final NotesServer.Store store;
    public final AppController app;
    public final String sid;
    /** The note services started for this site: each runs on until its queue is empty and it stops itself. */
    private final List<ServiceController<NotesService>> services = new ArrayList<>();

    private NotesTestSite(StandInNas nas, String sid) {
        this.nas = nas;
        this.server = NotesServer.of(nas);
        this.store = server.store("admin");
        this.app = (AppController) RuntimeEnvironment.getApplication();
        this.sid = sid;
    }

    public static NotesTestSite loggedIn() throws Exception {
        // the app keeps one open database for the process: the next use opens this test's own
        Qnotes3DBHelper.getDatabase(RuntimeEnvironment.getApplication()).close();
        StandInNas nas = StandInNas.start();
        // The login CGI takes the password Base64-encoded: "admin" gives "YWRtaW4=".
        String pwd = Base64.getEncoder().encodeToString("admin".getBytes(StandardCharsets.UTF_8));
        String xml;
        try (InputStream in = new URL(nas.baseUrl() + "/cgi-bin/authLogin.cgi?user=admin&pwd=" + pwd).openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The session id sits in the CDATA of authSid; without a match, group throws
        // IllegalStateException.
        Matcher m = Pattern.compile("<authSid><!\\[CDATA\\[(\\w+)]]>").matcher(xml);
        m.find();
        NotesTestSite site = new NotesTestSite(nas, m.group(1));
        AppController app = site.app;
        app.setLoginType(1);
        // The app builds its URLs from scheme, host and port: plain http to the NAS that answered
        // the login above.
        app.setSSL("http://");
        app.setNASIP(nas.host());
        app.setNASPort(String.valueOf(nas.port()));
        app.setSid(site.sid);
        app.setUsername("admin");
        AtomicReference<String> login = new AtomicReference<>();
        UserAPI.loginid(app, "StandInNAS", "admin", site.sid, new APICallback() {
            @Override
            public void onSuccess(String result) {
                login.set(result);
            }

            @Override
            public void onError(String error) {
                login.set("error " + error);
            }
        });
        // loginid answers through the callback, so the main looper and started services must run
        // until it does.
        site.pump(() -> login.get() != null);
        // On failure the message shows the login result or the error text.
        assertNotNull(app.getLoginCookie(), login.get());
        // The site list is fetched before returning so a later sync finds this site.
        site.request(SyncManager.Action.SITE_INFO, new SyncParameters());
        return site;
    }

    /**
     * Logged in as the main screen finds it after a login: the app's login flag, its user id and the NAS's session
     * with its server.
     */
    public static NotesTestSite loggedInWithSession() throws Exception {
        // the local broadcasts outlive a test: main screens of earlier tests would answer this test's broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        NotesTestSite site = loggedIn();
        AppController app = site.app;
        app.setIsLogin(true);
        app.setMyUserID(site.store.userId); // as LoginUtil stores it from the loginid answer
        String port = String.valueOf(site.nas.port());
        QCL_Session session = new QCL_Session("StandInNAS", site.nas.host(), "admin", "admin", true, site.sid, port, "0", "5.1.0", site.nas.host());
        session.setServer(new QCL_Server.Builder().setName("StandInNAS").setLastConnectAddr(site.nas.host()).setLastConnectPort(port)
                .setPort(port).setUsername("admin").setCuid("cuid-1").build());
        app.setLoginSession(session);
        return site;
    }

    /** A request to the notes server with the app's session, as another client of the same user sends it. */
    public String send(String method, String path, String json) throws Exception {
        // Every path is relative to the v2 notes API.
        HttpURLConnection c = (HttpURLConnection) new URL(nas.baseUrl() + "/ns/api/v2" + path).openConnection();
        c.setRequestMethod(method);
        // The app's login cookie, so the server takes the request as the same user's.
        c.setRequestProperty("Cookie", app.getLoginCookie());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException here on an error status, so an error answer fails
        // the caller.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sends one SyncManager request and waits for its result: the code (0 ok, 1 error). */
    public int request(SyncManager.Action action, SyncParameters parameters) {
        AtomicReference<Integer> code = new AtomicReference<>();
        // Results come through the main looper, which pump idles; on another thread the wait would
        // race.
        SyncManager.sendRequest(app, action, parameters, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code.set(resultCode);
            }
        });
        pump(() -> code.get() != null);
        return code.get();
    }

    /**
     * The sync of every site, as the sync button starts it; the message that ends it. The main screen registers the
     * sync trigger's receiver: without one open, the receiver is registered here for this sync.
     */
    public String syncAll() {
        Intent intent = new Intent("com.zendavel.mobile.qnotes3.sync_trigger");
        intent.putExtra("com.zendavel.mobile.qnotes3.sync_trigger", "com.zendavel.mobile.qnotes3.sync_trigger");
        intent.setPackage(app.getPackageName());
        // A receiver is added only when none matches; with the main screen's one as well, the sync
        // would start twice.
        SyncTriggerReceiver trigger = shadowOf(app).getReceiversForIntent(intent).isEmpty() ? new SyncTriggerReceiver() : null;
        if (trigger != null) app.registerReceiver(trigger, new IntentFilter(intent.getAction()));
        try {
            return awaitSyncMessage(() -> {
                app.setSyncType(1);
                app.sendBroadcast(intent);
            });
        } finally {
            if (trigger != null) app.unregisterReceiver(trigger);
        }
    }

    /** Runs the action and waits for the app's "sync_action" broadcast; its message. */
    public String awaitSyncMessage(Runnable action) {
        AtomicReference<String> message = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                message.set(intent.getStringExtra("sync_messge"));
            }
        };
        // Registered before the action runs, so a broadcast sent during it is not missed.
        app.registerReceiver(receiver, new IntentFilter("sync_action"));
        action.run();
        pump(() -> message.get() != null);
        app.unregisterReceiver(receiver);
        return message.get();
    }

    /** A call that the editor page in this web view makes, as editor.js makes it, on the interface the app registered as "android". */
    public static void pageCalls(View editor, String callback, String... values) throws Exception {
        Object android = shadowOf((WebView) editor).getJavascriptInterface("android");
        // Looked up by exact parameter types: every argument is a String, so a callback with other
        // types throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[values.length];
        Arrays.fill(types, String.class);
        Method method = android.getClass().getMethod(callback, types);
        // Needed when the interface's class is not public, or invoke throws
        // IllegalAccessException.
        method.setAccessible(true);
        method.invoke(android, (Object[]) values);
        // Runs what the callback posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and every service the app starts until done (at most 20 s). */
    public void pump(BooleanSupplier done) {
        Application application = app;
        // A wall-clock limit: a wait that never comes true fails after 20 s instead of hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Each started intent is handed out once, so every service start is run exactly once.
            while ((started = shadowOf(application).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                if (name.equals(SyncManager.class.getName())) {
                    // The intent service's work runs on this thread, to its end, before the loop
                    // goes on.
                    Robolectric.buildIntentService(SyncManager.class, started).create().handleIntent();
                } else if (name.equals(NotesService.class.getName())) {
                    // Kept so stop can wait until each service has stopped itself.
                    services.add(Robolectric.buildService(NotesService.class, started).create().startCommand(0, 1));
                }
            }
            try {
                // Gives the app's own threads time between two looks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the app's background work is over: nothing is due on the main looper, no AsyncTask runs or waits and no
     * other thread runs the app's code, twice in a row (a load that another load's end starts has begun by the second
     * look). The loads and saves that a test's last step started (a list's load, a saved note's tag links) so end before
     * the test takes the app's database away, as they end on a phone.
     */
    public void awaitAppThreads() {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        pump(() -> {
            // The current thread is left out: it runs the test, whose classes share the app's
            // package, so it would never look idle.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && loads.getActiveCount() == 0 && loads.getQueue().isEmpty()
                    && Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.zendavel.mobile.qnotes3.")));
            // Any busy look starts the count again from zero.
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 2;
        });
    }

    /**
     * Waits for the note services to finish and drops the app's requests still open (their uploads and answers go on
     * after a test has seen what it waits for, and would otherwise reach into the next test's database), then stops
     * the stand-in.
     */
    public void stop() {
        // A service that never stops itself makes this wait fail after 20 s.
        pump(() -> services.stream().allMatch(s -> shadowOf(s.get()).isStoppedBySelf()));
        app.getRequestQueue().cancelAll(request -> true);
        nas.stop();
    }
}
