/*
 * Shows items in groups, each with an optional header row, as either a vertical staggered grid or
 * a single-column list, inside a QBU_RecycleView. Callers first register holder/layout pairs and
 * grid/list mappings, then add groups and children, then call notifyDataSetChanged. That call
 * flattens the groups into one position list of headers, children and filler items that complete
 * grid rows, and the adapter reads that list. For each position the adapter turns the item's
 * mapping id into a layout pair for the current mode, binds it, and routes clicks and long clicks
 * to listeners. In action mode it also keeps selection counts per group. Two item decorations add
 * spacing and group padding, and changing the mode swaps the decoration and the span count.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

public class QBU_HeaderGridListViewV2 extends QBU_RecycleView
{
    public static final String TAG          = "HeaderGridListViewV2";

    /**
     * Both values also serve as indexes into ViewModeLayoutMapping arrays: grid reads entry 0 and
     * list reads entry 1.
     */
    public static final int VIEW_MODE_GRID  = 0;
    public static final int VIEW_MODE_LIST  = 1;

    /**
     * Source-retained marker that lets lint check that mode parameters receive only VIEW_MODE_GRID
     * or VIEW_MODE_LIST.
     */
    @IntDef({VIEW_MODE_GRID, VIEW_MODE_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode
    {}

    /**
     * Grid decoration that splits one horizontal gap evenly across the columns of a row and adds a
     * bottom gap under every cell. Children in the first or last row of a group also get that
     * group's top or bottom padding.
     */
    private class QBU_HeaderGridItemDecorator extends RecyclerView.ItemDecoration
    {
        /**
         * Total horizontal gap per row. It is always a multiple of spanCount, so the per-column
         * integer divisions in getItemOffsets come out even.
         */
        private int spacing;
        private int userSpacing;
        private int spanCount;

        /**
         * Rounds the requested spacing to a multiple of spanCount. With spacing 8 and 2 columns, 8
         * % 2 == 0, so 8 is kept. With 3 columns the ratio is 2.67, which rounds to 3, giving
         * spacing 9. With 10 columns the ratio 0.8 is below 1, so spacing becomes 10.
         */
        public QBU_HeaderGridItemDecorator(int spanCount, int spacing)
        {
            this.spanCount = spanCount;
            userSpacing = spanCount;
            if(spacing % spanCount == 0)
            {
                //間格值可被column數整除時直接使用，防止間格值除上column count產生小數點後誤差
                this.spacing = spacing;
            }
            else
            {
                // Float division keeps the fraction so Math.round can choose the nearest whole
                // multiple rather than truncating.
                float ratio = spacing / (float)spanCount;
                if((ratio < 1))
                {
                    //若比1還小，則間格值最小取spanCount值
                    this.spacing = spanCount;
                }
                else
                {
                    //以4捨5入得到最近似且為spanCount倍數的值設為間格值
                    int hmm = Math.round(ratio);
                    this.spacing = spanCount * hmm;
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {

            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = parent.getChildAdapterPosition(view);
            // Adapter positions index the flattened list directly, so the decoration sees the same
            // header, child or padding item that the adapter bound.
            QBU_ItemInfoWrapper item = mDataList.getItemInfoByPosition(position);
            int topSpacing          = 0;
            int bottomSpacing       = 0;
            if(item instanceof QBU_GroupChild)
            {
                QBU_GroupChild child = (QBU_GroupChild)item;
                QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);
                // The else-if means a child gets at most one extra padding: top padding wins when
                // the group has it and the child is in the first row. Padding items count as
                // last-row cells for bottom padding.
                if(group.topPadding > 0 && group.isFirstRowOfGroup(child.orderInGroup, spanCount))
                {
                    topSpacing = group.topPadding;    //calculate extra top padding space for item decoration
                }
                else if(group.bottomPadding > 0 && (child.getConfig().isPaddingItem || group.isLastRowOfGroup(child.orderInGroup, spanCount)))
                {
                    bottomSpacing = group.bottomPadding;    //calculate extra bottom padding space for item decoration

                }
            }


            // Example with spacing 9 and 3 columns: column 0 gets left 0 and right 6, column 1
            // gets left 3 and right 3, column 2 gets left 6 and right 0. Every cell loses 6
            // pixels, so the cells keep equal widths.
            int column = lp.getSpanIndex();
            // Full-span items receive no offsets at all. The adapter marks headers full span in
            // onViewAttachedToWindow, so headers sit flush.
            if (!lp.isFullSpan())
            {
                //以間格值乘上目前column數再除上column數，平均分配左右間距
                outRect.left    = spacing * column / spanCount;
                outRect.right   = spacing - (spacing * (column + 1)) / spanCount;
                outRect.bottom  = spacing;
                if(topSpacing > 0)
                {
                    outRect.top += topSpacing;
                }
                if(bottomSpacing > 0)
                {
                    outRect.bottom += bottomSpacing;
                }
            }
        }
    }

    /**
     * List decoration that reserves room under each row and paints the theme's list divider
     * drawable there. Group top and bottom padding are added in the same way as in grid mode, with
     * a span count of 1.
     */
    private class QBU_HeaderListItemDecorator extends RecyclerView.ItemDecoration
    {
        /**
         * Theme attribute read once in the constructor to obtain the platform list divider
         * drawable.
         */
        private final int[] ATTRS = new int[]
                {
                        android.R.attr.listDivider
                };

        private Drawable mDivider;

        public QBU_HeaderListItemDecorator(Context context)
        {
            // The TypedArray is recycled as soon as the drawable has been fetched, because styled
            // attribute arrays are pooled and must be returned.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        /**
         * Paints a divider under every attached child, headers included, across the width inside
         * the RecyclerView's horizontal padding.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts below the child's bottom margin, so it lands in the space
                // that getItemOffsets reserved.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * The bottom inset starts at the divider's intrinsic height so the divider drawn in onDraw
         * has room and does not overlap the next row.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int spacing = mDivider.getIntrinsicHeight();
            outRect.set(0, 0, 0, spacing);

            int position = parent.getChildAdapterPosition(view);
            QBU_ItemInfoWrapper item = mDataList.getItemInfoByPosition(position);
            int topSpacing          = 0;
            int bottomSpacing       = 0;
            if(item instanceof QBU_GroupChild)
            {
                QBU_GroupChild child = (QBU_GroupChild)item;
                QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);
                // With a span of 1, only orderInGroup 0 counts as the first row. For the last row,
                // a group of 4 gives lineCount 4, remains 0 and a base line of 3, so only the
                // fourth child counts.
                if(group.topPadding > 0 && group.isFirstRowOfGroup(child.orderInGroup, 1))
                {
                    topSpacing = group.topPadding;
                }
                else if(group.bottomPadding > 0 && (child.getConfig().isPaddingItem || group.isLastRowOfGroup(child.orderInGroup, 1)))
                {
                    bottomSpacing = group.bottomPadding;
                }
            }

            if(topSpacing > 0)
            {
                outRect.top += topSpacing;
            }
            if(bottomSpacing > 0)
            {
                outRect.bottom += bottomSpacing;
            }
        }
    }

    /**
     * Holders that implement this are told the current view mode and the attached object at the
     * end of every bind. They can use it to adjust their layout for grid or list.
     */
    public interface ViewModeChangeInterface
    {
        void OnViewModeChange(int mode, Object attached);
    }


    /**
     * Keeps two id spaces apart. Layout pair ids are plain list indexes and become the
     * RecyclerView view types. Mapping ids, which are what groups and children store, are offset
     * by the shift and pick one layout pair per view mode.
     */
    protected class ViewTypeManager
    {
        /**
         * The index of each pair is its layout pair id, and getItemViewType hands that id to
         * RecyclerView as the view type.
         */
        ArrayList<QBU_HolderLayoutPair>         mLayoutPairList                 = new ArrayList<>();
        /**
         * Each mapping's view type id is its index plus INTRENAL_VIEW_TYPE_SHIFT.
         */
        ArrayList<ViewModeLayoutMapping>        mViewModeLayoutMappingList      = new ArrayList<>();
        /**
         * Because mapping ids start at 4096, they stay distinct from layout pair indexes as long
         * as fewer than 4096 pairs are registered.
         */
        public final int   INTRENAL_VIEW_TYPE_SHIFT    = 4096;  //the mapping int for internal ids should be bigger than 4096

        protected ViewTypeManager()
        {
        }

        /**
         * Returns the index of an equal pair that is already registered, by the pair's equals.
         * Otherwise it appends the pair and returns the new last index. The first pair therefore
         * gets 0, the second gets 1, and so on.
         */
        public int registerLayoutPair(QBU_HolderLayoutPair pair)
        {
            if(mLayoutPairList.contains(pair))
            {
                return mLayoutPairList.indexOf(pair);
            }
            else
            {
                mLayoutPairList.add(pair);
                return mLayoutPairList.size() -1; //return index of the pair
            }
        }

        /**
         * Looks up a layout pair by its index. Ids at or beyond the table size return null, and
         * the adapter then falls back to resource id 0 and a null holder class.
         */
        public QBU_HolderLayoutPair getHolderLayoutPair(int id)
        {
            if(id < mLayoutPairList.size())
            {
                return mLayoutPairList.get(id);
            }
            else
            {
                return null;
            }
        }

        /**
         * Resolves a mapping view type id straight to the layout pair for the given mode. Ids
         * below the shift are treated as non-mappings and give null.
         */
        public QBU_HolderLayoutPair getHolderLayoutPairByViewType(int id, @ViewMode int mode)
        {
            if(id >= INTRENAL_VIEW_TYPE_SHIFT)
            {
                id -= INTRENAL_VIEW_TYPE_SHIFT;
                int holderLayoutPairId = mViewModeLayoutMappingList.get(id).getViewType(mode);
                return mLayoutPairList.get(holderLayoutPairId);

            }
            else
            {
                return null;    //we only retrieve ViewMode List Mapping
            }
        }

        /**
         * Converts an item's mapping id into the layout pair index for the mode. For example, 4097
         * reads mapping 1 and returns its grid or list entry. Ids below the shift return -1.
         */
        public int getHolderLayoutPairId(int id, @ViewMode int mode)
        {
            if(id >= INTRENAL_VIEW_TYPE_SHIFT)
            {
                id -= INTRENAL_VIEW_TYPE_SHIFT;
                return mViewModeLayoutMappingList.get(id).getViewType(mode);

            }
            else
            {
                return -1;    //we only retrieve ViewMode List Mapping
            }
        }

        /**
         * Refuses the mapping with -1 if any entry is not a registered layout pair index. That way
         * getHolderLayoutPairByViewType and the adapter never index past the pair list through a
         * stored mapping.
         */
        public int registerViewTypeDisplayModeMapping(ViewModeLayoutMapping mapping)
        {
            int[] mappingArray = mapping.mappingArray;
            for(int i : mappingArray)
            {
                if(!checkLayoutPairExist(i))
                {
                    return -1;
                }
            }
            // ViewModeLayoutMapping does not override equals, so this only matches the very same
            // instance. A freshly built mapping with identical entries is stored again under a new
            // id.
            if(mViewModeLayoutMappingList.contains(mapping))
            {
                return mViewModeLayoutMappingList.indexOf(mapping) + INTRENAL_VIEW_TYPE_SHIFT;
            }
            else
            {
                // The id is computed from the size before the add, so it equals the new entry's
                // index plus the shift.
                int id = mViewModeLayoutMappingList.size() + INTRENAL_VIEW_TYPE_SHIFT;
                mViewModeLayoutMappingList.add(mapping);
                return id; //return view type id of the mapping
            }
        }


        /**
         * True only for indexes 0 through size-1 of the layout pair list.
         */
        public boolean checkLayoutPairExist(int id)
        {
            if(id < 0 || id >= mLayoutPairList.size())
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        /**
         * Accepts only mapping ids. With two mappings registered, 4096 and 4097 pass, while 4098
         * and any value below 4096 fail.
         */
        public boolean checkViewTypeExist(int id)
        {
            if(id >= INTRENAL_VIEW_TYPE_SHIFT)
            {
                id -= INTRENAL_VIEW_TYPE_SHIFT;

            }
            else
            {
                return false;    //we only retrieve ViewMode List Mapping
            }

            if(id < 0 || id >= mViewModeLayoutMappingList.size())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Created in prepare; the register and addHeaderGroup methods dereference it.
     */
    protected ViewTypeManager mViewTypManager;

    /**
     * Holds groups keyed by id in insertion order, plus a flat list derived from them that the
     * adapter indexes. Changes only set mStructUpdateFlag, and the flat list is rebuilt by
     * updateListStructure, which runs from the view's notifyDataSetChanged overrides.
     */
    protected class FlattenHeaderGroupList
    {
        /**
         * Snapshot of display rows: each displayed header, then its children, then grid filler
         * items. It can lag behind mGroupMap until the next rebuild.
         */
        private ArrayList<QBU_ItemInfoWrapper>             mFlatList       = new ArrayList<>();
        /**
         * LinkedHashMap keeps insertion order, which fixes the order in which groups appear in the
         * flat list.
         */
        private LinkedHashMap<Integer, QBU_HeaderGroup>    mGroupMap       = new LinkedHashMap<>();

        protected @ViewMode int mViewMode   = VIEW_MODE_GRID;
        /**
         * Starts true and is set by every structural change, so the first rebuild always runs.
         */
        private boolean         mStructUpdateFlag           = true;
        /**
         * Running counter across all groups that becomes each child's order, the position reported
         * to item listeners. Only clear and clearAllChild reset it.
         */
        private int             mChildCount                 = 0;
        private int             mGroupCount                 = 0;
        /**
         * Stays 0 until updateGridColumn sets it in grid mode, and while it is below 1 no filler
         * items are added.
         */
        private int             mGridColumns;


        /**
         * Marks the structure dirty because the filler items depend on the mode.
         */
        public void updateCurrentViewMode(@ViewMode int mode)
        {
            mViewMode = mode;
            mStructUpdateFlag = true;
        }

        /**
         * For a group without an id, picks a random non-negative id, stores the group and returns
         * the id. A group that already carries an id is stored only if that id is free, and -1 is
         * returned either way.
         */
        public int addGroup(QBU_HeaderGroup group)
        {
            //generate a random number as groupId,
            if(group.getGroupId() == -1)
            {
                Random rand = new Random();
                int groupId = rand.nextInt(Integer.MAX_VALUE);
                if(mGroupMap.get(groupId) == null)
                {
                    //generate again
                    groupId = rand.nextInt(Integer.MAX_VALUE);
                }
                group.setGroupId(groupId);
                // The group's order is its insertion index among groups, and header listeners
                // receive it as the position.
                group.order = mGroupMap.size(); //keep insert order
                mGroupMap.put(groupId, group);

                mStructUpdateFlag = true; //Mark the flag to update flat list
                return groupId;
            }
            else
            {
                if(mGroupMap.get(group.getGroupId()) == null)
                {
                    group.order = mGroupMap.size(); //keep in order
                    mGroupMap.put(group.getGroupId(), group);
                }
                return -1;
            }

        }

        /**
         * Appends the child to the group and returns the group's new child count, or -1 when the
         * group id is unknown.
         */
        public int addChild(int groupId, QBU_GroupChild child)
        {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if(group != null)
            {
                // order comes from the view-wide counter and orderInGroup from the group size
                // before the add. For example, the third child of a group gets orderInGroup 2,
                // which the decorators use for row tests.
                child.order = mChildCount;
                child.orderInGroup = group.size(); //store the order in group
                mChildCount++;
                group.addChildItem(child);

                mStructUpdateFlag = true; //Mark the flag to update flat list
                return group.size();
            }
            else
            {
                return -1;  //no such group
            }
        }


        /**
         * Returns the mapping id the group assigns to its children, or -1 for an unknown group;
         * addItem uses that -1 to skip the add.
         */
        public int getChildViewType(int groupId)
        {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if(group != null)
            {
                return group.getChildViewType();
            }
            else
            {
                return -1;  //no such group
            }
        }

        public QBU_HeaderGroup getHeaderGroup(int groupId)
        {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if(group != null)
            {
                return group;
            }
            else
            {
                return null;  //no such group
            }
        }

        /**
         * Rebuilds only when dirty. Example: 3 columns and a group with a header and 4 children
         * gives the header at 0, children at 1 to 4, two fillers at 5 and 6, flatStartPos 0 and
         * flatEndPos 7. The next group then starts at 7.
         */
        private void updateListStructure()
        {
            if(mStructUpdateFlag)
            {
                //update the flat list
                mStructUpdateFlag = false;
                mFlatList.clear();

                Iterator iter = mGroupMap.values().iterator();
                while(iter.hasNext())
                {
                    QBU_HeaderGroup group = (QBU_HeaderGroup)iter.next();
                    // Empty groups are left out entirely, header included, and keep their previous
                    // flatStartPos and flatEndPos.
                    if(group.size() > 0)
                    {
                        group.flatStartPos = mFlatList.size(); //store start position
                        // Hidden headers are not placed in the flat list, so the group's first
                        // child sits at flatStartPos.
                        if(group.isDisplayHeader)
                        {
                            mFlatList.add(group);
                        }
                        mFlatList.addAll(group.getChildList());
                        if(mViewMode == VIEW_MODE_GRID && mGridColumns >= 1)
                        {
                            // The outer modulo makes the count 0 when the group already fills its
                            // last row. With 4 children and 3 columns, remains is 1 and 2 fillers
                            // are added; with 6 children, remains is 0 and (3-0)%3 gives 0.
                            int remains = group.size() % mGridColumns;
                            int paddingNum = (mGridColumns - remains) % mGridColumns;
                            for(int i = 0; i < paddingNum; ++i)
                            {
                                // The same filler instance is added for each gap, so several
                                // positions can hold one object; getItemId separates them by
                                // position.
                                mFlatList.add(group.getDisplayPaddingItem());   //Add Padding items if not match the span count
                            }
                        }
                        // The end position is exclusive: it is the flat size after this group's
                        // last row.
                        group.flatEndPos = mFlatList.size(); //store end position
                    }
                }
            }
        }

        /**
         * Column changes are ignored outside grid mode. changeDisPlayMode therefore updates the
         * mode first, so a switch to list passes span 1 without it becoming the filler width.
         */
        public void updateGridColumn(int columnCount)
        {
            if(mViewMode == VIEW_MODE_GRID)
            {
                mGridColumns = columnCount;
                mStructUpdateFlag = true;
            }

        }


        /**
         * Reads the last rebuilt snapshot; positions outside it make ArrayList.get throw
         * IndexOutOfBoundsException.
         */
        public QBU_ItemInfoWrapper getItemInfoByPosition(int position)
        {
            return mFlatList.get(position);
        }

        public int getVisibleItems()
        {
            return mFlatList.size();
        }

        /**
         * Removes the group's children but keeps the group, so once rebuilt it is skipped as
         * empty. The running child counter is not reset.
         */
        public void clearGroup(int groupId)
        {
            QBU_HeaderGroup group = mGroupMap.get(groupId);
            if(group != null)
            {
                group.clear();
            }

            mStructUpdateFlag = true;
        }

        /**
         * Drops all groups, their ids and the flat list, and restarts child numbering at 0.
         */
        public void clear()
        {
            mGroupMap.clear();
            mFlatList.clear();
            mChildCount = 0;
            mGroupCount = 0;
            mStructUpdateFlag = true;
        }

        /**
         * Keeps the groups and their ids but empties each one, so addItem can reuse the same group
         * ids afterwards.
         */
        public void clearAllChild()
        {
            Iterator iter = mGroupMap.values().iterator();
            while(iter.hasNext())
            {
                QBU_HeaderGroup group = (QBU_HeaderGroup)iter.next();
                group.clear();
            }

            mChildCount = 0;
            mFlatList.clear();
            mStructUpdateFlag = true;
        }

        /**
         * Changes checked flags and group counts only; the caller must notify the adapter for
         * check icons to refresh.
         */
        public void selectAll(boolean select)
        {
            Iterator iter = mGroupMap.values().iterator();
            while(iter.hasNext())
            {
                QBU_HeaderGroup group = (QBU_HeaderGroup)iter.next();
                group.setAllChildSelect(select);
            }
        }
    }

    /**
     * Adapter over mDataList. It is also the click and long-click listener for child rows, while
     * headers and info icons use the inner listener objects. Each bound view carries its holder as
     * a tag, and each holder carries its item in mTag, so the listeners can find their data.
     */
    protected class HeaderGridListAdapter extends QBU_BaseRecycleViewAdapter implements View.OnClickListener, View.OnLongClickListener
    {
        /**
         * Order of the header or child that was just long-pressed, or -1. The next bind of that
         * item marks it checked and reports the selection, then resets it to -1.
         */
        private int headerLongClickId = -1;
        private int longClickID       = -1;

        protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl     = new ItemInfoClickListenerImpl();
        protected HeaderClickListenerImpl   mHeaderClickListenerImpl       = new HeaderClickListenerImpl();
        protected HeaderLongClickListenerImpl   mHeaderLongClickListenerImpl       = new HeaderLongClickListenerImpl();

        /**
         * RecyclerView view types here are layout pair indexes, so the layout resource comes
         * straight from the pair, with 0 when none exists.
         */
        @Override
        protected int getResIdByViewType(int viewType)
        {
            QBU_HolderLayoutPair pair = mViewTypManager.getHolderLayoutPair(viewType);
            if(pair != null)
            {
                return pair.getResId();
            }
            else
            {
                return 0;
            }
        }

        /**
         * Gives the holder class for the view type, so the base adapter knows which holder to
         * build for the inflated layout.
         */
        @Override
        protected Class getHolderClassByViewType(int viewType)
        {
            QBU_HolderLayoutPair pair = mViewTypManager.getHolderLayoutPair(viewType);
            if(pair != null)
            {
                return pair.getHolderClass();
            }
            else
            {
                return null;
            }
        }

        /**
         * Leaving action mode unchecks every child and resets every group's selection count
         * through setAllChildSelect(false).
         */
        @Override
        protected void OnLeaveActionMode()
        {
            if(mDataList != null) {
                mDataList.selectAll(false);
            }
        }

        @Override
        protected void OnEnteringActionMode()
        {
        }

        /**
         * Without stable ids, the base adapter's id is returned. Otherwise the id comes from the
         * attached object's hash, so the id follows the data rather than the position.
         */
        @Override
        public long getItemId(int position)
        {
            if(!mHasStableId)
            {
                return super.getItemId(position);
            }

            QBU_ItemInfoWrapper item = mDataList.getItemInfoByPosition(position);
            if(item != null)
            {
                if(item.getConfig().isPaddingItem)
                {
                    // The shared filler instance has one hashCode, so the position goes in the low
                    // 32 bits. Fillers at positions 5 and 6 therefore get different ids.
                    return ((long) item.hashCode() << 32) | position;
                }
                return item.getAttached() != null ? item.getAttached().hashCode() : item.hashCode();
            }
            else
            {
                return super.getItemId(position);
            }
        }

        private class ItemInfoClickListenerImpl implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder)view.getTag();
                QBU_ItemInfoWrapper item = (QBU_ItemInfoWrapper)holder.mTag;

                if(mItemInfoClickListener != null)
                {
                    mItemInfoClickListener.OnItemInfoClick(item.order, holder.mInfoIcon, item.getAttached());
                }
            }
        }

        /**
         * In action mode, a header tap on a checkable group toggles all children: if every child
         * is selected, all are cleared, otherwise all are selected. The header icon is updated at
         * once and the group's range is rebound. Outside action mode it reports a plain header
         * click.
         */
        private class HeaderClickListenerImpl implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                QBU_BaseViewHolder     holder             = (QBU_BaseViewHolder)view.getTag();
                QBU_HeaderGroup        item               = (QBU_HeaderGroup)holder.mTag;
                if(isActionMode)
                {
                    if(item.getConfig().canBeCheck)
                    {
                        // canGroupBeChecked recomputes the header's isChecked from the selection
                        // count before the toggle, so nextCheck is its opposite.
                        boolean isAllChildChecked = item.canGroupBeChecked();
                        boolean nextCheck = !isAllChildChecked;
                        if(holder.mCheckIcon != null && !isAllChildChecked)
                        {
                            //not all checked, set to all checked
                            holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                        }
                        else if(holder.mCheckIcon != null)
                        {
                            holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_UNCHECKED);
                        }

                        item.setAllChildSelect(nextCheck);
                        // Rebinds the group's rows from the positions stored at the last rebuild,
                        // so the children's check icons follow the new state.
                        notifyItemRangeChanged(item.flatStartPos, item.flatEndPos - item.flatStartPos + 1);
                    }
                    else
                    {
                        // Non-checkable groups are forced back to unchecked, and that false is
                        // what the select listener then receives.
                        item.isChecked = false;
                    }
                    if(mHeaderSelectListener != null)
                    {
                        mHeaderSelectListener.onHeaderSelect(item.order, item.isChecked, item.getAttached());
                    }
                }
                else if(mHeaderClickListener != null)
                {
                    mHeaderClickListener.onHeaderClick(item.order, item.getAttached());
                }
            }
        }

        /**
         * Header long presses are consumed, with no effect, in action mode. Otherwise they report
         * to the listener and record the group's order so the next bind of that header can select
         * the whole group.
         */
        private class HeaderLongClickListenerImpl implements View.OnLongClickListener
        {
            @Override
            public boolean onLongClick(View view)
            {
                if(isActionMode)
                {
                    return true;
                }
                QBU_BaseViewHolder     holder             = (QBU_BaseViewHolder)view.getTag();
                QBU_ItemInfoWrapper item               = (QBU_ItemInfoWrapper)holder.mTag;
                if(mHeaderLongClickListener != null)
                {
                    mHeaderLongClickListener.onHeaderLongClick(item.order, item.getAttached());
                }
                headerLongClickId = item.order;

                return true;
            }
        }

        /**
         * Binds a flat-list item. Headers get header listeners and a group check icon, fillers are
         * hidden, and children get item listeners, check state, title and an image-load request. A
         * pending long-press selection is applied here as well.
         */
        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position)
        {

            QBU_ItemInfoWrapper item = mDataList.getItemInfoByPosition(position);
            boolean sameItem = false;
            // When avoidRedundantImageLoad is on, a holder rebound to the same attached object
            // (same reference) skips the image-load request below.
            if(mAvoidLoadImageWithSameAttachedItem)
            {
                if(holder.mTag != null && holder.mTag instanceof QBU_ItemInfoWrapper)
                {
                    if(((QBU_ItemInfoWrapper)holder.mTag).getAttached() == item.getAttached())
                    {
                        sameItem = true;    //do NOT load the graph of the same holder is binding
                    }
                }
            }

            // The holder's tag must be set before any listener fires: the listeners read the
            // holder from the view tag and the item from holder.mTag.
            holder.mTag = item;
            holder.itemView.setTag(holder); //bind holder to view itself

            if(item instanceof QBU_HeaderGroup)
            {
                QBU_HeaderGroup group = (QBU_HeaderGroup)item;
                if(!group.isDisplayHeader)
                {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                }
                else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(mHeaderClickListenerImpl);
                    // Long press is disabled in action mode, so in that mode only taps change
                    // selection.
                    holder.itemView.setOnLongClickListener(isActionMode ? null : mHeaderLongClickListenerImpl);

                    if (holder.mInfoIcon != null) {
                        holder.mInfoIcon.setOnClickListener((item.getConfig().hasInfoIcon) ? mItemInfoClickListenerImpl : null);
                        holder.mInfoIcon.setTag(holder);
                        holder.mInfoIcon.setVisibility((isActionMode || !item.getConfig().hasInfoIcon) ? View.GONE : View.VISIBLE);
                    }

                    if (holder.mCheckIcon != null) {
                        holder.mCheckIcon.setVisibility((isActionMode && item.getConfig().canBeCheck) ? View.VISIBLE : View.GONE);
                        if (isActionMode()) {
                            if (group.canGroupBeChecked())
                            {
                                holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                            }
                            else
                            {
                                holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_UNCHECKED);
                            }
                        }
                    }

                    //long click item
                    if (headerLongClickId != -1 && headerLongClickId == item.order)
                    {
                        // Applies the pending header long press once the header is rebound. It
                        // needs an item select listener and a checkable config, and it selects
                        // every child of the group.
                        if (mItemSelectListener != null && item.getConfig().canBeCheck)
                        {
                            holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                            item.isChecked = true;
                            group.setAllChildSelect(true);
                            if(mHeaderSelectListener != null)
                            {
                                mHeaderSelectListener.onHeaderSelect(headerLongClickId, true, item.getAttached());
                            }
                            headerLongClickId = -1;
                        }
                    }
                }
            }
            else
            {
                // INVISIBLE, not GONE, so the filler still takes its cell and keeps the last row
                // of the group aligned. The return skips the title, image and extra-data binding.
                if(item.getConfig().isPaddingItem)
                {
                    holder.itemView.setVisibility(View.INVISIBLE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                    return;
                }
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(this);
                // The adapter itself handles child taps and long presses; see onClick and
                // onLongClick.
                holder.itemView.setOnLongClickListener(isActionMode ? null : this);

                if (holder.mInfoIcon != null) {
                    holder.mInfoIcon.setOnClickListener((item.getConfig().hasInfoIcon) ? mItemInfoClickListenerImpl : null);
                    holder.mInfoIcon.setTag(holder);
                    holder.mInfoIcon.setVisibility((isActionMode || !item.getConfig().hasInfoIcon) ? View.GONE : View.VISIBLE);
                }
                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setVisibility((isActionMode && item.getConfig().canBeCheck) ? View.VISIBLE : View.GONE);
                    if (isActionMode())
                    {
                        if (item.isChecked)
                        {
                            holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                        }
                        else
                        {
                            holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_UNCHECKED);
                        }
                    }
                }

                // Pending child long press: the child is marked checked and reported when it is
                // next bound, and only if an item select listener exists; otherwise the pending id
                // stays.
                if(longClickID != -1 && longClickID == item.order)
                {
                    if(mItemSelectListener != null)
                    {
                        holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                        item.isChecked = true;
                        mItemSelectListener.onItemSelect(item.order, item.isChecked, item.getAttached());
                        longClickID = -1;
                    }
                }

                //Bind ViewHolder
                if(holder.mTittle != null)
                {
                    holder.mTittle.setText(item.mTitle);
                    // Setting the view selected is what lets a marquee ellipsize animate, so this
                    // flag turns the scrolling title on or off.
                    holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                    // mViewMode here is the view's own field, not the flat list's copy. List rows
                    // use a true single line, while grid cells allow wrapping but cap the title at
                    // one line.
                    if(mViewMode == VIEW_MODE_LIST)
                    {
                        holder.mTittle.setSingleLine(true);
                    }
                    else
                    {
                        holder.mTittle.setSingleLine(false);
                        holder.mTittle.setMaxLines(1);
                    }
                }

                // Image loading is handed to the listener with the holder's image view, so each
                // request goes to the view that is bound now.
                if(holder instanceof QBU_GraphViewHolder && !sameItem)
                {
                    if(mImageLoadingListener != null)
                    {
                        mImageLoadingListener.onImageLoadingRequest(item.order, ((QBU_GraphViewHolder) holder).mItemGraph, item.getAttached());
                    }
                }
            }

            // Runs for headers and children alike, after the standard fields, so a holder can bind
            // extra data from the attached object.
            holder.extraDataBind(item.getAttached());

            if(holder instanceof ViewModeChangeInterface)
            {
                ((ViewModeChangeInterface)holder).OnViewModeChange(mViewMode, item.getAttached());
            }
        }

        /**
         * Counts the flattened rows, so headers and fillers count as items too.
         */
        @Override
        public int getItemCount()
        {
            return mDataList.getVisibleItems();
        }

        /**
         * Translates the item's stored mapping id into the layout pair index for the current mode.
         * Switching mode therefore changes the view type and the layout of the same item.
         */
        @Override
        public int getItemViewType(int position)
        {
            if(position < mDataList.getVisibleItems())
            {
                //Get view type by position
                QBU_ItemInfoWrapper item = mDataList.getItemInfoByPosition(position);
                int originViewType = item.getViewType();
                return mViewTypManager.getHolderLayoutPairId(originViewType, mViewMode);
            }
            else
            {
                return super.getItemViewType(position);
            }
        }


        /**
         * In action mode a tap toggles a checkable child, or forces a non-checkable one to stay
         * unchecked. It then refreshes the icon, updates the group's count and rebinds its header,
         * and reports the selection. Outside action mode it reports a plain item click.
         */
        @Override
        public void onClick(View view)
        {
            QBU_BaseViewHolder     holder             = (QBU_BaseViewHolder)view.getTag();
            QBU_ItemInfoWrapper item               = (QBU_ItemInfoWrapper)holder.mTag;

            if(isActionMode)
            {
                //update state
                if(item.getConfig().canBeCheck)
                {
                    item.isChecked = !(item.isChecked);
                }
                else
                {
                    item.isChecked = false; //forbid to check
                }

                //update checkbox icon
                if (holder.mCheckIcon != null && item.isChecked)
                {
                    holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_CHECKED);
                }
                else if (holder.mCheckIcon != null)
                {
                    holder.mCheckIcon.setImageResource(QBU_RecycleView.DEFAULT_CHECKICON_UNCHECKED);
                }

                //update group if child is changed

                if(item instanceof QBU_GroupChild)
                {
                    QBU_GroupChild child = (QBU_GroupChild)item;
                    QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);

                    // The header is only rebound when the group is checkable. The count change
                    // below happens before the layout pass that rebinds it, so the header shows
                    // the new all-selected state.
                    if(group.getConfig().canBeCheck)    //check if the group is allowed to be checked
                    {
                        notifyItemChanged(group.flatStartPos);
                    }
                    if(item.isChecked)
                    {
                        group.increaseChildSelectCount();
                    }
                    else
                    {
                        group.decreaseChildSelectCount();
                    }
                }

                if(mItemSelectListener != null)
                {
                    mItemSelectListener.onItemSelect(item.order, item.isChecked, item.getAttached());
                }
            }
            else if(mItemClickListener != null)
            {
                mItemClickListener.onItemClick(item.order, item.getAttached());
            }
        }

        /**
         * Returns true in every case, so the press never becomes a click. Only outside action
         * mode, and with a listener set, is the press recorded as pending and counted toward its
         * group's selection.
         */
        @Override
        public boolean onLongClick(View view)
        {
            if(mItemLongClickListener != null && !isActionMode)
            {
                QBU_BaseViewHolder     holder             = (QBU_BaseViewHolder)view.getTag();
                QBU_ItemInfoWrapper item               = (QBU_ItemInfoWrapper)holder.mTag;
                mItemLongClickListener.onItemLongClick(item.order, item.getAttached());
                longClickID = item.order;
                if(item instanceof QBU_GroupChild)
                {
                    QBU_GroupChild child = (QBU_GroupChild)item;
                    QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);
                    group.increaseChildSelectCount();
                }

            }
            return true;
        }

        /**
         * Headers are set to full span when attached, so in the staggered grid each header takes a
         * whole row and the grid decoration gives it no offsets.
         */
        @Override
        public void onViewAttachedToWindow(QBU_BaseViewHolder holder)
        {
            super.onViewAttachedToWindow(holder);

            if(holder.mTag instanceof QBU_HeaderGroup)
            {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            }
        }
    }

    /**
     * A header row that also owns its children, a shared filler child, its padding values and the
     * flat positions from the last rebuild. Its isChecked means that every child is selected.
     */
    private static class QBU_HeaderGroup extends QBU_ItemInfoWrapper
    {
        private int groupId                      = -1;
        public  boolean isDisplayHeader          = true;
        public  boolean isGroupCollapse          = false;
        /**
         * Start is inclusive and end is exclusive. Both are written only by updateListStructure,
         * and notifyGroupChanged and the header click read them.
         */
        public  int     flatStartPos             = 0;
        public  int     flatEndPos               = 0;
        public  int     bottomPadding            = 0;
        public  int     topPadding               = 0;
        private int     childViewType;
        /**
         * Number of selected children, kept between 0 and the child count by the increase and
         * decrease methods.
         */
        private int childSelectCount             = 0;
        /**
         * Grid filler, created once per group, whose config is marked as a padding item. It is
         * reused for every gap in the group's last row.
         */
        private QBU_GroupChild paddingItem       = null;
        private ArrayList<QBU_ItemInfoWrapper>      mChildList;

        public QBU_HeaderGroup(int viewType, int childViewType, String title, @Nullable Object attached, @NonNull QBU_DisplayConfig config)
        {
            super(viewType, title, attached, config);
            this.childViewType     = childViewType;
            mChildList           = new ArrayList<>();
            this.mAttached       = attached;
            // The filler takes the children's mapping id, so it is inflated with the same layout
            // as a real child.
            paddingItem = new QBU_GroupChild(childViewType, 0, "", null, new QBU_DisplayConfig(true)); //for display bottom padding purpose
        }

        public QBU_HeaderGroup(int groupId, int viewType, int childViewType, String title, @Nullable Object attached, @NonNull QBU_DisplayConfig config)
        {
            this(viewType, childViewType, title, attached, config);
            this.groupId = groupId;
        }

        public void addChildItem(QBU_ItemInfoWrapper child)
        {
            mChildList.add(child);
        }

        public void addChildList(ArrayList<QBU_ItemInfoWrapper> list)
        {
            mChildList.addAll(list);
        }

        public ArrayList<QBU_ItemInfoWrapper> getChildList()
        {
            return mChildList;
        }

        public int size()
        {
            return mChildList.size();
        }

        /**
         * The id is copied to the filler so the decorators can look up this group from it through
         * getHeaderGroup.
         */
        public void setGroupId(int id)
        {
            groupId = id;
            paddingItem.groupId = groupId; //update group id to padding item
        }

        public int getGroupId()
        {
            return groupId;
        }

        public void clear()
        {
            mChildList.clear();
        }

        public QBU_ItemInfoWrapper getDisplayPaddingItem()
        {
            return paddingItem;
        }

        public int getChildViewType()
        {
            return childViewType;
        }

        /**
         * Capped at the child count. After each change the header's checked flag is recomputed;
         * for example, with 3 children the count going from 2 to 3 turns isChecked true.
         */
        public void increaseChildSelectCount()
        {
            if(childSelectCount < mChildList.size())
            {
                childSelectCount += 1;
                canGroupBeChecked();
            }
        }

        public void decreaseChildSelectCount()
        {
            if(childSelectCount > 0)
            {
                childSelectCount -=1;
                canGroupBeChecked();
            }
        }

        /**
         * Despite the name, it also writes isChecked: true only when the group has children and
         * all of them are selected.
         */
        public boolean canGroupBeChecked()
        {
            isChecked = mChildList.size() == childSelectCount && childSelectCount != 0;
            return isChecked;
        }

        /**
         * Unchecking the header also resets the selection count to 0, so a later increase starts
         * from zero.
         */
        @Override
        public void setChecked(boolean check)
        {
            super.setChecked(check);
            if(!check)
            {
                childSelectCount = 0; //need to keep count correct
            }
        }

        /**
         * Sets every child's flag and moves the count to the matching extreme, so the count and
         * the flags agree afterwards.
         */
        public void setAllChildSelect(boolean check)
        {
            Iterator iter = mChildList.iterator();
            while(iter.hasNext())
            {
                QBU_ItemInfoWrapper item = (QBU_ItemInfoWrapper)iter.next();
                item.isChecked = check;
            }
            if(check)
            {
                childSelectCount = mChildList.size();
            }
            else
            {
                childSelectCount = 0;
            }
            canGroupBeChecked();
        }

        /**
         * Finds the first order of the last row. Size 5 with 2 columns gives 2 full lines with 1
         * left over, so the base is 4 and only order 4 qualifies. Size 4 gives base 2, so orders 2
         * and 3 qualify. Size 1 with 3 columns gives base 0, so every order qualifies.
         */
        public boolean isLastRowOfGroup(int order, int spanCount)
        {
            int lineCount = mChildList.size() / spanCount;
            int remains = mChildList.size() % spanCount;
            int nextBaseLine = 0;
            if(lineCount > 0)
            {
                if(remains <=0)
                {
                    nextBaseLine = (lineCount - 1) * spanCount;
                }
                else
                {
                    nextBaseLine = lineCount * spanCount;
                }
            }
            return order >= nextBaseLine;
        }

        /**
         * Orders are zero-based within the group, so the first row holds orders 0 through
         * spanCount-1.
         */
        public boolean isFirstRowOfGroup(int order, int spanCount)
        {
            return order < spanCount;
        }
    }

    /**
     * A child row. It keeps the id of its group and its index in that group for the row tests in
     * the decorators.
     */
    private static class QBU_GroupChild extends QBU_ItemInfoWrapper
    {
        public int groupId;
        /**
         * Stays 0 for the shared filler, which is never passed through addChild.
         */
        public int orderInGroup = 0;

        public QBU_GroupChild(int viewType, int groupId, String title, @Nullable Object attached, @Nullable QBU_DisplayConfig config)
        {
            super(viewType, title, attached, config);
            this.groupId = groupId;
        }

        public QBU_GroupChild(int viewType, int groupId, String title, @Nullable Object attached)
        {
            this(viewType, groupId, title, attached, null);
        }
    }

    /**
     * Maps view modes to layout pair indexes. registerViewModeLayoutMapping builds it with the
     * grid pair first and the list pair second.
     */
    public static class ViewModeLayoutMapping
    {
        public int[] mappingArray;
        public ViewModeLayoutMapping(int... mapping)
        {
            mappingArray = mapping;
        }

        /**
         * A mode past the end of the array falls back to entry 0. For example, a one-entry mapping
         * uses its only layout in both modes.
         */
        public int getViewType(@ViewMode int mode)
        {
            if(mode < mappingArray.length)
            {
                return mappingArray[mode];
            }
            else
            {
                return mappingArray[0]; //always return the first mapping layout id
            }
        }
    }

    /**
     * The view-level mode; the adapter reads it when binding titles and choosing view types.
     */
    protected int mViewMode                                     = VIEW_MODE_GRID;
    /**
     * The grid span. It is kept even while in list mode and reapplied on the next switch to grid.
     */
    protected int mGridColumnCount                              = 2;
    protected final int mListColumnCount                        = 1;
    protected RecyclerView.ItemDecoration mListItemDecoration   = null;
    protected RecyclerView.ItemDecoration mGridItemDecoration   = null;
    /**
     * When false, grid mode runs without the spacing decoration.
     */
    protected boolean   isShowGridItemDecoration                = true;
    protected StaggeredGridLayoutManager mLayoutManager         = null;
    protected QBU_BaseRecycleViewAdapter mAdapter               = null;
    protected FlattenHeaderGroupList mDataList                  = null;

    protected boolean   enableTitleEllipsizeMarqee              = true;

    protected OnHeaderClickListener mHeaderClickListener        = null;
    protected OnHeaderLongClickListener mHeaderLongClickListener = null;
    protected OnHeaderSelectListener mHeaderSelectListener      = null;

    public interface OnHeaderLongClickListener
    {
        void onHeaderLongClick(int position, Object attach);
    }

    public interface OnHeaderSelectListener
    {
        void onHeaderSelect(int position, boolean isCheck, Object attach);
    }

    public interface OnHeaderClickListener
    {
        void onHeaderClick(int position, Object attach);
    }
    /**
     * prepare reads it once to turn on stable ids for the adapter, while getItemId checks it on
     * every call.
     */
    private boolean mHasStableId                                = false;
    private boolean mAvoidLoadImageWithSameAttachedItem         = false;


    public QBU_HeaderGridListViewV2(Context context)
    {
        super(context);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Builds the type table, data list, adapter, layout manager and both decorations, then applies
     * the current mode. The setHasStableId and avoidRedundantImageLoad flags should be set before
     * this call, because the adapter's stable-id flag is set only here.
     */
    @Override
    public void prepare()
    {
        super.prepare();
        mViewTypManager = new ViewTypeManager();
        mDataList = new FlattenHeaderGroupList();
        mAdapter = new HeaderGridListAdapter();
        if(mHasStableId)
        {
            mAdapter.setHasStableIds(true);
        }
        mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount, StaggeredGridLayoutManager.VERTICAL);
        mGridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
        mListItemDecoration = createVerticalItemDecorator();

        //add decorators
        setAdapter(mAdapter);
        // Sets the decoration, span count and layout manager for the starting mode. It has to come
        // after mLayoutManager exists and the adapter is set, because setColumnCountInternal reads
        // both.
        changeDisPlayMode(mViewMode);
        setHasFixedSize(true);
    }

    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList()
    {
        if(mLayoutManager != null && mAdapter != null && mAdapter.getItemCount() > 0)
        {
            // The staggered layout reports one last position per span. The largest is kept; for
            // example, [5, 7] gives 7, which counts as the end when the adapter holds 8 items.
            int[] lastPositions = mLayoutManager.findLastCompletelyVisibleItemPositions(null);
            if (lastPositions != null)
            {
                int lastPosition = 0;
                for (int i = 0; i < lastPositions.length; i++)
                {
                    if(lastPosition < lastPositions[i])
                    {
                        lastPosition = lastPositions[i];
                    }
                }
                if(lastPosition != RecyclerView.NO_POSITION && lastPosition == (mAdapter.getItemCount() -1))
                {
                    return true;
                }
            }
        }
        return false;
    }




    @Override
    protected int getTotalInterfaceItemCount()
    {
        return mDataList != null ? mDataList.getVisibleItems() : 0;
    }

    /**
     * Headers and fillers are counted here too, so the data count equals the displayed row count.
     */
    @Override
    protected int getTotalDataItemCount()
    {
        return mDataList != null ? mDataList.getVisibleItems() : 0; //in this GridView, we consider all displayed items as data itmes
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter()
    {
        return mAdapter;
    }

    /**
     * Uses a spacing of 8 pixels, which the grid decorator rounds to a multiple of the column
     * count.
     */
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(int columnCount)
    {
        RecyclerView.ItemDecoration decor = new QBU_HeaderGridItemDecorator(columnCount, 8);
        return decor;
    }

    protected RecyclerView.ItemDecoration createVerticalItemDecorator()
    {
        RecyclerView.ItemDecoration decor = new QBU_HeaderListItemDecorator(getContext());
        return decor;
    }

    /**
     * Ignores counts of 0 or below and counts that equal the current one. The grid decoration is
     * rebuilt for the new count, but it is added and the span applied only in grid mode; in list
     * mode the stored count waits for the next switch.
     */
    public void setColumnCount(int count)
    {
        if(count > 0 && count != mGridColumnCount)
        {
            mGridColumnCount = count;
            removeItemDecoration(mGridItemDecoration);
            mGridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
            if(mViewMode == VIEW_MODE_GRID)
            {
                if(isShowGridItemDecoration) {
                    addItemDecoration(mGridItemDecoration);
                }
            }
            if(mViewMode == VIEW_MODE_GRID)
            {
                setColumnCountInternal(count);
            }
        }
    }

    /**
     * Pushes the span to the data list, so the filler count matches, and to the layout manager. It
     * then reattaches the layout manager and runs the overridden notifyDataSetChanged, which
     * rebuilds the flat list before the adapter refresh.
     */
    protected void setColumnCountInternal(int count)
    {
        if(mDataList != null)
        {
            mDataList.updateGridColumn(count);
        }
        if(mLayoutManager == null)
        {
            mLayoutManager = new StaggeredGridLayoutManager(count, StaggeredGridLayoutManager.VERTICAL);
        }
        else
        {
            // The scroll position is realigned before the span changes, while the old layout can
            // still report the first visible position.
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(count);
        }

        setLayoutManager(mLayoutManager);
        notifyDataSetChanged();
    }

    /**
     * Scrolls to the start of the row holding the first visible item, using mGridColumnCount. For
     * example, first visible 7 with 3 columns gives remainder 1, so it scrolls to 6. It does
     * nothing when the adapter is empty.
     */
    protected void adjustFirstVisibleItemPositionBaseOnSpanCount()
    {
        if(mAdapter.getItemCount() <= 0)
        {
            return; //no need to adjust scroll
        }
        int firstVisibleItem = -1;
        try
        {
            // Only the first span's position is used; a NullPointerException here is caught and
            // leaves the position at -1, which skips the adjustment.
            int[] firstItems = mLayoutManager.findFirstVisibleItemPositions(null);
            firstVisibleItem = firstItems[0];
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        if(firstVisibleItem != -1)
        {
            int remain = firstVisibleItem % mGridColumnCount;
            if(remain != 0)
            {
                int newFirst = firstVisibleItem - remain;
                mLayoutManager.scrollToPosition(newFirst);
            }
        }
    }


    /**
     * Returns early when the mode is unchanged, so decorations are not swapped and the data is not
     * refreshed for nothing.
     */
    public void setDisPlayMode(@ViewMode int mode)
    {
        if(mViewMode == mode)
        {
            return;
        }

        mViewMode = mode;
        changeDisPlayMode(mViewMode);
    }

    protected void changeDisPlayMode(@ViewMode int displayMode)
    {
        // The data list's mode must change first so updateGridColumn, called inside
        // setColumnCountInternal, accepts the grid span and ignores the list span of 1.
        mDataList.updateCurrentViewMode(displayMode);
        switch (displayMode)
        {
            case VIEW_MODE_LIST:
                removeItemDecoration(mGridItemDecoration);
                addItemDecoration(mListItemDecoration);
                setColumnCountInternal(mListColumnCount);
                break;
            case VIEW_MODE_GRID:
                removeItemDecoration(mListItemDecoration);
                if(isShowGridItemDecoration)
                {
                    addItemDecoration(mGridItemDecoration);
                }
                setColumnCountInternal(mGridColumnCount);
                break;
        }
    }

    public void setTitleTextEllipsizeMarqueeEnable(boolean enable)
    {
        enableTitleEllipsizeMarqee = enable;
    }

    /**
     * Selection changes only in action mode, but the refresh always runs.
     */
    @Override
    public void selectAll(boolean isSelect)
    {
        if(mAdapter.isActionMode()) {
            mDataList.selectAll(isSelect);
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the flat list when dirty before the base refresh, so item counts, positions and
     * group ranges are current when RecyclerView rebinds.
     */
    @Override
    public void notifyDataSetChanged()
    {
        if(mDataList != null)
        {
            mDataList.updateListStructure(); //update start position and end position for calculating full span
        }
        super.notifyDataSetChanged();
    }

    /**
     * Rebinds the group's rows from the positions stored at the last rebuild, without rebuilding
     * the flat list first.
     */
    public void notifyGroupChanged(int groupId)
    {
        QBU_HeaderGroup group = mDataList.getHeaderGroup(groupId);
        mAdapter.notifyItemRangeChanged(group.flatStartPos, group.flatEndPos - group.flatStartPos + 1);
    }

    @Override
    public void notifyDataSetChanged(boolean scroll)
    {
        if(mDataList != null)
        {
            mDataList.updateListStructure(); //update start position and end position for calculating full span
        }
        super.notifyDataSetChanged(scroll);
    }

    /**
     * Returns the layout pair id for the holder class and layout, which is later passed to
     * registerViewModeLayoutMapping. An equal pair that is already registered keeps its id.
     */
    public int registerLayoutPair(Class holderClazz, int layoutId)
    {
        QBU_HolderLayoutPair pair = new QBU_HolderLayoutPair(holderClazz, layoutId);
        int layoutPairId = mViewTypManager.registerLayoutPair(pair);
        Log.i(TAG, "registerLayoutPair :" + layoutPairId);
        return layoutPairId;
    }

    /**
     * Takes two layout pair ids and returns the mapping id used as the header or child view type
     * for groups. It returns -1 if either pair id is unregistered.
     */
    public int registerViewModeLayoutMapping(int gridViewTypeId, int listViewTypeId)
    {
        ViewModeLayoutMapping mapping = new ViewModeLayoutMapping(gridViewTypeId, listViewTypeId);
        int layoutMappingId = mViewTypManager.registerViewTypeDisplayModeMapping(mapping);
        Log.i(TAG, "registerViewModeLayoutMapping :" + layoutMappingId);
        return layoutMappingId;
    }

    /**
     * Both arguments must be registered mapping ids, or -1 is returned and nothing is added. The
     * header is shown, with no group padding.
     */
    public int addHeaderGroup(String title, int headerViewTypeId, int childViewTypeId, @NonNull QBU_DisplayConfig config, Object attached)
    {
        if(mViewTypManager.checkViewTypeExist(headerViewTypeId) && mViewTypManager.checkViewTypeExist(childViewTypeId))
        {
            return addHeaderGroupInternal(title, headerViewTypeId, childViewTypeId, config, attached, true, 0, 0);
        }
        else
        {
            return -1;
        }
    }

    public int addHeaderGroup(String title, int headerViewTypeId, int childViewTypeId, @NonNull QBU_DisplayConfig config, Object attached, boolean showHeader, int topPadding, int bottomPadding)
    {
        if(mViewTypManager.checkViewTypeExist(headerViewTypeId) && mViewTypManager.checkViewTypeExist(childViewTypeId))
        {
            return addHeaderGroupInternal(title, headerViewTypeId, childViewTypeId, config, attached, showHeader, topPadding, bottomPadding);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Header-less variant: the header gets view type -1 and is hidden, so it never enters the flat
     * list. Only the child mapping id is checked.
     */
    public int addHeaderGroup(String title, int childViewTypeId, @NonNull QBU_DisplayConfig config, Object attached, int topPadding, int bottomPadding)
    {
        if(mViewTypManager.checkViewTypeExist(childViewTypeId))
        {
            return addHeaderGroupInternal(title, -1, childViewTypeId, config, attached, false, topPadding, bottomPadding);
        }
        else
        {
            return -1;
        }
    }

    public int addHeaderGroup(String title, int childViewTypeId, @NonNull QBU_DisplayConfig config, Object attached)
    {
        if(mViewTypManager.checkViewTypeExist(childViewTypeId))
        {
            return addHeaderGroupInternal(title, -1, childViewTypeId, config, attached, false, 0, 0);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the new random group id from addGroup, or -1 before prepare has created the data
     * list.
     */
    private int addHeaderGroupInternal(String title, int headerViewTypeId, int childViewTypeId, @NonNull QBU_DisplayConfig config, Object attached, boolean showHeader, int topPadding, int bottomPadding)
    {
        if(mDataList != null)
        {
            QBU_HeaderGroup group = new QBU_HeaderGroup(headerViewTypeId,  childViewTypeId, title, attached, config);
            group.isDisplayHeader = showHeader;
            group.topPadding = topPadding;
            group.bottomPadding = bottomPadding;
            return mDataList.addGroup(group);
        }
        else
        {
            return -1;
        }
    }

    public void clearGroup(int id)
    {
        if(mDataList != null)
        {
            mDataList.clearGroup(id);

        }
    }

    public void clearAll()
    {
        if(mDataList != null)
        {
            mDataList.clear();
        }
    }

    public void clearAllChild()
    {
        if(mDataList != null)
        {
            mDataList.clearAllChild();
        }
    }

    /**
     * Adds a child under the group with the given id, using that group's child mapping id as its
     * view type. An unknown group makes this a no-op. Nothing is shown until notifyDataSetChanged
     * rebuilds the flat list.
     */
    public void addItem(String title, Object attached, QBU_DisplayConfig config, int id)
    {
        if(mDataList != null)
        {
            int viewType = mDataList.getChildViewType(id);
            if(viewType != -1)
            {
                QBU_GroupChild child = config == null ? new QBU_GroupChild(viewType, id, title, attached) : new QBU_GroupChild(viewType, id, title, attached, config);
                mDataList.addChild(id, child);
            }
        }
    }

    public void addItem(String title, boolean isChecked, Object attached, QBU_DisplayConfig config, int id)
    {
        if(mDataList != null)
        {
            int viewType = mDataList.getChildViewType(id);
            if(viewType != -1)
            {
                QBU_GroupChild child = config == null ? new QBU_GroupChild(viewType, id, title, attached) : new QBU_GroupChild(viewType, id, title, attached, config);
                mDataList.addChild(id, child);
                // The initial checked state is applied only when the adapter is already in action
                // mode; otherwise the child starts unchecked.
                if(mAdapter != null && mAdapter.isActionMode())
                {
                    child.isChecked = isChecked;
                }
            }
        }
    }

    /**
     * Must be called before prepare for the adapter's stable-id flag to take effect.
     */
    public void setHasStableId(boolean hasStableId)
    {
        this.mHasStableId = hasStableId;
    }

    /**
     * Turns on the same-attached-object check in onBindViewHolder, so a holder rebound to the same
     * object does not request its image again.
     */
    public void avoidRedundantImageLoad()
    {
        mAvoidLoadImageWithSameAttachedItem = true;
    }

    /**
     * Receives header taps outside action mode, with the group's insertion order and attached
     * object.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener)
    {
        mHeaderClickListener = listener;
    }

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener)
    {
        mHeaderLongClickListener = listener;
    }

    public void setOnHeaderSelectListener(OnHeaderSelectListener listener)
    {
        mHeaderSelectListener = listener;
    }

}
