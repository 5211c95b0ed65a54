/*
 * Lets a fragment drive a Toolbar it is handed instead of the activity's options menu. setToolbar
 * clears the toolbar menu, refills it through this fragment's onCreateOptionsMenu, applies the
 * editToolbar hook and sends item clicks to onOptionsItemSelected. The menu refill only runs while
 * attached to an activity, so onAttach repeats it for a toolbar that was set earlier.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    Toolbar mToolbar;
    protected StateSwitchListener mListener;

    /**
     * Callback that subclasses can reach through the protected mListener once a host calls
     * setStateSwitchListener.
     */
    public interface StateSwitchListener {
        void onStateChange(Bundle b);
    }

    public void setStateSwitchListener(StateSwitchListener listener) {
        this.mListener = listener;
    }

    public void setToolbar(Toolbar tool) {

        mToolbar = tool;
        // The inflater comes from the activity, so the menu is only rebuilt while attached;
        // clearing first stops items from being added twice on repeated calls.
        if (getActivity() != null && mToolbar != null) {
            mToolbar.getMenu().clear();
            onCreateOptionsMenu(mToolbar.getMenu(), getActivity().getMenuInflater());
            editToolbar(mToolbar);
        }
        if (tool != null)
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
    }

    /**
     * Empty hook that subclasses override to set a title or other toolbar details; it runs after
     * the menu is rebuilt here and in onAttach.
     */
    public void editToolbar(Toolbar tool) {

    }

    public void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Covers a toolbar that was set before attachment. Here the hook runs before the menu is
        // cleared and refilled, which is the reverse of setToolbar's order.
        if (mToolbar != null) {
            editToolbar(mToolbar);
            mToolbar.getMenu().clear();
            onCreateOptionsMenu(mToolbar.getMenu(), getActivity().getMenuInflater());

        }
    }
}
