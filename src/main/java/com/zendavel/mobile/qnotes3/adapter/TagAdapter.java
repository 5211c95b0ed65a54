/*
 * Lists tags for a TagListFragment, one row per TagInfo with its name and a more button. Tapping a
 * row passes the tag to the fragment's onRecycleViewItemClick, and tapping more opens the
 * fragment's tag menu with the row's current position. add and remove edit the list held by
 * reference and send the matching item notification.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.fragment.TagListFragment;
import com.zendavel.mobile.qnotes3.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<TagInfo> mData;
    private final int VIEW_ITEM = 1;
    private final int VIEW_FOOTER = 0;
    private TagListFragment tagListFragment;

    public TagAdapter(Context mContext, List<TagInfo> mData, TagListFragment tagListFragment) {
        this.mContext = mContext;
        if(mData != null) {
            this.mData = mData;
        } else {
            this.mData = new ArrayList<>();
        }
        this.tagListFragment = tagListFragment;
    }

    /**
     * -1 appends at the end; the list changes before the notification so the count matches.
     */
    public void add(TagInfo tag, int index) {
        if(index == -1) {
            index = getItemCount();
        }
        mData.add(index, tag);
        notifyItemInserted(index);
    }

    /**
     * Only positions below the count are removed, with the same index used for the list and the
     * notification.
     */
    public void remove(int position) {
        if(position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout bg;
        private final TextView tagName;
        private final RelativeLayout moreLayout;
        private String tagID;

        private TagViewHolder(View view) {
            super(view);
            tagName = view.findViewById(R.id.tag_name);
            moreLayout = view.findViewById(R.id.more_layout);
            bg = view.findViewById(R.id.tag_list_bg);
        }
    }

    private static class TagFooterViewHolder extends RecyclerView.ViewHolder {
        private TagFooterViewHolder(View view) {
            super(view);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount equals the list size, so a null entry in mData is what gets the footer
        // layout; the size check covers any position past the end.
        if(position  >= mData.size()) {
            return VIEW_FOOTER;
        } else {
            if (mData.get(position) != null) {
                return VIEW_ITEM;
            } else {
                return VIEW_FOOTER;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        if(viewType == VIEW_FOOTER) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_tag_footer, parent, false);
            return new TagAdapter.TagFooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_tag_list, parent, false);
            return new TagAdapter.TagViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        List<TagInfo> list = mData;

        if(list.size() > 0) {
            // Footer holders bind nothing, and the instanceof check means list.get is reached only
            // for tag rows.
            if(holder instanceof TagViewHolder){
                TagViewHolder tagViewHolder = (TagViewHolder) holder;
                final TagInfo tagInfo = list.get(position);
                // Listeners are attached again on every bind so a recycled row reports the tag it
                // now shows, not an earlier one.
                tagViewHolder.bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagListFragment.onRecycleViewItemClick(tagInfo);
                    }
                });

                tagViewHolder.tagName.setText(tagInfo.getTag_name());
                tagViewHolder.tagID = tagInfo.getTag_id();

                tagViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current adapter position is read at click time.
                        int currentPosition = holder.getAdapterPosition();
                        // NO_POSITION means the row was removed or the data changed before layout
                        // caught up, so the click is dropped instead of passing -1 to the menu.
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        tagListFragment.showTagMenuDialog(view, tagInfo, currentPosition);
                    }
                });

                // Tagging the row with its TagInfo lets code that holds only the view get the tag
                // back.
                holder.itemView.setTag(tagInfo);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
