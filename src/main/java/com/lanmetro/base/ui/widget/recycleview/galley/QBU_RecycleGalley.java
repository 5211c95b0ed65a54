/*
 * Self-contained gallery list: prepare() installs its own adapter, a square-item linear layout
 * manager and a snap helper, and items are added or cleared through the DataControl that data()
 * returns. Each item is wrapped with the list index it got when added, and one selected index
 * drives every holder's focus state. setGalleyLayout() must be called before items are laid out,
 * and prepare() needs layout params already present because it rewrites them. A latch lets the
 * data-end callback fire once per idle stop at the end until new data, removal or a full refresh
 * clears it, and a scroll listener reports drag and idle transitions.
 */
package com.lanmetro.base.ui.widget.recycleview.galley;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanmetro.base.ui.widget.recycleview.LayoutManager.EqualDivideILinearLayoutManager;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class QBU_RecycleGalley extends RecyclerView {
    private RecyclerView.Adapter<GalleryHolderBase> mAdapter;
    private EqualDivideILinearLayoutManager mLayoutManager = null;
    private LinearSnapHelper mLinearSnapHelper = null;
    private DataWrapperList mDataList = new DataWrapperList();
    /**
     * -1 matches neither LinearLayoutManager orientation constant, so the first
     * changeGalleryOrientation call from prepare() always builds a layout manager.
     */
    int mOrientation = -1;
    /**
     * Holder class and layout used for every item; onCreateViewHolder reads it, so it must be set
     * before any item is laid out.
     */
    QBU_HolderLayoutPair mGalleyLayout = null;

    private OnItemClickListener mOnItemClickListener = null;
    private OnDataEndReachedListener mDataReachEndListener = null;
    private OnGalleryScrollListener mGalleryScrollListenr;

    private boolean isDataReachedEndEventFired = false;
    private OnScrollListener mGalleryScroll =new GalleryScrollListener();

    public QBU_RecycleGalley(Context context) {
        super(context);
    }

    public QBU_RecycleGalley(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_RecycleGalley(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setHasStableIds must come before setAdapter, since RecyclerView rejects it once the adapter
     * has observers. Change animations are turned off so selection updates from notifyItemChanged
     * redraw in place without a cross-fade.
     */
    public void prepare() {
        mAdapter = new GalleySimpleAdapter();
        changeGalleryOrientation(LinearLayoutManager.HORIZONTAL);
        mLinearSnapHelper = new LinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(this);
        mAdapter.setHasStableIds(true);
        setAdapter(mAdapter);
        setHasFixedSize(true);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        this.addOnScrollListener(mGalleryScroll);
    }

    /**
     * True only when the last item is fully visible: with 5 items, a last completely visible
     * position of 4 returns true, while a partly clipped last item yields 3 and returns false. An
     * empty list returns false.
     */
    private boolean checkLastVisibleItemPositionAtEndOfList() {
        if (getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((EqualDivideILinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Layouts whose holder class does not extend GalleryHolderBase are ignored, leaving the
     * previous layout in place.
     */
    public void setGalleyLayout(QBU_HolderLayoutPair layout) {
        if (GalleryHolderBase.class.isAssignableFrom(layout.getHolderClass())) {
            this.mGalleyLayout = layout;
        }
    }

    /**
     * Horizontal fills the width and wraps the height; vertical does the reverse. A new layout
     * manager replaces the old one on each real change.
     */
    public void changeGalleryOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;

            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.setLayoutParams(params);
            }

            mLayoutManager = new EqualDivideILinearLayoutManager(getContext(), mOrientation, false);
            mLayoutManager.setSquareItem(true);
            this.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * Full refresh and range removal both clear the latch so a changed list can trigger the
     * data-end callback again; single-item changes leave it set.
     */
    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        isDataReachedEndEventFired = false;
    }

    private void notifyItemRangeRemove(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
        isDataReachedEndEventFired = false;
    }


    private void notifyItemChanged(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public DataControl data() {
        return mDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnDataEndReachedListener(OnDataEndReachedListener listener) {
        mDataReachEndListener = listener;
    }

    public void setScrollStateListener(OnGalleryScrollListener listener){
        mGalleryScrollListenr = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    public interface OnDataEndReachedListener {
        void OnDataEndReached(int totalDataCount);
    }


    public interface OnGalleryScrollListener{
        void OnGalleryScroll(boolean isScroll);
    }

    public interface DataControl {
        void addItem(Object item);

        void addList(List<?> l);

        void addList(List<?> l, boolean clearItem);

        void clear();

        void setSelect(int index, boolean moveToStartPosition);

    }

    /**
     * Gallery holders must extend this and have an accessible constructor taking one View, which
     * onCreateViewHolder finds by reflection.
     */
    public static abstract class GalleryHolderBase extends RecyclerView.ViewHolder {
        public Object attached = null;

        public GalleryHolderBase(View itemView) {
            super(itemView);
        }

        public abstract void onDataBind(Object data);

        /**
         * Called on every bind with whether this position is selected, so a selection change only
         * needs an item-changed notification.
         */
        public abstract void onItemGetSelectionFocus(Object data, boolean isFocusOnThis);
    }

    private class GalleySimpleAdapter extends RecyclerView.Adapter<GalleryHolderBase> implements OnClickListener {

        @Override
        public GalleryHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            Class holderClass = mGalleyLayout.getHolderClass();
            try {
                Object viewArgs[] = new Object[1];
                View v = LayoutInflater.from(parent.getContext()).inflate(mGalleyLayout.getResId(), parent, false);
                viewArgs[0] = v;
                Constructor constructor = holderClass.getDeclaredConstructor(View.class);
                return (GalleryHolderBase) constructor.newInstance(viewArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if(e instanceof NoSuchMethodException){
                    Log.i("QBU_Base", "NoSuchMethodException, If you declare your custom holder as inner class, try to make it \"public static\"");
                }
                return null;
            }
        }

        @Override
        public void onBindViewHolder(GalleryHolderBase holder, int position) {
            // The item view's tag holds the bound wrapper, so onDataBind runs only when the
            // wrapper differs; rebinding the same item, as after setSelect, just updates focus.
            GalleryItemWrapper localWrapper = mDataList.get(position);
            if (localWrapper != holder.itemView.getTag()) {
                holder.itemView.setTag(localWrapper);
                holder.onDataBind(localWrapper.attached);
            }
            holder.onItemGetSelectionFocus(localWrapper.attached, mDataList.isSelectIndex(position));
            // The adapter is the click listener for every item and reads the wrapper back from the
            // tag on click.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * The id is the item's hashCode, so items must be non-null.
         */
        @Override
        public long getItemId(int position) {
            return mDataList.getItemId(position);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                GalleryItemWrapper targetWrapper = (GalleryItemWrapper) v.getTag();
                // Reports the index stored when the item was added, not the holder's current
                // adapter position.
                mOnItemClickListener.onItemClick(targetWrapper.index, targetWrapper.attached);
            }
        }
    }

    private class DataWrapperList implements DataControl {
        ArrayList<GalleryItemWrapper> data = new ArrayList<GalleryItemWrapper>();

        synchronized GalleryItemWrapper get(int position) {
            return data.get(position);
        }

        long getItemId(int position) {
            return data.get(position).attached.hashCode();
        }

        boolean isSelectIndex(int position) {
            return (selectIndex == position) ? true : false;
        }

        /**
         * Starts at 0, so the first item shows as selected once data arrives.
         */
        int selectIndex = 0;

        /**
         * The new index is the size before adding, which is also the inserted position.
         */
        public synchronized void addItem(Object item) {
            int pos = data.size();
            data.add(new GalleryItemWrapper(pos, item));
            if (mAdapter != null) {
                mAdapter.notifyItemInserted(pos);
            }
            isDataReachedEndEventFired = false;
        }

        /**
         * Indices continue from the current size: with 3 items, adding two gives indices 3 and 4.
         * ensureCapacity grows the list once, and the full refresh also clears the latch.
         */
        public synchronized void addList(List<?> l) {
            int pos = data.size();
            data.ensureCapacity(pos + l.size());
            for (Object i : l) {
                data.add(new GalleryItemWrapper(pos, i));
                pos++;
            }

            notifyDataSetChanged();
        }

        /**
         * After clearing, the size is 0, so indices restart from 0.
         */
        public synchronized void addList(List<?> l, boolean clearItem) {
            if (clearItem)
                data.clear();
            addList(l);
        }

        public synchronized int size() {
            return data.size();
        }

        /**
         * The size is read before clearing so the removed range covers every old item, and the
         * selection returns to the first position.
         */
        public synchronized void clear() {
            int size = data.size();
            data.clear();
            selectIndex = 0;
            notifyItemRangeRemove(0, size);
        }

        @Override
        public void setSelect(int index, boolean moveToStartPosition) {
            if (moveToStartPosition) {
                scrollToPosition(index);
            }

            if (index != selectIndex) {
                int oldIndex = selectIndex;
                selectIndex = index;
                notifyItemChanged(oldIndex);
                notifyItemChanged(selectIndex);
            }

        }
    }

    private class GalleryItemWrapper {
        public boolean isSelect;
        public Object attached;
        public int index = 0;

        public GalleryItemWrapper(Object obj) {
            attached = obj;
        }

        public GalleryItemWrapper(int index, Object obj) {
            this.index = index;
            attached = obj;
        }
    }

    private class GalleryScrollListener extends OnScrollListener{
        /**
         * Last state seen, used to report each drag or idle transition once.
         */
        int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // The end check runs on every idle callback, before the duplicate-state filter below.
            if(newState == SCROLL_STATE_IDLE){
                if (!isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(mDataList.size());
                }
            }

            if(scrollState != newState ){
                scrollState = newState;
            }
            else{
                return;
            }

            // Settling is not reported, so a drag, a fling and a stop report true, then false.
            switch (newState){
                case SCROLL_STATE_DRAGGING:
                    if(mGalleryScrollListenr != null){
                        mGalleryScrollListenr.OnGalleryScroll(true);
                    }
                    break;
                case SCROLL_STATE_IDLE:
                    if(mGalleryScrollListenr != null){
                        mGalleryScrollListenr.OnGalleryScroll(false);
                    }
                    break;
            }
        }
    }

}
