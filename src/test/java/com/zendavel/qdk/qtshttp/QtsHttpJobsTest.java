package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendavel.mobile.qnotes3.util.QPKGUtil;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInNas;

/** The storage pool lists that installing the notes package on a NAS asks disk_manage.cgi for. */
@RunWith(RobolectricTestRunner.class)
public class QtsHttpJobsTest {

    /**
     * Builds a session with a host, a port and a 5000 ms timeout but no sid; a test that needs to
     * be logged in sets the sid after the login call.
     */
    private static QtsHttpSession session(String host, int port) {
        QtsHttpSession session = new QtsHttpSession();
        session.setHostName(host);
        session.setPortNum(port);
        session.setTimeOutMilliseconds(5000);
        return session;
    }

    @Test
    public void thePoolsOfTheNasAreListedForTheInstallChoice() throws Exception {
        StandInNas nas = StandInNas.start();
        try {
            QtsHttpSession session = session(nas.host(), nas.port());
            String pwd = Base64.getEncoder().encodeToString("admin".getBytes(StandardCharsets.UTF_8));
            QtsHttpResponse login = QtsHttpConnection.setRequest(session, nas.baseUrl() + "/cgi-bin/authLogin.cgi?user=admin&pwd=" + pwd, new QtsHttpCancelController());
            // The non-greedy group stops at the first "]]>", so a reply holding
            // <authSid><![CDATA[abc123]]></authSid> gives "abc123".
            Matcher sid = Pattern.compile("<authSid><!\\[CDATA\\[(.*?)]]>").matcher(login.getContent());
            assertTrue(login.getContent(), sid.find());
            session.setSID(sid.group(1));

            ArrayList<StorageSnapshotsPoolInfo> pools = QPKGUtil.getStorageSnapshotsPoolInfoList(new QtsHttpCancelController(), session);
            assertEquals(1, pools.size());
            assertEquals("1", pools.get(0).getPoolID());
        } finally {
            nas.stop();
        }
    }

    @Test
    public void aNasThatDoesNotAnswerIsReportedAsNotExisting() throws Exception {
        StandInNas nas = StandInNas.start();
        int port = nas.port();
        nas.stop();
        try {
            QPKGUtil.getPoolIdList(new QtsHttpCancelController(), session("127.0.0.1", port));
            fail("no NAS listens on port " + port);
        } catch (QtsHttpServerNotExistException expected) {
            // response code 101
        }
    }
}
