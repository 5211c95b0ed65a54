/*
 * Sets a frame with an id as the whole content, adds the subclass's fragment to it on first
 * creation, and finishes the screen when the up button is pressed.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.qnotes3.R;

/**
 * Screen that shows the single fragment its subclass hands in, under the action bar with an up
 * button.
 */
public abstract class ContainerActivity extends BaseActionBarActivity {

    public abstract Fragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager put a restored fragment back into this frame after
        // recreation.
        container.setId(R.id.content_container);
        setContentView(container);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment itself; adding getFragment
        // again would stack a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, getFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
