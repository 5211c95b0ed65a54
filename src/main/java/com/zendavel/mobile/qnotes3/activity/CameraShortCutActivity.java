/*
 * Launch shortcut that passes "camera" to the inherited intentNoteEditor as soon as it is created.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;

public class CameraShortCutActivity extends ShortCutBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentNoteEditor("camera");
    }


}
