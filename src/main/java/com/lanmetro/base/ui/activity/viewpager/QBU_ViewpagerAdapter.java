/*
 * Feeds a ViewPager with the fragments and titles held in a ViewpagerInfo list supplied by
 * QBU_ViewpagerFragment, and reports page changes through its callback. setViewpagerInfo stores
 * the list by reference, so the adapter reports zero pages and empty titles until it is called.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

class QBU_ViewpagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext = null;

    private QBU_ViewpagerFragment.IViewpagerCallback mViewpagerCallback = null;
    /**
     * Last position reported to the callback; starting at -1 means the first primary page is
     * always reported.
     */
    private int mCurrentPos = -1;

    //----------------
    // Fragment Info
    //----------------
    private ArrayList<QBU_ViewpagerFragment.ViewpagerInfo> mViewpagerInfoList = null;

    public QBU_ViewpagerAdapter(Context context, FragmentManager fm, QBU_ViewpagerFragment.IViewpagerCallback viewpagerCallback) {
        super(fm);
        mContext = context;
        mViewpagerCallback = viewpagerCallback;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly for the same page, so the callback fires only
        // when the position changes, e.g. from -1 to 0 on first show, then from 0 to 1 on a swipe.
        if(position != mCurrentPos){
            mViewpagerCallback.onPageSwitch(position);
            mCurrentPos = position;
        }
    }

    //==================================
    // Override FragmentStatePagerAdapter
    //==================================
    @Override
    public Fragment getItem(int position) {
        if(mViewpagerInfoList == null)
            return null;
        // Hands back the fragment the subclass supplied rather than creating one.
        QBU_ViewpagerFragment.ViewpagerInfo info = mViewpagerInfoList.get(position);
        return info.mPageFragment;
    }

    @Override
    public int getCount() {
        if(mViewpagerInfoList == null)
            return 0;
        return mViewpagerInfoList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(mViewpagerInfoList != null) {
            QBU_ViewpagerFragment.ViewpagerInfo info = mViewpagerInfoList.get(position);
            return info.mPagerTitle;
        }
        else {
            return "";
        }
    }

    //==================================
    // Viewpager Info
    //==================================
    public void setViewpagerInfo(ArrayList<QBU_ViewpagerFragment.ViewpagerInfo> viewpagerInfoList){
        mViewpagerInfoList = viewpagerInfoList;
    }

}
