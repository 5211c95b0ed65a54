package com.zendavel.mobile.qnotes3.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a tree of ExpIndData shown as a flat list: a node whose isGroup() is
 * true is collapsed (its descendants are not in the list), an expanded node is followed by its
 * visible descendants. One footer row follows the items: getItemAt returns null for it.
 */
public abstract class MultiLevelExpIndListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ExpIndData> mData = new ArrayList<>();

    public abstract static class ExpIndData {
        private boolean isGroup;
        private boolean firstItem;
        private boolean lastItem;

        public abstract List<? extends ExpIndData> getChildren();

        public abstract int type();

        public boolean isGroup() {
            return isGroup;
        }

        public void setIsGroup(boolean value) {
            isGroup = value;
        }

        public boolean isFirstItem() {
            return firstItem;
        }

        public void setFirstItem(boolean value) {
            firstItem = value;
        }

        public boolean isLastItem() {
            return lastItem;
        }

        public void setLastItem(boolean value) {
            lastItem = value;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    public ExpIndData getItemAt(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public int indexOf(ExpIndData item) {
        return mData.indexOf(item);
    }

    /** Adds a top-level item at the end, with its visible descendants. */
    public void add(ExpIndData item) {
        int start = mData.size();
        mData.add(item);
        if (!item.isGroup()) {
            addVisibleChildren(item, mData.size());
        }
        notifyItemRangeInserted(start, mData.size() - start);
    }

    /**
     * Adds a top-level item, or replaces the equal item already listed; the new tree keeps the
     * expanded state of the nodes it shares with the old one.
     */
    public void iterateAndAdd(ExpIndData item) {
        int index = mData.indexOf(item);
        if (index < 0) {
            add(item);
            return;
        }
        ExpIndData old = mData.get(index);
        copyExpandState(old, item);
        int removed = removeVisibleChildren(old, index);
        mData.set(index, item);
        int added = item.isGroup() ? 0 : addVisibleChildren(item, index + 1);
        if (removed > 0) {
            notifyItemRangeRemoved(index + 1, removed);
        }
        notifyItemChanged(index);
        if (added > 0) {
            notifyItemRangeInserted(index + 1, added);
        }
    }

    /** Removes the item and its visible descendants. */
    public void remove(ExpIndData item) {
        int index = mData.indexOf(item);
        if (index < 0) {
            return;
        }
        int removed = removeVisibleChildren(mData.get(index), index);
        mData.remove(index);
        notifyItemRangeRemoved(index, removed + 1);
    }

    public void collapseGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null || item.isGroup()) {
            return;
        }
        int removed = removeVisibleChildren(item, position);
        item.setIsGroup(true);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, removed);
    }

    public void expandGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null || !item.isGroup()) {
            return;
        }
        item.setIsGroup(false);
        int added = addVisibleChildren(item, position + 1);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, added);
    }

    public void toggleGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null) {
            return;
        }
        if (item.isGroup()) {
            expandGroup(position);
        } else {
            collapseGroup(position);
        }
    }

    private int addVisibleChildren(ExpIndData item, int at) {
        int added = 0;
        List<? extends ExpIndData> children = item.getChildren();
        if (children == null) {
            return 0;
        }
        for (ExpIndData child : children) {
            mData.add(at + added, child);
            added++;
            if (!child.isGroup()) {
                added += addVisibleChildren(child, at + added);
            }
        }
        return added;
    }

    /**
     * Removes the rows that follow the item and belong to its visible descendants. The rows are
     * taken from the list as it stands: a child removed on its own (remove) or a tree whose
     * children changed since it was expanded leaves fewer rows than the tree now counts.
     */
    private int removeVisibleChildren(ExpIndData item, int position) {
        List<ExpIndData> shown = new ArrayList<>();
        collectVisibleChildren(item, shown);
        int count = 0;
        while (position + 1 < mData.size() && shown.contains(mData.get(position + 1))) {
            mData.remove(position + 1);
            count++;
        }
        return count;
    }

    private void collectVisibleChildren(ExpIndData item, List<ExpIndData> into) {
        if (item.isGroup() || item.getChildren() == null) {
            return;
        }
        for (ExpIndData child : item.getChildren()) {
            into.add(child);
            collectVisibleChildren(child, into);
        }
    }

    private void copyExpandState(ExpIndData from, ExpIndData to) {
        to.setIsGroup(from.isGroup());
        if (from.getChildren() == null || to.getChildren() == null) {
            return;
        }
        for (ExpIndData newChild : to.getChildren()) {
            int i = from.getChildren().indexOf(newChild);
            if (i >= 0) {
                copyExpandState(from.getChildren().get(i), newChild);
            }
        }
    }
}
