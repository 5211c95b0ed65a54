package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Small static helpers shared by the library: app identity, language, dates, strings, download. */
public class QCL_HelperUtil {

    /** The package name of the app that runs this library (it decides databases and app-specific paths). */
    public static String getVlinkAppPackageName(Context context) {
        // "" without a context, never null.
        if (context == null) return "";
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        if (context == null) return "";
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (context == null || packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device language for web links: "zh-cn", "zh-tw", else the language alone ("en", "de"). */
    public static String getLanguageString() {
        return getLanguageString(false);
    }

    /** With withCountry, every language carries its country ("en-us"); otherwise only Chinese does. */
    public static String getLanguageString(boolean withCountry) {
        Locale locale = Locale.getDefault();
        // Lower-cased with Locale.US so the result does not depend on the device locale's case
        // rules.
        String language = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        if (language.equals("zh")) {
            // Only mainland China and Singapore get "zh-cn"; every other Chinese locale, including
            // one with no country, gets "zh-tw".
            return (country.equals("cn") || country.equals("sg")) ? "zh-cn" : "zh-tw";
        }
        // A locale without a country still gives the bare language, e.g. "de".
        if (withCountry && !country.isEmpty()) return language + "-" + country;
        return language;
    }

    /** The app's ICP licence number (string resource "icp_number"), or "" when the app has none. */
    public static String getIcpNumber(Context context) {
        if (context == null) return "";
        // Looked up by name so that apps without the resource still work; 0 means the app defines
        // none.
        int id = context.getResources().getIdentifier("icp_number", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Now, in UTC, as "yyyy-MM-dd HH:mm:ss". */
    public static String getUTCDateTimeNow() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The time (ms) of a date-time string in the given format; 0 when it cannot be parsed. */
    public static long transferDataTimeToTimestamp(SimpleDateFormat format, String dateTime) {
        try {
            // parse may stop before trailing text. Any failure, including a null string, gives 0.
            Date date = format.parse(dateTime);
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean containsOnlyNumbersAndAlphabets(String s) {
        // Null and empty both give false, because + needs at least one character.
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    /** Orders two strings ignoring case; null sorts first. */
    public static int compareString(String s1, String s2) {
        // Two nulls are equal; a null sorts before any string.
        if (s1 == null) return s2 == null ? 0 : -1;
        if (s2 == null) return 1;
        return s1.compareToIgnoreCase(s2);
    }

    /**
     * When the plain-HTTP request on conn was answered with a redirect (to another address or to
     * HTTPS), the address and port that it points to; otherwise null.
     */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection conn, String http) {
        try {
            URL target = null;
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                // Resolved against the original URL, so a relative Location such as "/cgi-bin/"
                // keeps the original host.
                target = new URL(new URL(http), location);
            } else if (conn.getURL() != null && !conn.getURL().getHost().equalsIgnoreCase(new URL(http).getHost())) {
                target = conn.getURL();
            }
            if (target == null) return null;
            int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
            return new QCL_RedirectInfo(target.getHost(), String.valueOf(port));
        } catch (Exception e) {
            // Any failure, including a bad URL, reads as no redirect.
            return null;
        }
    }

    /**
     * Downloads urlStr into targetFile. An existing file is kept unless overwrite is set.
     * Returns true when the file was written.
     */
    public static boolean getFileFromServer(Context context, QCL_File targetFile, String urlStr, boolean overwrite) {
        if (targetFile == null || urlStr == null) return false;
        // An existing file is never touched without overwrite, and the result is false even though
        // the file exists.
        if (targetFile.exists() && !overwrite) return false;
        HttpURLConnection conn = null;
        // Writes to a ".tmp" sibling first, so a failed transfer never leaves a partial target
        // file.
        File temp = new File(targetFile.getPath() + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // 15 s for the connect and for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 is accepted; any other code gives false before any file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            File parent = targetFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            // The old file is removed first because renameTo can fail when the destination exists.
            if (targetFile.exists()) targetFile.delete();
            return temp.renameTo(new File(targetFile.getPath()));
        } catch (Exception e) {
            // Removes a partial temp file; the target is left untouched unless it was already
            // deleted above.
            temp.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** A NAS found by the LAN search as a server record (name, address, ports, model, cloud names). */
    public static QCL_Server convertServerInfo(QtsUdpRemoteNAS nas) {
        // Port and useSSL follow force-SSL: when it is on, the secure system port and "1"; when
        // off, the plain port and "0". The MAC's '-' separators become ':'.
        QCL_Server server = new QCL_Server.Builder()
                .setName(nas.getServerName())
                .setHost(nas.getIpAddress())
                .setPort(nas.isForceSSL() ? nas.getSecureSystemPort() : nas.getSystemPort())
                .setUseSSL(nas.isForceSSL() ? "1" : "0")
                .setConfigured(nas.isConfigured())
                .setSystemPort(nas.getSystemPort())
                .setSystemSSLPort(nas.getSecureSystemPort())
                .setWebPort(nas.getWebServerPort())
                .setWebSSLPort(nas.getSecureWebServerPort())
                .setMac0(nas.getMacAddress().replace("-", ":"))
                .setFirmwareVersion(nas.getFirmwareVersion())
                .setIsSecureWebEnable(nas.isSecureWebEnable())
                .setIsSecureAdminEnable(nas.isSecureAdminEnable())
                .setModelName(nas.getModelName())
                .setInternalModelName(nas.getInternalModelName())
                .setDisplayModelName(nas.getDisplayModelName())
                .setDdnsList(nas.getDdnsList())
                .setDeviceName(nas.getDevideName())
                .setCuid(nas.getNasCuid())
                .setMyqnapcloudLinkEnable(nas.isCloudlinkEnable())
                .build();
        server.setMycloudnas(nas.getMycloudnas());
        return server;
    }
}
