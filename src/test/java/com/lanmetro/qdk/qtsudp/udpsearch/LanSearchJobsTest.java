package com.lanmetro.qdk.qtsudp.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPBaseControl;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.NasCgi;
import standin.StandInNas;

/** The LAN search finds the stand-in NAS on this machine and turns its reply into a server record. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchJobsTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails midway; it stays null
     * if StandInNas.start throws.
     */
    private StandInNas nas;

    @After
    public void tearDown() {
        // The properties are JVM-wide, so without clearing them a later search in the same run
        // would still aim at loopback and a port that is now closed.
        System.clearProperty(QCL_UDPBaseControl.PROPERTY_BROADCAST_ADDRESS);
        System.clearProperty(QCL_UDPBaseControl.PROPERTY_SEARCH_PORT);
        if (nas != null) {
            NasCgi.of(nas).stopSearchResponder();
            nas.stop();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void searchFindsTheNasAndConvertsIt() throws Exception {
        nas = StandInNas.start();
        // Port 0 lets the responder take any free port; the port it returns is the one the search
        // must send to.
        int responderPort = NasCgi.of(nas).startSearchResponder(0);
        System.setProperty(QCL_UDPBaseControl.PROPERTY_BROADCAST_ADDRESS, "127.0.0.1");
        System.setProperty(QCL_UDPBaseControl.PROPERTY_SEARCH_PORT, String.valueOf(responderPort));
        // Binding a socket to port 0 and closing it yields a port that was free a moment ago,
        // which the controller then uses as its own port.
        int ownPort;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            ownPort = probe.getLocalPort();
        }

        // Count of one: the first server-list message releases the wait, and any later message
        // only overwrites the result.
        CountDownLatch found = new CountDownLatch(1);
        AtomicReference<ArrayList<QtsUdpRemoteNAS>> result = new AtomicReference<>();
        HandlerThread ui = new HandlerThread("search-ui");
        ui.start();
        // The Handler runs on its own looper rather than the main one, so messages are handled
        // while the test thread is blocked in await.
        Handler handler = new Handler(ui.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == QtsUdpSearchController.SEARCH_UPDATE_UI_SERVER_LIST) {
                    result.set((ArrayList<QtsUdpRemoteNAS>) msg.obj);
                    found.countDown();
                }
            }
        };
        QtsUdpSearchController controller = new QtsUdpSearchController(RuntimeEnvironment.getApplication(),
                QtsUdpSearchController.UDP_ASYNC_SEARCH, QtsUdpSearchController.UDP_TYPE_BROADCAST, 0, ownPort, handler);
        assertTrue(controller.startSearchNAS());
        try {
            // The wait gives up after ten seconds, and the message names the missing reply.
            assertTrue("no reply from the stand-in", found.await(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally releases the search and the looper thread even when no reply
            // arrived.
            controller.stopSearchNAS();
            ui.quit();
        }

        assertEquals(1, result.get().size());
        QtsUdpRemoteNAS remote = result.get().get(0);
        NasCgi cgi = NasCgi.of(nas);
        assertEquals(cgi.serverName, remote.getServerName());
        // The identified MAC uses dashes where the NAS reports colons, so "00:11:22" is expected
        // as "00-11-22".
        assertEquals(cgi.mac0.replace(':', '-'), remote.getIdentifiedMACValue());

        QCL_Server server = QCL_HelperUtil.convertServerInfo(remote);
        assertNotNull(server);
        assertEquals("127.0.0.1", server.getHost());
        // The expected port is the NAS's own port, not the UDP responder's.
        assertEquals(String.valueOf(nas.port()), server.getPort());
        assertEquals(cgi.modelName, server.getModelName());
        assertEquals(cgi.mac0, server.getMAC0());
        assertEquals(cgi.firmwareVersion, server.getFWversion());
    }
}
