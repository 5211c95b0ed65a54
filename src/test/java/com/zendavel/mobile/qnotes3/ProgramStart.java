package com.zendavel.mobile.qnotes3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ActivityController;
import standin.HelpdeskTickets;
import standin.ReleaseSite;
import standin.StandInCloud;
import standin.StandInNas;

/**
 * The program's start, as its host starts it (run with `mvn -B test -Pstart`): the manifest's
 * Application and launcher activity under Robolectric, then each screen that it opens, printing
 * the texts that each shows, with a person pressing what the SCRIPT says on each screen. The
 * stand-in NAS runs on loopback for the screens that reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    /**
     * What a person does, step by step: on the screen named, press the view that shows a text, or
     * type into the field with a hint. The run ends where the next step's screen is not on top.
     */
    static final String[][] SCRIPT = {
            {"QBU_NewPrivacyActivity", "press", "Accept"},
            {"TutorialWithCommActivity", "press", "Skip"},
            {"NasLogin", "press", "Add NAS"},
            {"EditServer", "type", "Name", "Home NAS"},
            {"EditServer", "type", "Host name or IP address", "$HOST"},
            {"EditServer", "type", "Port", "$PORT"},
            {"EditServer", "type", "Username", "admin"},
            {"EditServer", "type", "Password", "admin"},
            {"EditServer", "press", "Save"},
            {"NasLogin", "press", "Home NAS"},
            {"BaseActivity", "wait", "the notebooks to load"},
            {"BaseActivity", "press", "StandInNAS"},
    };

    /** The screens open, top first, each with the intent that opened it. */
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInNas nas = StandInNas.start();
        System.out.println("Stand-in NAS at " + nas.baseUrl());
        ReleaseSite releases = ReleaseSite.start();
        StandInCloud cloud = StandInCloud.start();   // the cloud's addresses now name it (lanmetro.cloud.url)
        HelpdeskTickets.install(cloud);
        System.out.println("Stand-in cloud at " + cloud.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            releases.pointAppAt(app.getExternalFilesDir(""));   // the app's test setting: its update check asks the stand-in
            System.out.println("Stand-in release site at " + releases.feedUrl());
            System.out.println("Application: " + app.getClass().getName());
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Activity shown = null;
            for (String[] step : SCRIPT) {
                // The run stops when no screen is open or the top screen is not the step's screen.
                // A script out of step with the app therefore ends instead of pressing on the
                // wrong screen.
                Activity top = top();
                if (top == null) break;
                // Prints a screen once when it comes on top. "shown" holds the last screen
                // printed.
                if (top != shown) print(shown = top);
                if (!top.getClass().getSimpleName().equals(step[0])) break;
                View window = top.getWindow().getDecorView();
                // Only "type" steps have a fourth element. $HOST and $PORT become the loopback
                // address and port of StandInNas, so the saved server points at it.
                String value = step.length > 3 ? step[3].replace("$HOST", nas.host()).replace("$PORT", String.valueOf(nas.port())) : null;
                // "wait" always succeeds and only lets settle run. press and type return false
                // when no visible view matches, which ends the run.
                boolean done = step[1].equals("wait") || (step[1].equals("press") ? press(window, step[2]) : type(window, step[2], value));
                if (!done) break;
                System.out.println("-- " + step[1] + (value == null ? " \"" + step[2] + "\"" : " \"" + value + "\" into \"" + step[2] + "\""));
                // After a press or wait, the same screen is printed again because its texts may
                // have changed. Typing alone does not reprint.
                if (!step[1].equals("type")) shown = null;
                settle(app);
                if (top() != top) shown = null;
            }
            // Prints the last screen unless it was just printed.
            if (top() != null && top() != shown) print(top());
        } finally {
            nas.stop();
            releases.stop();
            cloud.stop();
        }
    }

    private Activity top() {
        return backStack.isEmpty() ? null : backStack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The current screen is paused and stopped before the new one is built, in the order the
        // host calls them.
        if (top() != null) backStack.peek().pause().stop();
        // Only explicit intents work here. An intent without a component fails at getComponent().
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        backStack.push(Robolectric.buildActivity(type, intent).setup());
        settle(RuntimeEnvironment.getApplication());
    }

    /**
     * Lets the screens' timers run, as a person waits a few seconds; then closes the screens that
     * finished, handing their result to the screen below, which comes back, and opens the ones started.
     */
    private void settle(Application app) throws ClassNotFoundException {
        List<Intent> started = new ArrayList<>();
        // Runs at least 2 rounds (1 s of looper time) and at most 20 (10 s of looper time plus 20
        // × 150 ms = 3 s real). After the second round it stops early once a screen was started or
        // the top screen is finishing.
        for (int waited = 0; waited < 20 && (waited < 2 || started.isEmpty() && (top() == null || !top().isFinishing())); waited++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(150);   // and the screens' background work goes on
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);   // newest comes first
            // Started services run right here on the test thread, before the next round.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) run(i);
        }
        // Pops finishing screens one by one, so a chain of screens that finish together all close.
        while (top() != null && top().isFinishing()) {
            ActivityController<? extends Activity> done = backStack.pop();
            Intent opened = done.getIntent();
            // The result is read before destroy, while the shadow still holds it.
            int code = shadowOf(done.get()).getResultCode();
            Intent data = shadowOf(done.get()).getResultIntent();
            done.pause().stop().destroy();
            if (top() != null) {
                try {
                    // receiveResult throws when the closed screen was not started for a result;
                    // that case is ignored.
                    shadowOf(top()).receiveResult(opened, code, data);
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                // The uncovered screen goes through restart, start and resume, as one coming back
                // to the front.
                backStack.peek().restart().start().resume();
            }
        }
        // Started screens open only after the finished ones have closed. A screen that finishes
        // and starts another thus leaves the new one above the screen below it.
        for (Intent i : started) open(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a service that the screens started, as the host does. */
    static void run(Intent intent) throws ClassNotFoundException {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (android.app.IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent).create().handleIntent();
        } else {
            // Flags 0 and start id 1, i.e. a first plain start.
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    static boolean press(View view, String label) {
        // Invisible views and everything under them are skipped. The label must equal the whole
        // text, ignoring case.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            // the text, or the row or button around it that listens for the press
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
                // Rows of an AdapterView need no click listener. The press goes through
                // performItemClick with the row's position, as a tap on a list row does.
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (press(group.getChildAt(i), label)) return true;
        }
        return false;
    }

    static boolean type(View view, String hint, String value) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // The field is matched by its exact hint, not its text. The first visible match in
        // depth-first order is used.
        if (view instanceof android.widget.EditText && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            ((TextView) view).setText(value);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (type(group.getChildAt(i), hint, value)) return true;
        }
        return false;
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        System.out.print(texts);
        // Only the most recent dialog is printed, and only while it shows. It need not belong to
        // this activity.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder shown = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), shown);
            System.out.print("   [dialog]\n" + shown);
        }
    }

    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append("   ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * A result goes to the receiver's handler, as on Android (Robolectric's own shadow calls it on the sender's thread).
     * robolectric.properties gives it to every test.
     */
    @Implements(android.os.ResultReceiver.class)
    public static class HandlerResultReceiver {
        @RealObject android.os.ResultReceiver receiver;

        @Implementation
        protected void send(int resultCode, android.os.Bundle resultData) {
            // mHandler is the receiver's private handler. It is null when the receiver was made
            // without one, and then the result is delivered at once on the sender's thread.
            android.os.Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
            Runnable call = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(android.os.Bundle.class, resultData));
            if (handler == null) call.run(); else handler.post(call);
        }
    }
}
