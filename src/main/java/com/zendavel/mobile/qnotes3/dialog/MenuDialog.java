/*
 * Shows a menu as an AlertDialog list. The menu comes either from a resource inflated through a
 * PopupMenu that is never shown, or from an existing PopupMenu. show keeps only the visible items,
 * lists their titles, and passes the picked item's id to MenuCallback. A dismiss listener may be
 * set before or after show.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items of a menu resource (or of a PopupMenu's menu) as a list dialog.
 */
public class MenuDialog {
    private final Context context;
    private final String title;
    private final Menu menu;
    private AlertDialog alertDialog;
    private DialogInterface.OnDismissListener onDismissListener;

    public MenuDialog(Context context, String title, int menuRes) {
        this.context = context;
        this.title = title;
        // The PopupMenu serves only to supply a Menu and its inflater; it is never shown, so its
        // anchor view is never attached anywhere.
        PopupMenu popupMenu = new PopupMenu(context, new View(context));
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        this.menu = popupMenu.getMenu();
    }

    public MenuDialog(Context context, String title, PopupMenu popupMenu) {
        this.context = context;
        this.title = title;
        // The menu is read on each show call, so visibility changes made before show are
        // respected.
        this.menu = popupMenu.getMenu();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        // Applies to a dialog already built; the listener is also stored, because every show
        // builds a new dialog.
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(listener);
        }
    }

    public void show(final MenuCallback callback) {
        // items and titles share indexes, so the clicked row maps back to its MenuItem even when
        // hidden items are skipped. For example, with the second of three items hidden, row 1 is
        // the third item.
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).getTitle();
        }
        // Each call replaces alertDialog with a new dialog.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onMenuClick(items.get(which).getItemId());
                    }
                })
                .create();
        if (onDismissListener != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }
        alertDialog.show();
    }
}
