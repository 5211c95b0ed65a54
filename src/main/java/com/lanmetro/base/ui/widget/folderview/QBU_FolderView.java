/*
 * Shows folder and file entries in a RecyclerView that switches between a multi-column grid and a
 * single-column list, with an optional checkbox selection (action) mode and an optional trailing
 * footer row. Entries added through the addItem overloads go into an internal pool that keeps
 * folders ahead of files. In grid mode the pool inserts invisible padding cells so files begin on
 * a fresh row. The adapter is told of additions and removals only when notifyDataSetChanged is
 * called. The adapter maps each position to a layout/holder slot, builds holders by reflection and
 * binds titles and check and info icons, leaving image loading and custom layouts to listeners.
 * Clicks, long clicks and info taps are reported with the entry's insertion order and attached
 * object, and a scroll listener reports when the last row is fully visible.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.basetype.QBU_FolderItemInfo;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the display state that the adapter reads at bind time: the current mode, action mode,
 * column count, footer settings and listener references. Changing any of these only affects rows
 * that are rebound afterwards.
 */
public class QBU_FolderView extends RecyclerView implements QBU_FolderViewInterface {
    public static final String TAG = "QBU_FolderView";
	public static final int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    public static final int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;
	public static final int DEFAULT_FOLDER_ICON = R.drawable.qbu_ic_filetype_folder;
	/**
	 * The grid and list mode values also serve as multipliers in getViewTypeRepresentNumber, so
	 * the mode count also fixes how many layout slots each view type has.
	 */
	public static final int VIEW_MODE_COUNT = 2;
	public static final int VIEW_MODE_GRID = 0x00000000;
	public static final int VIEW_MODE_LIST = 0x00000001;
    private static final int VIEW_MODE_LIST_COLUMN_COUNT = 1;//Default is 1
	/**
	 * Six built-in types in each mode give twelve layout and holder slots. registerCustomViewType
	 * rejects a type value at or above this count.
	 */
	public static final int VIEW_TYPE_COUNT = 6;
	public static final int VIEW_TYPE_FOLDER = 0;
	public static final int VIEW_TYPE_FILE = 1;
	public static final int VIEW_TYPE_PHOTO = 2;
	public static final int VIEW_TYPE_VIDEO = 3;
	public static final int VIEW_TYPE_MUSIC = 4;
	public static final int VIEW_TYPE_FOOTER = 5;
	/**
	 * Custom view type ids handed out by registerCustomViewType(int) start at this value, which
	 * keeps them apart from the built-in slots 0 to 11.
	 */
	private static final int CUSTOM_VIEW_TYPE_SHIFT = 1024;
    /**
     * When true, init turns off change animations, so an item that is rebound updates in place
     * instead of cross-fading.
     */
    private static final boolean REMOVE_DEFAULT_ANIMATOR = true;
    private int currentViewMode = VIEW_MODE_GRID;
    /**
     * The next custom view type id to hand out. Both single-argument registration methods read and
     * increment it, so the first call returns 1024 and the next returns 1025.
     */
    private int CUTOM_VIEW_TYPE_COUNT = CUSTOM_VIEW_TYPE_SHIFT; 
    /**
     * Indexed by displayMode * VIEW_TYPE_COUNT + viewType; for example, a photo in list mode uses
     * slot 1*6+2 = 8. Each holder class at the same index must have a public constructor that
     * takes a View.
     */
    private int [] VIEWTYPE_RES_ARRAY = null;
    private Class<?>[] VIEWTYPE_HOlDER_CLASS_ARRAY = null;
    private boolean isInActionMode = false;
    private boolean enableTitleEllipsizeMarqee = false;
    /**
     * Set once a footer layout is registered. Until then the footer row is still bound but kept
     * invisible.
     */
    private boolean footerInitialized = false;
    private boolean hasFooter = false;
    private Object footerInfo = null;
    /**
     * The grid column count. It is kept while in list mode, so switching back to grid restores it.
     */
    private int mColumnCount = 2;
    /**
     * The insertion order of the item that was last long-clicked, or -1 for none. The next bind of
     * that item marks it checked and then resets this value.
     */
    private int longClickID = -1;
    private FileListGridAdapter mFileListGridAdapter = null;
    private StaggeredGridLayoutManager staggeredGridLayoutManager = null;
    private QBU_FolderViewListener.OnImageLoadingListener mImageLoadingListener = null;
    private QBU_FolderViewListener.OnItemClickListener mItemClickListener = null;
    private QBU_FolderViewListener.OnItemLongClickListener mItemLongClickListener = null;
    private QBU_FolderViewListener.OnItemSelectListener mItemSelectListener = null;
    private QBU_FolderViewListener.OnItemInfoClickListener mItemInfoClickListener = null;
    private ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    private QBU_FolderViewListener.OnDataEndReachedListener mDataReachEndListener = null;
    private QBU_FolderViewListener.OnCustomLayoutListener mCustomLayoutListener = null;
    /**
     * Latches after the end-of-data listener fires from an idle scroll state, so the listener does
     * not fire again. notifyDataSetChanged clears it.
     */
    private boolean isDataReachedEndEventFired = false;
    private InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();
    /**
     * Written by the scroll-state callback and read by onScrolled to tell a user drag apart from
     * other scrolling.
     */
    private volatile int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private QBU_ItemPool mDataPool = null;
    private QBU_DividerItemDecoration VerticalItemDecoration = null;
    /**
     * Maps custom view type ids from registerCustomViewType(int) to layout resource ids, which
     * onCreateViewHolder then inflates.
     */
    private HashMap<Integer, Integer> customViewTypeMap = null;

    public QBU_FolderView(@NonNull Context context) {
        super(context);
        init();
    }

    public QBU_FolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QBU_FolderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * Folder and footer slots use the grid folder layout in both modes. File, photo, video and
     * music share one file layout per mode, and only slot 0 uses FolderHolder in grid mode.
     */
    private void initBasicViewTypeReferenceArray()
    {
    	VIEWTYPE_RES_ARRAY = new int[2*VIEW_TYPE_COUNT];//One slot per view type for each display mode
    	VIEWTYPE_RES_ARRAY[0] = R.layout.qbu_base_grid_folder_item;
    	VIEWTYPE_RES_ARRAY[1] = R.layout.qbu_base_grid_file_item;
    	VIEWTYPE_RES_ARRAY[2] = R.layout.qbu_base_grid_file_item;
    	VIEWTYPE_RES_ARRAY[3] = R.layout.qbu_base_grid_file_item;
    	VIEWTYPE_RES_ARRAY[4] = R.layout.qbu_base_grid_file_item;
    	VIEWTYPE_RES_ARRAY[5] = R.layout.qbu_base_grid_folder_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+0] = R.layout.qbu_base_grid_folder_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+1] = R.layout.qbu_base_list_file_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+2] = R.layout.qbu_base_list_file_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+3] = R.layout.qbu_base_list_file_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+4] = R.layout.qbu_base_list_file_item;
    	VIEWTYPE_RES_ARRAY[VIEW_TYPE_COUNT+5] = R.layout.qbu_base_grid_folder_item;
    	
    	VIEWTYPE_HOlDER_CLASS_ARRAY = new Class<?>[2*VIEW_TYPE_COUNT];//One slot per view type for each display mode
    	VIEWTYPE_HOlDER_CLASS_ARRAY[0] = FolderHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[1] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[2] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[3] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[4] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[5] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+0] = FolderHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+1] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+2] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+3] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+4] = FileHolder.class;
    	VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_COUNT+5] = FileHolder.class;
    }

    /**
     * Order matters here. The lookup arrays, divider and pool must exist before the adapter is
     * attached. The pool must also be in place before setColumnCountInternal asks it to compute
     * padding.
     */
    private void init() {
    	initBasicViewTypeReferenceArray();
        customViewTypeMap = new HashMap<>();
        VerticalItemDecoration = new QBU_DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mFileListGridAdapter = new FileListGridAdapter();
        mDataPool = new QBU_ItemPool();
        mFileListGridAdapter.setDataSource(mDataPool);
        setAdapter(mFileListGridAdapter);
        // Starts in grid mode with two columns. No layout manager exists yet, so this call creates
        // the StaggeredGridLayoutManager.
        setColumnCountInternal(mColumnCount);
        addOnScrollListener(mOnScrollListener);
        if(REMOVE_DEFAULT_ANIMATOR)
        {
	        ItemAnimator itemAnimator = getItemAnimator();
	        // Only a SimpleItemAnimator exposes change-animation control; any other animator type
	        // is left as it is.
	        if (itemAnimator instanceof SimpleItemAnimator) {
	            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
	        }
        }
    }
    
    /**
     * The column change goes to the pool first, so padding is recomputed for the new count before
     * the layout manager and adapter use it.
     */
    private void setColumnCountInternal(int col)
    {
        if(mDataPool != null)
        {
            mDataPool.setColumnNumber(col);
        }
    	if(staggeredGridLayoutManager == null)
    	{
    		staggeredGridLayoutManager = new StaggeredGridLayoutManager ( col, StaggeredGridLayoutManager.VERTICAL);
    	}else
    	{
	    	// Runs while the layout manager still has the old span count, scrolling to the start
	    	// of the current top row before the span count changes.
	    	adjustFirstVisibleItemPositionBaseOnSpanCount();
    		staggeredGridLayoutManager.setSpanCount(col);
    	}
    	// Needed on the first call to attach the newly created manager; later calls pass the same
    	// instance again.
    	setLayoutManager(staggeredGridLayoutManager);
    	if(mFileListGridAdapter != null)
    	{
    		mFileListGridAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Reads the first visible position of the first span and passes it to
     * setFirstVisibleItemPosition, which scrolls to that row's start. Lookup errors are only
     * logged.
     */
    private void adjustFirstVisibleItemPositionBaseOnSpanCount()
    {
		//Skip when there is no data
    	if(mDataPool.size() >0 && mFileListGridAdapter.getItemCount() > 0)
		{
			try {
				// Passing null lets the layout manager allocate the array with one entry per span.
				setFirstVisibleItemPosition(staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0]);
			} catch (Exception e)
            {
                Log.e(TAG , "Can't get first visible item position, " );
            }
		}
    }

    /**
     * Returns true when the highest last-completely-visible position across all spans is the
     * adapter's final position. That final position is the footer when a footer is shown.
     */
    private boolean checkLastVisibleItemPositionAtEndOfList()
    {
    	//Skip when there is no data
    	if(mDataPool.size() >0 && mFileListGridAdapter.getItemCount() > 0)
		{
            final int []positions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
            if(positions!=null)
            {
    	        // Starting at 0 means a span reporting NO_POSITION (-1) never wins. For example,
    	        // spans reporting 10, 11 and -1 give 11, which counts as the end when the adapter
    	        // has 12 items.
    	        int checkpos = 0;
    	        for(int idx=0;idx<positions.length;idx++)
    	        {
    	            int lastVisiblePos = positions[idx];
    	            if(checkpos < lastVisiblePos)
    	            {
    	                checkpos = lastVisiblePos;
    	            }
    	        }
            
                if(checkpos != RecyclerView.NO_POSITION)
                {
        			if(checkpos == (mFileListGridAdapter.getItemCount()-1))//Check if the last completely visible item is the last item of the adapter
                    {
                        return true;
                    }
                }
            }
		}
        return false;
    }
    
    /**
     * Grid mode restores the saved column count and removes the divider, while list mode forces
     * one column and adds it. Any other mode value changes nothing here.
     */
    private void changeDisPlayMode(int mode) {

        switch (mode) {
            case VIEW_MODE_GRID:
            {
                setColumnCountInternal(mColumnCount);
                if(mFileListGridAdapter != null)
                {
                    mFileListGridAdapter.notifyDataSetChanged();
                }

                //Remove Item Decoration, just for ListView
                removeItemDecoration(VerticalItemDecoration);
                
                break;
            }
            case VIEW_MODE_LIST:
            {
                setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                if(mFileListGridAdapter != null)
                {
                    mFileListGridAdapter.notifyDataSetChanged();
                }
            	
                //Add Item Decoration, just for ListView
                addItemDecoration(VerticalItemDecoration);
                
                break;
            }
        }
    }

    /**
     * Holder for folder rows, adding the graphic view. onBindViewHolder casts any built-in holder
     * that is not a FileHolder to this type.
     */
    public static class FolderHolder extends QBU_BaseViewHolder
    {
        public ImageView mItemGraph;

        public FolderHolder(View view) {
            super(view);
            mItemGraph = (ImageView) view.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FolderHolder(view);
        }
    }

    /**
     * Holder for file-like rows. Binding asks the image loading listener to fill its graphic.
     */
    public static class FileHolder extends QBU_BaseViewHolder
    {
        public ImageView mItemGraph;

        public FileHolder(View view) {
            super(view);
            mItemGraph = (ImageView) view.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FileHolder(view);
        }
    }

    /**
     * Adds play-icon and duration views for media rows. No slot uses it by default, but it has the
     * public View constructor that registerCustomViewType needs.
     */
    public static class MediaHolder extends FileHolder
    {
        public ImageView mPlayIcon;
        public TextView mDuration;
        public MediaHolder(View view) {
            super(view);
            mPlayIcon = (ImageView) view.findViewById(R.id.qbu_base_item_play);
            mDuration = (TextView) view.findViewById(R.id.qbu_base_item_media_extra_info);
        }
    }

    /**
     * Notifies the end-of-data listener when scrolling leaves the last row fully visible. The idle
     * path sets the latch, so it reports only once until notifyDataSetChanged clears it.
     */
    private class InternalScrollListenerImpl extends OnScrollListener
    {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE && !isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                isDataReachedEndEventFired = true;
                // Passes the item count without padding or footer; for example, 7 folders, 2
                // padding cells and 4 files give 11.
                int controlDatasize = mDataPool.realSize();
                mDataReachEndListener.OnDataEndReached(controlDatasize);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (mScrollState == RecyclerView.SCROLL_STATE_DRAGGING && !isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                // Unlike the idle path, this path leaves the flag false, so while the user drags
                // at the end the listener is called on each scroll callback.
                isDataReachedEndEventFired = false;
                int controlDatasize = mDataPool.realSize();
                mDataReachEndListener.OnDataEndReached(controlDatasize);
            }
        }
    }

    /**
     * Reads its rows from the pool and the outer view's mode flags. Each row view's tag holds its
     * holder, so the shared click handlers can reach the bound item through holder.mTag.
     */
    private class FileListGridAdapter extends Adapter<QBU_BaseViewHolder> implements View.OnClickListener,View.OnLongClickListener
    {
        QBU_ItemPool mDataSource = null;

        /**
         * Built-in ids take their layout and holder class from the lookup arrays, and custom ids
         * take their layout from the registration map.
         */
        @NonNull
        @Override
        public QBU_BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            QBU_BaseViewHolder holder = null;

            //TODO [ViewHolder Creation] Add your view holder definition here
            if(viewType <= CUSTOM_VIEW_TYPE_SHIFT) {

                // Built-in ids index both lookup arrays directly, so they must lie between 0 and
                // 11.
                View view = LayoutInflater.from(parent.getContext()).inflate(VIEWTYPE_RES_ARRAY[viewType], parent, false);
                //By reflection create holder
                Class<?> holderClass =  VIEWTYPE_HOlDER_CLASS_ARRAY[viewType];
                try {
                    // Reflection needs a public constructor that takes a View. Any failure falls
                    // back to a plain QBU_BaseViewHolder over the same inflated view.
                    holder = (QBU_BaseViewHolder) holderClass.getDeclaredConstructor(View.class).newInstance(view);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    //Backup strategy
                    holder = new QBU_BaseViewHolder(view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    //Backup strategy
                    holder = new QBU_BaseViewHolder(view);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    //Backup strategy
                    holder = new QBU_BaseViewHolder(view);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Log.i(TAG, "NoSuchMethodException, If you declare your custom holder as inner class, try to make it \"public static\"");
                    //Backup strategy
                    holder = new QBU_BaseViewHolder(view);
                }

            }else
            {
                // The layout comes from the registration map and the holder from the custom layout
                // listener. With no listener set, the holder stays null.
                View view = LayoutInflater.from(parent.getContext()).inflate(customViewTypeMap.get(viewType), parent, false);
                if(mCustomLayoutListener != null)
                {
                    holder = mCustomLayoutListener.OnCreateCustomViewHolder(viewType, view);
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull QBU_BaseViewHolder holder, int position) {
            // Stays null for the footer row, which returns early. Every other row gets its item
            // from the pool, including padding rows.
            QBU_FolderItemInfo info = null;

            //Check if show footer
            if(hasFooter && position == mDataSource.size())
            {
                // The footer sits at position size(), one past the pool's last row counting
                // padding. It receives the footer data object instead of an item.
                if(footerInfo!=null)
                {
                    holder.extraDataBind(footerInfo);
                }

                // A footer with no registered layout is kept hidden.
                if(!footerInitialized) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                }

                return;
            }else
            {
                // A position outside the adapter range is skipped without binding.
                if (position >= 0 && position < getItemCount()) {
                    info = mDataSource.get(position);
                    holder.mTag = info;
                } else {
                    return;
                }
            }

            // The cast assumes margin layout params. List rows get no margins and a borderless
            // background. Grid rows get the layout-space dimension on all four sides.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
            if(currentViewMode == VIEW_MODE_LIST)
            {
                holder.itemView.setBackgroundResource(R.drawable.qbu_selector_base_item_borderless);
                params.setMargins(0, 0, 0, 0);
            }else
            {
                holder.itemView.setBackgroundResource(R.drawable.qbu_selector_base_item_border);
                int margin_value = (int) getResources().getDimension(R.dimen.qbu_recycle_view_layout_space);
                params.setMargins(margin_value, margin_value, margin_value, margin_value);
            }

            // Padding cells are bound to the shared placeholder item, shown invisible and given no
            // click handlers, so they only hold space in the grid.
            final Boolean isPadding = mDataSource.isPaddingItem(position);
            holder.itemView.setVisibility(isPadding ? View.INVISIBLE : View.VISIBLE);

            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(isPadding ? null : this);
            // Long clicks are also disabled in action mode.
            holder.itemView.setOnLongClickListener(isPadding ? null : (isInActionMode ? null:this));

            //Handle TV support
            if(!info.hasInfoIcon)
            {
                holder.itemView.setNextFocusRightId(View.NO_ID);
            }else
            {
                //Focus on info icon when Info icon is available
                holder.itemView.setNextFocusRightId(isInActionMode?View.NO_ID:R.id.qbu_base_item_info);
            }

            if(holder.mInfoIcon != null)
            {
                // The info icon carries the holder as its tag, so ItemInfoClickListenerImpl can
                // find the bound item.
                holder.mInfoIcon.setOnClickListener(info.hasInfoIcon ? mItemInfoClickListenerImpl : null);
                holder.mInfoIcon.setTag(holder);
            }

            final int viewType = info.getViewType();

            //TODO [ViewHolder Bind] Add your viewholder data binding here

            if (viewType < CUSTOM_VIEW_TYPE_SHIFT) {
                //Do data binding
                holder.mTittle.setText(info.mTitle);
                holder.mTittle.setSelected(enableTitleEllipsizeMarqee);//For marquee effect


                // Check icon images are refreshed only in action mode; outside it the icon is
                // hidden just below.
                if (isInActionMode) {
                    if (info.isChecked) {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    } else {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                    }

                }

                if (holder.mInfoIcon != null) {
                    holder.mInfoIcon.setVisibility((isInActionMode || !info.hasInfoIcon) ? View.GONE : View.VISIBLE);
                }

                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setVisibility((isInActionMode && info.canBeCheck) ? View.VISIBLE : View.GONE);
                }

                /*
                 * The item that was long clicked gets selected once it is bound again
                 * */
                if ((longClickID != -1) && (longClickID == info.order)) {
                    // Matching uses insertion order, not adapter position. Without a select
                    // listener, longClickID keeps its value and is tried again on later binds.
                    if (mItemSelectListener != null) {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                        info.isChecked = info.canBeCheck;
                        mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                        longClickID = -1;
                    }
                }
                /* Different Holder Type
                 **************************************************************************/
                if (holder instanceof FileHolder) {
                    // File rows stay on one line in both modes. Folder rows below allow up to two
                    // lines in grid mode.
                    if(currentViewMode == VIEW_MODE_LIST)
                    {
                        holder.mTittle.setSingleLine(true);
                    }else
                    {
                        holder.mTittle.setSingleLine(false);
                        holder.mTittle.setMaxLines(1);
                    }

                    if (mImageLoadingListener != null) {
                        mImageLoadingListener.onImageLoadingRequest(info.order, ((FileHolder) holder).mItemGraph, info.getAttached());
                    }
                } else {
                    if(currentViewMode == VIEW_MODE_LIST)
                    {
                        holder.mTittle.setSingleLine(true);
                    }else
                    {
                        holder.mTittle.setSingleLine(false);
                        holder.mTittle.setMaxLines(2);
                    }

                    // With useDefaultIcon set, the built-in folder image is used and the image
                    // loader is not asked.
                    if (info.useDefaultIcon) {
                        ((FolderHolder) holder).mItemGraph.setImageResource(DEFAULT_FOLDER_ICON);
                    } else {
                        if (holder instanceof FolderHolder && mImageLoadingListener != null) {
                            mImageLoadingListener.onImageLoadingRequest(info.order, ((FolderHolder) holder).mItemGraph, info.getAttached());
                        }
                    }

                    ((FolderHolder) holder).mItemGraph.setPadding(info.graphPadding, info.graphPadding, info.graphPadding, info.graphPadding);
                }

                // Hands the caller's attached object to the holder for any extra fields it binds.
                holder.extraDataBind(info.getAttached());
            } else {
                // Custom view types skip all built-in binding and are bound only by the custom
                // layout listener.
                if(mCustomLayoutListener!=null)
                {
                    mCustomLayoutListener.OnBindCustomViewHolder(viewType, holder);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {

            // With a footer and an empty pool, position 0 is the footer. The footer id is
            // currentViewMode * 6 + 5, which gives 5 in grid and 11 in list.
            if(hasFooter && (mDataSource.size() == 0 || position == mDataSource.size()))
            {
                //If list size == 0, will show footer item.
                return ( currentViewMode * QBU_FolderView.VIEW_TYPE_COUNT + QBU_FolderView.VIEW_TYPE_FOOTER);
            }else
            {
                // A null item maps to slot 0, the folder slot.
                QBU_FolderItemInfo info = mDataSource.get(position);
                if (info == null) {
                    return 0;
                }
                //TODO [ViewHolder Creation] Add viewType definition
                return getViewTypeRepresentNumber(info.getViewType(), currentViewMode);
            }
        }

        @Override
        public int getItemCount() {
            if (mDataSource == null) {
                return 0;
            } else {
                // Adds one row for the footer; for example, a pool size of 13 gives 14 rows.
                return hasFooter?(mDataSource.size()+1):mDataSource.size();
            }
        }

        
        /**
         * In action mode a click toggles the check flag of a checkable item (others are forced
         * unchecked) and updates the icon directly without rebinding. Outside action mode the
         * click is only reported.
         */
        @Override
        public void onClick(View view) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) view.getTag();
            QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
            if (isInActionMode) {
                if (info.canBeCheck) {
                    info.isChecked = !(info.isChecked);
                } else {
                    info.isChecked = false;
                }

                if (info.isChecked) {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                } else {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                }

                if (mItemSelectListener != null) {
                    mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                }

            } else {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(info.order, info.getAttached());
                }
            }
        }

        /**
         * Records the item's order so that its next bind selects it. It always returns true, so
         * the long press is consumed even with no listener.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null && !isInActionMode) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
                QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
                mItemLongClickListener.onItemLongClick(info.order, info.getAttached());
                longClickID = info.order;
            }
            return true;
        }

        public void setDataSource(QBU_ItemPool pool) {
            mDataSource = pool;
        }
    }

    /**
     * One instance serves every info icon, relying on the holder tag set during binding.
     */
    private class ItemInfoClickListenerImpl implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) v.getTag();
            QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
            if (mItemInfoClickListener != null) {
                mItemInfoClickListener.OnItemInfoClick(info.order, holder.itemView, info.getAttached());
            }
        }
    }

    /**
     * Keeps folders and files in two lists, so folders always come first. Adapter positions run
     * folders, then padding, then files. size() counts all three, while realSize() leaves padding
     * out.
     */
    private class QBU_ItemPool {
        int mColumnCount = 1;
        ArrayList<QBU_FolderItemInfo> mFolderList = null;
        ArrayList<QBU_FolderItemInfo> mFileList = null;
        int listSize = 0;
        int paddingSize = 0;
        QBU_FolderItemInfo mPaddingItem = null;

        public QBU_ItemPool() {
            // One shared placeholder item is returned for every padding position.
            mPaddingItem = new QBU_FolderItemInfo(0, "----", null);
            mFolderList = new ArrayList<>();
            mFileList = new ArrayList<>();
        }

        /**
         * A non-positive count keeps the previous value, but padding is still recomputed.
         */
        public void setColumnNumber(int column) {
            if (column > 0) {
                mColumnCount = column;
            }
            refreshListInfo();
        }

        /**
         * Keeps the column count and the placeholder item.
         */
        public void emptyPool() {
            if (mFolderList != null) {
                mFolderList.clear();

            }
            if (mFileList != null) {
                mFileList.clear();
            }
            listSize = 0;
            paddingSize = 0;
        }
        
        /**
         * The index counts folders and then files, with no padding. An index past both lists
         * removes nothing. The remaining items keep their previous order values.
         */
        public void removePoolItem(int index)
        {
            //Check in folder list
            if(index < mFolderList.size())
            {
                mFolderList.remove(index);
            }
            //Check in file list
            else if(index-mFolderList.size() < mFileList.size())
            {
                mFileList.remove(index-mFolderList.size());
            }
            refreshListInfo();
        }

        public void removeSelectFlag()
        {
            if (mFolderList != null) {
                for(QBU_FolderItemInfo item : mFolderList)
                {
                    item.isChecked = false;
                }
            }
            if (mFileList != null) {
                for(QBU_FolderItemInfo item : mFileList)
                {
                    item.isChecked = false;
                }
            }
        }
        public void selectAllFlag()
        {
            if (mFolderList != null) {
                for(QBU_FolderItemInfo item : mFolderList)
                {
                    item.isChecked = true;
                }
            }
            if (mFileList != null) {
                for(QBU_FolderItemInfo item : mFileList)
                {
                    item.isChecked = true;
                }
            }
        }

        /**
         * Each item is classified as addItem does, but padding and size are recomputed only once,
         * at the end.
         */
        public void appendList(ArrayList<QBU_FolderItemInfo> datalist, boolean origin)
        {
            if (mFolderList != null) {
                for(QBU_FolderItemInfo info :datalist)
                {
                    addItemInternal(info);
                }
            }
            refreshListInfo();
        }

        public void addItem(QBU_FolderItemInfo info) {
           addItemInternal(info);
           refreshListInfo();
        }

        /**
         * The order is the number of items already stored, so it numbers items by insertion across
         * both lists. An item of any type other than folder, file, photo, video or music gets an
         * order but is not stored.
         */
        private void addItemInternal(QBU_FolderItemInfo info)
        {
            if (info != null) {
                info.order = mFolderList.size() + mFileList.size();

                final int type = info.getViewType();
                switch (type) {
                    case VIEW_TYPE_FOLDER:
                        mFolderList.add(info);
                        break;

                    //Photo , Video, Music, Other type classify to File list
                    case VIEW_TYPE_FILE:
                    case VIEW_TYPE_PHOTO:
                    case VIEW_TYPE_VIDEO:
                    case VIEW_TYPE_MUSIC: {
                        mFileList.add(info);
                    }
                }
            }
        }

        /**
         * Padding fills the last folder row. With 3 columns and 7 folders, (3 - 7 % 3) % 3 = 2.
         * With 6 folders, the outer modulo turns 3 into 0. List mode's single column needs no
         * padding.
         */
        private void refreshListInfo() {
            paddingSize = 0;

            if (mColumnCount >= VIEW_MODE_COUNT) {
                paddingSize = (mColumnCount - (mFolderList.size() % mColumnCount)) % mColumnCount;
            }

            listSize = mFileList.size() + mFolderList.size() + paddingSize;
        }

        /**
         * For example, with 7 folders and 2 padding cells, positions 7 and 8 are padding.
         */
        public boolean isPaddingItem(int position) {
            return (position >= mFolderList.size() && (position < mFolderList.size() + paddingSize));
        }

        /**
         * Continuing that example, position 9 is file 0 (9 - 2 - 7).
         */
        public QBU_FolderItemInfo get(int position) {
            if (position < mFolderList.size()) {
                return mFolderList.get(position);
            } else if (position >= (mFolderList.size() + paddingSize)) {
                return mFileList.get(position - paddingSize - mFolderList.size());
            } else {
                return mPaddingItem;
            }
        }

        /**
         * Maps an index counted without padding to an adapter position. With 7 folders, 2 padding
         * cells and 4 files (size 13), index 7 becomes 9, index 10 becomes 12, and index 11 or
         * above is clamped to 12.
         */
        public int getItemRealPosition(int position)
        {
            if (position < mFolderList.size()) {//Pure Folder List
                return position;
            } else if ( ( (position + paddingSize) < listSize )) {
                return position + paddingSize;//Change start position of File List
            } else {
                return listSize-1;//Footer or Last Item
            }
        }

        public int size() {
            return listSize;
        }

        /**
         * The count of stored items, without padding or footer.
         */
        public int realSize() {
            return mFileList.size() + mFolderList.size();
        }
    }

    /**
     * Each addItem overload only updates the pool; the adapter is not notified until
     * notifyDataSetChanged is called.
     */
    @Override
    public void addItem(int type, String title, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
            mDataPool.addItem(info);
        }
    }
    
    @Override
    public void addItem(int type, String title, boolean canBeCheck, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
            info.canBeCheck = canBeCheck;
            mDataPool.addItem(info);
        }
    }
    
    /**
     * isSelected is applied only in action mode and only to checkable items. Outside action mode
     * the call goes to the overload without it.
     */
    @Override
    public void addItem(int type, String title, boolean canBeCheck, Object attached,boolean isSelected) {
        if (mDataPool != null) {
        	if(isInActionMode)
        	{
	            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
	            info.canBeCheck = canBeCheck;
				info.isChecked = info.canBeCheck ? isSelected:false;
	            mDataPool.addItem(info);
        	}else
        	{
        		addItem(type, title , canBeCheck , attached);
        	}
        }
    }

    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
            info.canBeCheck = canBeCheck;
            info.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(info);
        }
    }
    
    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, Object attached,boolean isSelected) {
        if (mDataPool != null) {
        	if(isInActionMode)
        	{
	            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
	            info.canBeCheck = canBeCheck;
	            info.hasInfoIcon = hasInfoIcon;
				info.isChecked = info.canBeCheck ? isSelected:false;
	            mDataPool.addItem(info);
        	}else
        	{
        		addItem(type, title , canBeCheck , hasInfoIcon , attached);
        	}
        }
    }

    /**
     * defaultIcon makes a folder row show the built-in folder image instead of asking the image
     * loader.
     */
    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, boolean defaultIcon, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
            info.useDefaultIcon = defaultIcon;
            info.canBeCheck = canBeCheck;
            info.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(info);
        }
    }

    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, boolean defaultIcon, Object attached,boolean isSelected) {
        if (mDataPool != null) {
        	if(isInActionMode)
        	{
	            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
	            info.useDefaultIcon = defaultIcon;
	            info.canBeCheck = canBeCheck;
	            info.hasInfoIcon = hasInfoIcon;
				info.isChecked = info.canBeCheck ? isSelected:false;
	            mDataPool.addItem(info);
        	}else
        	{
        		addItem(type, title , canBeCheck , hasInfoIcon , defaultIcon , attached);
        	}
        }
    }

    /**
     * extra_graph_padding is applied to all four sides of a folder row's graphic.
     */
    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, boolean defaultIcon, int extra_graph_padding, Object attached) {
        if (mDataPool != null) {
            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
            info.useDefaultIcon = defaultIcon;
            info.canBeCheck = canBeCheck;
            info.hasInfoIcon = hasInfoIcon;
            info.graphPadding = extra_graph_padding;
            mDataPool.addItem(info);
        }
    }

    @Override
    public void addItem(int type, String title, boolean canBeCheck, boolean hasInfoIcon, boolean defaultIcon, int extra_graph_padding, Object attached,boolean isSelected) {
        if (mDataPool != null) {
        	if(isInActionMode)
        	{
	            QBU_FolderItemInfo info = new QBU_FolderItemInfo(type, title, attached);
	            info.useDefaultIcon = defaultIcon;
	            info.canBeCheck = canBeCheck;
	            info.hasInfoIcon = hasInfoIcon;
				info.isChecked = info.canBeCheck ? isSelected:false;
	            info.graphPadding = extra_graph_padding;
	            mDataPool.addItem(info);
        	}else
        	{
        		addItem(type, title , canBeCheck , hasInfoIcon , defaultIcon , extra_graph_padding , attached);
        	}
        }
    }

    /**
     * Non-positive or unchanged counts are ignored. In list mode the new count is only stored and
     * takes effect on the next switch to grid.
     */
    @Override
    public void setColumnCount(int column) {
        if (column > 0 && column != mColumnCount) {
            mColumnCount = column;

            if(currentViewMode == VIEW_MODE_GRID)
            {
                setColumnCountInternal(mColumnCount);
            }
        }
    }

    //Change View Mode
    @Override
    public void setDisPlayMode(int mode) {
        // A call with the current mode does nothing, so the list divider is added only once per
        // switch into list mode.
        if (currentViewMode != mode) {
            currentViewMode = mode;
            changeDisPlayMode(mode);
        }
    }

    /**
     * Shares the id counter and the map with registerCustomViewType(int).
     */
    @Override
    public int setCustomViewType(int resId) {
    	if (customViewTypeMap != null) {
    		customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, resId);
    	}
        return CUTOM_VIEW_TYPE_COUNT++;
    }
    
    //Enable Actoin Mode
    @Override
    public void setActionMode(boolean status) {
        // The rebind is scheduled before the flags are cleared; since binding happens on the next
        // layout pass, it already sees cleared flags when leaving action mode.
        isInActionMode = status;
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyDataSetChanged();
        }
        
        if(!isInActionMode)
        {
        	if( mDataPool!=null )
          	   mDataPool.removeSelectFlag();//Clear all check status
        }
    }
    
    /**
     * Does nothing outside action mode. Inside it, all stored items are flagged and every row is
     * rebound.
     */
    @Override
    public void selectAll(boolean selectedAll) {
        if (isInActionMode) {
        	if( mDataPool!=null )
        	{
        		if(selectedAll)
        		{
        			mDataPool.selectAllFlag();
        		}else
        		{
					mDataPool.removeSelectFlag();//Clear all check status
        		}
        		
        		if( mFileListGridAdapter!=null )
           	    	mFileListGridAdapter.notifyDataSetChanged();
        	}
        }
        
    }

    @Override
    public void setOnItemClickListener(QBU_FolderViewListener.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener (QBU_FolderViewListener.OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectListener(QBU_FolderViewListener.OnItemSelectListener listener) {
        mItemSelectListener = listener;
    }
    @Override
    public void setOnItemInfoClickListener(QBU_FolderViewListener.OnItemInfoClickListener listener) {
        mItemInfoClickListener = listener;
    }
    @Override
    public void setOnDataEndReachedListener(QBU_FolderViewListener.OnDataEndReachedListener listener) {
        mDataReachEndListener = listener;
    }
    @Override
    public void setOnCustomLayoutListener(QBU_FolderViewListener.OnCustomLayoutListener listener) {
        mCustomLayoutListener = listener;
    }
    @Override
    public void setOnImageLoadingListener(QBU_FolderViewListener.OnImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    /**
     * The adapter is not notified here, so the footer row appears or disappears with the next data
     * set change.
     */
    public void setHasFooterView(boolean hasfooter, Object footerData)
    {
        this.hasFooter = hasfooter;
        this.footerInfo = footerData;
    }
    /**
     * Clears the pool without notifying the adapter, so notifyDataSetChanged should follow.
     */
    @Override
    public void dropItemList()
    {
        if (mDataPool != null) {
            mDataPool.emptyPool();
        }
    }
    
    /**
     * The position is counted without padding and converted before lookup. For example, with 7
     * folders and 2 padding cells, position 7 renames the first file. The adapter is not notified.
     */
    public void setItemTitle(int position,String name)
    {
    	if (mDataPool != null) {
    		QBU_FolderItemInfo item = mDataPool.get(mDataPool.getItemRealPosition(position));
    		if(item!=null)
    		{
    			item.setTitle(name);
    		}
        }
    }
    
    /**
     * The position counts folders and then files, without padding, as removePoolItem expects. The
     * adapter is not notified.
     */
    @Override
    public void dropItem(int position)
    {
        if (mDataPool != null)
        {
			mDataPool.removePoolItem(position);
		}
    }

    @Override
    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    /**
     * Recomputes padding before the adapter reloads. It also clears the end-of-data latch, so the
     * listener can fire again once the new data is scrolled to its end.
     */
    @Override
    public void notifyDataSetChanged(boolean scrollToTop) {
        if (mDataPool != null) {
            mDataPool.refreshListInfo();
        }

        if (mFileListGridAdapter != null) {
            if(scrollToTop)
            {
                if(staggeredGridLayoutManager!=null)
                {
                    staggeredGridLayoutManager.scrollToPosition(0);
                }
            }
            mFileListGridAdapter.notifyDataSetChanged();
        }
        
        isDataReachedEndEventFired = false;
    }

    /**
     * The position is counted without padding and must be below the pool size counting padding.
     * Only the one mapped adapter row is rebound.
     */
    public void notifyItemChanged(int position)
    {
        if ( mDataPool.size() != 0 && position < mDataPool.size() ) {
            if (mDataPool != null) {
                mDataPool.refreshListInfo();
            }

            if (mFileListGridAdapter != null) {
                mFileListGridAdapter.notifyItemChanged(mDataPool.getItemRealPosition(position));
            }
        }
    }

	/**
	 * Returns a new custom view type id mapped to resId. Its holder must come from the custom
	 * layout listener.
	 */
	@Override
    public int registerCustomViewType(int resId) {
        if (customViewTypeMap != null) {
            customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, resId);
        }
        return CUTOM_VIEW_TYPE_COUNT++;
    }

    /**
     * Replaces the layout and holder class of a built-in view type for one display mode. Only
     * holders created afterwards use them.
     */
    @Override
    public void registerCustomViewType(int viewType , int displayMode , int resId , Class<?> holderClass) {
        if(viewType>=VIEW_TYPE_COUNT || displayMode >=VIEW_MODE_COUNT
				|| !QBU_BaseViewHolder.class.isAssignableFrom(holderClass))
		{
            Log.i(TAG, "registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
            return;
        }

        // Registering a footer layout for either mode makes the footer row visible.
        if(viewType == VIEW_TYPE_FOOTER)
        {
            footerInitialized = true;
        }
        VIEWTYPE_RES_ARRAY[getViewTypeRepresentNumber(viewType, displayMode)] = resId;
        VIEWTYPE_HOlDER_CLASS_ARRAY[getViewTypeRepresentNumber(viewType,displayMode)] = holderClass;
        Log.i(TAG, "registerCustomViewType success: " +
                "ViewType "+viewType +" ViewMode :"+displayMode +" Resource :"+resId+" Class:"+holderClass);
    }

    /**
     * A folder maps to slot 0 whatever the mode. Other types give mode * 6 + type; for example, a
     * video in list mode is 1*6+3 = 9.
     */
    private int getViewTypeRepresentNumber(int viewType,int displayMode)
    {
    	if(viewType == VIEW_TYPE_FOLDER)
    		return 0;
    	
    	return viewType+displayMode * QBU_FolderView.VIEW_TYPE_COUNT;
    }

    public int getCurrentViewMode()
    {
        return currentViewMode;
    }

    /**
     * Returns only the first span's entry and needs the layout manager created in init.
     */
    public int getFirstVisibleItemPosition()
    {
        return staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
    }

    public void setFirstVisibleItemPosition(int firstVisibleItemPos)
    {
        //Skip when there is no data
        if(mDataPool.size() >0 && mFileListGridAdapter.getItemCount() > 0 && firstVisibleItemPos != RecyclerView.NO_POSITION)
        {
            // Scrolls only when the position is not already at a row start for the grid column
            // count. For example, with 3 columns position 7 scrolls to 6. List mode still uses the
            // grid count.
            if(firstVisibleItemPos%mColumnCount != 0)
            {
                //Set start row always on row start position
                scrollToPosition(firstVisibleItemPos-(firstVisibleItemPos%mColumnCount));
            }
        }
    }

    @Override
    public void setTitleTextEllipsizeMarqueeEnable(boolean enable)
    {
        // Read at bind time, so rows change only when they are rebound.
        enableTitleEllipsizeMarqee = enable;
    }
}
