/*
 * Builds a sliding side menu as a fragment whose ExpandableListView shows groups of menu entries,
 * where each child row is either a single entry or a row of up to four entries. Callers create it
 * through the static factory, which stores the context, two background drawables and three click
 * listeners; init then finds the list view and attaches the private adapter. Calls that check for
 * the adapter return early until init has run. Selection is kept in one field that points at the
 * selected info object, plus an index stored inside that object, and redrawSlideMenuItems repaints
 * rows from that state. Each bound view carries its info object as tag, so the click listeners
 * passed in can map a click back to a menu entry.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuFourSplitItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuGroupItemInfo;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QBU_SlideMenuFragment extends QBU_BaseFragment {
    private final static int OBU_SM_SUBITEM_TYPE_NORMAL = 0;
    private final static int OBU_SM_SUBITEM_TYPE_FOUR_SPLIT = 1;
    /**
     * Returned by getChildTypeCount, so the list keeps a separate pool of recycled views for each
     * of the two child layouts and never hands a four-split row to the normal binder; a new child
     * type needs a new constant below this one.
     */
    private final static int OBU_SM_SUBITEM_TYPE_COUNT = OBU_SM_SUBITEM_TYPE_FOUR_SPLIT + 1;

    /**
     * Set only by the factory and used for the inflater and for dimension and color lookups while
     * binding rows; onDestroy sets it back to null.
     */
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Drawable for rows whose stored selected index is negative; the factory replaces a value of
     * zero or less with the library default selector.
     */
    private int mItemBackgroundResId = 0;
    /**
     * Drawable for rows whose stored selected index is zero or more, with the same fallback rule
     * in the factory.
     */
    private int mItemSelectedBackgroundResId = 0;
    /**
     * Set on selectable rows and on every four-split cell; the clicked view's tag is the
     * SlideMenuItemInfo of its row.
     */
    private View.OnClickListener mOnSlideMenuItemClickListener = null;
    /**
     * Set on group rows that cannot be selected and on the group expander icon, so both toggle the
     * group instead of selecting it.
     */
    private View.OnClickListener mOnToggleGroupClickListener = null;
    /**
     * Set on the button icon of a group or child row, whose tag is the row's info object.
     */
    private View.OnClickListener mOnSlideMenuItemButtonClickListener = null;

    //Attach dynamic view nodes.
    private ViewGroup mSlideMenuView = null;
    /**
     * The list view and adapter are created in init and dropped in deinit, so every public method
     * reads them freshly and many of them return early while they are null.
     */
    private ExpandableListView mSlideMenuExpandableListView = null;
    private SlideMenuExpandableListAdapter mSlideMenuExpandableListAdapter = null;

    //Selected item basing on menu item to decide who is selected.
    private SlideMenuItemInfo mSlideMenuItemInfoSelected = null;

    /**
     * Returns null when context is null; otherwise copies the arguments into a new fragment.
     * Example: getInstance(ctx, 0, 0, a, b, c) keeps the listeners a, b and c but uses
     * qbu_list_selector_slide_menu and qbu_list_selector_slide_menu_selected as backgrounds,
     * because both ids are not above zero.
     */
    public static QBU_SlideMenuFragment getInstance(Context context, int itemBackgroundResId, int itemSelectedBackgroundResId,
                                                    View.OnClickListener onSlideMenuItemClickListener,
                                                    View.OnClickListener onToggleGroupClickListener,
                                                    View.OnClickListener onSlideMenuItemButtonClickListener) {
        if (context == null)
            return null;

        QBU_SlideMenuFragment slideMenuFragment = new QBU_SlideMenuFragment();
        slideMenuFragment.mContext = context;
        slideMenuFragment.mLayoutInflater = LayoutInflater.from(context);

        //Set properties
        slideMenuFragment.mItemBackgroundResId = itemBackgroundResId <= 0 ? R.drawable.qbu_list_selector_slide_menu : itemBackgroundResId;
        slideMenuFragment.mItemSelectedBackgroundResId = itemSelectedBackgroundResId <= 0 ? R.drawable.qbu_list_selector_slide_menu_selected : itemSelectedBackgroundResId;
        slideMenuFragment.mOnSlideMenuItemClickListener = onSlideMenuItemClickListener;
        slideMenuFragment.mOnToggleGroupClickListener = onToggleGroupClickListener;
        slideMenuFragment.mOnSlideMenuItemButtonClickListener = onSlideMenuItemButtonClickListener;
        return slideMenuFragment;
    }

    /**
     * This fragment adds no options menu, title or back handling: the hooks below return false or
     * null or do nothing.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) { }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) { }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {}

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    // returns layout id of this fragment
    @Override
    protected int getIdFragmentContentLayout() {
        // The layout holds both the swipe refresh layout used by the refresh methods and the
        // expandable list view found in init.
        return R.layout.qbu_slide_menu_container;
    }

    /**
     * Returns false when the root view or the expandable list view is missing, and in that case no
     * adapter is created. Choice mode is none because the selected look comes from the backgrounds
     * that the adapter draws, not from the list's checked state. Items can take focus so that the
     * item selected listener can move focus onto a row.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        //Find views
        mSlideMenuView = rootView;
        if (mSlideMenuView == null)
            return false;

        //Find the ExpandableListView
        mSlideMenuExpandableListView = mSlideMenuView.findViewById(R.id.qbu_elv_expandable_list_view);
        if (mSlideMenuExpandableListView == null)
            return false;

        //Finally, construct the List adapter and tied it with list view.
        mSlideMenuExpandableListAdapter = new SlideMenuExpandableListAdapter();
        mSlideMenuExpandableListView.setAdapter(mSlideMenuExpandableListAdapter);
        mSlideMenuExpandableListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mSlideMenuExpandableListView.setItemsCanFocus(true);

        mSlideMenuExpandableListView.setOnItemSelectedListener(itemListOnItemSelected);
        return true;
    }

    /**
     * Drops only the view references and the adapter; the groups held by the adapter go with it,
     * so a later init starts with an empty menu.
     */
    @Override
    protected void deinit() {
        mSlideMenuView = null;
        mSlideMenuExpandableListView = null;
        mSlideMenuExpandableListAdapter = null;
    }

    /**
     * Counts the flattened rows that the list shows, not the groups. Example: three groups with
     * one of them expanded and holding two children give 5; getSlideMenuGroupItemCount gives 3 for
     * the same menu.
     */
    public int getSlideMenuItemCount() {
        if (mSlideMenuExpandableListView == null)
            return 0;

        return mSlideMenuExpandableListView.getCount();
    }

    public int getSlideMenuGroupItemCount() {
        return mSlideMenuExpandableListAdapter == null ? 0 : mSlideMenuExpandableListAdapter.getGroupCount();
    }

    /**
     * Returns -1 before init or after deinit, which a caller can tell apart from the valid first
     * position 0.
     */
    public int getSlideMenuFirstVisiblePosition() {
        return mSlideMenuExpandableListView == null ? -1 :mSlideMenuExpandableListView.getFirstVisiblePosition();
    }

    public void smoothSlideMenuScrollToPosition(int position) {
        if (mSlideMenuExpandableListView != null)
            mSlideMenuExpandableListView.smoothScrollToPosition(position);
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so backgrounds, icons and texts are
     * read again from the info objects and from their selected indexes.
     */
    public void redrawSlideMenuItems() {
        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false before init or when the index is outside 0..groupCount. The list is hidden
     * when the last group is removed or when everything is cleared, so it is shown again as soon
     * as the count goes back to 1. Example: on an empty menu, inserting at 0 makes the count 1 and
     * the list visible. This method does not call notifyDataSetChanged.
     */
    public boolean insertSlideMenuItem(int indexGroupItem, SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemInfoList) {
        if (mSlideMenuExpandableListAdapter == null)
            return false;

        if (mSlideMenuExpandableListAdapter.insertGroupChildItem(indexGroupItem, groupItemInfo, childItemInfoList) == false)
            return false;

        if (mSlideMenuExpandableListAdapter.getGroupCount() == 1)
            mSlideMenuExpandableListView.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * The comparator receives SlideMenuGroupItemInfo objects; each group keeps its child list
     * while the groups move. No redraw is done here either.
     */
    public void sortGroupItem(Comparator<Object> comparator) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.sortGroupItem(comparator);
    }

    /**
     * Walks the groups in order and stops at the first entry whose mId matches, so with duplicate
     * ids only the first one is removed. A match on a group's own entry removes that group
     * together with all of its children; a match on a single child removes that child row; a match
     * inside a four-split row removes only that sub-entry while others remain. Group entries are
     * cast to SlideMenuItem, so a group is expected to carry a single entry.
     */
    public void removeSlideMenuItemById(int MenuItemId) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        SlideMenuGroupItemInfo groupItemInfo = null;
        SlideMenuItemInfo childItemInfo = null;
        for (int indexGroup = 0, countGroup = mSlideMenuExpandableListAdapter.getGroupCount(); indexGroup < countGroup; indexGroup++) {
            groupItemInfo = (SlideMenuGroupItemInfo) mSlideMenuExpandableListAdapter.getGroup(indexGroup);
            if (groupItemInfo.getItemAttached() != null && ((SlideMenuItem) groupItemInfo.getItemAttached()).mId == MenuItemId) {
                removeSlideMenuGroupItem(indexGroup);
                return;
            }

            for (int indexChild = 0, countChild = mSlideMenuExpandableListAdapter.getChildrenCount(indexGroup); indexChild < countChild; indexChild++) {
                childItemInfo = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(indexGroup, indexChild);
                if (childItemInfo.getItemAttached() != null) {
                    if (childItemInfo.getItemAttached() instanceof SlideMenuItem) {
                        if (((SlideMenuItem) childItemInfo.getItemAttached()).mId == MenuItemId) {
                            mSlideMenuExpandableListAdapter.removeChildItem(indexGroup, indexChild);
                            redrawSlideMenuItems();
                            return;
                        }
                    } else if (childItemInfo.getItemAttached() instanceof SlideMenuFourSplitItem) {
                        SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem) childItemInfo.getItemAttached();
                        // Example: a four-split row holding ids 5 and 6. Removing 6 drops index 1
                        // and keeps the row with one cell; removing 5 afterwards sees itemCount 1
                        // and removes the whole child row, so no empty four-split row is left
                        // behind.
                        for (int indexChildSubItem = 0; indexChildSubItem < fourSplitItem.itemCount(); indexChildSubItem++) {
                            SlideMenuItem slideMenuItem = fourSplitItem.get(indexChildSubItem);
                            if (slideMenuItem != null && slideMenuItem.mId == MenuItemId) {
                                if (fourSplitItem.itemCount() > 1) {
                                    fourSplitItem.remove(indexChildSubItem);
                                } else {
                                    mSlideMenuExpandableListAdapter.removeChildItem(indexGroup, indexChild);
                                }

                                redrawSlideMenuItems();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter ignores an index out of range. When no group remains, the list is hidden instead
     * of redrawn, which matches the visibility switch in insertSlideMenuItem.
     */
    public void removeSlideMenuGroupItem(int indexGroupItem) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.removeGroupItem(indexGroupItem);

        if (mSlideMenuExpandableListAdapter.getGroupCount() > 0)
            redrawSlideMenuItems();
        else
            mSlideMenuExpandableListView.setVisibility(View.GONE);
    }

    /**
     * When the removed child was the group's only child, the adapter also marks the group as
     * having no children, so the redraw hides its expander.
     */
    public void removeSlideMenuChildItem(int indexGroupItem, int indexChildItem) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.removeChildItem(indexGroupItem, indexChildItem);
        redrawSlideMenuItems();
    }

    /**
     * Hides the list first and then empties both adapter lists; nothing is redrawn, and the next
     * insert that brings the count to 1 shows the list again.
     */
    public void removeAllSlideMenuItems() {
        if (mSlideMenuExpandableListView != null)
            mSlideMenuExpandableListView.setVisibility(View.GONE);

        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();
    }

    /**
     * Matches by object identity, not by content; returns -1 before init or when the group is not
     * in the menu.
     */
    public int getSlideMenuGroupItemPosition(SlideMenuGroupItemInfo groupItemInfo) {
        return mSlideMenuExpandableListAdapter == null ? -1 : mSlideMenuExpandableListAdapter.getGroupPosition(groupItemInfo);
    }

    /**
     * Returns false for an index that has no group and for a group without children. It returns
     * true both when the group is already in the requested state and after changing it. Example:
     * expandOrCollapse true on an already expanded group returns true without calling expandGroup,
     * so no expand event is raised twice.
     */
    public boolean expandSlideMenuGroupItem(int indexGroupItem, boolean expandOrCollapse) {
        SlideMenuGroupItemInfo groupItem = (SlideMenuGroupItemInfo) mSlideMenuExpandableListAdapter.getGroup(indexGroupItem);
        if (groupItem == null || groupItem.hasChild() == false)
            return false;

        if (mSlideMenuExpandableListView.isGroupExpanded(indexGroupItem) == expandOrCollapse)
            return true;    //No need to expand/collapse unless it has changed.

        if (expandOrCollapse)
            mSlideMenuExpandableListView.expandGroup(indexGroupItem);
        else
            mSlideMenuExpandableListView.collapseGroup(indexGroupItem);
        return true;
    }

    /**
     * Groups without children are left alone, so a group whose last child was removed cannot be
     * toggled.
     */
    public void toggleExpandSlideMenuGroupItem(int indexGroupItem) {
        SlideMenuGroupItemInfo groupItem = (SlideMenuGroupItemInfo) mSlideMenuExpandableListAdapter.getGroup(indexGroupItem);

        if (groupItem == null || groupItem.hasChild() == false)
            return;

        if (mSlideMenuExpandableListView.isGroupExpanded(indexGroupItem))
            mSlideMenuExpandableListView.collapseGroup(indexGroupItem);
        else
            mSlideMenuExpandableListView.expandGroup(indexGroupItem);
    }

    public SlideMenuItemInfo getSlideMenuItemInfoSelected() {
        return mSlideMenuItemInfoSelected;
    }

    /**
     * Only the reference is dropped; the selected index kept inside the info object is left as it
     * is.
     */
    public void clearSlideMenuItemSelected() {
        mSlideMenuItemInfoSelected = null;
    }

    /**
     * For a single entry the attached item itself is returned; for a four-split row the sub-entry
     * at the stored index is returned. Example: a four-split row selected at index 2 gives its
     * third entry. Any other attachment, or no selection, gives null.
     */
    public SlideMenuItem getSlideMenuItemSelected() {
        if (mSlideMenuItemInfoSelected == null)
            return null;

        Object itemAttached = mSlideMenuItemInfoSelected.getItemAttached();
        if (itemAttached instanceof SlideMenuItem)
            return (SlideMenuItem)itemAttached;
        else if (itemAttached instanceof SlideMenuFourSplitItem)
            return ((SlideMenuFourSplitItem)itemAttached).get(mSlideMenuItemInfoSelected.getIndexSelected());
        else
            return null;
    }

    /**
     * Uses the same search order as removeSlideMenuItemById: each group's own entry first, then
     * its children, then the cells inside four-split rows; returns the first match or null.
     */
    public SlideMenuItem getSlideMenuItemFromId(int id) {
        SlideMenuItemInfo groupItemInfo = null;
        Object itemAttached = null;
        SlideMenuItemInfo childItemInfo = null;
        int count = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int indexGroup = 0; indexGroup < count; indexGroup++) {
            groupItemInfo = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(indexGroup);
            itemAttached = groupItemInfo == null ? null : groupItemInfo.getItemAttached();
            if (itemAttached != null && ((SlideMenuItem) itemAttached).mId == id)
                return (SlideMenuItem) itemAttached;    //Focus on group item.

            for (int indexChild = 0, countChild = mSlideMenuExpandableListAdapter.getChildrenCount(indexGroup); indexChild < countChild; indexChild++) {
                childItemInfo = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(indexGroup, indexChild);
                itemAttached = childItemInfo == null ? null : childItemInfo.getItemAttached();
                if (itemAttached == null)
                    continue;
                else if (itemAttached instanceof SlideMenuItem) {
                if (((SlideMenuItem) itemAttached).mId == id)
                    return (SlideMenuItem)itemAttached;
                } else if (itemAttached instanceof SlideMenuFourSplitItem) {
                    SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem) itemAttached;
                    for (int indexChildSubItem = 0; indexChildSubItem < fourSplitItem.itemCount(); indexChildSubItem++) {
                        SlideMenuItem slideMenuItem = fourSplitItem.get(indexChildSubItem);
                        if (slideMenuItem != null && slideMenuItem.mId == id)
                            return slideMenuItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Searches in the same order as getSlideMenuItemFromId. A matching group is selected only when
     * canBeSelected is true, but the search stops at that group in either case. A single child is
     * selected with index 0 and a four-split row with the index of the matching cell. An id that
     * is not found leaves the selection unchanged.
     */
    public void setSlideMenuItemSelected(int id) {
        SlideMenuItemInfo groupItemInfo = null;
        Object itemAttached = null;
        SlideMenuItemInfo childItemInfo = null;
        int count = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int indexGroup = 0; indexGroup < count; indexGroup++) {
            groupItemInfo = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(indexGroup);
            itemAttached = groupItemInfo == null ? null : groupItemInfo.getItemAttached();
            if (itemAttached != null && ((SlideMenuItem) itemAttached).mId == id) {
                if (((SlideMenuGroupItemInfo) groupItemInfo).canBeSelected())
                    slideMenuItemSelectChanged(groupItemInfo, 0);   //Focus on group item.

                return;
            }

            for (int indexChild = 0, countChild = mSlideMenuExpandableListAdapter.getChildrenCount(indexGroup); indexChild < countChild; indexChild++) {
                childItemInfo = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(indexGroup, indexChild);
                itemAttached = childItemInfo == null ? null : childItemInfo.getItemAttached();
                if (itemAttached == null)
                    continue;
                else if (itemAttached instanceof SlideMenuItem) {
                    if (((SlideMenuItem) itemAttached).mId == id) {
                        slideMenuItemSelectChanged(childItemInfo, 0);
                        return;
                    }
                } else if (itemAttached instanceof SlideMenuFourSplitItem) {
                    SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem)itemAttached;
                    for (int indexChildSubItem = 0; indexChildSubItem < fourSplitItem.itemCount(); indexChildSubItem++) {
                        SlideMenuItem slideMenuItem = fourSplitItem.get(indexChildSubItem);
                        if (slideMenuItem != null && slideMenuItem.mId == id) {
                            slideMenuItemSelectChanged(childItemInfo, indexChildSubItem);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Select another one and deselect selected one.
     * @param slideMenuItemInfo new selected item
     * @param indexSelected slide menu split item index
     */
    public boolean slideMenuItemSelectChanged(SlideMenuItemInfo slideMenuItemInfo, int indexSelected) {
        if (slideMenuItemInfo != null && slideMenuItemInfo == mSlideMenuItemInfoSelected && mSlideMenuItemInfoSelected.getIndexSelected() == indexSelected)
            return false;   //selection not changed.

        //Deselect original selected one if any, and select the new one.
        if (mSlideMenuItemInfoSelected != null)
            mSlideMenuItemInfoSelected.setIndexSelected(-1);
        slideMenuItemInfo.setIndexSelected(indexSelected);

        //Record the selection.
        mSlideMenuItemInfoSelected = slideMenuItemInfo;

        //Redraw to mark the selection.
        redrawSlideMenuItems();

        return true;
    }

    /**
     * Looks up the swipe layout on each call. The listener is set only when enabling; disabling
     * turns off the gesture and leaves the previous listener attached.
     */
    public void enableSlideMenuRefresh(boolean enabled, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        if (mSlideMenuView != null) {
            SwipeRefreshLayout swipeRefreshLayout = mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(enabled);
                if (enabled)
                    swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            }
        }
    }

    /**
     * Shows or hides the refresh spinner; this does nothing before init, after deinit, or when the
     * layout has no swipe view.
     */
    public void startSlideMenuRefreshAnimation(boolean start) {
        if (mSlideMenuView != null) {
            SwipeRefreshLayout swipeRefreshLayout = mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(start);
            }
        }
    }

    /**
     * Empties the adapter and drops the selection and context after the base class has run; the
     * view references are handled separately by deinit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();

        mSlideMenuItemInfoSelected = null;
        mContext = null;
    }

    /**
     * Keeps two lists that share indexes: mGroupChildItemList.get(i) holds the children of
     * mGroupItemList.get(i), and a null entry there means the group has no children. Insert,
     * remove, sort and clear each change both lists together, so both lists always have the same
     * length.
     */
    private class SlideMenuExpandableListAdapter extends BaseExpandableListAdapter {
        private List<SlideMenuGroupItemInfo> mGroupItemList = null;
        private List<List<SlideMenuItemInfo>> mGroupChildItemList = null;

        SlideMenuExpandableListAdapter() {
            mGroupItemList = new ArrayList<>();
            mGroupChildItemList = new ArrayList<>();
        }

        /* Attach grouping items with one or more children. */
        public boolean addGroupChildItem(SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemInfoList) {
            return insertGroupChildItem(getGroupCount(), groupItemInfo, childItemInfoList);
        }

        /**
         * Accepts positions from 0 up to the group count inclusive, where the count means append.
         * The child list is stored as given, not copied, and may be null; getChildrenCount then
         * reports 0 for that group.
         */
        public boolean insertGroupChildItem(int indexInsert, SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemInfoList) {
            if (indexInsert < 0 || indexInsert > getGroupCount())
                return false;

            if (indexInsert == getGroupCount()) {
                mGroupItemList.add(groupItemInfo);
                mGroupChildItemList.add(childItemInfoList);
            } else {
                mGroupItemList.add(indexInsert, groupItemInfo);
                mGroupChildItemList.add(indexInsert, childItemInfoList);
            }

            return true;
        }

        /**
         * The group list is reordered and mGroupChildItemList is rebuilt in the same order, so each
         * group keeps its own child list after sorting.
         */
        public void sortGroupItem(Comparator<Object> comparator) {
            if (comparator == null || mGroupItemList == null)
                return;

            List<SlideMenuGroupItemInfo> groupItemListUnsorted = new ArrayList<>(mGroupItemList);
            List<List<SlideMenuItemInfo>> childItemListUnsorted = new ArrayList<>(mGroupChildItemList);
            Collections.sort(mGroupItemList, comparator);

            boolean[] used = new boolean[groupItemListUnsorted.size()];
            mGroupChildItemList.clear();
            for (int i = 0; i < mGroupItemList.size(); i++) {
                // Collections.sort only reorders the list, so each sorted group finds one unused
                // snapshot entry and the null default is always replaced.
                List<SlideMenuItemInfo> childList = null;
                for (int j = 0; j < groupItemListUnsorted.size(); j++) {
                    if (!used[j] && groupItemListUnsorted.get(j) == mGroupItemList.get(i)) {
                        used[j] = true;
                        childList = childItemListUnsorted.get(j);
                        break;
                    }
                }
                mGroupChildItemList.add(childList);
            }
        }

        /**
         * Returns false for an index out of range; the group's child list is removed at the same
         * index to keep both lists aligned.
         */
        public boolean removeGroupItem(int indexGroupItem) {
            if (indexGroupItem < 0 || indexGroupItem >= getGroupCount())
                return false;

            mGroupItemList.remove(indexGroupItem);
            mGroupChildItemList.remove(indexGroupItem);
            return true;
        }

        /**
         * Returns false for an index out of range or for a group without children. With more than
         * one child, the entry is removed from the list stored at insert time, so that list
         * shrinks too. With exactly one child, the group's list is replaced by null and the group
         * is marked childless, which hides its expander and makes expand calls return false.
         * Example: a group with [x] and removeChildItem(g, 0) leaves null at index g.
         */
        public boolean removeChildItem(int indexGroup, int indexChild) {
            if (indexGroup < 0 || indexGroup >= getGroupCount())
                return false;

            List<SlideMenuItemInfo> childList = mGroupChildItemList.get(indexGroup);
            if (childList == null || indexChild < 0 || indexChild >= childList.size())
                return false;

            if (childList.size() > 1)
                childList.remove(indexChild);
            else {  //== 1
                mGroupChildItemList.remove(indexGroup);
                mGroupChildItemList.add(indexGroup, null);

                SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)getGroup(indexGroup);
                if (groupItemInfo != null)
                    groupItemInfo.setHasChild(false);
            }

            return true;
        }

        public void removeAllGroupChildItem() {
            mGroupItemList.clear();
            mGroupChildItemList.clear();
        }

        /**
         * Compares by reference, so an equal but different info object is not found and -1 is
         * returned.
         */
        public int getGroupPosition(SlideMenuGroupItemInfo groupInfoFidningPosition) {
            if (groupInfoFidningPosition == null || getGroupCount() <= 0)
                return -1;

            for (int i = 0; i < getGroupCount(); i++)
                if (groupInfoFidningPosition == mGroupItemList.get(i))
                    return i;

            return -1;
        }

        /**
         * A null child or a single entry uses the normal layout; any other attachment is counted
         * as a four-split row. The type must match the layout that getChildView builds, so that
         * recycled views are reused with the right layout.
         */
        @Override
        public int getChildType(int indexGroup, int indexChild) {
            SlideMenuItemInfo slideMenuItem = (SlideMenuItemInfo)getChild(indexGroup, indexChild);
            return (slideMenuItem == null || (slideMenuItem.getItemAttached() instanceof SlideMenuItem)) ? OBU_SM_SUBITEM_TYPE_NORMAL : OBU_SM_SUBITEM_TYPE_FOUR_SPLIT;
        }

        @Override
        public int getChildTypeCount() {
            return OBU_SM_SUBITEM_TYPE_COUNT;
        }

        @Override
        public int getGroupCount() {
            return mGroupItemList.size();
        }

        @Override
        public int getChildrenCount(int indexGroup) {
            if (indexGroup < 0 || indexGroup >= getGroupCount())
                return 0;

            List<SlideMenuItemInfo> childList = mGroupChildItemList.get(indexGroup);
            return childList == null ? 0 : childList.size();
        }

        @Override
        public Object getGroup(int indexGroup) {
            return indexGroup < 0 || indexGroup >= getGroupCount() ? null : mGroupItemList.get(indexGroup);
        }

        @Override
        public Object getChild(int indexGroup, int indexChild) {
            int childCount = getChildrenCount(indexGroup);
            return (indexChild < 0 || indexChild >= childCount) ? null : mGroupChildItemList.get(indexGroup).get(indexChild);
        }

        /**
         * The group's id is its entry's mId, or -1 when there is no group or no entry;
         * hasStableIds below relies on these ids staying tied to the entries.
         */
        @Override
        public long getGroupId(int indexGroup) {
            if (getGroup(indexGroup) == null)
                return -1;

            SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)getGroup(indexGroup);
            return groupItemInfo == null || groupItemInfo.getItemAttached() == null ? -1 : ((SlideMenuItem)groupItemInfo.getItemAttached()).mId;
        }

        /**
         * A single child's id is its entry's mId; a four-split row uses the mId of its first cell.
         * Example: a row holding ids 7 and 8 reports 7, and after 7 is removed it reports 8.
         */
        @Override public long getChildId(int indexGroup, int indexChild) {
            if (getChild(indexGroup, indexChild) == null)
                return -1;

            SlideMenuItemInfo itemInfo = (SlideMenuItemInfo)getChild(indexGroup, indexChild);
            int menuId = -1;
            if (itemInfo == null || itemInfo.getItemAttached() == null)
                menuId = -1;
            else if (itemInfo.getItemAttached() instanceof SlideMenuItem)
                menuId = ((SlideMenuItem)itemInfo.getItemAttached()).mId;
            else if (itemInfo.getItemAttached() instanceof SlideMenuFourSplitItem) {
                SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem)itemInfo.getItemAttached();
                SlideMenuItem menuItem = (SlideMenuItem)fourSplitItem.getItemList().get(0);
                menuId = menuItem.mId;
            } else
                menuId = -1;

            return menuId;
        }

        /**
         * Stable ids let the list keep the expanded state and positions of groups across
         * notifyDataSetChanged, keyed by the ids above.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns convertView unchanged for an index that has no group. The trailing slot shows
         * only one thing, in this order: a button icon, then tailed text when there is no button,
         * then the expand arrow when there is neither. The group button and the arrow use the same
         * qbu_iv_collapse_icon view.
         */
        @Override
        public View getGroupView(int indexGroup, boolean isExpanded, View convertView, ViewGroup parent) {
            //Get group item attached object
            SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)getGroup(indexGroup);
            if (groupItemInfo == null)
                return convertView;

            //Get attached view for the group.
            convertView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_group_item, groupItemInfo, convertView, parent);

            //Outer link button
            if (setButtonIcon(groupItemInfo, convertView, true) == false) {
                //tailed text
                if (setTailedText(groupItemInfo, convertView) == false) {
                    //Expand or Collapse
                    setGroupExpandIcon(groupItemInfo, isExpanded, convertView);
                }
            }

            return convertView;
        }

        /**
         * Single entries get the normal child layout; setTailedText is always called too and hides
         * its text itself when a button icon is present. Four-split rows get their own layout, and
         * any other attachment returns convertView as it is.
         */
        @Override
        public View getChildView(int indexGroup, int indexChild, boolean isLastChild, View convertView, ViewGroup parent) {
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)getChild(indexGroup, indexChild);

            if (slideMenuItemInfo != null) {
                if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuItem) {
                    convertView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_child_item, slideMenuItemInfo, convertView, parent);
                    setButtonIcon(slideMenuItemInfo, convertView, false);
                    setTailedText(slideMenuItemInfo, convertView);
                } else if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuFourSplitItem) {
                    convertView = getSlideMenuItemFourSplitView(R.layout.qbu_slide_menu_child_four_split_item, slideMenuItemInfo, convertView, parent);
                }
            }

            return convertView;
        }

        /**
         * A child counts as selectable only when an info object exists at that position.
         */
        @Override
        public boolean isChildSelectable(int indexGroup, int indexChild) {
            return getChild(indexGroup, indexChild) != null;
        }

        /**
         * Groups put their button in the collapse icon view, while children use a separate button
         * view. The icon is hidden and false is returned when mBtnIconResId is zero or less;
         * otherwise the info object is set as tag so the button listener can find its row.
         */
        private boolean setButtonIcon(SlideMenuItemInfo slideMenuItemInfo, View groupNode, boolean isGroup) {
            if (slideMenuItemInfo == null || groupNode == null)
                return false;

            ImageView buttonImageView = groupNode.findViewById(isGroup ? R.id.qbu_iv_collapse_icon : R.id.qbu_iv_btn_icon);
            if (buttonImageView == null)
                return false;

            //Set Button image icon
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            buttonImageView.setVisibility(slideMenuItem.mBtnIconResId > 0 ? View.VISIBLE : View.GONE);
            if (slideMenuItem.mBtnIconResId <= 0)
                return false;

            buttonImageView.setTag(slideMenuItemInfo);
            buttonImageView.setImageResource(slideMenuItem.mBtnIconResId);
            buttonImageView.setOnClickListener(mOnSlideMenuItemButtonClickListener);
            return true;
        }

        /**
         * The tail text is hidden when the entry has a button icon or when mTailed is null or
         * empty. Example: mBtnIconResId 0 and mTailed "3" show "3" and return true, which stops
         * getGroupView from drawing the expander.
         */
        private boolean setTailedText(SlideMenuItemInfo slideMenuItemInfo, View groupNode) {
            if (slideMenuItemInfo == null || groupNode == null)
                return false;

            TextView tailedTextView = groupNode.findViewById(R.id.qbu_tv_tailed);
            if (tailedTextView == null)
                return false;

            //Button overwrites tailed text.
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            boolean hidden = slideMenuItem.mBtnIconResId > 0 || slideMenuItem.mTailed == null || slideMenuItem.mTailed.length() <= 0;
            tailedTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (hidden)
                return false;

            //Show Tailed text
            tailedTextView.setText(slideMenuItem.mTailed);
            return true;
        }

        /**
         * Groups without children hide the arrow; otherwise it shows the close drawable when
         * expanded and the open drawable when collapsed, and clicking it calls the toggle listener
         * with the group info as tag.
         */
        private void setGroupExpandIcon(SlideMenuGroupItemInfo slideMenuGroupItemInfo, boolean isExpanded, View groupNode) {
            if (groupNode == null)
                return;

            ImageView collapseImageView = groupNode.findViewById(R.id.qbu_iv_collapse_icon);
            if (collapseImageView == null)
                return;

            collapseImageView.setVisibility(slideMenuGroupItemInfo.hasChild() ? View.VISIBLE : View.GONE);
            if (slideMenuGroupItemInfo.hasChild() == false)
                return;

            //Set icon to collapse or expand.
            collapseImageView.setImageResource(isExpanded ? R.drawable.qbu_expander_close_holo_dark : R.drawable.qbu_expander_open_holo_dark);
            collapseImageView.setTag(slideMenuGroupItemInfo);
            collapseImageView.setOnClickListener(mOnToggleGroupClickListener);
        }

        /**
         * Inflates the layout only when there is no recycled view; a recycled view keeps its old
         * state, so every property below is set on each bind. Group rows that cannot be selected
         * send row clicks to the toggle listener instead of the item listener. setViewAttached
         * records the view the info was last bound to.
         */
        private View getSlideMenuItemNormalView(int viewId, SlideMenuItemInfo slideMenuItemInfo, View convertView, ViewGroup parent) {
            if (viewId < 0 || slideMenuItemInfo == null)
                return convertView;

            //Create a view the first time, and reuse it for others.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(viewId, parent, false);
                if (convertView == null)
                    return null;
            }

            //Set the click listener depending on whether it is clickable.
            if (slideMenuItemInfo instanceof SlideMenuGroupItemInfo && !((SlideMenuGroupItemInfo)slideMenuItemInfo).canBeSelected())
                convertView.setOnClickListener(mOnToggleGroupClickListener);
            else
                convertView.setOnClickListener(mOnSlideMenuItemClickListener);

            slideMenuItemInfo.setViewAttached(convertView);
            convertView.setTag(slideMenuItemInfo);
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();

            //Refresh background
            convertView.setBackgroundResource(slideMenuItemInfo.getIndexSelected() >= 0 ? mItemSelectedBackgroundResId : mItemBackgroundResId);

            //Refresh icon
            ImageView qbuIviIcon = convertView.findViewById(R.id.qbu_iv_icon);
            if (qbuIviIcon != null) {
                // Padding is reset on each bind because a recycled view may still carry the larger
                // padding from a URL icon. The selected icon replaces the normal one only when it
                // exists and the row is selected.
                int defaultPadding = (int) mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner);
                qbuIviIcon.setPadding(0, defaultPadding, defaultPadding, defaultPadding);
                int iconResId = slideMenuItem.mIconSelectedResId > 0 && slideMenuItemInfo.getIndexSelected() >= 0 ? slideMenuItem.mIconSelectedResId : slideMenuItem.mIconResId;
                // A non-empty URL is loaded with Glide and the larger padding, and the resource
                // icon serves as placeholder and error image. Visibility is decided below by
                // iconResId alone, for URL icons as well.
                if (slideMenuItem.mIconUrl != null && !slideMenuItem.mIconUrl.isEmpty()) {
                    defaultPadding = (int) mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner_large);
                    qbuIviIcon.setPadding(0, defaultPadding, defaultPadding, defaultPadding);

                    //Load icon from its URL
                    Glide.with(convertView.getContext())
                            .asBitmap()
                            .load(new ServerUrlWrapper(slideMenuItem.mIconUrl, slideMenuItem.mIconUrl, "", null))
                            .placeholder(iconResId)
                            .error(iconResId)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(false)
                            .into(qbuIviIcon);
                } else if (iconResId > 0) {
                    qbuIviIcon.setImageResource(iconResId);
                }

                qbuIviIcon.setVisibility(iconResId > 0 ? View.VISIBLE : View.GONE);
            }

            //Refresh Title
            TextView qbuTvTitle = convertView.findViewById(R.id.qbu_tv_title);
            if (qbuTvTitle != null) {
                qbuTvTitle.setText(slideMenuItem.mTitle);
                // The enabled color is set again on each bind because a recycled view may still be
                // gray from a disabled entry.
                if (!slideMenuItem.mIsEnable)
                    qbuTvTitle.setTextColor(Color.GRAY);
                else
                    qbuTvTitle.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_primary_text));
            }

            //Refresh Subtitle
            TextView qbuTvSubtitle = convertView.findViewById(R.id.qbu_tv_subtitle);
            if (qbuTvSubtitle != null) {
                // Without a subtitle, the subtitle view is hidden. An entry with mItemType 2 lets
                // the title wrap to at most two lines, and any other type keeps it on one line;
                // both cut off the end.
                if (slideMenuItem.mSubtitle == null) {
                    qbuTvSubtitle.setVisibility(View.GONE);
                    try {
                        //Remove the middle flag of the text.
                        DebugLog.log("item.mItemType = "+slideMenuItem.mItemType);
                        if(slideMenuItem.mItemType == 2)
                        {
                            TextView qbuTitle = convertView.findViewById(R.id.qbu_tv_title);
                            qbuTitle.setSingleLine(false);
                            qbuTitle.setMinLines(1);
                            qbuTitle.setMaxLines(2);
                            qbuTitle.setEllipsize(TextUtils.TruncateAt.END);
                        }else{
                            TextView qbuTitle = convertView.findViewById(R.id.qbu_tv_title);
                            qbuTitle.setSingleLine(true);
                            qbuTitle.setEllipsize(TextUtils.TruncateAt.END);
                        }

                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                } else {
                    // With a subtitle, the title is forced onto one line and shortened in the
                    // middle, so both ends of a long title stay visible.
                    qbuTvSubtitle.setVisibility(View.VISIBLE);
                    qbuTvSubtitle.setText(slideMenuItem.mSubtitle);
                    if (!slideMenuItem.mIsEnable)
                        qbuTvSubtitle.setTextColor(Color.GRAY);
                    else
                        qbuTvSubtitle.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_secondary_text_color));

                    try {
                        //Set the middle position of the text.
                        TextView qbuTitle = convertView.findViewById(R.id.qbu_tv_title);
                        qbuTitle.setSingleLine();
                        qbuTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            }

            return convertView;
        }

        /**
         * The row and each of its four cells share the same info object as tag and the same item
         * listener. The view is recorded as attached only after all cells are bound.
         */
        private View getSlideMenuItemFourSplitView(int viewId, SlideMenuItemInfo slideMenuItemInfo, View convertView, ViewGroup parent) {
            if (viewId < 0 || slideMenuItemInfo == null)
                return convertView;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(viewId, parent, false);
                if (convertView == null)
                    return null;
            }

            convertView.setOnClickListener(mOnSlideMenuItemClickListener);
            convertView.setTag(slideMenuItemInfo);

            // Cells past the entry count, or whose entry is null, are set INVISIBLE rather than
            // GONE, so they keep their space in the layout. Example: a row with three entries
            // hides only the fourth cell.
            int[] qbu_splitItemId = {R.id.qbu_tv_item_1, R.id.qbu_tv_item_2, R.id.qbu_tv_item_3, R.id.qbu_tv_item_4};
            SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem)slideMenuItemInfo.getItemAttached();
            int countChildSlideSplitMenuItemAttached = fourSplitItem == null ? 0 : fourSplitItem.itemCount();
            for (int i = 0; i < qbu_splitItemId.length; i++) {
                TextView qbuSplitItemTextView = convertView.findViewById(qbu_splitItemId[i]);
                if (qbuSplitItemTextView != null) {
                    qbuSplitItemTextView.setOnClickListener(mOnSlideMenuItemClickListener);
                    qbuSplitItemTextView.setTag(slideMenuItemInfo);

                    if ((i + 1) > countChildSlideSplitMenuItemAttached) {
                        qbuSplitItemTextView.setVisibility(View.INVISIBLE);
                        continue;
                    }

                    SlideMenuItem slideMenuItem = fourSplitItem == null ? null : fourSplitItem.get(i);
                    if (slideMenuItem == null)
                        qbuSplitItemTextView.setVisibility(View.INVISIBLE);
                    else {
                        qbuSplitItemTextView.setText(slideMenuItem.mTitle);
                        // Only the cell whose index equals the row's selected index, and whose
                        // entry has a selected icon, gets that icon on a transparent background;
                        // every other cell gets its normal icon and, when set, the item
                        // background.
                        if (slideMenuItem.mIconSelectedResId > 0 && slideMenuItemInfo.getIndexSelected() == i) {
                            qbuSplitItemTextView.setCompoundDrawablesWithIntrinsicBounds(0, slideMenuItem.mIconSelectedResId, 0, 0);
                            qbuSplitItemTextView.setBackgroundResource(android.R.color.transparent);
                        } else {
                            qbuSplitItemTextView.setCompoundDrawablesWithIntrinsicBounds(0, slideMenuItem.mIconResId, 0, 0);

                            if (mItemBackgroundResId > 0)
                                qbuSplitItemTextView.setBackgroundResource(mItemBackgroundResId);
                        }
                        qbuSplitItemTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            slideMenuItemInfo.setViewAttached(convertView);

            return convertView;
        }
    }

    /**
     * Runs when the list's selected position changes: the child that had focus is made
     * unfocusable, and the newly selected row is made focusable and takes focus, so only one row
     * holds focus at a time.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> listView, View v, int groupPosition, long l) {
            // Clear the focus of the previously focused child, then move focus to the selected item
            if(listView.getFocusedChild()!=null)
                listView.getFocusedChild().setFocusable(false);
            if(v!=null) {
                v.setFocusable(true);
                v.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> listView) {
        }
    };
}
