/*
 * Base for tabbed screens: a subclass lists its pages through getViewpagerInfo, and init collects
 * them once, hands them to QBU_ViewpagerAdapter and binds a fixed, filling TabLayout to the
 * ViewPager. Page changes flow from the adapter's setPrimaryItem through viewpagerCallback, which
 * records the current position and calls onViewPagerSwitch. Back presses go to the current page's
 * fragment, and onDestroy drops every page reference.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

import java.util.ArrayList;

public abstract class QBU_ViewpagerFragment extends QBU_BaseFragment {
    protected View             mRootView = null;

    private TabLayout mTabLayout            = null;

    private ViewPager           mViewPager      = null;
    private QBU_ViewpagerAdapter mViewpagerAdapter = null;

    //----------------
    // Fragment Info
    //----------------
    private ArrayList<ViewpagerInfo> mViewpagerInfoList = new ArrayList<>();                //!< Android Fragment data
    /**
     * Index of the page last reported by the adapter; processBackPressed uses it.
     */
    private int currentPagePosition                     = 0;

    public static class ViewpagerInfo{
        public QBU_BaseFragment mPageFragment = null;
        public String mPagerTitle = null;

        public ViewpagerInfo(String title, QBU_BaseFragment fragment){
            mPagerTitle = title;
            mPageFragment = fragment;
        }
    }

    /**
     * Keeps a later init, such as after the view is recreated, from asking the subclass for pages
     * again, so the collected list is reused.
     */
    private boolean mInit = false;

    //==================================
    // Abstract Method
    //==================================
    protected abstract void onViewPagerSwitch(int position);
    protected abstract ViewpagerInfo getViewpagerInfo(int position);    //!< We will get null at end.

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_viewpager;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        mRootView = viewGroup;

        if(mViewpagerAdapter == null) {
            mViewpagerAdapter = new QBU_ViewpagerAdapter(this.getContext(), getChildFragmentManager(), viewpagerCallback);
        }

        if(!mInit) {
            // Asks for positions 0, 1, 2 and so on until the subclass returns null.
            for (int i = 0; ; ++i) {
                final ViewpagerInfo pageInfo = getViewpagerInfo(i);
                if (pageInfo == null)
                    break;
                // A page without a fragment stops setup with a toast before the adapter is
                // attached.
                if(pageInfo.mPageFragment == null){
                    Toast.makeText(getContext(), "Please new your fragment instance at fragment init()", Toast.LENGTH_LONG).show();
                    return true;
                }
                mViewpagerInfoList.add(pageInfo);
            }
        }

        //
        // Check
        //
        if(mViewpagerInfoList == null || mViewpagerInfoList.size() < 1) {
            // Reached when the subclass returned null for position 0.
            Toast.makeText(getContext(), "Please give at least one fragment for using QBU ViewPager", Toast.LENGTH_LONG).show();
            return true;
        }

        mViewpagerAdapter.setViewpagerInfo(mViewpagerInfoList);

        mViewPager = (ViewPager)mRootView.findViewById(R.id.qbu_viewPager);
        mViewPager.setAdapter(mViewpagerAdapter);
        mViewpagerAdapter.notifyDataSetChanged();



        mTabLayout = viewGroup.findViewById(R.id.dashboard_sliding_tabs);
        // The tabs take their text from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mInit = true;
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is null after the first call, so a repeated onDestroy does nothing.
        if(mViewpagerInfoList != null) {
            for(ViewpagerInfo pageInfo : mViewpagerInfoList){
                pageInfo.mPageFragment = null;
            }
            mViewpagerInfoList.clear();
            mViewpagerInfoList = null;
        }
    }

    @Override
    public boolean processBackPressed() {
        // Delegates to the current page's fragment, whose result becomes this fragment's result.
        if(mViewpagerInfoList != null)
            return mViewpagerInfoList.get(currentPagePosition).mPageFragment.processBackPressed();
        else
            return false;
    }

    interface IViewpagerCallback {
        void onPageSwitch(int position);
    }

    /**
     * Passed to the adapter in init; it ties page switches to currentPagePosition and the subclass
     * hook.
     */
    IViewpagerCallback viewpagerCallback = new IViewpagerCallback() {
        @Override
        public void onPageSwitch(int position) {
            currentPagePosition = position;
            onViewPagerSwitch(position);
        }
    };

}
