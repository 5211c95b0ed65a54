package com.zendavel.mobile.qnotes3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.api.UserAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.Qnotes3DBHelper;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.APICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.NotesServer;
import standin.StandInNas;

/** The tag, task and share screens of the main screen's drawer, against the stand-in NAS (user admin logged in). */
@RunWith(RobolectricTestRunner.class)
public class NotesListsJobsTest {
    private StandInNas nas;
    private NotesServer.Store store;
    private AppController app;

    @Before
    public void logIn() throws Exception {
        app = (AppController) RuntimeEnvironment.getApplication();
        Qnotes3DBHelper.getDatabase(app).close();
        nas = StandInNas.start();
        store = NotesServer.of(nas).store("admin");
        String pwd = Base64.getEncoder().encodeToString("admin".getBytes(StandardCharsets.UTF_8));
        String xml;
        try (InputStream in = new URL(nas.baseUrl() + "/cgi-bin/authLogin.cgi?user=admin&pwd=" + pwd).openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("<authSid><!\\[CDATA\\[(\\w+)]]>").matcher(xml);
        assertTrue(m.find());
        app.setIsLogin(true);
        app.setLoginType(1);
        app.setSSL("http://");
        app.setNASIP(nas.host());
        app.setNASPort(String.valueOf(nas.port()));
        app.setSid(m.group(1));
        app.setUsername("admin");
        String port = String.valueOf(nas.port());
        QCL_Session session = new QCL_Session("StandInNAS", nas.host(), "admin", "admin", true, m.group(1), port, "0", "5.1.0", nas.host());
        session.setServer(new QCL_Server.Builder().setName("StandInNAS").setLastConnectAddr(nas.host()).setLastConnectPort(port)
                .setPort(port).setUsername("admin").setCuid("cuid-1").build());
        app.setLoginSession(session);
        AtomicReference<String> login = new AtomicReference<>();
        UserAPI.loginid(app, "StandInNAS", "admin", m.group(1), new APICallback() {
            @Override public void onSuccess(String result) { login.set(result); }
            @Override public void onError(String error) { login.set("error " + error); }
        });
        pump(() -> login.get() != null);
        AtomicReference<Integer> code = new AtomicReference<>();
        SyncManager.sendRequest(app, SyncManager.Action.SITE_INFO, new SyncParameters(), new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) { code.set(resultCode); }
        });
        pump(() -> code.get() != null);
    }

    @After
    public void stop() {
        nas.stop();
    }

    /** Runs the main looper and the sync service the app starts until done (at most 20 s). */
    private void pump(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(SyncManager.class.getName())) {
                    Robolectric.buildIntentService(SyncManager.class, started).create().handleIntent();
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A request to the notes server with the app's session, as another client of the same user sends it. */
    private String send(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(nas.baseUrl() + "/ns/api/v2" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", app.getLoginCookie());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private BaseActivity openDrawerItem(int id) {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of the list whose texts include the given one (waits for background loads). */
    private View row(RecyclerView list, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        pump(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) found.set(list.getChildAt(i));
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void taskListShowsTheServersTasksByNoteAndCheckingOneSendsItsStatus() throws Exception {
        NotesServer.Note note = store.notes.values().iterator().next();
        send("POST", "/task", "{\"tasks\":[{\"task_id\":\"t1\",\"note_id\":\"" + note.id + "\",\"content\":\"Buy milk\",\"checked\":0},"
                + "{\"task_id\":\"t2\",\"note_id\":\"" + note.id + "\",\"content\":\"Call Bob\",\"checked\":1}]}");
        BaseActivity activity = openDrawerItem(R.id.task_management);
        RecyclerView list = activity.findViewById(R.id.taskListView);
        assertNotNull(row(list, note.name));
        View milk = row(list, "Buy milk");
        assertNotNull(row(list, "Call Bob"));
        milk.findViewById(R.id.task_checkbox).performClick();
        pump(() -> store.tasks.get("t1").checked == 1);
        assertTrue(((CheckBox) milk.findViewById(R.id.task_checkbox)).isChecked());
    }
}
