/*
 * Supplies three tutorial pages and names NasLogin as the start page class.
 */
package com.zendavel.mobile.qnotes3.login.fragment;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialFragment;

public class TutorialFragment extends QBU_TutorialFragment {
    @Override
    protected TutorialPageInfo getTutorialPageInfo(int position) {
        // Positions 0 to 2 each map to a title, image and detail resource. Any other position,
        // such as 3, returns null.
        switch(position) {
            case 0:
                return new TutorialPageInfo(R.string.tutorial_title_page1, R.drawable.img_introduction_1, R.string.tutorial_detail_page1);
            case 1:
                return new TutorialPageInfo(R.string.tutorial_title_page2, R.drawable.img_introduction_2, R.string.tutorial_detail_page2);
            case 2:
                return new TutorialPageInfo(R.string.tutorial_title_page3, R.drawable.img_introduction_3, R.string.tutorial_detail_page3);
        }
        return null;
    }



    @Override
    protected Class<?> getStartPageClass() {
        return NasLogin.class;
    }
}
