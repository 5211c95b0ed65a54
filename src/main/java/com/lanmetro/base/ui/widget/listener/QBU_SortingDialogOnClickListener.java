package com.lanmetro.base.ui.widget.listener;

import android.content.DialogInterface;

/**
 * Listener of the sorting dialog: a list tap picks the option, the positive button sorts
 * descending, the negative one ascending; the choice goes to onSortingSelected.
 */
public abstract class QBU_SortingDialogOnClickListener implements DialogInterface.OnClickListener {

    public static final int DIRECTION_ASCENDING = 0;
    public static final int DIRECTION_DESCENDING = 1;

    protected String[] mOptions = null;
    protected int mSelectIndex = 0;
    protected int mDirection = DIRECTION_ASCENDING;

    /**
     * The values are stored as given; selectIndex is not checked against the length of options.
     */
    public void setDefaultValue(String[] options, int selectIndex, int direction) {
        mOptions = options;
        mSelectIndex = selectIndex;
        mDirection = direction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List taps give an index of 0 or more, while dialog buttons use negative constants.
        if (which >= 0) {
            mSelectIndex = which;
            // A list tap only records the option; nothing is reported until a button is pressed.
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mDirection = DIRECTION_DESCENDING;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            mDirection = DIRECTION_ASCENDING;
        } else {
            // The neutral button, or any other negative code, reports nothing.
            return;
        }
        onSortingSelected(mSelectIndex, mDirection);
    }

    public abstract void onSortingSelected(int selectIndex, int direction);
}
