/*
 * Shows notes as rows in a RecyclerView, where a null entry in the list becomes a footer row
 * instead of a note. getItemViewType picks the row kind from whether the entry is null, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills only note rows, using
 * helpers that set the title, dated summary, cover, offline-cache badge and sharing badge. The
 * caller's list is kept by reference and changed by add and remove, which notify the RecyclerView
 * so its positions stay in step. Cache badges are read from the local database each time a row is
 * bound.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.GlideApp;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type given to null list entries, which render as the footer layout.
     */
    private final int VIEW_FOOTER = 0;
    private final int VIEW_ITEM = 1;

    private final Context mContext;
    private List<Note> mData;

    /**
     * A null list is replaced by an empty one, so later calls never meet a null list. A non-null
     * list is kept by reference, not copied, so changes made through either reference reach the
     * adapter.
     */
    public SearchAdapter(Context context, List<Note> data) {
        this.mContext = context;
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<>();
        }
    }

    public void add(Note data, int position) {
        // -1 means append: with 5 items the position becomes 5 and the note goes last. Any other
        // position must lie within 0..size for the list insert.
        position = position == -1 ? getItemCount() : position;
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or past the current size are ignored, with no removal and no notification.
        if (position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer, so add(null, -1) places a footer at the end.
        if (mData.get(position) != null) {
            return VIEW_ITEM;
        } else {
            return VIEW_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_FOOTER) {
            //inflate your layouts and pass it to view holder
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_tag_footer, parent, false);
            return new SearchFooterViewHolder(v);

        } else {
            //inflate your layouts and pass it to view holder
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_base_note, parent, false);
            return new SearchViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only note rows are bound; footer holders have no views to fill.
        if (mData.size() > 0) {
            if (holder instanceof SearchViewHolder) {
                final SearchViewHolder viewHolder = (SearchViewHolder) holder;
                final int pos = holder.getLayoutPosition();
                final int p2 = holder.getAdapterPosition();
                Note note = mData.get(position);

                // The button only logs three positions. The bind-time position and layout position
                // are fixed when the row is bound, while the adapter position is read at click
                // time, so they can differ after inserts or removals.
                viewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DebugLog.log("position:" + position + " layoutPosition:" + pos + " AdapterPosition: " + holder.getAdapterPosition());
                    }
                });

                viewHolder.title.setText(note.getNote_name());
                setContentColor(note.getUpdate_time(), note.getSummary(), viewHolder.content);
                // Always three lines, whatever the summary length.
                viewHolder.content.setLines(3);
                setCoverImage(mContext, note, viewHolder.cover);
                setCacheImage(note, viewHolder.cache);
                setShareInfoImage(note, viewHolder.shareInfo);

                // Lets code that holds only the row view retrieve the note it shows.
                viewHolder.itemView.setTag(note);
                //for click effect
                viewHolder.bg.setBackgroundResource(R.drawable.ripple_white_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void setCoverImage(Context context, Note note, ImageView cover_img) {

        // With no cover, encrypted notes still show the lock image, while other notes hide the
        // cover view.
        if (note.getCover_url() == null || note.getCover_url().equals("")) {
            if (note.getEncrypt().equals("1")) {
                setEncryptImage(cover_img);
            } else {
                cover_img.setVisibility(View.GONE);
            }
        } else {
            if (note.getEncrypt().equals("1")) {
                setEncryptImage(cover_img);
            } else if (note.getCover_url().startsWith("/data/")) {
                GlideApp.with(mContext)
                        .load(Uri.fromFile(new File(note.getCover_url())))
                        .centerCrop()
                        .into(cover_img);
                cover_img.setVisibility(View.VISIBLE);
            } else {

                cover_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // For note id 42 and cover "a.jpg", this becomes base +
                // "/api/v2/note/42/image/a.jpg?type=sqr-small", with the base chosen from the
                // note's connection id.
                String url = BaseApi.getURL(context, note.getConnectionid()) + "/api/v2/note/" + note.getNote_id() + "/image/" + note.getCover_url() + "?type=sqr-small";

                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.note_bg)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(cover_img);
                // Visibility is restored here because a recycled holder may have been hidden by
                // the no-cover branch; the local-file branch restores it as well.
                cover_img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Going through Glide instead of setting the drawable directly replaces any earlier request on
     * this recycled view. A late cover image therefore cannot overwrite the encrypt icon, which is
     * shown as the placeholder.
     */
    private void setEncryptImage(ImageView cover_img) {
        GlideApp.with(mContext)
                .load("")
                .placeholder(R.drawable.ic_note_encrypt)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(cover_img);
        cover_img.setVisibility(View.VISIBLE);
    }

    private void setShareInfoImage(Note note, ImageView shareInfo) {
        ShareInfo shareInfoData = note.getShare_info();

        // The default-note badge takes precedence and skips the sharing check entirely.
        if (note.getIs_default() != null && note.getIs_default().equals("1")) {
            shareInfo.setBackgroundResource(R.drawable.ic_note_defaultnote);
            shareInfo.setVisibility(View.VISIBLE);
            return;
        }

        if (shareInfoData != null) {
            // Type "1" means shared by the user and "2" means shared with the user; any other type
            // hides the badge.
            switch (shareInfoData.getType()) {
                case "1"://share from me
                    shareInfo.setBackgroundResource(R.drawable.ic_note_share_from_me);
                    shareInfo.setVisibility(View.VISIBLE);
                    break;
                case "2"://share with me
                    shareInfo.setBackgroundResource(R.drawable.ic_note_share_with_me);
                    shareInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    shareInfo.setVisibility(View.GONE);
                    break;
            }
        } else {
            shareInfo.setVisibility(View.GONE);
        }
    }

    private void setCacheImage(Note note, ImageView cache_View) {
        NoteInfo note_ct;
        // Notes with a nb_id are looked up by note id with the flag true; the others are looked up
        // by local note id with the flag false.
        if (note.getNb_id() != null) {
            note_ct = DBUtility.getNoteContent(mContext, note.getNote_id(), true);
        } else {
            note_ct = DBUtility.getNoteContent(mContext, note.getLocal_note_id(), false);
        }
        // The badge is off only when content is null and offline content is null or empty. A note
        // with content "" but no offline copy still shows the badge on.
        if (note_ct.getContent() == null && (note_ct.getOfflineContent() == null || note_ct.getOfflineContent().equals(""))) {
            cache_View.setBackgroundResource(R.drawable.ic_cache_off);
        } else {
            cache_View.setBackgroundResource(R.drawable.ic_cache_on);
        }
    }

    private void setContentColor(String updateTime, String summary, TextView contentTv) {
        // Only the date part is kept after parsing, so the 12-hour hh field does not change what
        // is displayed.
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);// 定义要转化的string类型的时间格式
        Date d1;
        try {
            // A null or unparsable time throws here, and the catch falls back to showing the
            // summary alone.
            d1 = smp.parse(updateTime);
            smp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String update = smp.format(d1);
            int date_length = update.length();
            // The formatted date is always 10 characters, so the span colours characters 0 to 9
            // red, and the space and summary stay in the default colour. A null summary is
            // appended as the text "null".
            SpannableString spannableString = new SpannableString(update + " " + summary);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(foregroundColorSpan, 0, date_length, 0);
            contentTv.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
            contentTv.setText(summary);
        }

    }

    /**
     * Footer rows keep no views, because nothing in them is bound.
     */
    public static class SearchFooterViewHolder extends RecyclerView.ViewHolder {
        public SearchFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding does not search
     * the view tree again.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView content;
        public final LinearLayout bg;
        public final LinearLayout tagList;
        public final ImageView cover;
        public final ImageButton more;
        public final ImageView cache;
        public final ImageView shareInfo;

        public SearchViewHolder(View view) {
            super(view);
            // The ids come from the note row layout, and each cast fails if the view found there
            // has a different type.
            bg = (LinearLayout) view.findViewById(R.id.note_bg);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            tagList = (LinearLayout) view.findViewById(R.id.tag_list);
            cover = (ImageView) view.findViewById(R.id.cover);
            more = (ImageButton) view.findViewById(R.id.more_btn);
            cache = (ImageView) view.findViewById(R.id.cache);
            shareInfo = (ImageView) view.findViewById(R.id.note_share_info);
        }
    }

}
