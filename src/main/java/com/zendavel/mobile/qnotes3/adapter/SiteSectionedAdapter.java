/*
 * Wraps another RecyclerView adapter and inserts a site header row before the item at each
 * section's first position. setSections sorts the sections and computes where each header lands in
 * the combined list. Every position is then either a header or maps back to a wrapped-adapter
 * position by subtracting the headers at or before it. View types, creation and binding go to the
 * wrapped adapter for item rows and to a built-in holder for headers.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a site header row (name and icon) in front of each site's items.
 * A section's first position is the index, in the wrapped adapter, of the site's first item.
 */
public class SiteSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of header rows; it must not clash with any view type of the wrapped adapter.
     */
    private static final int SECTION_TYPE = -1000;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final int mImageResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Empty until setSections, so the combined list at first equals the wrapped adapter's.
     */
    private Section[] mSections = new Section[0];

    public static class Section {
        /**
         * Index in the wrapped adapter of the site's first item.
         */
        int firstPosition;
        /**
         * Position of the header in the combined list, written by setSections.
         */
        int sectionedPosition;
        final String title;
        final SiteListForInfo siteListForInfo;
        /**
         * 2 selects the cloud icon in onBindViewHolder; any other value selects the other site
         * icon.
         */
        final int siteType;

        public Section(int firstPosition, String title, SiteListForInfo siteListForInfo, int siteType) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.siteListForInfo = siteListForInfo;
            this.siteType = siteType;
        }

        public String getTitle() {
            return title;
        }

        public SiteListForInfo getSiteListForInfo() {
            return siteListForInfo;
        }

        public int getSiteType() {
            return siteType;
        }

        /**
         * A new value takes effect only when the section is passed to setSections again, which
         * recomputes sectionedPosition.
         */
        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        SectionViewHolder(View view, int textResourceId, int imageResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
            image = view.findViewById(imageResourceId);
        }
    }

    public SiteSectionedAdapter(Context context, int sectionResourceId, int textResourceId, int imageResourceId,
                                RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mImageResourceId = imageResourceId;
        mBaseAdapter = baseAdapter;
        // Only whole-list changes are forwarded; range notifications of the wrapped adapter do not
        // reach this adapter's observers.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setSections(Section[] sections) {
        // The array is cloned before sorting, but the Section objects are shared and their
        // sectionedPosition is written here.
        mSections = sections.clone();
        Arrays.sort(mSections, Comparator.comparingInt(s -> s.firstPosition));
        for (int i = 0; i < mSections.length; i++) {
            // Each earlier header shifts later positions by one. Example: sections at first
            // positions 0 and 3 get header positions 0 and 4, giving header, items 0 to 2, header,
            // item 3 onward.
            mSections[i].sectionedPosition = mSections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    /**
     * Linear scan over the sections; returns null for item rows.
     */
    private Section sectionAt(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /**
     * Counts the headers at or before the position and subtracts them. Example with headers at 0
     * and 4: position 5 counts 2 and maps to item 3; position 2 counts 1 and maps to item 1.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId, mImageResourceId);
        }
        // Item rows keep the wrapped adapter's own view holders.
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            sectionHolder.title.setText(section.title);
            sectionHolder.image.setImageResource(section.siteType == 2 ? R.drawable.ic_site_cloud : R.drawable.ic_site_nas);
        } else {
            // Binds through the wrapped adapter with the position it knows.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row per section.
        return mBaseAdapter.getItemCount() + mSections.length;
    }
}
