/*
 * Shows one switch that mirrors the app-wide Google Analytics tracking flag held by AppController
 * and writes each toggle straight back to it.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;

public class ProductImprovementActivity extends BaseActionBarActivity {

    private SwitchCompat GASwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_improvement);


        GASwitch = (SwitchCompat) findViewById(R.id.ga_checkbox);

        boolean isTracking = AppController.getInstance().isGoogleAnalyticsTracking();

        // Set before the listener is attached, so this initial value is not written back as if the
        // user had changed it.
        GASwitch.setChecked(isTracking);

        GASwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle immediately stores the switch's new state in the controller.
                if (isChecked) {
                    AppController.getInstance().setGoogleAnalyticsTracking(true);
                } else {
                    AppController.getInstance().setGoogleAnalyticsTracking(false);
                }
            }
        });

    }
}
