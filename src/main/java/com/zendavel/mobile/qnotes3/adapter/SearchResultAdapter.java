/*
 * Shows notes from a search as rows in a RecyclerView, in list or grid form, and lets the user
 * pick several of them while an action mode is open. updateData supplies the list, in which each
 * entry is a Note or null. getItemViewType turns null entries into footer rows, and
 * onBindViewHolder fills each note row through the set* helpers, some of which query DBUtility.
 * actionModeOnChanged, selectAll and updateSelectData keep each Note's selected flag in step with
 * mSelectedData and report the result to SearchResultActivity. The constructor needs a
 * RecyclerView that already has a LinearLayoutManager, and mActivity must be a
 * SearchResultActivity.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.SearchResultActivity;
import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.listener.OnActionModeChanged;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Also receives action-mode events through OnActionModeChanged, so selection state and the mode's
 * lifecycle are driven from outside the adapter.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnActionModeChanged {
    private Context mContext;
    /**
     * Holds Note objects and null entries, and stays null until updateData is called. getItemCount
     * copes with null here, but the selection methods call mData.size() without checking.
     */
    private List<?> mData;
    private boolean isGrid;
    /**
     * Non-null only between the CREATE and DESTORY events; binding reads it to choose between the
     * select button and the more button.
     */
    protected ActionMode mActionMode;
    private GridLayoutManager gridManager;
    private GridSpanSizeLookup mGridSpanSizeLookup;
    private Activity mActivity;
    /**
     * The two values returned by getItemViewType: VIEW_ITEM for a Note entry and VIEW_PROG for a
     * null entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount, firstVisibleItem;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int previousTotal = 0;

    /**
     * Notes currently chosen in action mode, always in the order they were picked; it must match
     * the entries whose isSelected is true.
     */
    private ArrayList<Note> mSelectedData = new ArrayList<>();

    /**
     * The RecyclerView must have its LayoutManager set before this runs, because
     * addOnScrollListener casts it to LinearLayoutManager straight away.
     */
    public SearchResultAdapter(Activity activity,Context mContext, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.isGrid = false;
        mActivity = activity;

        addOnScrollListener(recyclerView);
    }

    /**
     * When the list is a grid, installs a span lookup so footer rows can be wider than note cells;
     * the same lookup object is reused on later attaches.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            gridManager = (GridLayoutManager) layoutManager;

            if (mGridSpanSizeLookup == null) {
                mGridSpanSizeLookup = new GridSpanSizeLookup();
            }

            gridManager.setSpanSizeLookup(mGridSpanSizeLookup);
        }
    }

    /**
     * Gives a footer row two spans and a note one span, so in a two-column grid the footer fills a
     * whole row.
     */
    class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            switch (getItemViewType(position)) {
                case VIEW_PROG:
                    return 2;
                case VIEW_ITEM:
                    return 1;
                default:
                    return -1;
            }
        }
    }

    private void addOnScrollListener(RecyclerView recyclerView) {

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())

                                .findLastVisibleItemPosition();
                        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                        if(mContext instanceof BaseActivity && firstVisibleItem >= 0 && ((BaseActivity)mContext).getNoteListFragment() != null)
                            ((BaseActivity)mContext).getNoteListFragment().setFirstVisibleItemPosition(firstVisibleItem);
                    }
                });
    }

    public void setGrid(boolean isGrid) {
        this.isGrid = isGrid;
    }

    /**
     * Only an index past the end is ignored. Calling notifyItemRemoved instead of a full refresh
     * lets RecyclerView animate just the removed row.
     */
    public void remove(int position) {
        if (position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * A null list or a null entry both count as a footer row.
     */
    public int getItemViewType(int position) {
        if (mData != null && mData.get(position) != null)
            return VIEW_ITEM;
        else
            return VIEW_PROG;
    }

    /**
     * isGrid is read only at inflation, and both layouts share VIEW_ITEM, so calling setGrid alone
     * does not re-inflate holders that already exist.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View bg = isGrid ? LayoutInflater.from(mContext).inflate(R.layout.adapter_base_note_grid, parent, false) : LayoutInflater.from(mContext).inflate(R.layout.adapter_base_note, parent, false);
            return new BaseNoteViewHolder(bg);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_note_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    /**
     * The note is read at the holder's layout position. The more-button click passes both the
     * bound position, as a string, and the live layout position to the activity.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (mData.size() > 0 && holder instanceof BaseNoteViewHolder) {
            final BaseNoteViewHolder baseNoteViewHolder = (BaseNoteViewHolder) holder;
            final Note note = (Note) mData.get(holder.getLayoutPosition());
            baseNoteViewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((SearchResultActivity) mActivity).onMenuClick(view, note, String.valueOf(position), holder.getLayoutPosition());
                }
            });

            // A long press triggers the row's click listener, which is set elsewhere, and returns
            // false so the long press is not consumed.
            baseNoteViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    baseNoteViewHolder.itemView.callOnClick();
                    return false;
                }
            });

            final String note_name = note.getNote_name();
            // Encrypted notes show no summary. A note marked as a web clipping gets the
            // clipping-state text appended, so an encrypted clipping shows only that text.
            String remain_content = note.getEncrypt().equals("0") ? note.getSummary() : "";
            int web_clipping = DBUtility.getNoteInfo(mContext, note.getLocal_note_id(), false, new String[]{"web_clipping"}).isClipping();
            if(web_clipping == 1)
                remain_content = remain_content.concat(mContext.getResources().getString(R.string.str_clip_editor_state_clipping));
            final String content = remain_content;
            final String update_time = note.getUpdate_time();
            final String cover_url = note.getCover_url();
            final String encrypt = note.getEncrypt();
            final ArrayList<TagInfo> tag_list = note.getTag_list();
            final String note_id = note.getNote_id();
            final String local_note_id = note.getLocal_note_id();
            final String connectionid = note.getConnectionid();
            final String nb_id = note.getNb_id();
            final ShareInfo share_info = note.getShare_info();
            final String is_default = note.getIs_default();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    baseNoteViewHolder.title.setText(note_name);
                    setContentColor(update_time, content, baseNoteViewHolder.content);
                    setContentLines(cover_url, encrypt, baseNoteViewHolder);
                    setTagList(tag_list, baseNoteViewHolder.tagList);
                    setCoverImage(mContext, cover_url, encrypt, note_id, connectionid, local_note_id, baseNoteViewHolder.cover);
                    setCacheImage(nb_id, note_id, local_note_id, baseNoteViewHolder.cache);
                    setShareInfoImage(share_info, is_default, baseNoteViewHolder.shareInfo);
                    if (!isGrid) {
                        baseNoteViewHolder.bg.setBackgroundResource(R.drawable.ripple_white_bg);
                    }
                }
            });

            // In action mode the select button replaces the more button; the icon reflects the
            // note's own selected flag.
            baseNoteViewHolder.selectBtn.setVisibility(mActionMode != null ? View.VISIBLE : View.GONE);
            if (note.isSelected()) {
                baseNoteViewHolder.selectBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.btn_select_on));
            } else {
                baseNoteViewHolder.selectBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.btn_select_off));
            }

            baseNoteViewHolder.moreBtn.setVisibility(mActionMode == null ? View.VISIBLE : View.GONE);

            // Keeps the Note on the row view so click handlers set elsewhere can get it back from
            // the view.
            baseNoteViewHolder.itemView.setTag(note);
        }
    }

    /**
     * The encrypted flag "1" always wins over any cover. A cover path starting with "/data/" is
     * loaded as a local file. Any other value is treated as an image name on the server.
     */
    private void setCoverImage(Context mContext, String cover_url, String encrypt, String note_id, String connectionid, String local_note_id, final ImageView cover) {
        if (cover_url != null && !cover_url.equals("")) {
            if (encrypt.equals("1")) {
                setEncryptImage(cover);
            } else if (cover_url.startsWith("/data/")) {
                Glide.with(mContext).load(Uri.fromFile(new File(cover_url))).into(cover);
                cover.setVisibility(View.VISIBLE);
            } else {
                // When the note has no server id, it is looked up from the cover name without its
                // extension. For example, for "abc.jpg" the lookup uses "abc", and the request
                // becomes host + "/api/v2/note/<id>/image/abc.jpg?type=sqr-small".
                String updated_note_id = note_id == null ? DBUtility.getNoteIDByCoverID(mContext, cover_url.split("\\.")[0]) : note_id;
                String api_host = BaseApi.getURL(mContext, connectionid);
                String url = api_host + "/api/v2/note/" + updated_note_id + "/image/" + cover_url + "?type=sqr-small";
                Glide.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.note_bg)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(cover);
                cover.setVisibility(View.VISIBLE);
            }
        } else if(encrypt != null && encrypt.equals("1")) {
            setEncryptImage(cover);
        }  else {
            // With no cover and no encryption, a web clipping shows a waiting thumbnail; every
            // other note hides the cover view.
            int is_clipping = DBUtility.getNoteInfo(mContext, local_note_id, false, new String[]{"web_clipping"}).isClipping();
            if(is_clipping == 1)
                cover.setImageResource(R.drawable.ic_clipping_await_thumbnail);
            else
                cover.setVisibility(View.GONE);
        }
    }

    /**
     * The padlock image comes only from the placeholder drawable, which differs between grid and
     * list.
     */
    private void setEncryptImage(ImageView cover){
        if (isGrid) {
            Glide
                    .with(mContext)
                    .load("")
                    .placeholder(R.drawable.img_note_encrypted_gridview)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(cover);
        } else {
            Glide
                    .with(mContext)
                    .load("")
                    .placeholder(R.drawable.ic_note_encrypt)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(cover);
        }
        cover.setVisibility(View.VISIBLE);
    }

    /**
     * A server id is used when the note has one, with the boolean telling DBUtility which kind of
     * id is passed; otherwise the local id is used.
     */
    private void setCacheImage(String nb_id, String note_id, String local_note_id, ImageView cache) {
        NoteInfo noteInfo = null;
        if (note_id != null)
            noteInfo = DBUtility.getNoteContent(mContext, note_id, true);
        else
            noteInfo = DBUtility.getNoteContent(mContext, local_note_id, false);

        // The note counts as not cached only when its content is null and its offline content is
        // null or empty.
        if (noteInfo.getContent() == null && (noteInfo.getOfflineContent() == null || noteInfo.getOfflineContent().equals(""))) {
            cache.setBackgroundResource(R.drawable.ic_cache_off);
        } else {
            cache.setBackgroundResource(R.drawable.ic_cache_on);
        }
    }

    /**
     * A default note ("1") takes priority over sharing. Share type "1" and type "2" each get their
     * own icon; any other type, or no share info, hides the icon.
     */
    private void setShareInfoImage(ShareInfo share_info, String is_default, ImageView shareInfo) {
        if (is_default != null && is_default.equals("1")) {
            shareInfo.setBackgroundResource(R.drawable.ic_note_defaultnote);
            shareInfo.setVisibility(View.VISIBLE);
        } else if (share_info != null) {
            switch (share_info.getType()) {
                case "1":
                    shareInfo.setBackgroundResource(R.drawable.ic_note_share_from_me);
                    shareInfo.setVisibility(View.VISIBLE);
                    break;
                case "2":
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

    /**
     * Height is 13 dp per title line plus 16 dp top and 13 dp bottom padding. For a two-line title
     * that is 26 + 16 + 13 = 55 dp, converted to pixels.
     */
    private void setViewHeight(BaseNoteViewHolder baseNoteViewHolder) {
        int titleHeight = (int) FunctionUtils.convertDpToPixel(13 * baseNoteViewHolder.title.getLineCount(), mContext);
        int paddingTop = (int) FunctionUtils.convertDpToPixel((float) 16, mContext);
        int paddingBottom = (int) FunctionUtils.convertDpToPixel((float) 13, mContext);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) baseNoteViewHolder.bg.getLayoutParams();
        Log.d("Qnotes3", "" + paddingBottom);
        layoutParams.height = titleHeight + paddingTop + paddingBottom;
        baseNoteViewHolder.bg.setLayoutParams(layoutParams);
        baseNoteViewHolder.bg.requestLayout();
    }

    /**
     * Tags appear only in list mode; in grid mode the tag layout is left as the inflated layout
     * has it.
     */
    private void setTagList(ArrayList<TagInfo> tag_list, LinearLayout tagList) {
        if (!isGrid) {
            if (tag_list != null && tag_list.size() > 0) {
                tagList.setVisibility(View.VISIBLE);
                UiUtils.setTagView(mContext, tagList, tag_list);
            } else {
                tagList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In a grid, an unencrypted note without a cover gets 2 to 8 content lines to fill the cell;
     * encrypted notes and notes with a cover get 2. List rows always allow 2 title lines and 3
     * content lines.
     */
    private void setContentLines(String cover_url, String encrypt, BaseNoteViewHolder baseNoteViewHolder) {
        if (isGrid) {
            baseNoteViewHolder.title.setMaxLines(2);
            if (cover_url == null || cover_url.equals(""))
                if (encrypt.equals("1"))
                    baseNoteViewHolder.content.setMaxLines(2);
                else {
                    baseNoteViewHolder.content.setMinLines(2);
                    baseNoteViewHolder.content.setMaxLines(8);
                }
            else
                baseNoteViewHolder.content.setMaxLines(2);
        } else {
            baseNoteViewHolder.title.setMaxLines(2);
            baseNoteViewHolder.content.setMaxLines(3);
        }
    }

    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Parses the update time and puts its date part in front of the summary, coloured with the
     * theme red. For example, a 10-character "yyyy-MM-dd" prefix is coloured over characters 0 to
     * 10, and the text after the space stays plain.
     */
    private void setContentColor(String update_time, String conetnt, TextView content) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        try {
            Date newDate = simpleFormat.parse(update_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String update_time_format = sdf.format(newDate);

            int length = update_time_format.length();
            SpannableString spannableUpdateTime = new SpannableString(update_time_format + " " + conetnt);
            spannableUpdateTime.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.theme_red)), 0, length, 0);
            content.setText(spannableUpdateTime);
        } catch (Exception e) {
            e.printStackTrace();
            content.setText(conetnt);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded(){
        loading = false;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds no views of its own; it only hosts the footer layout inflated for null entries.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up all child views once per holder. An id missing from the inflated grid or list
     * layout leaves its field null.
     */
    public class BaseNoteViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout bg;
        public final TextView title;
        public final TextView content;
        public final LinearLayout tagList;
        public final ImageView cover;
        public final ImageButton moreBtn;
        public final ImageView cache;
        public final ImageView shareInfo;
        public final ImageButton selectBtn;


        public BaseNoteViewHolder(View view) {
            super(view);

            bg = (LinearLayout) view.findViewById(R.id.note_bg);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            tagList = (LinearLayout) view.findViewById(R.id.tag_list);
            cover = (ImageView) view.findViewById(R.id.cover);
            moreBtn = (ImageButton) view.findViewById(R.id.more_btn);
            cache = (ImageView) view.findViewById(R.id.cache);
            shareInfo = (ImageView) view.findViewById(R.id.note_share_info);
            selectBtn = (ImageButton) view.findViewById(R.id.select_btn);

        }
    }


    @Override
    public void actionModeOnChanged(ActionMode actionMode, Constants.ActionMode type) {
        // CREATE and DESTORY clear every note's selected flag. CREATE also starts a new selection
        // list, but only when there are entries; DESTORY refreshes even when empty so the select
        // buttons hide. DELETE, MOVE and SHARE pass the current selection to the activity.
        switch (type) {
            case CREATE:
                mActionMode = actionMode;
                if (mData.size() != 0) {

                    for (Object note : mData) {
                        if (note != null)
                            ((Note) note).setSelected(false);
                    }
                    mSelectedData = new ArrayList<>();
                    updateActionModeTitle();
                    this.notifyDataSetChanged();
                }
                break;

            case DESTORY:
                mActionMode = null;
                if (mData.size() != 0) {
                    for (Object note : mData) {
                        if (note != null)
                            ((Note) note).setSelected(false);
                    }
                }
                // DESTORY leaves mSelectedData as it is; the next CREATE replaces it with a new
                // list.
                this.notifyDataSetChanged();
                break;

            case DELETE:
                ((SearchResultActivity) mActivity).deleteNotes(mSelectedData);
                break;
            case MOVE:
                ((SearchResultActivity) mActivity).moveNotes(mSelectedData);
                break;
            case SHARE:
                ((SearchResultActivity) mActivity).shareNoteToNASUser(mSelectedData);
                break;
        }
    }

    /**
     * Toggles between all selected and none selected. For example, with 5 notes plus one null
     * entry (6 entries), having 5 selected clears everything; any other count selects all 5.
     */
    public void selectAll() {
        boolean isCheckAll = false;
        if (mData.size() != 0) {
            // The comparison is against size - 1, which equals the number of notes when the list
            // holds exactly one null entry.
            isCheckAll = mSelectedData.size() == mData.size()-1 ? true : false;
        }

        // The list is rebuilt from scratch, so notes picked earlier are neither duplicated nor
        // left behind.
        mSelectedData.clear();
        for (Object note : mData) {//Check All
            if (note != null) {
                ((Note) note).setSelected(!isCheckAll);
                if (!isCheckAll)
                    mSelectedData.add((Note) note);
            }
        }
        updateActionModeTitle();
        this.notifyDataSetChanged();

    }

    /**
     * Sets the title to the selected count and hides every menu item when nothing is selected. The
     * activity's select-all button uses the same size - 1 rule as selectAll.
     */
    private void updateActionModeTitle() {
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(mSelectedData.size()));
            for (int i = 0; i < mActionMode.getMenu().size(); i++) {
                mActionMode.getMenu().getItem(i).setVisible(mSelectedData.size() != 0);
            }
        }

        ((SearchResultActivity) mActivity).updateSelectAllBtn(mData.size() != 0 && mSelectedData.size() == mData.size()-1);
    }

    /**
     * Flips the selected flag at position. On deselect, it removes the first selected note with
     * the same local id; matching by id rather than by reference finds the entry even if it is a
     * different object. On select, it records the position on the note and appends it.
     */
    public void updateSelectData(int position) {
        boolean isSelected = ((Note) mData.get(position)).isSelected();
        ((Note) mData.get(position)).setSelected(!isSelected);

        if (!((Note) mData.get(position)).isSelected()) {
            for (Note note : mSelectedData) {
                if (note.getLocal_note_id().equals(((Note) mData.get(position)).getLocal_note_id())) {
                    mSelectedData.remove(note);
                    break;
                }
            }
        } else {
            ((Note) mData.get(position)).setPosition(position);
            mSelectedData.add((Note) mData.get(position));
        }

        updateActionModeTitle();
        // Only this row is rebound, which refreshes its select icon; the action-mode title was
        // updated just before.
        notifyItemChanged(position);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller change the
     * selection.
     */
    public ArrayList<Note> getSelectedNote() {
        return mSelectedData;
    }

    /**
     * Only swaps the reference. The caller must issue the notify call itself, or RecyclerView
     * keeps drawing the old rows.
     */
    public void updateData(List<Note> mData) {
        this.mData = mData;
    }

    /**
     * Builds a probe Note that has only the id set and finds it with List.indexOf, so matching
     * depends on Note.equals. Returns null when no entry matches.
     */
    public Note getNote(String noteId){
        Note tempNote = new Note();
        tempNote.setNote_id(noteId);
        int index = mData.indexOf(tempNote);
        if(index >= 0){
            return (Note) mData.get(index);
        }else{
            return null;
        }
    }
}
