/*
 * Robolectric test of the first-start tutorial, using a two-page stub. It steps through the pages
 * with the next button and checks that the label turns into the start text on the last page. It
 * then checks that the final click finishes the tutorial, launches the stub's start class and
 * writes the launch marker to shared preferences.
 */
package com.lanmetro.base.ui.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest {

    public static class Pages extends QBU_TutorialFragment {
        @Override
        protected TutorialPageInfo getTutorialPageInfo(int position) {
            // Positions 0 and 1 get a page and any later position gets null, so the stub has
            // exactly two pages, both with the same texts and icon.
            return position < 2 ? new TutorialPageInfo(R.string.qbu_tutorial_next, R.drawable.qbu_ic_select_on, R.string.qbu_tutorial_skip) : null;
        }

        @Override
        protected Class<?> getStartPageClass() {
            // A plain Activity as the start page, so the test can check which class was launched
            // without a real start screen.
            return Activity.class;
        }
    }

    public static class Screen extends QBU_TutorialWithToolbar {
        @Override
        protected Fragment getTutorialFragment() {
            return new Pages();
        }
    }

    @Test
    public void firstStartTutorialLeadsToStartPageAndIsNotShownAgain() {
        // Started with the welcome-page action, the path the test name calls the first start.
        Intent intent = new Intent(QBU_TutorialWithToolbar.ACTION_WELCOME_PAGE);
        Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Button next = screen.findViewById(R.id.qbu_tutorial_next);
        assertEquals(screen.getString(R.string.qbu_tutorial_next), next.getText().toString());

        next.performClick();
        ShadowLooper.idleMainLooper();
        // On the last of the two pages, the same button carries the start label.
        assertEquals(screen.getString(R.string.qbu_tutorial_start), next.getText().toString());
        next.performClick();

        assertTrue(screen.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // second_launch must read 1 afterwards; 0 is the value returned when it was never written.
        assertEquals(1, screen.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE).getInt("second_launch", 0));
    }
}
