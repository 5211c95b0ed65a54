package com.zendavel.mobile.qnotes3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInNas;

/**
 * The program's start, as its host starts it (run with `mvn -B test -Pstart`): the manifest's
 * Application and launcher activity under Robolectric, then each screen that it opens, printing
 * the texts that each shows. The stand-in NAS runs on loopback for the screens that reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        StandInNas nas = StandInNas.start();
        System.out.println("Stand-in NAS at " + nas.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screens = 0; next != null && screens < 8; screens++) {
                Activity shown = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                idle();
                print(shown);
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            nas.stop();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : "") + (activity.isFinishing() ? " (finished)" : ""));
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
