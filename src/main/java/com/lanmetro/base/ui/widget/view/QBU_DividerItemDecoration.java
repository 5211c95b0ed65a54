/*
 * A DividerItemDecoration that either keeps its default divider or swaps in a drawable resource.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * RecyclerView divider, drawn with the theme's list divider or with a given drawable.
 */
public class QBU_DividerItemDecoration extends DividerItemDecoration {

    public QBU_DividerItemDecoration(Context context, int orientation) {
        // The parent class reads the theme's list divider. The orientation must be one of
        // DividerItemDecoration's HORIZONTAL or VERTICAL.
        super(context, orientation);
    }

    public QBU_DividerItemDecoration(Context context, int orientation, int drawableResId) {
        super(context, orientation);
        Drawable divider = ContextCompat.getDrawable(context, drawableResId);
        // If the resource gives no drawable, the theme's divider set by the parent constructor is
        // kept.
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
