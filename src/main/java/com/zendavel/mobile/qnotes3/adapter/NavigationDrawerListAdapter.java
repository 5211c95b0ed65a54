/*
 * Supplies the fixed drawer groups of an ExpandableListView: titles and icons come from two
 * parallel resource arrays indexed by group position. Child rows come from an optional map from
 * group position to labels. Group and child rows share one layout; child rows hide the icon.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

import java.util.List;
import java.util.Map;

/**
 * Drawer entries of BaseActivity, in the order of its fragment ids: notebooks, tags, tasks,
 * shared items, settings. Groups may carry child rows (none by default).
 */
public class NavigationDrawerListAdapter extends BaseExpandableListAdapter {
    /**
     * TITLES and ICONS are parallel: getGroupCount uses TITLES.length and getGroupView indexes
     * ICONS by the same position, so both must keep the same length and order.
     */
    private static final int[] TITLES = {R.string.notebook, R.string.tag, R.string.str_task_management,
            R.string.shared_list, R.string.str_Setting};
    private static final int[] ICONS = {R.drawable.ic_notebook_book, R.drawable.ic_notebook_section,
            R.drawable.btn_editor_task, R.drawable.ic_notebook_share_from_me, R.drawable.ic_profile};

    private final Context context;
    /**
     * Keyed by group position; a null map or a missing key means the group has no children.
     */
    private final Map<Integer, List<String>> childItems;

    public NavigationDrawerListAdapter(Context context, Map<Integer, List<String>> childItems) {
        this.context = context;
        this.childItems = childItems;
    }

    @Override
    public int getGroupCount() {
        return TITLES.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (childItems == null || childItems.get(groupPosition) == null) {
            return 0;
        }
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(TITLES[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group has a list, which holds for any position the list view asks about,
        // since getChildrenCount returned 0 otherwise.
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; they stay stable because the group list is fixed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused and only its title and icon are reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(TITLES[groupPosition]);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(ICONS[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText((String) getChild(groupPosition, childPosition));
        // INVISIBLE, unlike GONE, keeps the icon's space, so child titles line up with group
        // titles.
        convertView.findViewById(R.id.image).setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
