package com.zendavel.mobile.qnotes3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.zendavel.mobile.qnotes3.activity.TaskEditorActivity;
import com.zendavel.mobile.qnotes3.dialog.TaskDefaultPathActivity;
import com.zendavel.mobile.qnotes3.service.NotesService;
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
        org.robolectric.shadows.ShadowLog.stream = System.out; com.lanmetro.debugtools.DebugLog.setEnable(true); //DBG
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
        app.setMyUserID(store.userId); // as LoginUtil stores it from the loginid answer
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
                String name = started.getComponent().getClassName();
                if (name.equals(SyncManager.class.getName())) {
                    Robolectric.buildIntentService(SyncManager.class, started).create().handleIntent();
                } else if (name.equals(NotesService.class.getName())) {
                    Robolectric.buildService(NotesService.class, started).create().startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The sync of every site, as the drawer's sync button starts it; waits for its end. */
    private void syncAll() {
        AtomicReference<String> message = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { message.set(intent.getStringExtra("sync_messge")); }
        };
        app.registerReceiver(receiver, new IntentFilter("sync_action"));
        app.setSyncType(1);
        app.sendBroadcast(new Intent("com.zendavel.mobile.qnotes3.sync_trigger").setPackage(app.getPackageName())
                .putExtra("com.zendavel.mobile.qnotes3.sync_trigger", "com.zendavel.mobile.qnotes3.sync_trigger"));
        pump(() -> message.get() != null);
        app.unregisterReceiver(receiver);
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
            if (System.currentTimeMillis() % 2000 < 15) System.out.println("DBG adapter " + list.getAdapter() + " n=" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()) + " children=" + list.getChildCount() + " att=" + list.isAttachedToWindow() + dump(list)); //DBG
            return found.get() != null;
        });
        return found.get();
    }

    static String dump(View v) { if (v instanceof TextView) return "[" + ((TextView) v).getText() + "|" + v.getVisibility() + "]"; String r = ""; if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r += dump(((ViewGroup) v).getChildAt(i)); return r; } //DBG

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
        row(list, note.name).performClick(); // the note's group opens
        View milk = row(list, "Buy milk");
        assertNotNull(row(list, "My Notebook"));
        milk.findViewById(R.id.task_checkbox).performClick();
        pump(() -> store.tasks.get("t1").checked == 1);
        assertTrue(((CheckBox) milk.findViewById(R.id.task_checkbox)).isChecked());
    }

    @Test
    public void aNewTaskNoteAsksForTheTaskPathOnceAndIsSavedThere() {
        NotesServer.Notebook chores = NotesServer.of(nas).addNotebook(store, "Chores");
        NotesServer.Section weekly = NotesServer.of(nas).addSection(store, chores.id, "Weekly");
        syncAll();
        TaskEditorActivity editor = Robolectric.buildActivity(TaskEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.task_note_name)).setText("Weekend");
        RecyclerView rows = editor.findViewById(R.id.add_task_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.task_name)).setText("Mow the lawn");
        shadowOf(editor).clickMenuItem(R.id.done);

        // no task path yet: the path screen opens first
        Intent pathIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TaskDefaultPathActivity.class.getName(), pathIntent.getComponent().getClassName());
        TaskDefaultPathActivity pathScreen = Robolectric.buildActivity(TaskDefaultPathActivity.class, pathIntent).setup().get();
        Spinner notebooks = pathScreen.findViewById(R.id.notebook_list);
        Spinner sections = pathScreen.findViewById(R.id.section_list);
        pump(() -> notebooks.getAdapter() != null && notebooks.getAdapter().getCount() == 2);
        notebooks.setSelection(1);
        pump(() -> sections.getAdapter() != null && "Weekly".equals(((com.zendavel.mobile.qnotes3.model.Section) sections.getSelectedItem()).getSec_name()));
        shadowOf(pathScreen).clickMenuItem(R.id.action_task_set_path_done);
        assertTrue(pathScreen.isFinishing());

        shadowOf(editor).receiveResult(pathIntent, Activity.RESULT_CANCELED, null);
        pump(() -> store.notes.values().stream().anyMatch(n -> n.name.equals("Weekend") && weekly.id.equals(n.secId)
                && n.content.contains("Mow the lawn")));
    }
}
