/*
 * Overrides the library login activity's content switching so that every call shows a new
 * QHL_QidLoginFragment in the library's content frame, whatever fragment is passed in.
 */
package com.zendavel.helpdesk;

import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;

public class QHL_QidLogin extends QCP_QidLogin {

    @Override
    public void switchContent(Fragment pos) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.lanmetro.customerportallibrary.R.id.content_frame, new QHL_QidLoginFragment())
                .setTransition(4096)
                .commit();
    }

}
