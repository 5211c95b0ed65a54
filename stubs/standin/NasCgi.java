// Stand-in for the NAS's login and system CGIs (authLogin/authLogout, 2-step verification, system
// and package queries, storage pools, the user's picture) and its LAN search reply, with accounts,
// sessions, qtokens, 2-step settings and packages kept as state.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NasCgi {
    /** Every stand-in started in this process, so that a sid can be checked by the notes server. */
    private static final Map<StandInNas, NasCgi> INSTANCES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Account {
        public final String name;
        public volatile String password;
        public volatile boolean admin;
        /** 2-step verification: on/off, the code the authenticator shows now, how a lost phone is handled. */
        public volatile boolean twoStep;
        public volatile String authenticatorCode = "";
        public volatile int lostPhone; // 0 none, 1 code by e-mail, 2 security question
        public volatile int securityQuestionNo = 4; // 4 = the user's own question
        public volatile String securityQuestion = "";
        public volatile String securityAnswer = "";
        public volatile boolean forceTwoStep;
        volatile String mailedCode = "";
        volatile int emergencyTries;
        public final List<String> mailbox = new ArrayList<>();
        public volatile byte[] picture;

        Account(String name, String password, boolean admin) {
            this.name = name;
            this.password = password;
            this.admin = admin;
        }
    }

    public static class Package {
        public final String name;
        public volatile String displayName;
        public volatile String version;
        public volatile boolean enabled;

        Package(String name, String displayName, String version, boolean enabled) {
            this.name = name;
            this.displayName = displayName;
            this.version = version;
            this.enabled = enabled;
        }
    }

    public static class Pool {
        public final int id;
        public final long capacityBytes;
        public volatile long allocatedBytes;

        Pool(int id, long capacityBytes, long allocatedBytes) {
            this.id = id;
            this.capacityBytes = capacityBytes;
            this.allocatedBytes = allocatedBytes;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Package> packages = new LinkedHashMap<>();
    public final List<Pool> pools = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // sid -> user
    private final Map<String, String> qtokens = new ConcurrentHashMap<>(); // qtoken -> user
    public volatile String serverName = "StandInNAS";
    public volatile String modelName = "TS-X53";
    public volatile String displayModelName = "TS-453";
    public volatile String firmwareVersion = "5.1.0";
    public volatile String firmwareBuild = "20240101";
    public volatile String cuid = "CUID" + Long.toHexString(RANDOM.nextLong());
    public volatile String mac0 = "00:08:9B:00:00:01";
    public volatile boolean webFileManagerEnabled = true;
    public final int emergencyTryLimit = 5;
    private volatile DatagramSocket searchSocket;
    private final StandInNas nas;

    private NasCgi(StandInNas nas) {
        this.nas = nas;
        addAccount("admin", "admin", true);
        packages.put("NotesStation3", new Package("NotesStation3", "Notes Station 3", "3.9.6", true));
        pools.add(new Pool(1, 4_000_000_000_000L, 1_000_000_000_000L));
    }

    public static void install(StandInNas nas) {
        NasCgi cgi = new NasCgi(nas);
        INSTANCES.put(nas, cgi);
        nas.handle("/cgi-bin/authLogin.cgi", cgi::authLogin);
        nas.handle("/cgi-bin/authLogout.cgi", cgi::authLogout);
        nas.handle("/cgi-bin/filemanager/utilRequest.cgi", cgi::utilRequest);
        nas.handle("/cgi-bin/filemanager/qsyncPrepare.cgi", ex -> json(ex, "{\"MAC0\":\"" + cgi.mac0.replace(":", "") + "\"}"));
        nas.handle("/cgi-bin/sys/sysRequest.cgi", cgi::sysRequest);
        nas.handle("/cgi-bin/application/appRequest.cgi", cgi::appRequest);
        nas.handle("/cgi-bin/disk/disk_manage.cgi", cgi::diskManage);
        nas.handle("/cgi-bin//disk/disk_manage.cgi", cgi::diskManage);
        nas.handle("/cgi-bin/userConfig.cgi", cgi::userConfig);
    }

    public static NasCgi of(StandInNas nas) {
        return INSTANCES.get(nas);
    }

    /** For the notes server: whether a sid was given by a login on any running stand-in and is still open. */
    public static boolean isValidSid(String sid) {
        return userOfSid(sid) != null;
    }

    /** The user that a sid belongs to, or null. */
    public static String userOfSid(String sid) {
        if (sid == null || sid.isEmpty()) return null;
        for (NasCgi cgi : INSTANCES.values()) {
            String user = cgi.sessions.get(sid);
            if (user != null) return user;
        }
        return null;
    }

    public Account addAccount(String name, String password, boolean admin) {
        Account account = new Account(name, password, admin);
        accounts.put(name.toLowerCase(), account);
        return account;
    }

    public Account account(String name) {
        return name == null ? null : accounts.get(name.toLowerCase());
    }

    public int openSessions() {
        return sessions.size();
    }

    // ---- authLogin.cgi -------------------------------------------------------------------

    private void authLogin(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        StringBuilder xml = new StringBuilder();
        String user = p.get("user");
        if (user == null) {
            // a probe, or a sid check
            String sidUser = sessions.get(p.getOrDefault("sid", ""));
            if (sidUser != null) {
                xml.append(tag("authPassed", "1")).append(tag("authSid", p.get("sid")))
                        .append(tag("isAdmin", account(sidUser).admin ? "1" : "0")).append(tag("username", sidUser));
            } else {
                xml.append(tag("authPassed", "0"));
            }
            xml.append(deviceInfo());
            reply(ex, xml);
            return;
        }
        Account account = account(user);
        String via = null;
        if (account != null) {
            if (p.containsKey("pwd") && account.password.equals(decodePwd(p.get("pwd")))) via = "pwd";
            else if (p.containsKey("qtoken") && account.name.equals(qtokens.get(p.get("qtoken")))) via = "qtoken";
            else if (p.containsKey("sid") && account.name.equals(sessions.get(p.get("sid")))) via = "sid";
        }
        if (via == null) {
            xml.append(tag("authPassed", "0")).append(tag("need_2sv", "0")).append(deviceInfo());
            reply(ex, xml);
            return;
        }
        if ("pwd".equals(via) && account.forceTwoStep && !account.twoStep) {
            xml.append(tag("authPassed", "0")).append(tag("force_2sv", "1")).append(deviceInfo());
            reply(ex, xml);
            return;
        }
        if ("pwd".equals(via) && account.twoStep) {
            if ("1".equals(p.get("send_mail"))) {
                if (account.lostPhone == 1) {
                    account.emergencyTries++; // a mailed code uses up one emergency try
                    account.mailedCode = String.format("%06d", RANDOM.nextInt(1_000_000));
                    account.mailbox.add(account.mailedCode);
                    xml.append(tag("send_result", "1"));
                } else {
                    xml.append(tag("send_result", "2"));
                }
                xml.append(tag("authPassed", "0")).append(twoStepInfo(account));
                reply(ex, xml);
                return;
            }
            if ("1".equals(p.get("get_question"))) {
                xml.append(tag("authPassed", "0")).append(tag("security_question_no", String.valueOf(account.securityQuestionNo)));
                xml.append(tag(account.securityQuestionNo == 4 ? "security_question_text" : "system_question_text", account.securityQuestion));
                reply(ex, xml);
                return;
            }
            boolean passed = false;
            if (p.containsKey("security_code")) {
                String code = p.get("security_code");
                passed = !code.isEmpty() && (code.equals(account.authenticatorCode) || code.equals(account.mailedCode));
            } else if (p.containsKey("security_answer")) {
                passed = !account.securityAnswer.isEmpty() && account.securityAnswer.equalsIgnoreCase(p.get("security_answer").trim());
            }
            if (!passed) {
                if (p.containsKey("security_code") || p.containsKey("security_answer")) account.emergencyTries++;
                xml.append(tag("authPassed", "0")).append(tag("need_2sv", "1")).append(twoStepInfo(account)).append(deviceInfo());
                reply(ex, xml);
                return;
            }
            account.mailedCode = "";
            account.emergencyTries = 0;
        }
        String sid = "sid".equals(via) ? p.get("sid") : newToken(8);
        sessions.put(sid, account.name);
        xml.append(tag("authPassed", "1")).append(tag("authSid", sid)).append(tag("username", account.name))
                .append(tag("isAdmin", account.admin ? "1" : "0")).append(tag("need_2sv", "0"));
        if ("pwd".equals(via) && (!account.twoStep || "1".equals(p.get("remme")) || !p.containsKey("remme"))) {
            String qtoken = newToken(16);
            qtokens.put(qtoken, account.name);
            xml.append(tag("qtoken", qtoken));
        }
        xml.append(deviceInfo());
        reply(ex, xml);
    }

    private String twoStepInfo(Account account) {
        return tag("lost_phone", String.valueOf(account.lostPhone))
                + tag("emergency_try_count", String.valueOf(account.emergencyTries))
                + tag("emergency_try_limit", String.valueOf(emergencyTryLimit));
    }

    private String deviceInfo() {
        return tag("hostname", serverName) + tag("modelName", modelName) + tag("internalModelName", modelName)
                + tag("displayModelName", displayModelName) + tag("DeviceModelName", displayModelName)
                + tag("cuid", cuid) + tag("is_zfs", "0") + tag("QWebPort", String.valueOf(nas.port()))
                + tag("QWebSSLPort", String.valueOf(nas.sslPort())) + tag("wfmPort", String.valueOf(nas.port()))
                + tag("wfmSSLPort", String.valueOf(nas.sslPort()))
                + "<firmware>" + tag("version", firmwareVersion) + tag("number", firmwareVersion)
                + tag("build", firmwareBuild) + "</firmware>";
    }

    private void authLogout(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        String sid = p.getOrDefault("sid", "");
        boolean known = sessions.remove(sid) != null;
        reply(ex, new StringBuilder(tag("authPassed", "0")).append(tag("logout", known ? "1" : "0")));
    }

    // ---- system and package queries -----------------------------------------------------

    private void utilRequest(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        String func = p.getOrDefault("func", "");
        if (func.isEmpty()) {
            json(ex, "{\"version\":\"" + firmwareVersion + "\"}");
        } else if (!isValidLocal(p.get("sid"))) {
            json(ex, "{\"status\":3}");
        } else if ("get_sys_setting".equals(func)) {
            json(ex, "{\"status\":1,\"cloud_link_enable\":0,\"SSL\":1,\"SSLForce\":" + (nas.requireHttps ? 1 : 0) + ",\"rtt_support\":0,"
                    + "\"show_qsync\":0,\"qsync_version\":\"\",\"qsirch_enable\":0,\"transcode_server_status\":0,"
                    + "\"video_enable\":0,\"video_version\":\"\",\"func_bits\":0}");
        } else {
            json(ex, "{\"status\":0}");
        }
    }

    private void sysRequest(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        if (!isValidLocal(p.get("sid"))) {
            reply(ex, new StringBuilder(tag("authPassed", "0")));
            return;
        }
        StringBuilder xml = new StringBuilder(tag("authPassed", "1"));
        if ("net_setting".equals(p.get("subfunc"))) {
            xml.append(tag("NetworkNumber", "1")).append(tag("macAddress", mac0))
                    .append("<AllMacAddress>").append(tag("eth0", mac0)).append("</AllMacAddress>");
        } else if ("sys_setting".equals(p.get("subfunc"))) {
            xml.append("<func><ownContent><system>").append(tag("SSL", "1")).append(tag("SSLForce", nas.requireHttps ? "1" : "0"))
                    .append("</system></ownContent></func>");
        }
        reply(ex, xml);
    }

    /**
     * appRequest.cgi. subfunc=qpkg: apply=10 lists the packages, apply=3&qname= enables one,
     * apply=8&qname=[&vol_id=] installs one (enabled), apply=12&qname= tells its install state
     * (updateStatus 3 = installed). subfunc=web_file_mgmt&apply=1 enables the web file manager.
     */
    private void appRequest(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        if (!isValidLocal(p.get("sid"))) {
            reply(ex, new StringBuilder(tag("authPassed", "0")));
            return;
        }
        StringBuilder xml = new StringBuilder(tag("authPassed", "1"));
        String subfunc = p.getOrDefault("subfunc", "");
        String apply = p.getOrDefault("apply", "");
        String qname = p.getOrDefault("qname", "");
        if ("web_file_mgmt".equals(subfunc) && "1".equals(apply)) {
            webFileManagerEnabled = true;
        } else if ("qpkg".equals(subfunc)) {
            synchronized (packages) {
                Package target = packages.get(qname);
                if ("3".equals(apply)) {
                    if (target != null) target.enabled = true;
                    xml.append(tag("result", target != null ? "0" : "-1"));
                } else if ("8".equals(apply)) {
                    if (target == null && !qname.isEmpty()) {
                        packages.put(qname, new Package(qname, qname, availableVersion(qname), true));
                    } else if (target != null) {
                        target.version = availableVersion(qname);
                        target.enabled = true;
                    }
                    xml.append(tag("result", qname.isEmpty() ? "-1" : "0"));
                } else if ("12".equals(apply)) {
                    xml.append(tag("updateStatus", target != null ? "3" : "0"));
                } else {
                    xml.append(tag("platform", "x86_64")).append("<func><ownContent>");
                    for (Package pkg : packages.values()) {
                        xml.append("<qItem>").append(tag("name", pkg.name)).append(tag("displayName", pkg.displayName))
                                .append(tag("installPath", "/share/CACHEDEV1_DATA/.qpkg/" + pkg.name))
                                .append(tag("enable", pkg.enabled ? "TRUE" : "FALSE")).append(tag("installed", "1"))
                                .append(tag("status", "complete")).append(tag("version", pkg.version)).append("</qItem>");
                    }
                    xml.append("</ownContent></func>");
                }
            }
        }
        reply(ex, xml);
    }

    /** The version the app center would install of a package. */
    public final Map<String, String> appCenter = new ConcurrentHashMap<>(Map.of("NotesStation3", "3.9.6"));

    private String availableVersion(String qname) {
        return appCenter.getOrDefault(qname, "1.0.0");
    }

    private void diskManage(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        if (!isValidLocal(p.get("sid"))) {
            reply(ex, new StringBuilder(tag("authPassed", "0")));
            return;
        }
        if ("localVolumeInfo".equals(p.get("store"))) {
            StringBuilder json = new StringBuilder("[");
            for (Pool pool : pools) {
                if (json.length() > 1) json.append(',');
                long gb = 1_000_000_000L;
                json.append("{\"volume_id\":").append(pool.id).append(",\"volume_unit\":\"GB\",\"volume_name\":\"DataVol")
                        .append(pool.id).append("\",\"volume_status\":0,\"volume_avail\":1,\"volume_ui_type\":1,\"capacity\":")
                        .append(pool.capacityBytes / gb).append(",\"free_size\":").append((pool.capacityBytes - pool.allocatedBytes) / gb)
                        .append(",\"used_size\":").append(pool.allocatedBytes / gb).append(",\"volume_lock\":0}");
            }
            json(ex, json.append(']').toString());
            return;
        }
        StringBuilder xml = new StringBuilder(tag("authPassed", "1")).append("<Pool_Index>");
        String only = p.get("poolID");
        for (Pool pool : pools) {
            if (only != null && !only.equals(String.valueOf(pool.id))) continue;
            xml.append("<row>").append(tag("poolID", String.valueOf(pool.id)));
            if ("poolInfo".equals(p.get("store"))) {
                long free = pool.capacityBytes - pool.allocatedBytes;
                xml.append(tag("pool_status", "0")).append(tag("pool_type", "1"))
                        .append(tag("capacity_bytes", String.valueOf(pool.capacityBytes)))
                        .append(tag("allocated_bytes", String.valueOf(pool.allocatedBytes)))
                        .append(tag("freesize_bytes", String.valueOf(free)))
                        .append(tag("pool_capacity", String.valueOf(pool.capacityBytes)))
                        .append(tag("pool_allocated", String.valueOf(pool.allocatedBytes)))
                        .append(tag("pool_freesize", String.valueOf(free)));
            }
            xml.append("</row>");
        }
        reply(ex, xml.append("</Pool_Index>"));
    }

    /** userConfig.cgi?func=outputBgImgTh&sid=: the logged-in user's picture (404 when the user has none). */
    private void userConfig(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        String user = sessions.get(p.getOrDefault("sid", ""));
        byte[] picture = user == null ? null : account(user).picture;
        if (picture == null) {
            StandInNas.reply(ex, user == null ? 403 : 404, "text/plain", "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, picture.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(picture);
        }
    }

    // ---- LAN search --------------------------------------------------------------------

    /**
     * Answers LAN search requests on a UDP port of 127.0.0.1 (0 = a free one) and returns the port:
     * a request whose header holds 'C','l' at bytes 6..7 gets a reply with 'S','e' there, this
     * box's MAC and command id 1 in the header, then its tags (name, firmware, model, ports). The
     * app's search is pointed here by the system properties lanmetro.udp.broadcast.address and
     * lanmetro.udp.search.port.
     */
    public synchronized int startSearchResponder(int port) throws IOException {
        if (searchSocket != null) return searchSocket.getLocalPort();
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        searchSocket = socket;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    if (in.getLength() >= 8 && buf[6] == 'C' && buf[7] == 'l') {
                        byte[] out = searchReply();
                        socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-udp-search");
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    public synchronized void stopSearchResponder() {
        if (searchSocket != null) searchSocket.close();
        searchSocket = null;
    }

    /** Header: preamble of 8 bytes ('S','e' at 6..7), then the MAC (6 bytes), the command id (2 bytes); then tags: id (2 bytes), length (2 bytes), value. */
    byte[] searchReply() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] preamble = {0, 0, 0, 0, 0, 0, 'S', 'e'};
        out.write(preamble, 0, preamble.length);
        for (String part : mac0.split(":")) out.write(Integer.parseInt(part, 16));
        out.write(0);
        out.write(1); // command id 1 (2 bytes): server information
        searchTag(out, 1, serverName);
        searchTag(out, 2, firmwareVersion);
        searchTag(out, 40, modelName);
        searchTag(out, 41, modelName);
        searchTag(out, 73, displayModelName);
        searchTag(out, 32, "1");
        searchTag(out, 53, String.valueOf(nas.port()));
        searchTag(out, 263, "0");
        return out.toByteArray();
    }

    private static void searchTag(java.io.ByteArrayOutputStream out, int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        out.write((id >> 8) & 0xff);
        out.write(id & 0xff);
        out.write((v.length >> 8) & 0xff);
        out.write(v.length & 0xff);
        out.write(v, 0, v.length);
    }

    // ---- helpers -------------------------------------------------------------------------

    private boolean isValidLocal(String sid) {
        return sid != null && sessions.containsKey(sid);
    }

    private static String decodePwd(String pwd) {
        try {
            // the app puts the Base64 text into the query unescaped, so a '+' arrives as a space
            return new String(Base64.getDecoder().decode(pwd.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String newToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value;
        return "<" + name + "><![CDATA[" + v + "]]></" + name + ">";
    }

    private static void reply(HttpExchange ex, CharSequence body) throws IOException {
        StandInNas.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><QDocRoot version=\"1.0\">" + body + "</QDocRoot>");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StandInNas.reply(ex, 200, "application/json", body);
    }
}
