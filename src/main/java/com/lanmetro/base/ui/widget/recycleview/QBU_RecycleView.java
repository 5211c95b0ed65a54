/*
 * Abstract RecyclerView that passes action-mode, select-all and refresh calls to an adapter its
 * subclass supplies, stores item listeners, and raises a data-end callback when the subclass
 * reports the list is at its end. prepare() must be called to register the internal scroll
 * listener, or the data-end callback never fires. A shared latch lets that callback fire at most
 * once until notifyDataSetChanged() clears it. The scroll listener records the scroll state, and
 * its onScrolled reads that state to tell whether the user is dragging.
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;

public abstract class QBU_RecycleView extends RecyclerView {
    public static final String TAG = "";
    public static final int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    public static final int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;

    /**
     * Protected so subclasses and their adapters can invoke these listeners; this class itself
     * calls only the data-end listener.
     */
    protected OnImageLoadingListener mImageLoadingListener = null;
    protected OnItemClickListener mItemClickListener = null;
    protected OnItemLongClickListener mItemLongClickListener = null;
    protected OnItemSelectListener mItemSelectListener = null;
    protected OnItemInfoClickListener mItemInfoClickListener = null;
    protected OnDataEndReachedListener mDataReachEndListener = null;
    /**
     * Set when the data-end callback fires and cleared by notifyDataSetChanged(), so the callback
     * is not repeated while the list stays at its end.
     */
    private boolean isDataReachedEndEventFired = false;

    private InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();
    /**
     * Written in onScrollStateChanged and read in onScrolled; it starts idle, so no drag is
     * assumed before the first state change.
     */
    private volatile int mScrollState = SCROLL_STATE_IDLE;


    public QBU_RecycleView(Context context) {
        super(context);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void prepare() {
        addOnScrollListener(mOnScrollListener);
    }

    /**
     * Forwards only when the mode differs, so the adapter's hooks and refresh are skipped for a
     * no-op; with no adapter nothing happens.
     */
    public void setActionMode(boolean isActionMode) {
        if(getInternalAdapter() != null && getInternalAdapter().isActionMode() != isActionMode){
            getInternalAdapter().setActionMode(isActionMode);
        }
    }

    /**
     * Works only in action mode; the adapter decides the selection, then a full refresh redraws
     * every row.
     */
    public void selectAll(boolean selectAll){
        if(getInternalAdapter() != null && getInternalAdapter().isActionMode()){
            getInternalAdapter().selectAll(selectAll);
            if(getInternalAdapter() != null ){
                getInternalAdapter().notifyDataSetChanged();
            }
        }
    }

    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    /**
     * Scrolling to position 0 comes before the refresh so the top of the new data is shown. The
     * latch is cleared even with no adapter, so reaching the end again fires the callback.
     */
    public void notifyDataSetChanged(boolean scrollToTop) {
        if(getInternalAdapter() != null) {
            if(scrollToTop && getLayoutManager() !=null){
                getLayoutManager().scrollToPosition(0);
            }
            getInternalAdapter().notifyDataSetChanged();
        }
        isDataReachedEndEventFired = false;
    }

    public void notifyItemChanged(int position) {
        if (getInternalAdapter() != null) {
            getInternalAdapter().notifyItemChanged(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void setOnItemInfoClickListener(OnItemInfoClickListener listener) {
        mItemInfoClickListener = listener;
    }

    public void setOnDataEndReachedListener(OnDataEndReachedListener listener) {
        mDataReachEndListener = listener;
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    protected abstract QBU_BaseRecycleViewAdapter getInternalAdapter();
    protected abstract boolean checkLastVisibleItemPositionAtEndOfList();
    protected abstract int getTotalInterfaceItemCount();
    protected abstract int getTotalDataItemCount();

    public interface OnImageLoadingListener {
        void onImageLoadingRequest(int podClick, ImageView targetView, Object clickData);
    }

    public interface OnItemClickListener {
        void onItemClick(int podClick, Object clickData);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int podClick, Object clickData);
    }

    public interface OnItemSelectListener {
        void onItemSelect(int podClick,boolean isSelect,Object clickData);
    }

    public interface OnItemInfoClickListener {
        void OnItemInfoClick(int podClick, View clickTarget, Object clickData);
    }

    public interface OnDataEndReachedListener{
        void OnDataEndReached(int totalDataCount);
    }

    private class InternalScrollListenerImpl extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // During a drag the end test runs on every scroll step; flings and programmatic
            // scrolls are caught by the idle check once they stop.
            if(mScrollState == SCROLL_STATE_DRAGGING) {
                if (!isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Stored first so onScrolled sees the new state before the idle check runs.
            mScrollState = newState;
            if(mScrollState == SCROLL_STATE_IDLE){
                if (!isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                }
            }
        }
    }
}
