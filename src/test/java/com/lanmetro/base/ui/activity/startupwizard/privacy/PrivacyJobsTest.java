/*
 * Robolectric tests of the privacy page. Accepting finishes the page, marks the terms accepted and
 * notifies the registered listener. Declining finishes the page and leaves the terms unaccepted.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {

    @Test
    public void acceptingThePrivacyPageIsRemembered() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> answers = new ArrayList<>();
        // Records each value the listener receives, in order.
        QCL_NewPrivacyUtil.setUserAcceptListener(context, answers::add);
        // A fresh test application starts with the terms unaccepted.
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(context));

        ActivityController<QBU_NewPrivacyActivity> page = Robolectric.buildActivity(QBU_NewPrivacyActivity.class).setup();
        page.get().findViewById(R.id.qbu_privacy_accept).performClick();

        assertTrue(page.get().isFinishing());
        assertTrue(QCL_NewPrivacyUtil.isUserAccept(context));
        // Exactly two notifications are expected: false arrives before the accept click and true
        // after it.
        assertEquals("[false, true]", answers.toString());
    }

    @Test
    public void decliningThePrivacyPageLeavesTheTermsUnaccepted() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<QBU_NewPrivacyActivity> page = Robolectric.buildActivity(QBU_NewPrivacyActivity.class).setup();
        // No listener is registered on this path. Only the page finishing and the stored state
        // staying false are checked.
        page.get().findViewById(R.id.qbu_privacy_decline).performClick();

        assertTrue(page.get().isFinishing());
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(context));
    }
}
