/*
 * Screen for shared data with three lists (shared with me, my shared data, public link), shown as
 * ShareListFragment pages in a ViewPager. A FragmentTabHost whose tabs hold only empty
 * DummyFragments mirrors the pager by index. The two are kept in step by their listeners, with
 * index 0, 1 and 2 meaning the same list in tabs, adapter and menu logic. A site filter dialog
 * passes the chosen site index to all three lists. The multiselect menu item toggles a selection
 * mode that exists only on pages 1 and 2, and selectionMode, the two selectable lists, the FAB and
 * the options item are flipped together. The three list fragments are saved and restored through
 * the child FragmentManager.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;

import java.util.List;

public class ShareFragment extends BaseFragment {
    private Context mContext;
    private ViewPager mViewPager;
    private FragmentTabHost mTabHost;
    private View baseView;
    private ShareListFragment mPublicLinkFragment;
    private ShareListFragment mMySharedDataFragment;
    private ShareListFragment mSharedWithMeFragemnt;
    private TextView txtActionBarTitle, txtActionBarSubtitle;
    /**
     * Bundle key for selectedSitePosition, so the site filter choice survives a recreate.
     */
    private static final String DATA_SELECTED_SITE_INDEX = "selected_site_index";

    private ShareListViewPagerAdapter mShareListViewPagerAdapter;
    /**
     * Tracks multi-select mode. Every place that flips it also toggles the two selectable lists
     * and the host FAB, so all of them stay in step.
     */
    private boolean selectionMode;
    private Menu mMenu;
    /**
     * Index 0 is "All", and index i+1 is the connection name of the i-th site returned by
     * DBUtility.getAllSite.
     */
    private String[] siteConnectionNameList;

    /**
     * Cleared in onCreate and set again after the first onCreateView, so setActionbarCustomView
     * runs once per fragment creation and not on each view rebuild.
     */
    private boolean isRetained = true;
    /**
     * Index into siteConnectionNameList, where 0 means All.
     */
    private int selectedSitePosition = 0;

    /**
     * Placeholder content for each tab; the visible lists live in the ViewPager, not in the tab
     * content area.
     */
    public static class DummyFragment extends Fragment {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRetained = false;
    }

    public void setActionbarCustomView() {
    }

    private class OnActionBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Gives up without showing anything if any site has a null connection name, since the
            // dialog needs a label for each row.
            for (String s : siteConnectionNameList) {
                if (s == null)
                    return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The chosen row index goes unchanged to all three lists; for sites A and B the list
            // is ["All","A","B"], so picking B passes 2.
            builder.setSingleChoiceItems(siteConnectionNameList, selectedSitePosition, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    selectedSitePosition = which;
                    txtActionBarSubtitle.setText(siteConnectionNameList[which]);
                    mMySharedDataFragment.filterSiteInfo(which);
                    mPublicLinkFragment.filterSiteInfo(which);
                    mSharedWithMeFragemnt.filterSiteInfo(which);
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On recreation, fetch the list fragments saved under the keys used in
        // onSaveInstanceState, so the pager reuses them rather than creating duplicates.
        if (savedInstanceState != null) {
            Fragment mySharedData = null, sharedWithMe = null, publicLinkData = null;
            List<Fragment> list = getChildFragmentManager().getFragments();
            if (list != null)
                mySharedData = getChildFragmentManager().getFragment(savedInstanceState, "mySharedData");
            if (mySharedData != null) {
                mMySharedDataFragment = (ShareListFragment) mySharedData;
                mySharedData = null;
            }
            if (list != null)
                sharedWithMe = getChildFragmentManager().getFragment(savedInstanceState, "sharedWithMe");
            if (sharedWithMe != null) {
                mSharedWithMeFragemnt = (ShareListFragment) sharedWithMe;
                sharedWithMe = null;
            }
            if (list != null)
                publicLinkData = getChildFragmentManager().getFragment(savedInstanceState, "publicLink");
            if (publicLinkData != null) {
                mPublicLinkFragment = (ShareListFragment) publicLinkData;
            }

            selectedSitePosition = savedInstanceState.getInt(DATA_SELECTED_SITE_INDEX);
        }

        baseView = inflater.inflate(R.layout.fragment_shared_list, null);

        if (!isRetained) {

            setActionbarCustomView();
            isRetained = true;

        }

        // The layout's root view is the FragmentTabHost itself, so the cast needs
        // fragment_shared_list to keep that root.
        mTabHost = (FragmentTabHost) baseView;
        mViewPager = (ViewPager) baseView.findViewById(R.id.pager);
        mTabHost.setup(mContext, getChildFragmentManager(), R.id.realTabContent);

        mShareListViewPagerAdapter = new ShareListViewPagerAdapter();
        mViewPager.setAdapter(mShareListViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping to any page ends selection mode: both selectable lists and the FAB are
                // toggled back and the options item is hidden.
                if (selectionMode) {
                    mMySharedDataFragment.toggleSelectionMode();
                    mPublicLinkFragment.toggleSelectionMode();
                    ((BaseActivity) mContext).toggleFabVisibility();
                    if (mMenu != null) {
                        mMenu.findItem(R.id.action_options).setVisible(false);
                        selectionMode = !selectionMode;
                    }
                }
                if (mMenu != null) {
                    // The shared-with-me page (0) has no multi-select, so both menu items are
                    // hidden there.
                    if (position == 0) {
                        mMenu.findItem(R.id.action_multiselect).setVisible(false);
                        mMenu.findItem(R.id.action_options).setVisible(false);
                    } else {
                        mMenu.findItem(R.id.action_multiselect).setVisible(true);
                    }
                }
                mTabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "sharedWithMe":

                        break;
                    case "mySharedData":

                        break;
                    case "publicLink":

                        break;
                }
                // The tab index maps straight to the pager page, which closes the loop with
                // onPageSelected above.
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());


            }
        });

        View tabLayout_1 = inflater.inflate(R.layout.share_list_tab_layout, null);
        TextView tabText_1 = tabLayout_1.findViewById(R.id.tabText);
        tabText_1.setText(getResources().getText(R.string.shared_with_me));

        View tabLayout_2 = inflater.inflate(R.layout.share_list_tab_layout, null);
        TextView tabText_2 = tabLayout_2.findViewById(R.id.tabText);
        tabText_2.setText(getResources().getText(R.string.my_shared_data));

        View tabLayout_3 = inflater.inflate(R.layout.share_list_tab_layout, null);
        TextView tabText_3 = tabLayout_3.findViewById(R.id.tabText);
        tabText_3.setText(getResources().getText(R.string.public_link));

        // Tabs are added in the order 0 sharedWithMe, 1 mySharedData, 2 publicLink, matching the
        // adapter's getItem positions.
        mTabHost.addTab(mTabHost.newTabSpec("sharedWithMe").
                        setIndicator(tabLayout_1),
                ShareFragment.DummyFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("mySharedData").
                        setIndicator(tabLayout_2),
                ShareFragment.DummyFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("publicLink").
                        setIndicator(tabLayout_3),
                ShareFragment.DummyFragment.class, null);

        // list types: 0 shared with me, 1 my shared data, 2 public link
        if (mMySharedDataFragment == null) {
            // Only created if no instance was restored from the saved state above.
            mMySharedDataFragment = ShareListFragment.createFragmentByType(1);
        }

        if (mSharedWithMeFragemnt == null) {
            mSharedWithMeFragemnt = ShareListFragment.createFragmentByType(0);
        }

        if (mPublicLinkFragment == null) {
            mPublicLinkFragment = ShareListFragment.createFragmentByType(2);
        }

        // Rebuilt on each view creation so the filter dialog reflects the sites currently stored.
        loadSiteList();

        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) mContext).showNoteSortingUI(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment only accepts fragments that are currently in this FragmentManager, so lists
        // the pager has not added yet are skipped and will be created fresh on restore.
        if (mSharedWithMeFragemnt.isAdded()) {
            getChildFragmentManager().putFragment(outState, "sharedWithMe",
                    mSharedWithMeFragemnt);
        }
        if (mMySharedDataFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "mySharedData",
                    mMySharedDataFragment);
        }
        if (mPublicLinkFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "publicLink",
                    mPublicLinkFragment);
        }
        outState.putInt(DATA_SELECTED_SITE_INDEX, selectedSitePosition);
    }


    /**
     * Menu visibility follows the current tab: tab 0 hides both items, and the other tabs show
     * multiselect and show options only in selection mode. Before the view exists, mTabHost is
     * null and the items stay as inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share_list, menu);
        mMenu = menu;
        if (mTabHost != null)
            if (mTabHost.getCurrentTab() == 0) {
                mMenu.findItem(R.id.action_multiselect).setVisible(false);
                mMenu.findItem(R.id.action_options).setVisible(false);
            } else {
                mMenu.findItem(R.id.action_multiselect).setVisible(true);
                if (selectionMode)
                    mMenu.findItem(R.id.action_options).setVisible(true);
                else
                    mMenu.findItem(R.id.action_options).setVisible(false);
            }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Entering or leaving selection mode flips the options item's visibility, which relies on
        // it being hidden whenever selectionMode is false.
        if (item.getItemId() == R.id.action_multiselect) {
            mMySharedDataFragment.toggleSelectionMode();
            mPublicLinkFragment.toggleSelectionMode();
            ((BaseActivity) mContext).toggleFabVisibility();
            mMenu.findItem(R.id.action_options).setVisible(!mMenu.findItem(R.id.action_options).isVisible());
            selectionMode = !selectionMode;
            // The options item opens the dialog but still returns false, so the click is also
            // reported as unhandled.
            return true;
        } else if (item.getItemId() == R.id.action_options)
            showMultiSelectionOptionsDialog();
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host BaseActivity hides its note sorting controls whenever this screen is shown
        // again, matching onResume.
        if (!hidden) {
            ((BaseActivity) mContext).showNoteSortingUI(false);
        }

    }

    /**
     * Serves the three held list instances instead of building new ones, so the filter and
     * selection calls act on the same fragments the pager shows.
     */
    public class ShareListViewPagerAdapter extends FragmentPagerAdapter {

        // Constructor
        public ShareListViewPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mSharedWithMeFragemnt;
                case 1:
                    return mMySharedDataFragment;
                case 2:
                    return mPublicLinkFragment;
            }
            // Not reached in practice, since getCount limits positions to 0 through 2.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Reached through BaseFragment.setToolbar and onAttach, so the shared toolbar shows this
     * screen's title.
     */
    @Override
    public void editToolbar(Toolbar tool) {
        super.editToolbar(tool);
        tool.setTitle(getString(R.string.shared_list));

    }


    public void loadSiteList() {


        SiteListForInfo[] list = DBUtility.getAllSite(mContext);
        // One slot more than the number of sites so that "All" can take index 0; with no sites the
        // list is just ["All"].
        siteConnectionNameList = new String[list.length + 1];
        siteConnectionNameList[0] = "All";
        for (int i = 0; i < list.length; i++) {
            siteConnectionNameList[i + 1] = list[i].getConnection_name();
        }

    }

    private void showMultiSelectionOptionsDialog() {
        // The dialog offers one action, stop sharing, which applies only to the list on the
        // current tab.
        final CharSequence[] options = {mContext.getString(R.string.stop_sharing)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Tab 0 has no selectable items, so it removes nothing there.
                if (mTabHost.getCurrentTab() == 1)
                    mMySharedDataFragment.removeSelectedItems();
                else if (mTabHost.getCurrentTab() == 2)

                    mPublicLinkFragment.removeSelectedItems();
                // After the action, selection mode ends through the same toggles the multiselect
                // item uses.
                mMySharedDataFragment.toggleSelectionMode();
                mPublicLinkFragment.toggleSelectionMode();
                ((BaseActivity) mContext).toggleFabVisibility();
                mMenu.findItem(R.id.action_options).setVisible(!mMenu.findItem(R.id.action_options).isVisible());
                selectionMode = !selectionMode;
                dialog.dismiss();
            }
        });

        builder.show();
    }

}
