/*
 * Records one CGI analytics event and checks that it reaches the analytics endpoint that
 * AnalyticsSink serves on a StandInNas. Both privacy settings are switched on first so that
 * recording is allowed. The server URL is pointed at the sink, and the queue size is set to one.
 * The test counts batches, records the event, and polls until a new batch arrives. It then checks
 * the batch's JSON fields.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.controller.CloudLinkInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AnalyticsSink;
import standin.StandInNas;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    @Test
    public void cgiRecordReachesTheAnalyticsServer() throws Exception {
        StandInNas nas = StandInNas.start();
        AnalyticsSink.install(nas);
        try {
            Context context = RuntimeEnvironment.getApplication();
            QCL_PrivacyUtil.setAlreadyCheckPrivacy(context, QCL_PrivacyUtil.FUNC_BIT_PRIVACY_MYQNAPCLOUD);
            QCL_PrivacyUtil.setPrivacyEnableStatus(context, QCL_PrivacyUtil.PRIVACY_MYQNAPCLOUD_ENABLE);
            CloudLinkInfoManager.setServerUrl(context, nas.baseUrl() + AnalyticsSink.PATH);
            // A queue size of one makes the single record a full batch, so it is sent without
            // waiting for more records.
            QCA_CloudAnalyticsManager.getInstance(context).setQueueSize(1);

            // Only batches beyond this count are new, so any batch the sink already holds is not
            // mistaken for this event's.
            int before = AnalyticsSink.batches().size();
            assertTrue(QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Login", 1000L, 2500L,
                    "Lan", "Success", "", "nas-uuid-1"));

            List<String> batches = AnalyticsSink.batches();
            // At most 100 waits of 50 ms, about five seconds, ending as soon as the count changes.
            for (int i = 0; i < 100 && batches.size() == before; i++) {
                Thread.sleep(50);
                batches = AnalyticsSink.batches();
            }
            assertEquals(before + 1, batches.size());
            String batch = batches.get(batches.size() - 1);
            assertTrue(batch, batch.contains("\"record_type\":\"cgi_information\""));
            // The expected 1.500 matches 2500 − 1000 = 1500 milliseconds written as seconds with
            // three decimals.
            assertTrue(batch, batch.contains("\"total_time\":\"1.500\""));
            assertTrue(batch, batch.contains("\"qproduct_nas_uuid\":\"nas-uuid-1\""));
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            nas.stop();
        }
    }
}
