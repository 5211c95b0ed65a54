package com.zendavel.mobile.qnotes3.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.sync.NotesTestSite;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The rows of the main screen's lists that show a text, and the items of its menu dialogs, as the tests find them to tap. */
public final class ListRows {
    private ListRows() {
    }

    /** The row of the list whose texts include the given one (waits for background loads). */
    public static View row(NotesTestSite site, RecyclerView list, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        site.pump(() -> {
            found.set(find(list, text));
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * The tree's row at the end of the path, its groups opened one by one (the tree reloads while the main screen
     * starts, and its groups close again: they are opened anew).
     */
    static View open(NotesTestSite site, RecyclerView tree, String... path) {
        AtomicReference<View> found = new AtomicReference<>();
        // An array, so the lambda can keep the time of the last tap.
        long[] clicked = {0};
        site.pump(() -> {
            found.set(find(tree, path[path.length - 1]));
            if (found.get() != null) return true;
            // From the deepest group of the path up to the site, the deepest one shown is tapped;
            // one tap per poll.
            for (int i = path.length - 2; i >= 0; i--) {
                View group = find(tree, path[i]);
                if (group != null) {
                    // At most one tap a second, since a second tap on a group that has just opened
                    // would close it again.
                    if (System.currentTimeMillis() - clicked[0] > 1000) {
                        group.performClick();
                        clicked[0] = System.currentTimeMillis();
                    }
                    break;
                }
            }
            return false;
        });
        return found.get();
    }

    static View find(RecyclerView list, String text) {
        List<View> rows = rows(list, text);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows that show the text (every row for null), the list laid out on a phone's screen. */
    static List<View> rows(RecyclerView list, String text) {
        // Laid out at 1080 x 4000 px so the list makes its rows; a row below 4000 px is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text == null || shows(list.getChildAt(i), text)) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static boolean shows(View view, String text) {
        // Only a visible text view counts, and only when its whole text equals the given one, not
        // when it merely contains it.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the control as a user can: only when it is shown and enabled. */
    static void tap(View control) {
        if (!control.isShown() || !control.isEnabled()) throw new AssertionError("a user can't tap " + control);
        control.performClick();
    }

    /** Picks the item with the given text in the latest list dialog (a MenuDialog). */
    static void pickMenuItem(String text) {
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (text.contentEquals((CharSequence) options.getAdapter().getItem(i))) {
                options.performItemClick(options.getChildAt(i), i, i);
                // Runs the work the pick posts before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
