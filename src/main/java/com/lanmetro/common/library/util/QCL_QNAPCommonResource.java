package com.lanmetro.common.library.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shared NAS constants and host-name rules: default system ports, the myQNAPcloud domain,
 * and how a host is told apart (LAN IP, IPv6, DDNS name, myQNAPcloud device name).
 */
public class QCL_QNAPCommonResource {
    public static final String SYSTEM_PORT_SSL_OFF = "8080";
    public static final String SYSTEM_PORT_SSL_ON = "443";
    public static final int SYSTEM_PORT_SSL_OFF_INT = 8080;
    public static final int SYSTEM_PORT_SSL_ON_INT = 443;

    public static final String MYQNAPCLOUD_GLOBAL_PATH = ".myqnapcloud.com";
    public static final String MYQNAPCLOUD_CHINA_PATH = ".myqnapcloud.cn";
    /** The myQNAPcloud domain of the selected region (updateMyqnapcloudDefString). */
    public static String MYQNAPCLOUD_FULL_PATH = MYQNAPCLOUD_GLOBAL_PATH;

    /**
     * Checks shape only, matching parts up to 999; ipv4() rejects any part over 255.
     */
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
    private static final Pattern DEVICE_NAME = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9-]*$");

    public static void updateMyqnapcloudDefString(Context context) {
        MYQNAPCLOUD_FULL_PATH = QCL_RegionUtil.isInChina(context) ? MYQNAPCLOUD_CHINA_PATH : MYQNAPCLOUD_GLOBAL_PATH;
    }

    private static int[] ipv4(String host) {
        if (host == null) return null;
        java.util.regex.Matcher m = IPV4.matcher(host.trim());
        if (!m.matches()) return null;
        int[] b = new int[4];
        for (int i = 0; i < 4; i++) {
            b[i] = Integer.parseInt(m.group(i + 1));
            if (b[i] > 255) return null;
        }
        return b;
    }

    public static boolean isIPV6(String host) {
        if (TextUtils.isEmpty(host)) return false;
        String h = host.trim();
        // Accepts forms like "[fe80::1%wlan0]": the brackets and the zone after '%' are removed
        // before the test.
        if (h.startsWith("[") && h.endsWith("]")) h = h.substring(1, h.length() - 1);
        int zone = h.indexOf('%');
        if (zone >= 0) h = h.substring(0, zone);
        // Needs at least two colons, so "host:8080" is not IPv6 while "::1" is.
        return h.indexOf(':') != h.lastIndexOf(':') && h.matches("[0-9A-Fa-f:.]+");
    }

    /** Puts an IPv6 address in brackets, as a URL needs it. */
    public static String appendIPV6(String host) {
        if (host == null) return "";
        String h = host.trim();
        // Input already in brackets comes back trimmed, not bracketed twice.
        if (h.startsWith("[")) return h;
        return "[" + h + "]";
    }

    /** A private (LAN) IPv4 address: 10/8, 172.16/12, 192.168/16 or link-local 169.254/16. */
    public static boolean checkIsLanIP(String host) {
        int[] b = ipv4(host);
        if (b == null) return false;
        return b[0] == 10 || (b[0] == 172 && b[1] >= 16 && b[1] <= 31)
                || (b[0] == 192 && b[1] == 168) || (b[0] == 169 && b[1] == 254);
    }

    /** A host given as an address of the local network, which can be tried directly. */
    public static boolean checkIsLanExternalIP(String host) {
        // Same test as checkIsLanIP.
        return checkIsLanIP(host);
    }

    public static boolean checkHasQNAPcloudName(String host) {
        if (TextUtils.isEmpty(host)) return false;
        // Case does not matter: "MyNAS.MyQNAPcloud.com" matches.
        String h = host.trim().toLowerCase(Locale.US);
        // Both regions' domains are accepted, plus the alpha sites.
        return h.endsWith(MYQNAPCLOUD_GLOBAL_PATH) || h.endsWith(MYQNAPCLOUD_CHINA_PATH)
                || h.endsWith(".alpha-myqnapcloud.com") || h.endsWith(".alpha-myqnapcloud.cn");
    }

    /** A domain name (not an IP address and not a bare device name). */
    public static boolean checkIsDDNS(String host) {
        if (TextUtils.isEmpty(host)) return false;
        String h = host.trim();
        // A dotted name that is not a full IPv4 or IPv6 address, such as "nas.example.com".
        return h.contains(".") && ipv4(h) == null && !isIPV6(h);
    }

    /** A bare myQNAPcloud device name: letters, digits and '-', no dot, not a number. */
    public static boolean checkIsDeviceName(String host) {
        if (TextUtils.isEmpty(host)) return false;
        String h = host.trim();
        // An all-digit string such as "12345" is rejected.
        return DEVICE_NAME.matcher(h).matches() && !h.matches("\\d+");
    }

    /** "mynas.myqnapcloud.com" gives "mynas"; a name outside myQNAPcloud gives "". */
    public static String getDeviceNameFromMyqnapcloudDDNS(String ddns) {
        if (!checkHasQNAPcloudName(ddns)) return "";
        String h = ddns.trim();
        // Takes the label before the first dot; checkHasQNAPcloudName guarantees that a dot
        // exists.
        return h.substring(0, h.indexOf('.'));
    }

    /**
     * Tries, in order, the stored device name, a bare device-name host, the myQNAPcloud name, then
     * each DDNS entry; the first non-empty one wins.
     */
    public static String getDeviceNameFromServer(QCL_Server server) {
        if (server == null) return "";
        if (!TextUtils.isEmpty(server.getDeviceName())) return server.getDeviceName();
        if (checkIsDeviceName(server.getHost())) return server.getHost();
        String name = getDeviceNameFromMyqnapcloudDDNS(server.getMycloudnas());
        if (!TextUtils.isEmpty(name)) return name;
        for (String ddns : server.getDdnsList()) {
            name = getDeviceNameFromMyqnapcloudDDNS(ddns);
            if (!TextUtils.isEmpty(name)) return name;
        }
        return "";
    }

    /** The name that the cloud link (vlink) looks the NAS up by: its device name. */
    public static String getVlinkHostName(QCL_Server server) {
        return getDeviceNameFromServer(server);
    }

    /** The host as a URL takes it: IPv6 addresses in brackets. */
    public static String getFullHostName(QCL_Server server) {
        if (server == null || server.getHost() == null) return "";
        String host = server.getHost().trim();
        return isIPV6(host) ? appendIPV6(host) : host;
    }

    public static String getMyqnapcloudFromList(List<String> ddnsList) {
        if (ddnsList == null) return "";
        for (String ddns : ddnsList) {
            if (checkHasQNAPcloudName(ddns)) return ddns;
        }
        return "";
    }

    /** "00:11:32:AA:BB:CC" (or with '-') as 6 bytes. */
    public static byte[] getMacBytes(String mac) throws IllegalArgumentException {
        // A null mac throws NullPointerException. A part that is not hex throws
        // NumberFormatException, which is an IllegalArgumentException.
        String[] hex = mac.split("[:\\-]");
        if (hex.length != 6) throw new IllegalArgumentException("Invalid MAC address: " + mac);
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return bytes;
    }

    public static boolean isESNAS(String internalModelName) {
        // Trimmed and compared in upper case, so "es1640dc" counts.
        return internalModelName != null && internalModelName.trim().toUpperCase(Locale.US).startsWith("ES");
    }

    public static boolean isQuWakeUpDevice(String modelName) {
        return modelName != null && modelName.toLowerCase(Locale.US).contains("quwake");
    }

    /** The SSL settings of a connection to the server with this unique id (see HttpRequestSSLUtil). */
    public static void setConnectionInfo(HttpsURLConnection connection, String serverUniqueId, boolean sslCertificatePass, Context context) {
        // Failures are logged and swallowed, and the connection keeps whatever settings it had.
        try {
            new HttpRequestSSLUtil(context, serverUniqueId, sslCertificatePass).setConnectionInfo(connection);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
