/*
 * Tutorial pager. init asks the subclass for pages by position from 0 until it returns null and
 * uses that count for the pager and the button. Next moves one page on and turns into a start
 * button on the last page; that button or Skip ends the tutorial. Inside QBU_TutorialWithToolbar
 * it writes the seen flags only when the activity was opened with the welcome action, opens the
 * subclass's start page if there is one, and finishes the activity; in any other activity it pops
 * the parent fragment manager's back stack.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Tutorial pages (title, picture, text) that the subclass gives one position at a time, until it
 * gives null. The last page's button, or Skip, leaves the tutorial: on the first start it opens
 * the subclass's start page and marks the tutorial as seen; elsewhere it goes back.
 */
public abstract class QBU_TutorialFragment extends QBU_BaseFragment {

    /**
     * Preference file and key that are set to false when the first-start tutorial ends.
     */
    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";
    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";

    /**
     * Resource ids for one page; all three are set on the page view.
     */
    public static class TutorialPageInfo {
        public final int titleResId;
        public final int imageResId;
        public final int detailResId;

        public TutorialPageInfo(int titleResId, int imageResId, int detailResId) {
            this.titleResId = titleResId;
            this.imageResId = imageResId;
            this.detailResId = detailResId;
        }
    }

    private ViewPager mViewPager = null;
    private Button mNextButton = null;
    /**
     * Counted once in init; the adapter, the button label and the click handler all rely on it.
     */
    private int mPageCount = 0;

    /**
     * Must return null at some position; counting stops at the first null, and the adapter calls
     * this again for each page shown.
     */
    protected abstract TutorialPageInfo getTutorialPageInfo(int position);

    protected abstract Class<?> getStartPageClass();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_tutorial_fragment;
    }

    @Override
    protected boolean init(ViewGroup topViewGroup) {
        mPageCount = 0;
        // Example: pages at 0, 1 and 2 with null at 3 give mPageCount 3; null at 0 gives an empty
        // pager whose button already reads start.
        while (getTutorialPageInfo(mPageCount) != null) {
            mPageCount++;
        }
        mViewPager = topViewGroup.findViewById(R.id.qbu_tutorial_viewpager);
        mNextButton = topViewGroup.findViewById(R.id.qbu_tutorial_next);
        mViewPager.setAdapter(new TutorialPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mViewPager.getCurrentItem();
                // With 3 pages, on position 1 the test 2 < 3 moves to position 2; on position 2
                // the test 3 < 3 fails and the tutorial ends.
                if (current + 1 < mPageCount) {
                    mViewPager.setCurrentItem(current + 1);
                } else {
                    finishTutorial();
                }
            }
        });
        topViewGroup.findViewById(R.id.qbu_tutorial_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });
        // Sets the label for the first page, since onPageSelected does not fire for the page shown
        // at start.
        updateNextButton();
        return true;
    }

    private void updateNextButton() {
        // The same test as the click handler: with 3 pages only position 2 counts as last.
        boolean last = mViewPager.getCurrentItem() + 1 >= mPageCount;
        mNextButton.setText(last ? R.string.qbu_tutorial_start : R.string.qbu_tutorial_next);
    }

    protected void finishTutorial() {
        Activity activity = getActivity();
        // The fragment may already be detached when a click arrives, and then nothing happens.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // Only the welcome action counts as a first start; any other launch of the tutorial
        // activity just moves on to the start page.
        boolean firstStart = intent != null && QBU_TutorialWithToolbar.ACTION_WELCOME_PAGE.equals(intent.getAction());
        if (activity instanceof QBU_TutorialWithToolbar) {
            if (firstStart) {
                // commit writes synchronously, so both flags, this one and the second_launch value
                // in the second file, are stored before the next activity starts.
                activity.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(PREFERENCE_TUTORIAL_KEY, false).commit();
                activity.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE).edit()
                        .putInt("second_launch", 1).commit();
            }
            Class<?> startPage = getStartPageClass();
            if (startPage != null) {
                Intent next = new Intent(activity, startPage);
                // The extra named fromeSplash carries whether this was the first start.
                next.putExtra("fromeSplash", firstStart);
                startActivity(next);
            }
            // The tutorial activity finishes even when the subclass gives no start page.
            activity.finish();
        } else {
            // In any other host activity, leaving means popping the parent fragment manager's back
            // stack.
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {
        // The views are dropped on deinit along with the fragment's view.
        mViewPager = null;
        mNextButton = null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    private class TutorialPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own view, as instantiateItem returns the view it
            // added.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new page view is inflated for every position; getTutorialPageInfo is asked again
            // here, so it has to give the same pages as during counting.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.qbu_tutorial_page, container, false);
            TutorialPageInfo info = getTutorialPageInfo(position);
            // A null info leaves the inflated page blank instead of failing.
            if (info != null) {
                ((TextView) page.findViewById(R.id.qbu_tutorial_title)).setText(info.titleResId);
                ((ImageView) page.findViewById(R.id.qbu_tutorial_image)).setImageResource(info.imageResId);
                ((TextView) page.findViewById(R.id.qbu_tutorial_detail)).setText(info.detailResId);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
