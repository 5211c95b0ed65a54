package com.lanmetro.base.ui.widget.dialog;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one list row, kept as the row's tag, with the row's position.
 */
public class QBU_UtilViewHolder {
    /**
     * Set on each bind, so it follows row reuse.
     */
    public int position;
    public ImageView icon;
    /**
     * Same order as the adapter's to ids. An entry is null when its id is not in the row.
     */
    public TextView[] textViews;
}
