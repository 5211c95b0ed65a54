/*
 * Helpers for HTTP connections and the app's user agent. One method logs every response header,
 * and one collects all values of a named header in order. A third maps the running app's package
 * name to a product label and builds a user-agent string from it. The timeout and loopback URL
 * constants are shared defaults for callers.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanmetro.debugtools.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QCL_CommandHelper {

    public static final int DEFAULT_SSL_TIMEOUT = 30_000;
    public static final int DEFAULT_TIMEOUT = 30_000;
    public static final String DEFAULT_COMMAND = "http://127.0.0.1/";
    public static final String DEFAULT_COMMANDSSL = "https://127.0.0.1/";
    public final static String REQUEST_METHOD_POST = "POST";
    public final static String REQUEST_METHOD_GET = "GET";

    static public void showHeaderFields(HttpURLConnection HttpConnect) {
        // HttpURLConnection's map can hold a null key for the status line, which is logged as
        // "null".
        Map<String, List<String>> HeaderFields = HttpConnect.getHeaderFields();

        Set<String> fields = HeaderFields.keySet();
        Iterator<String> it = fields.iterator();

        while (it.hasNext()) {
            String fieldKey = (String) it.next();
            List<?> fieldList = (List<?>) HeaderFields.get(fieldKey);

            StringBuilder builder = new StringBuilder();
            // Values are appended with an empty separator, so a header with values "a" and "b"
            // logs as "ab".
            for (Object aFieldList : fieldList) {
                builder.append(aFieldList);
                builder.append("");
            }

            DebugLog.log("[HeaderFields] " + fieldKey + "=" + builder.toString());
        }
    }

    static public String[] getHeaders(HttpURLConnection httpConnect, String keyName) {
        String[] result;

        List<String> headerList = new ArrayList<String>();

        int index = 0;

        // On HttpURLConnection, index 0 can be the status line with a null key. Starting at 1 in
        // that case keeps the loop below from stopping before any header is read.
        if (httpConnect.getHeaderFieldKey(index) == null) {
            index = 1;
        }

        while (true) {
            String key = httpConnect.getHeaderFieldKey(index);

            if (key == null) // all keys are found
                break;

            // The match ignores case and keeps every matching line, so two Set-Cookie lines give a
            // two-element array. No match gives an empty array.
            if (keyName.equalsIgnoreCase(key) == true) {
                String value = httpConnect.getHeaderField(index);

                headerList.add(value);
            }

            index++;
        }

        result = new String[headerList.size()];
        result = headerList.toArray(result);

        return result;
    }

    static public String getAPPUserAgentName(Context context) {
        String userAgent = "";

        if (context != null) {
            try {
                String appName = "";
                // The version is read for the context's own package, while the label comes from
                // the package name returned by QCL_HelperUtil.
                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String packageName = QCL_HelperUtil.getVlinkAppPackageName(context);

                if (packageName.equalsIgnoreCase("com.zendavel.qfile")) {
                    appName = "Qfile";
                } else if (packageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                    appName = "Qmusic";
                } else if (packageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                    appName = "Qphoto";
                } else if (packageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                    appName = "Qmanager";
                } else if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                    appName = "Qvideo";
                } else if (packageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                    appName = "QphotoHD";
                } else if (packageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
                    appName = "FujitsuNasExplorer";
                } else if (packageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
                    appName = "NASFileExplorer";
                } else if (packageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                    appName = "FujitsuNASManager";
                } else if (packageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                    appName = "NASSystemManager";
                } else {
                    appName = "";
                }

                // An unknown package leaves appName empty, so the method returns "". It also
                // returns "" for a null context or when the package lookup fails.
                if (appName.length() > 0) {
                    userAgent = "QNAP " + appName + " for Android " + appVersion;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.log(e);
            }
        }

        return userAgent;
    }
}
