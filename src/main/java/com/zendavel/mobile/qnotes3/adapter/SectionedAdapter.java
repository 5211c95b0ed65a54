/*
 * Flat RecyclerView adapter for search results, one row per NoteListForSearch, showing the title,
 * a date-prefixed summary and a network cover image loaded through Volley's ImageLoader from
 * AppController. The list is kept by reference, or replaced by a new empty one when null is
 * passed. add and remove edit it and fire the matching item notification, so changes made directly
 * to the list need their own notify call.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.NoteListForSearch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SectionedAdapter extends RecyclerView.Adapter<SectionedAdapter.SearchViewHolder> {
    private final Context mContext;
    private List<NoteListForSearch> mData;

    /**
     * An index of -1 means append at the end; any other value must lie between 0 and the current
     * count or List.add throws. The list changes before notifyItemInserted, so the RecyclerView
     * sees the new count.
     */
    public void add(NoteListForSearch studentCenter, int index) {
        if(index == -1) {
            index = getItemCount();
        }
        mData.add(index, studentCenter);
        notifyItemInserted(index);
    }

    /**
     * Only positions below the count are removed, and the list and the notification use the same
     * index so the following rows shift into place.
     */
    public void remove(int position) {
        if(position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SectionedAdapter(Context mContext, List<NoteListForSearch> mData) {
        this.mContext = mContext;
        if(mData != null) {
            this.mData = mData;
        } else {
            this.mData = new ArrayList<>();
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final NetworkImageView cover;
        public final TextView content;

        public SearchViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            cover = view.findViewById(R.id.cover);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_result, parent, false);

        return new SearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        if(mData.size() > 0) {
            final NoteListForSearch search = mData.get(position);

            holder.title.setText(search.getNote_name());
            setContentColor(search.getUpdate_time(), search.getSummary(), holder.content);

            // Without a cover URL the image is cleared, so a recycled holder does not keep an
            // earlier note's cover.
            if(mData.get(position).getCover_url() != null) {
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The cover value is used as a full address with a size query appended, so a cover
                // of .../c.png is requested as .../c.png?type=sqr-small.
                holder.cover.setImageUrl(search.getCover_url() + "?type=sqr-small", AppController.getInstance().getImageLoader());
            } else {
                holder.cover.setImageUrl(null, AppController.getInstance().getImageLoader());
            }
            // Tagging the row with its item lets code that holds only the view get the search
            // result back.
            holder.itemView.setTag(search);
        }
    }

    /**
     * Renders the date prefix the same way SearchSection does, but only a ParseException falls
     * back to the plain summary here.
     */
    private void setContentColor(String noteDate, String content, TextView contentTxt) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(noteDate);
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            int strLen = formatter.format(date).length();
            SpannableString styledString = new SpannableString(formatter.format(date) + " " + content);
            styledString.setSpan(new ForegroundColorSpan(Color.RED), 0, strLen, 0);
            contentTxt.setText(styledString);
        } catch (ParseException e) {
            e.printStackTrace();
            contentTxt.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
