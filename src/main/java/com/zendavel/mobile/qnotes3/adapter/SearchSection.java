/*
 * Renders one titled section of search results inside a sectioned RecyclerView: a header with the
 * section title and a site icon, then one row per note in the backing list. Binding a row fills in
 * the note's title and a date-prefixed summary. It also sets a cover or lock image, a cached or
 * uncached indicator read from the local database, and a default or share badge. The list passed
 * in is held by reference and edited in place by addItem and removeItem, so the caller must
 * refresh the enclosing adapter itself after either. The overflow button forwards clicks to the
 * hosting SearchResultActivity, so the context must be that activity.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.SearchResultActivity;
import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.GlideApp;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchSection extends StatelessSection {
    private Context context;
    private String title;
    private int siteType;
    private List<Note> mData;



    public SearchSection(Context context, String title, int siteType, List<Note> mData) {
        // The first layout is the section header and the second is each note row; the library
        // inflates them and hands the views to getHeaderViewHolder and getItemViewHolder.
        super(R.layout.adapter_site_section, R.layout.adapter_base_note);

        this.context = context;
        this.siteType = siteType;
        this.title = title;
        this.mData = mData;
    }

    /**
     * Inserts into the shared list only and sends no notification, so the caller must tell the
     * enclosing adapter; pos must lie in 0..size or List.add throws.
     */
    public void addItem(int pos, Note note) {
        mData.add(pos, note);
    }

    /**
     * Removes by index from the same list the caller holds; like addItem it notifies nobody.
     */
    public void removeItem(int pos) {
        mData.remove(pos);
    }

    /**
     * Returns the live list, not a copy, so edits made through it change what this section shows.
     */
    public List<Note> getItems() { return mData; }

    @Override
    public int getContentItemsTotal() {
        return mData.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SearchSection.SearchViewHolder(view);
    }


    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        List<Note> list = mData;
        // Position is the index within this section, so list.get(position) maps straight to the
        // note; the size check skips binding once the list has been emptied.
        if(list.size() > 0) {
            if (holder instanceof SearchSection.SearchViewHolder) {
                final SearchSection.SearchViewHolder searchViewHolder = (SearchSection.SearchViewHolder) holder;
                holder.getLayoutPosition();
                holder.getAdapterPosition();
                final Note note = list.get(position);

                // The handler reads the holder's adapter position at click time rather than
                // capturing the bound position, and passes it to the activity with this section's
                // title.
                searchViewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SearchResultActivity) context).onMenuClick(view, note, title,
                                searchViewHolder.getAdapterPosition());
                    }
                });

                searchViewHolder.title.setText(note.getNote_name());

                setContentColor(note.getUpdate_time(), note.getSummary(), searchViewHolder.content);
                // A fixed three lines keeps every row the same height whatever the summary length.
                searchViewHolder.content.setLines(3);
                setCoverImage(note, searchViewHolder.cover);
                setCacheImage(note, searchViewHolder.cache);
                setShareInfoImage(note, searchViewHolder.shareInfo);

                // Storing the note as the row tag lets code that holds only the row view get the
                // note back.
                searchViewHolder.itemView.setTag(note);
                searchViewHolder.bg.setBackgroundResource(R.drawable.ripple_white_bg);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SearchSection.HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        SearchSection.HeaderViewHolder headerHolder = (SearchSection.HeaderViewHolder) holder;

        headerHolder.titleText.setText(title);

        // A siteType of 1 picks the cloud icon and 2 the mount-cloud icon; any other value sets no
        // background at all.
        switch (siteType) {
            case 1:
                headerHolder.siteType.setBackgroundResource(R.drawable.ic_site_cloud);
                break;
            case 2:
                headerHolder.siteType.setBackgroundResource(R.drawable.ic_site_mountcloud);
                break;
            default:
                break;
        }
    }



    // ViewHolder for a note item
    public class SearchViewHolder extends RecyclerView.ViewHolder{
        public final LinearLayout bg;
        public final TextView title;
        public final TextView content;
        public final LinearLayout tagList;
        public final ImageView cover;
        public final ImageButton more;
        public final ImageView cache;
        public final ImageView shareInfo;

        public SearchViewHolder(View view) {
            super(view);
            bg = view.findViewById(R.id.note_bg);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content);
            tagList = view.findViewById(R.id.tag_list);
            cover = view.findViewById(R.id.cover);
            more = view.findViewById(R.id.more_btn);
            cache = view.findViewById(R.id.cache);
            shareInfo = view.findViewById(R.id.note_share_info);
        }
    }

    /**
     * Holds the section name text and the site icon whose background onBindHeaderViewHolder sets.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView siteType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.site_name);
            siteType = itemView.findViewById(R.id.site_image);

        }
    }

    public class SearchFooterViewHolder extends RecyclerView.ViewHolder{
        public SearchFooterViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Encrypted notes (encrypt "1") get the lock image whether or not a cover is set. A cover path
     * starting with "/data/" is loaded as a local file, and any other non-empty value is treated
     * as an image name on the note's server. A note with no cover and no encryption hides the
     * view.
     */
    private void setCoverImage(Note note, ImageView coverImageView) {
        if(note.getCover_url() != null && !note.getCover_url().equals("")) {
            if (note.getEncrypt().equals("1")) {
                setEncryptImage(coverImageView);
            } else {
                if (note.getCover_url().startsWith("/data/")) {
                    GlideApp.with(context)
                            .load(Uri.fromFile(new File(note.getCover_url())))
                            .centerCrop()
                            .into(coverImageView);
                    coverImageView.setVisibility(View.VISIBLE);
                } else {
                    coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // For example, note id 42 with cover "a.png" gives
                    // <base>/api/v2/note/42/image/a.png?type=sqr-small, where <base> comes from
                    // BaseApi for the note's connection id.
                    String coverUrl = BaseApi.getURL(context, note.getConnectionid())
                            + "/api/v2/note/"
                            + note.getNote_id() + "/image/" + note.getCover_url() + "?type=sqr-small";

                    GlideApp.with(context)
                            .load(coverUrl)
                            .placeholder(R.drawable.note_bg)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(coverImageView);

                    coverImageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if(note.getEncrypt().equals("1")) {
                setEncryptImage(coverImageView);
            } else {
                coverImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The encrypt drawable is supplied as Glide's placeholder, and the view is made visible
     * because setCoverImage may have hidden it for an earlier note in a recycled row.
     */
    private void setEncryptImage(ImageView coverImageView) {
        GlideApp.with(context)
                .load("")
                .placeholder(R.drawable.ic_note_encrypt)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(coverImageView);

        coverImageView.setVisibility(View.VISIBLE);
    }

    /**
     * A default flag of "1" wins over any share info; otherwise share type "1" shows the
     * shared-from-me badge and "2" the shared-with-me badge. Every branch sets visibility
     * explicitly, so a recycled row never keeps an earlier note's badge.
     */
    private void setShareInfoImage(Note note, ImageView shareInfoImage) {
        ShareInfo shareInfo = note.getShare_info();
        if(note.getIs_default() != null && note.getIs_default().equals("1")) {
            shareInfoImage.setBackgroundResource(R.drawable.ic_note_defaultnote);
            shareInfoImage.setVisibility(View.VISIBLE);
        } else if(shareInfo != null) {
            switch(shareInfo.getType()) {
                case "1":
                    shareInfoImage.setBackgroundResource(R.drawable.ic_note_share_from_me);
                    shareInfoImage.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    shareInfoImage.setBackgroundResource(R.drawable.ic_note_share_with_me);
                    shareInfoImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    shareInfoImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            shareInfoImage.setVisibility(View.GONE);
        }
    }

    private void setCacheImage(Note note, ImageView cacheImageView) {
        // Notes with an Nb_id are looked up by server note id with the flag true, others by local
        // note id with the flag false; the row counts as cached when the stored content is
        // non-null.
        boolean cached = (note.getNb_id() != null
                ? DBUtility.getNoteContent(context, note.getNote_id(), true)
                : DBUtility.getNoteContent(context, note.getLocal_note_id(), false)).getContent() != null;

        if(!cached) {
            cacheImageView.setBackgroundResource(R.drawable.ic_cache_off);
        } else {
            cacheImageView.setBackgroundResource(R.drawable.ic_cache_on);
        }
    }


    /**
     * Parses the update time, reformats it to date only and puts it before the summary, coloured
     * red; an update time in yyyy-MM-dd hh:mm:ss form becomes its yyyy-MM-dd part, a space, then
     * the summary, with only those ten date characters in red.
     */
    private void setContentColor(String noteDate, String content, TextView contentTxt) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(noteDate);
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // strLen is the length of the formatted date, so the span covers the date and not the
            // space after it.
            int strLen = formatter.format(date).length();
            SpannableString styledString = new SpannableString(formatter.format(date) + " " + content);
            styledString.setSpan(new ForegroundColorSpan(Color.RED), 0, strLen, 0);
            contentTxt.setText(styledString);
        } catch (Exception e) {
            e.printStackTrace();
            contentTxt.setText(content);
        }
    }
}
