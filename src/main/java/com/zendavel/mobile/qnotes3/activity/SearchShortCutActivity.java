/*
 * Shortcut activity that, after the base setup in onCreate, immediately opens the search page
 * through intentSearchPage.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;

public class SearchShortCutActivity extends ShortCutBaseActivity
{


    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        intentSearchPage();

    }
}
