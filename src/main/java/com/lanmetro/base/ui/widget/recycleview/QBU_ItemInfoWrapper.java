/*
 * A list item that pairs the view type and display config, fixed at construction, with a title,
 * check state and order that the list can change later, plus the caller's object.
 */
package com.lanmetro.base.ui.widget.recycleview;

/**
 * One list item: its view type, title, check state, position (order) and the caller's object.
 */
public class QBU_ItemInfoWrapper {
    public int order = 0;
    public boolean isChecked = false;
    public String mTitle;
    /**
     * The caller's object is returned as given by getAttached. The list does not read it.
     */
    protected Object mAttached;
    private final int mViewType;
    private final QBU_DisplayConfig mConfig;

    public QBU_ItemInfoWrapper(int viewType, String title, Object attached, QBU_DisplayConfig config) {
        mViewType = viewType;
        mTitle = title;
        mAttached = attached;
        // A null config becomes the default: the item can be checked, has no info icon and is not
        // a padding item.
        mConfig = config != null ? config : new QBU_DisplayConfig();
    }

    public Object getAttached() {
        return mAttached;
    }

    public QBU_DisplayConfig getConfig() {
        return mConfig;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setChecked(boolean check) {
        isChecked = check;
    }
}
