/*
 * Robolectric test of the region-setting page. It checks the default label, picks the second entry
 * of the region dialog, then checks that the choice reached the stored setting, the page's label,
 * the device-icon region flag and a newly opened page.
 */
package com.lanmetro.base.ui.activity.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegionJobsTest {

    @Test
    public void chosenRegionIsStoredAndReadBack() {
        QBU_RegionSettingActivity page = Robolectric.buildActivity(QBU_RegionSettingActivity.class).setup().get();
        TextView regionName = page.findViewById(R.id.region_name);
        // Before any choice, the label shows the global-region string.
        assertEquals(page.getString(R.string.qbu_region_global), regionName.getText().toString());

        page.findViewById(R.id.region_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The assertions below require position 1 of the dialog list to be the China entry.
        // performItemClick is given the row view, its position and its id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        // Runs pending main-looper work so the click's effects are applied before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(QCL_RegionUtil.REGION_CHINA, QCL_RegionUtil.getCurrenttSelectRegionFromDB(RuntimeEnvironment.getApplication()));
        assertEquals(page.getString(R.string.qbu_region_china), regionName.getText().toString());
        assertTrue(QnapDeviceIcon.isChina());

        // A fresh page must show the stored region, so the choice has to be read back on open, not
        // just kept in the first page's views.
        QBU_RegionSettingActivity reopened = Robolectric.buildActivity(QBU_RegionSettingActivity.class).setup().get();
        assertEquals(page.getString(R.string.qbu_region_china), ((TextView) reopened.findViewById(R.id.region_name)).getText().toString());
    }
}
