/*
 * List adapter that shows the tags stored for one connection and lets the user select, add and
 * remove them, keeping the chosen names in selectedTagList. tagList holds every known tag, and
 * displayList is the part currently shown, which TagFilter replaces on each prefix search. Both
 * lists share the same TagInfo objects, so a selection made through one is seen in the other.
 * setSelectedTags must run before any method that reads or changes selectedTagList, because it is
 * what creates that list. Selection changes are reported through OnTagListEditListener when one is
 * set.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class AddTagListAdapter extends BaseAdapter implements Filterable {

    Context mContext;
    /**
     * Every tag loaded for the connection, plus any added in this session; filtering searches this
     * list.
     */
    ArrayList<TagInfo> tagList;
    /**
     * Rows currently shown: a filtered view over tagList that shares its TagInfo objects.
     */
    ArrayList<TagInfo> displayList;
    private String connectionId;
    /**
     * Names of the selected tags, in the order they were selected; created by setSelectedTags.
     */
    ArrayList<String> selectedTagList;
    OnTagListEditListener mListener;


    public AddTagListAdapter(Context context, String connectionId) {
        this.mContext = context;
        this.tagList = new ArrayList<>();
        this.displayList = new ArrayList<>();
        this.connectionId = connectionId;
        loadTagData();
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // A new row is inflated only when no old view is offered, and its holder is stored as the
        // view's tag so later binds can reuse it.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_add_tag_list, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.txtTag.setText(displayList.get(position).getTag_name());
        viewHolder.imgTagSelection.setSelected(displayList.get(position).isSelected());
        if (displayList.get(position).isNewlyAdded()) {
            viewHolder.baseView.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransAccent));
        }

            viewHolder.baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is flipped on the tagList entry found through TagInfo
                    // equality; because displayList holds the same object, the reads of
                    // displayList below already see the new state.
                    TagInfo tagToEdit = displayList.get(position);
                    int pos = tagList.indexOf(tagToEdit);
                    tagList.get(pos).setSelected(!tagList.get(pos).isSelected());
                    ((LinearLayout) v).getChildAt(2).setSelected(displayList.get(position).isSelected());
                    if (displayList.get(position).isSelected()) {
                        selectedTagList.add(displayList.get(position).getTag_name());
                        if (mListener != null) mListener.onTagAdded(displayList.get(position).getTag_name());
                    } else {
                        selectedTagList.remove(displayList.get(position).getTag_name());
                        if (mListener != null) mListener.onTagRemoved(displayList.get(position).getTag_name());
                    }
                }
            });

        return view;
    }

    @Override
    public Filter getFilter() {
        return new TagFilter();
    }

    /**
     * Finds the site whose connection id matches connectionId (TextUtils.equals, so two nulls also
     * match) and loads its tags; when no site matches, both lists stay empty.
     */
    private void loadTagData() {
        ArrayList<SiteListForInfo> SiteList = new ArrayList<>(Arrays.asList(DBUtility.getAllSite(mContext)));
        SiteList = new ArrayList<>(SiteList);
        for (SiteListForInfo siteListForInfo : SiteList) {
            if (TextUtils.equals(siteListForInfo.getConnectionid(), connectionId)) {
                tagList = DBUtility.getTagList(mContext, siteListForInfo.getConnectionid());
                // Shallow clone: a new list over the same TagInfo objects.
                displayList = (ArrayList<TagInfo>) tagList.clone();
                break;
            }
        }
    }

    /**
     * Puts the tag at the top of both lists, selected and marked as new. If a tag with that name
     * already exists, that object is moved to the front instead of a second one being made, and
     * removing it from displayList first keeps it from showing twice.
     */
    public void addNewTag(String tagName) {
        TagInfo temp = new TagInfo();
        temp.setTag_name(tagName);
        if (tagList.contains(temp)) {
            temp = tagList.get(tagList.indexOf(temp));
            tagList.remove(temp);
        }
        temp.setSelected(true);
        temp.setNewlyAdded(true);
        tagList.add(0, temp);
        displayList.remove(temp);
        displayList.add(0, temp);
        selectedTagList.add(tagName);
        notifyDataSetChanged();
    }

    /**
     * Deselects a tag by name. Entries marked as new are taken out of the lists, while loaded tags
     * stay and are only marked unselected. displayList and tagList are searched separately, since
     * the current filter may hide the tag from displayList.
     */
    public void removeTag(String tagName) {
        TagInfo temp = new TagInfo();
        temp.setTag_name(tagName);

        selectedTagList.remove(tagName);
        int index = displayList.indexOf(temp);
        if (index >= 0) {
            temp = displayList.get(index);
            if (temp.isNewlyAdded()) {
                displayList.remove(temp);
            } else {
                temp.setSelected(false);
            }
        }
        index = tagList.indexOf(temp);
        if (index >= 0) {
            temp = tagList.get(index);
            if (temp.isNewlyAdded()) {
                tagList.remove(temp);
            } else {
                temp.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Starts a selection: it copies the given names (null means none), resets displayList to all
     * tags and marks each matching tag selected. The listener is told about every name, even when
     * no stored tag matches it.
     */
    public void setSelectedTags(String[] selectedTags) {
        if (selectedTags == null) selectedTagList = new ArrayList<>();
        else
            selectedTagList = new ArrayList<>(Arrays.asList(selectedTags));
        displayList = (ArrayList<TagInfo>) tagList.clone();
        for (String tagStr : selectedTagList) {
            TagInfo temp = new TagInfo();
            temp.setTag_name(tagStr);
            int index = tagList.indexOf(temp);
            if (index >= 0) tagList.get(index).setSelected(true);
            index = displayList.indexOf(temp);
            if (index >= 0) displayList.get(index).setSelected(true);
            if (mListener != null) mListener.onTagAdded(tagStr);
        }
        notifyDataSetChanged();
    }

    public String[] getSelectedTags() {
        // Returns a new array holding the selected names.
        return selectedTagList.toArray(new String[selectedTagList.size()]);
    }

    public ArrayList<TagInfo> getDisplayedTags() {
        return tagList;
    }

    /**
     * Undoes the current selection: new tags are removed and others deselected. Selected names with
     * no matching tag in tagList are skipped.
     */
    public void disposeChanges() {
        // selectedTagList itself is not cleared here.
        for (String str : selectedTagList) {
            TagInfo temp = new TagInfo();
            temp.setTag_name(str);
            int index = tagList.indexOf(temp);
            if (index < 0) continue;
            temp = tagList.get(index);
            if (temp.isNewlyAdded()) tagList.remove(temp);
            else
                temp.setSelected(false);
        }
    }

    /**
     * Clears the new marker on every tag, so later removeTag or disposeChanges calls deselect
     * those tags instead of deleting them.
     */
    public void resetNewlyAddedTags() {
        for (TagInfo info : tagList) {
            info.setNewlyAdded(false);
        }
    }

    private class ViewHolder {
        View baseView;
        TextView txtTag;
        ImageView imgTagSelection;

        public ViewHolder(View view) {
            baseView = view;
            txtTag = view.findViewById(R.id.tag_name);
            imgTagSelection = view.findViewById(R.id.tag_selection);
        }
    }

    private class TagFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            ArrayList<TagInfo> filteredList = new ArrayList<>();
            if (!TextUtils.isEmpty(charSequence)) {
                for (TagInfo tag : tagList) {
                    if (tag.getTag_name().toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())) {
                        filteredList.add(tag);
                    }
                }
            } else {
                filteredList = (ArrayList<TagInfo>) tagList.clone();
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filtered list becomes the displayed one and shares its TagInfo objects with
            // tagList.
            displayList = (ArrayList<TagInfo>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public interface OnTagListEditListener {

        public void onTagAdded(String tagName);

        public void onTagRemoved(String tagName);

    }

    public void setTagEditListener(OnTagListEditListener listener) {
        mListener = listener;
    }

}
