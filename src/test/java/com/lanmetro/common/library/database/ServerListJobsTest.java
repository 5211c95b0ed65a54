/*
 * Robolectric tests of the stored NAS list at two levels: the server controller with a built
 * server object, and the database manager with raw rows. The first test stores one server, reads
 * its fields back from the list and by unique id, then deletes it. The second checks that
 * inserting a row whose unique id is already present leaves the row count and the first row
 * unchanged. It also checks that deleting one id removes only that id's rows.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server list stores, reads back and deletes a NAS, one row per unique id. */
@RunWith(RobolectricTestRunner.class)
public class ServerListJobsTest {

    /**
     * Builds a complete raw row for the server table. It has the given id, name and host, a fixed
     * login id and port, and every other listed column set to false or 0.
     */
    private static ContentValues server(String uniqueId, String name, String host) {
        ContentValues v = new ContentValues();
        v.put("unique_id", uniqueId);
        v.put("name", name);
        v.put("hostip", host);
        v.put("login_id", "admin");
        v.put("port", 8080);
        for (String c : new String[]{"remember_password", "ssl_login", "use_auto_port", "is_qgenie", "is_guest_login",
                "unknown_domainip", "system_cmd_process_failed", "user_home", "qsync", "qsync_folder",
                "ssl_certificate_stored", "need_to_update_pair_at_next_login", "is_openin_nas", "has_ssl_login_pass",
                "is_newserver", "is_support_sleep_mode", "is_monitorfolder_nas", "myqnapcloudlink_enable"}) {
            v.put(c, false);
        }
        for (String c : new String[]{"system_port", "system_ssl_port", "web_port", "web_ssl_port",
                "user_input_port_mode", "pair_status", "unpair_status", "cloud_device_type"}) {
            v.put(c, 0);
        }
        return v;
    }

    /**
     * Counts a cursor's rows and closes it. A null cursor counts as 0, so a query that returns
     * null still passes a check for zero rows.
     */
    private static int count(Cursor c) {
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    @Test
    public void serverControllerStoresReadsAndDeletesAServer() {
        Context context = RuntimeEnvironment.getApplication();
        QBW_ServerController controller = new QBW_ServerController(context);
        // The password contains a space, and the read-back check below expects it unchanged.
        QCL_Server server = new QCL_Server.Builder().setName("Home NAS").setHost("127.0.0.1")
                .setUsername("admin").setPassword("s3cret pass").setDoRememberPassword("1")
                .setPort("8080").setSystemPort("8080").setSystemSSLPort("443").setWebPort("80").setWebSSLPort("8081")
                .build();
        assertTrue(controller.newServer(server));

        ArrayList<QCL_Server> list = controller.getServerList();
        // Exactly one entry, so the list holds nothing but the server just stored.
        assertEquals(1, list.size());
        QCL_Server stored = list.get(0);
        assertEquals("Home NAS", stored.getName());
        assertEquals("127.0.0.1", stored.getHost());
        assertEquals("admin", stored.getUsername());
        assertEquals("s3cret pass", stored.getPassword());
        assertEquals("8080", stored.getPort());
        // The lookup uses the unique id from the stored copy, because the built server was given
        // none.
        assertEquals("Home NAS", controller.getServer(stored.getUniqueID()).getName());

        assertTrue(controller.deleteServer(stored.getUniqueID()));
        // After the delete, the list is empty, not just missing this name.
        assertTrue(controller.getServerList().isEmpty());
    }

    @Test
    public void aUsedUniqueIdIsRefusedAndTheStoredRowsStay() {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes the default database name the managers open in this app.
        assertEquals("qnotes3_db", QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context));
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context);
        db.insert(server("uid-1", "Home NAS", "127.0.0.1"));
        db.insert(server("uid-2", "Office NAS", "10.0.0.2"));

        // Same id uid-1 with other values. The count staying 2 and the name staying Home NAS show
        // the second insert was refused, not merged or overwritten.
        db.insert(server("uid-1", "Copy", "192.168.1.9"));
        assertEquals(2, db.getServerListDataCount());
        assertEquals("Home NAS", db.getColumnValueByUniqueId("uid-1", "name"));

        db.delete("uid-1");
        // After deleting uid-1, a query finds no rows for it and still one for uid-2.
        assertEquals(0, count(db.queryByUniqueId("uid-1")));
        assertEquals(1, count(db.queryByUniqueId("uid-2")));
        db.close();
    }
}
