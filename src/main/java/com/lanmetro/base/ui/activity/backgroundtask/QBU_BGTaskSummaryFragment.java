/*
 * Abstract fragment that lists background-task summary cards vertically, each a shared frame with
 * a header and a caller-supplied custom layout. Callers register cards with addTaskSummaryItem,
 * and each distinct pair of layout id and ViewHolder class gets its own view type in
 * mLayoutViewTypeList. The adapter builds the custom holder by reflection and, on bind, hands it
 * to the card's OnCustomLayoutRefreshListener to fill in. Clicks go to OnSummaryItemClicked, and
 * refreshSummary rebinds one card.
 */
package com.lanmetro.base.ui.activity.backgroundtask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class QBU_BGTaskSummaryFragment extends QBU_BaseFragment {

	/**
	 * Maps each view type to its layout id and holder class; addTaskSummaryItem assigns the keys
	 * consecutively from 0.
	 */
	private HashMap<Integer,QBU_HolderLayoutPair> mLayoutViewTypeList = new HashMap<>();

	public static class DefaultChildViewHolder extends RecyclerView.ViewHolder {
		public TextView summaryTittle1   = null;
		public TextView summaryContent1 = null;
		public TextView summaryTittle2   = null;
		public TextView summaryContent2 = null;

		public DefaultChildViewHolder(View itemView)
		{
			super(itemView);
			summaryTittle1 = itemView.findViewById(R.id.qbu_base_bg_task_summary_tittle1);
			summaryTittle2 = itemView.findViewById(R.id.qbu_base_bg_task_summary_tittle2);
			summaryContent1 = itemView.findViewById(R.id.qbu_base_bg_task_summary_content1);
			summaryContent2 = itemView.findViewById(R.id.qbu_base_bg_task_summary_content2);
		}
	}

	public static class BaseTransferSummaryParentViewHolder extends RecyclerView.ViewHolder
	{
		public TextView headerText = null;
		public ViewGroup  customLayoutContainer = null;
		public RecyclerView.ViewHolder childHolder = null;
		public BaseTransferSummaryParentViewHolder(View itemView)
		{
			super(itemView);
			headerText = (TextView) itemView.findViewById(R.id.qbu_background_task_summay_tittle);
			customLayoutContainer = (ViewGroup) itemView.findViewById(R.id.qbu_background_task_custom_content_frame_layout);
		}
	}

	private class Qbu_background_task_adapter extends RecyclerView.Adapter<BaseTransferSummaryParentViewHolder>
			implements View.OnClickListener
	{

		@NonNull
		@Override
		public BaseTransferSummaryParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			//inflate summary frame, then the custom layout into its container
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qbu_widget_background_task_summary, parent, false);
			BaseTransferSummaryParentViewHolder holder = new BaseTransferSummaryParentViewHolder(view);
			// The view type comes from the bound item and must already have been registered by
			// addTaskSummaryItem.
			int layoutid = mLayoutViewTypeList.get(viewType).getResId();
			Object[] initArgs = new Object[1];
			// With attachToRoot true, inflate returns the container itself, so the child holder
			// wraps the container and its lookups search the freshly inflated custom layout.
			initArgs[0] = LayoutInflater.from(parent.getContext()).inflate(layoutid,  holder.customLayoutContainer, true);

			//create children view holder class
			Class vh1 = mLayoutViewTypeList.get(viewType).getHolderClass();
			Constructor<?> constructor;
			try {
				// The holder class needs a constructor taking exactly one View; if it is absent or
				// throws, the error is only printed and childHolder stays null, which the listener
				// then receives.
				constructor = vh1.getDeclaredConstructor(new Class[]{View.class});
				holder.childHolder = (RecyclerView.ViewHolder)constructor.newInstance(initArgs);
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(@NonNull BaseTransferSummaryParentViewHolder holder, int position)
		{
			SummaryItem summaryItem = mSummaryList.get(position);
			holder.itemView.setOnClickListener(this);
			holder.headerText.setText( summaryItem.tittle );

			if( summaryItem.listener != null )
				summaryItem.listener.OnCustomLayoutRefresh( holder.childHolder , position );

		}

		@Override
		public int getItemCount() {
			return mSummaryList != null ? mSummaryList.size() : 0;
		}

		@Override
		public int getItemViewType( int position) {

			if( mSummaryList != null && position < mSummaryList.size() )
				return mSummaryList.get(position).viewType;
			else
				return 0;
		}

		@Override
		public void onClick(View view)
		{
			// The clicked view is the row's item view, so its layout position is the card index
			// passed to the subclass.
			int position = mRecycleView.getChildLayoutPosition( view );
			OnSummaryItemClicked( position );
		}
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_fragment_background_task_summary;
	}

	private ArrayList<SummaryItem> mSummaryList = new ArrayList<SummaryItem>();

	private RecyclerView.LayoutManager mLayoutManager = null;
	private RecyclerView mRecycleView = null;
	private Qbu_background_task_adapter mAdapter = null;

	@Override
	protected boolean init( ViewGroup rootView)
	{
		mRecycleView = (RecyclerView) rootView.findViewById( R.id.qbu_background_task_summary_recycle_view );
		mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

		mAdapter = new Qbu_background_task_adapter();

		// changes will not have animations on the items, use notifyItemChanged
		RecyclerView.ItemAnimator animator = mRecycleView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}

		mRecycleView.setLayoutManager(mLayoutManager);
		mRecycleView.setAdapter(mAdapter);

		// Makes cards added before init appear, since the list exists from construction but the
		// adapter is attached only here.
		mAdapter.notifyDataSetChanged();

		return true;
	}

	public abstract void OnSummaryItemClicked(int pos);

	private class SummaryItem {
		public String   tittle = "";

		public int      layoutId = 0;
		public Class    customViewHolderClass = null;
		public int		viewType  = 0;
		public OnCustomLayoutRefreshListener listener = null;

		public SummaryItem(String tittle, int layoutId, Class customViewHolderClass, int viewType, OnCustomLayoutRefreshListener listener) {
			this.tittle = tittle;
			this.customViewHolderClass = customViewHolderClass;
			this.viewType = viewType;
			this.layoutId = layoutId;
			this.listener = listener;
		}
	}

	/**
	 * Returns the new card's list index for later use with refreshSummary, e.g. 0 for the first
	 * card, or -1 when the class is not a RecyclerView.ViewHolder.
	 */
	public int addTaskSummaryItem( String tittle, int layoutId, Class<?> customViewHolderClass, OnCustomLayoutRefreshListener listener)
	{
		int viewType = 0;
		if( !RecyclerView.ViewHolder.class.isAssignableFrom(customViewHolderClass) )
		{
			return -1;
		}

		//check exist viewtype by layoutid and holder class
		for( QBU_HolderLayoutPair item: mLayoutViewTypeList.values()) {
			if (item.getResId() == layoutId && item.getHolderClass() == customViewHolderClass)
			{
				break;
			}
			viewType++;
		}

		//register a new view type when none matched
		if( mLayoutViewTypeList.size() == viewType ) {
			QBU_HolderLayoutPair holderLayout = new QBU_HolderLayoutPair( customViewHolderClass, layoutId );
			mLayoutViewTypeList.put( viewType, holderLayout );
		}
		SummaryItem item = new SummaryItem( tittle,  layoutId, customViewHolderClass, viewType, listener );
		if( mSummaryList != null ) {
			mSummaryList.add( item );
		}

		return mSummaryList.size() > 0 ? mSummaryList.size() - 1 : 0;
	}

	public void refreshSummary(int index) {
		try{
			// Indexes at or past the item count are ignored, as are calls made before init creates
			// the adapter.
			if( mAdapter != null && index < mAdapter.getItemCount() )
				mAdapter.notifyItemChanged(index);
		}
		catch(Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the caller to fill a card's custom views on every bind; holder is the
	 * instance built from the registered class.
	 */
	public interface OnCustomLayoutRefreshListener {
		void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int pos );
	}

	public QBU_BGTaskSummaryFragment(){
		super();
	}
}
