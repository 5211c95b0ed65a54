/*
 * Tests MultiLevelExpIndListAdapter through a minimal subclass that never inflates rows: Node
 * supplies named groups and Tree reads the visible rows back as names in order. The single test
 * adds two top-level nodes, expands the site and one notebook, reloads the site with
 * iterateAndAdd, then collapses, toggles and removes it, checking the row order after each step.
 */
package com.zendavel.mobile.qnotes3.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The site / notebook / section tree of the notebook list (and the task groups) as a flat list:
 * expanding, collapsing and reloading a site keep the rows in tree order.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableNotebookTreeJobsTest {

    /**
     * Every Node is marked a group, leaves too, and reports type 1; equality and hashing by name
     * alone let a new Node with the same name match the one in the adapter.
     */
    static class Node extends MultiLevelExpIndListAdapter.ExpIndData {
        final String name;
        final List<Node> children;

        Node(String name, Node... children) {
            this.name = name;
            // Copied into an ArrayList so the children can be changed.
            this.children = new ArrayList<>(Arrays.asList(children));
            setIsGroup(true);
        }

        @Override
        public List<? extends MultiLevelExpIndListAdapter.ExpIndData> getChildren() {
            return children;
        }

        @Override
        public int type() {
            return 1;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Node && ((Node) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    static class Tree extends MultiLevelExpIndListAdapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Throws because the test reads only the adapter's items and never creates views.
            throw new UnsupportedOperationException();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        String rows() {
            StringBuilder sb = new StringBuilder();
            // Reads items until getItemAt returns null past the last visible row, as the assert on
            // getItemAt(2) shows for two rows.
            for (int i = 0; getItemAt(i) != null; i++) {
                sb.append(((Node) getItemAt(i)).name).append(' ');
            }
            return sb.toString().trim();
        }
    }

    @Test
    public void expandCollapseAndReloadKeepTreeOrder() {
        Tree tree = new Tree();
        tree.add(new Node("site", new Node("home", new Node("lists"), new Node("ideas")), new Node("work", new Node("todo"))));
        tree.add(new Node("cloud"));
        assertEquals("site cloud", tree.rows());
        assertEquals(3, tree.getItemCount());
        assertNull(tree.getItemAt(2));

        // Position 0 is the site; toggling expands it, then indexOf finds home among the now
        // visible rows.
        tree.toggleGroup(0);
        tree.expandGroup(tree.indexOf(new Node("home")));
        assertEquals("site home lists ideas work cloud", tree.rows());

        // reload of the site with a new notebook: expanded nodes stay expanded
        tree.iterateAndAdd(new Node("site", new Node("home", new Node("lists"), new Node("ideas"), new Node("trips")),
                new Node("work", new Node("todo")), new Node("archive")));
        // The new trips and archive nodes show in place because site and home were expanded before
        // the reload.
        assertEquals("site home lists ideas trips work archive cloud", tree.rows());

        // Collapsing the site hides all its descendants; toggling it open again brings back home's
        // expanded children.
        tree.collapseGroup(0);
        assertEquals("site cloud", tree.rows());
        tree.toggleGroup(0);
        assertEquals("site home lists ideas trips work archive cloud", tree.rows());

        // Removing the site by name takes its visible descendants with it.
        tree.remove(new Node("site"));
        assertEquals("cloud", tree.rows());
    }
}
