/*
 * Drives the base library's dialogs under Robolectric, each test on a bare Activity built with
 * setup(). Dialogs are shown through the dialog helpers and acted on as a user would, and the main
 * looper is idled so posted work runs before the checks. The three tests share no state: one
 * follows button and list-item taps to their listeners, one sends a progress dialog to the
 * background and looks for its notification channel, and one shows a dialog from a worker thread
 * and checks that it survives recreation of the screen that hosts it.
 */
package com.lanmetro.base.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    @Test
    public void dialogButtonsAndChoicesReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener appends a tag and the index it was given, so the final list records both
        // the order of the calls and the values passed.
        final List<String> clicks = new ArrayList<>();

        AlertDialog confirm = QBU_DialogManager.showMessageDialog2(activity, "Title", "Message", false, "", null,
                "OK", (dialog, which) -> clicks.add("ok:" + which),
                "Cancel", (dialog, which) -> clicks.add("cancel:" + which));
        // Only the negative button is pressed, and the expected list has no ok entry, so a
        // positive listener firing here would also fail the check.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog choice = QBU_DialogManager.showChoiceDialog(activity, "Title", "<b>Message</b>", true,
                new CharSequence[]{"First", "Second"}, (dialog, which) -> clicks.add("choice:" + which),
                null, false, null);
        ListView list = choice.getListView();
        // performItemClick needs the row view, its position and its id; position 1 is the second
        // entry, so the listener should receive which == 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();

        // Traced: the cancel tap adds "cancel:" plus the BUTTON_NEGATIVE constant, then the item
        // tap adds "choice:1", and List.toString joins the two as "[first, second]".
        assertEquals("[cancel:" + DialogInterface.BUTTON_NEGATIVE + ", choice:1]", clicks.toString());
    }

    @Test
    public void aProgressDialogSentToTheBackgroundShowsItsNotificationOnAChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBU_ProgressDialog progress = new QBU_ProgressDialog(activity);
        // The 7 given here is the id under which the notification is read back below.
        progress.setDialogParam("Copying", "1 of 3", true, false, false, 7, android.R.drawable.ic_input_add,
                android.R.string.ok, null, 0, null, 0, null);
        progress.showDialog();
        ShadowDialog.getLatestDialog().findViewById(com.lanmetro.base.ui.R.id.button_positive).performClick(); // to the background
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // If no notification was posted under id 7, this line fails before the asserts run.
        String channel = shadowOf(manager).getNotification(7).getChannelId();
        assertNotNull(channel);
        // A channel id on the notification is not enough: the channel itself must be registered
        // with the manager.
        assertNotNull(manager.getNotificationChannel(channel));
    }

    @Test
    public void aDialogOnItsOwnScreenIsShownAgainAfterTheScreenTurns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread worker = new Thread(() -> // off the main thread: the dialog gets a screen of its own
                QBU_DialogMgr.getInstance().createDialog(activity, QBU_DialogDef.MessageDialog).setTitle("Title").setMessage("Copied").show());
        worker.start();
        // join ensures the start intent issued by the worker's show() is recorded before the next
        // line reads it.
        worker.join();
        // The intent the dialog code started is replayed into a real QBU_DialogActivity, the
        // screen that hosts the dialog.
        ActivityController<QBU_DialogActivity> screen = Robolectric.buildActivity(QBU_DialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity as a screen turn does; the asserts then
        // need a showing dialog with the same message on the rebuilt screen.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Copied", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
