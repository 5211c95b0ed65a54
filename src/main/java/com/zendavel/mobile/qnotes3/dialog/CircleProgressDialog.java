/*
 * Builds its whole view in code: a centred vertical layout with a spinning ProgressBar over a
 * TextView for the percentage. Callers show it, pass progress to updateProgress as work advances,
 * and dismiss it when done.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Non-cancelable dialog with a spinning progress circle and the percentage reached.
 */
public class CircleProgressDialog {
    private final Dialog dialog;
    private final TextView percent;

    public CircleProgressDialog(Context context) {
        dialog = new Dialog(context);
        // Back presses and outside taps can't close it, so dismiss must be called.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Turns 24 dp into pixels; for example, density 2.0 gives 48 px of padding on each side.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        percent = new TextView(context);
        percent.setGravity(Gravity.CENTER);
        layout.addView(percent);
        dialog.setContentView(layout);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // A call while already hidden does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void updateProgress(int progress) {
        // Only the text changes, with no range check; for example, 42 shows "42%".
        percent.setText(progress + "%");
    }
}
