/*
 * Supplies one titled section of a sectioned RecyclerView that lists tags. The library inflates
 * the header and item layouts given to the super constructor and asks this class for holders and
 * bindings. The header shows the title and a site icon chosen by siteType. Each tag row shows the
 * tag name and forwards taps on its background to the owning TagListFragment.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.fragment.TagListFragment;
import com.zendavel.mobile.qnotes3.model.TagInfo;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class TagSection extends StatelessSection {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in
     * getContentItemsTotal and the bindings, and getItems returns the same list.
     */
    private List<TagInfo> mData;
    private String title;
    private Context context;
    /**
     * Selects the header icon in onBindHeaderViewHolder: 2 and 1 map to drawables, and any other
     * value sets no icon.
     */
    private int siteType;
    private TagListFragment tagListFragment;

    public TagSection(Context context, String title, int siteType, List<TagInfo> itemList, TagListFragment tagListFragment) {
        // The first layout is inflated for the section header and the second for each tag row; the
        // matching holders come from getHeaderViewHolder and getItemViewHolder.
        super(R.layout.adapter_site_section, R.layout.adapter_tag_list);
        this.context = context;
        this.siteType = siteType;
        this.title = title;
        this.mData = itemList;
        this.tagListFragment = tagListFragment;
    }

    public List<TagInfo> getItems() {
        return this.mData;
    }

    @Override
    public int getContentItemsTotal() {
        // The row count is the list size, so an empty list yields a section with only its header.
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.titleText.setText(title);

        // For a siteType other than 1 or 2 no background is set, so the icon view keeps whatever
        // it already showed.
        switch (siteType) {
            case 2:
                headerViewHolder.siteType.setBackgroundResource(R.drawable.ic_site_mountcloud);
                break;
            case 1:
                headerViewHolder.siteType.setBackgroundResource(R.drawable.ic_site_cloud);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new TagViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (mData.size() > 0) {
            if (holder instanceof TagViewHolder) {
                TagViewHolder tagItemHolder = (TagViewHolder) holder;
                // position counts rows within this section only, so it indexes mData directly.
                final TagInfo tagInfo = mData.get(position);

                // The listener captures this row's TagInfo, and every bind installs a new one, so
                // a recycled holder reports the tag it currently shows.
                tagItemHolder.bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tagListFragment.onRecycleViewItemClick(tagInfo);
                    }
                });

                tagItemHolder.tagName.setText(tagInfo.getTag_name());
                tagItemHolder.tagID = tagInfo.getTag_id();
                tagItemHolder.bg.setBackgroundResource(R.drawable.ripple_white_bg);

                tagItemHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Stores the bound TagInfo on the row view so code holding only the view can get
                // the tag back.
                holder.itemView.setTag(tagInfo);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView siteType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.site_name);
            siteType = (ImageView) itemView.findViewById(R.id.site_image);
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {
        private final TextView tagName;
        private final RelativeLayout moreLayout;
        private final LinearLayout bg;
        private String tagID;

        private TagViewHolder(View view) {
            super(view);
            tagName = (TextView) view.findViewById(R.id.tag_name);
            moreLayout = (RelativeLayout) view.findViewById(R.id.more_layout);
            bg = (LinearLayout) view.findViewById(R.id.tag_list_bg);
        }
    }
}
