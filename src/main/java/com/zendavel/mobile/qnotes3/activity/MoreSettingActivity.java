package com.zendavel.mobile.qnotes3.activity;

/**
 * The settings page opened from SettingsFragment with extra "click_type"; its one page,
 * "click_ga", is the product improvement (analytics) switch of ProductImprovementActivity.
 */
public class MoreSettingActivity extends ProductImprovementActivity {
}
