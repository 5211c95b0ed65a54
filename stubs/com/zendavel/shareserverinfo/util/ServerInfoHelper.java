// Stand-in for the shared-server-info library's helper (not available here): the current time as the databases store it.
package com.zendavel.shareserverinfo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServerInfoHelper {
    /** Now, as yyyy-MM-dd HH:mm:ss (the DATETIME form). */
    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
