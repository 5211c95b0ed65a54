package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.zendavel.qdk.qtshttp.system.PoolIdListParser;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfoParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInNas;

/** The storage pool lists that installing the notes package asks disk_manage.cgi for (QPKGUtil's requests). */
@RunWith(RobolectricTestRunner.class)
public class QtsHttpJobsTest {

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
            Matcher sid = Pattern.compile("<authSid><!\\[CDATA\\[(.*?)]]>").matcher(login.getContent());
            assertTrue(login.getContent(), sid.find());

            QtsHttpResponse list = QtsHttpConnection.setRequest(session, nas.baseUrl()
                    + "/cgi-bin//disk/disk_manage.cgi?store=poolList&func=extra_get&extra_pool_index=1&sid=" + sid.group(1), new QtsHttpCancelController());
            assertEquals(0, list.getResponseCode());
            ArrayList<String> poolIds = ((PoolIdListParser) new QCL_SaxXMLParser(list.getContent().getBytes(), new PoolIdListParser()).getParseData()).getPoolIdList();
            assertEquals("[1]", poolIds.toString());

            QtsHttpResponse info = QtsHttpConnection.setRequest(session, nas.baseUrl()
                    + "/cgi-bin/disk/disk_manage.cgi?&store=poolInfo&func=extra_get&Pool_Info=1&poolID=1&sid=" + sid.group(1), new QtsHttpCancelController());
            ArrayList<StorageSnapshotsPoolInfo> pools = ((StorageSnapshotsPoolInfoParser) new QCL_SaxXMLParser(info.getContent().getBytes(), new StorageSnapshotsPoolInfoParser()).getParseData()).getPoolInfoArrayList();
            assertEquals(1, pools.size());
            assertEquals("1", pools.get(0).getPoolID());
        } finally {
            nas.stop();
        }
    }

    @Test
    public void aNasThatDoesNotAnswerIsReportedAsNotExisting() throws Exception {
        StandInNas nas = StandInNas.start();
        String url = nas.baseUrl() + "/cgi-bin//disk/disk_manage.cgi?store=poolList";
        nas.stop();
        // 101 is what QPKGUtil turns into QtsHttpServerNotExistException
        assertEquals(101, QtsHttpConnection.setRequest(session(nas.host(), nas.port()), url, new QtsHttpCancelController()).getResponseCode());
    }
}
