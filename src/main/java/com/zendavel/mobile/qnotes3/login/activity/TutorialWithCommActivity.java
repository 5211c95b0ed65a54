/*
 * Supplies the base tutorial screen with a new TutorialFragment each time it asks, keeping the
 * latest instance in a field.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.qnotes3.login.fragment.TutorialFragment;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialWithToolbar;

public class TutorialWithCommActivity extends QBU_TutorialWithToolbar {

    private TutorialFragment tutorialFrag = null;

    @Override
    protected Fragment getTutorialFragment() {
        tutorialFrag = new TutorialFragment();
        return tutorialFrag;
    }

}
