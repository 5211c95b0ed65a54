/*
 * Opens a GET connection for a session. It picks plain HTTP or HTTPS from session.getSSL(), adds
 * the login cookie and sets timeouts by login method. It then connects and returns the connection,
 * and the caller reads the response from it.
 */
package com.zendavel.mobile.qnotes3.service

import com.zendavel.mobile.qnotes3.application.AppController
import com.zendavel.mobile.qnotes3.login.common.CommonResource
import com.lanmetro.common.library.datastruct.QCL_Session

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

object DownloadUtil {

    @JvmStatic
    @Throws(IOException::class)
    fun getAndGetConnection(url: String?, session: QCL_Session): HttpURLConnection {
        val conn: HttpURLConnection

        if (session.getSSL() == "http://") {
            conn = URL(url).openConnection() as HttpURLConnection
        } else {
            val sconn = URL(url).openConnection() as HttpsURLConnection
            val friendlyName = session.getServer().getUniqueID()
            // Passes the server's unique ID and its certificate-pass flag into the TLS setup for
            // this connection.
            CommonResource.setConnectionInfo(
                sconn,
                friendlyName,
                session.getServer().isSslCertificatePass(),
                null
            )
            conn = sconn;
        }

        conn.doInput = true
        conn.useCaches = false
        conn.requestMethod = "GET"
        conn.addRequestProperty("Cookie", AppController.getInstance().getLoginCookie())

        // Login methods 5 and 6 get a longer timeout
        var timeoutRange = 60000
        // The limit is 60 s by default and 120 s for methods 5 or 6, and it applies to both
        // connect and read.
        if (session.getLoginMethod() == 5 || session.getLoginMethod() == 6) {
            timeoutRange = 120000
        }
        conn.readTimeout = timeoutRange;
        conn.connectTimeout = timeoutRange
        // A connect failure throws IOException to the caller.
        conn.connect()
        return conn
    }
}
