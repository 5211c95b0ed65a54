package com.lanmetro.base.ui.widget.recycleview.viewholder;

/**
 * A row holder class with the layout that it binds.
 */
public class QBU_HolderLayoutPair {
    private final Class<?> mHolderClass;
    private final int mResId;

    /**
     * Neither argument is checked: holderClass need not be a holder, and resId need not be a
     * layout.
     */
    public QBU_HolderLayoutPair(Class<?> holderClass, int resId) {
        mHolderClass = holderClass;
        mResId = resId;
    }

    public Class<?> getHolderClass() {
        return mHolderClass;
    }

    public int getResId() {
        return mResId;
    }
}
