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
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInNas;

/**
 * The program's start, as its host starts it (run with `mvn -B test -Pstart`): the manifest's
 * Application and launcher activity under Robolectric, then each screen that it opens, printing
 * the texts that each shows, with a person pressing what the SCRIPT says on each screen. The
 * stand-in NAS runs on loopback for the screens that reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    /** What a person presses on each screen (by the text it shows); a screen not named here is only looked at. */
    static final Map<String, String> SCRIPT = Map.of(
            "QBU_NewPrivacyActivity", "Accept",
            "TutorialWithCommActivity", "Skip");

    private final Deque<Activity> backStack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInNas nas = StandInNas.start();
        System.out.println("Stand-in NAS at " + nas.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (int steps = 0; !backStack.isEmpty() && steps < 12; steps++) {
                Activity top = backStack.peek();
                print(top);
                String label = SCRIPT.get(top.getClass().getSimpleName());
                if (label == null || !press(top.getWindow().getDecorView(), label)) break;
                System.out.println("-- pressed \"" + label + "\"");
                settle(app);
            }
        } finally {
            nas.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        backStack.push(Robolectric.buildActivity(type, intent).setup().get());
        settle(RuntimeEnvironment.getApplication());
    }

    /** Lets the screens' timers run, as a person waits a few seconds; opens what they started, drops what finished. */
    private void settle(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);   // newest comes first
        backStack.removeIf(Activity::isFinishing);
        for (Intent i : started) open(i);
        backStack.removeIf(Activity::isFinishing);
    }

    static boolean press(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (press(group.getChildAt(i), label)) return true;
        }
        return false;
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        System.out.print(texts);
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
}
