// Stand-in for the vendor's cloud (account sign-in, user info, device lists, cloud-link lookup), which can't be had here: an HTTPS server on loopback that signs in the users it was given and answers from the devices it was told of.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs a loopback HTTPS server that issues random access and refresh tokens to the users it was
 * given and answers profile, organization and device queries from the devices it was told of. All
 * handlers share the users, devices, organizations and token maps under this object's lock. Each
 * route logs the request first, turns a runtime or JSON failure into a 500 reply, and always
 * closes the exchange. Tokens come from the sign-in form, which puts them in the redirect
 * fragment, or from the token grants; signing out drops every token of that user. The server's
 * certificate is made once per JVM and installed as the JVM's default TLS context. A device's
 * owner, sharing and organization decide which device list shows it, and share or
 * addToOrganization must come after the device and user they name are added.
 */
public class StandInCloud {
    /** The setting that the app's cloud requests read (scheme://host:port of the cloud). */
    public static final String URL_PROPERTY = "lanmetro.cloud.url";

    /** Error code of the cloud for a token it does not know. */
    static final int INVALID_TOKEN = 1013001;

    public static class User {
        public final String userId, email, password, displayName;
        final Set<String> organizations = new LinkedHashSet<>();

        User(String userId, String email, String password, String displayName) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.displayName = displayName;
        }
    }

    public static class Device {
        public final String id = UUID.randomUUID().toString();
        public final String name, owner, host;
        public final int port;
        final Set<String> sharedWith = new LinkedHashSet<>();
        String organization = "";

        Device(String name, String owner, String host, int port) {
            this.name = name;
            this.owner = owner;
            this.host = host;
            this.port = port;
        }
    }

    private final HttpsServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> organizations = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final List<String> signedOut = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private StandInCloud(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts the stand-in on 127.0.0.1 with a free port, makes this JVM trust its certificate (as a
     * phone trusts the real cloud's) and points the app's cloud hosts at it.
     */
    public static StandInCloud start() throws IOException {
        SSLContext context = sslContext();
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(context));
        s.setExecutor(Executors.newCachedThreadPool());
        StandInCloud cloud = new StandInCloud(s);
        cloud.route("/oauth/authorize", cloud::authorize);
        cloud.route("/oauth/token", cloud::token);
        cloud.route("/oauth/signout", cloud::signOut);
        cloud.route("/v1.2/me", cloud::me);
        cloud.route("/v1.2/device", cloud::device);
        cloud.route("/v1.1/utility/geo/search", ex -> json(ex, ok(new JSONObject().put("public_ip", "127.0.0.1"))));
        s.start();
        System.setProperty(URL_PROPERTY, cloud.url());
        return cloud;
    }

    /** Hangs a handler on a path prefix; an exception in it answers 500. */
    public void handle(String pathPrefix, HttpHandler handler) {
        route(pathPrefix, handler::handle);
    }

    private interface Route {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private void route(String pathPrefix, Route handler) {
        server.createContext(pathPrefix, exchange -> {
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            try {
                handler.handle(exchange);
            } catch (RuntimeException | JSONException e) {
                StandInNas.reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server; the setting keeps naming this address, so a late request finds it closed. */
    public void stop() {
        server.stop(0);
    }

    // ---- what the stand-in is given

    public synchronized void addUser(String userId, String email, String password, String displayName) {
        users.put(userId, new User(userId, email, password, displayName));
    }

    /** A device that owner registered, reachable on the local network at host:port. */
    public synchronized Device addDevice(String name, String owner, String host, int port) {
        Device d = new Device(name, owner, host, port);
        devices.put(name, d);
        return d;
    }

    public synchronized void share(String deviceName, String userId) {
        devices.get(deviceName).sharedWith.add(userId);
    }

    /** Puts the device in the organization (made when new) and the user among its members. */
    public synchronized void addToOrganization(String organization, String deviceName, String memberUserId) {
        organizations.putIfAbsent(organization, UUID.randomUUID().toString());
        devices.get(deviceName).organization = organization;
        users.get(memberUserId).organizations.add(organization);
    }

    /** The user an "Authorization: Bearer" header (or a bare token) belongs to, or null. */
    public synchronized User userOfToken(String authorization) {
        String id = ownerOfToken(authorization);
        return id == null ? null : users.get(id);
    }

    /** The user id of a token, "" for the app's own token (client credentials), null for none. */
    private synchronized String ownerOfToken(String authorization) {
        if (authorization == null) return null;
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        return accessTokens.get(token);
    }

    /** The requests received so far ("GET /v1.2/me?"), oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The access tokens that were signed out, oldest first. */
    public synchronized List<String> signedOutTokens() {
        return new ArrayList<>(signedOut);
    }

    // ---- account

    /** The sign-in page: GET shows the form, POST checks it and sends the browser back with tokens. */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInNas.params(ex);
        String clientId = p.getOrDefault("client_id", ""), redirect = p.getOrDefault("redirect_uri", "");
        if (clientId.isEmpty() || redirect.isEmpty()) {
            StandInNas.reply(ex, 400, "text/html", "<html><body><p>Unknown application or redirect.</p></body></html>");
            return;
        }
        String error = "";
        if ("POST".equals(ex.getRequestMethod())) {
            User user = findUser(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            if (user != null) {
                String[] tokens = issue(user);
                ex.getResponseHeaders().set("Location", redirect + "#access_token=" + enc(tokens[0])
                        + "&refresh_token=" + enc(tokens[1]) + "&token_type=bearer&expires_in=3600");
                ex.sendResponseHeaders(302, -1);
                return;
            }
            error = "<p>The account or password is wrong.</p>";
        }
        String hint = p.getOrDefault("login_hint", "");
        StandInNas.reply(ex, 200, "text/html", "<html><body><h1>Sign in</h1>" + error
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + attr(clientId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + attr(redirect) + "\">"
                + "<input name=\"username\" value=\"" + attr(hint) + "\"><input type=\"password\" name=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    /** The token endpoint: password, refresh_token and client_credentials grants. */
    private void token(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = StandInNas.params(ex);
        String grant = p.getOrDefault("grant_type", "");
        User user = null;
        synchronized (this) {
            if ("password".equals(grant)) {
                user = findUser(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            } else if ("refresh_token".equals(grant)) {
                String id = refreshTokens.get(p.getOrDefault("refresh_token", ""));
                if (id == null) {
                    json(ex, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid refresh token"));
                    return;
                }
                user = users.get(id);
            } else if ("client_credentials".equals(grant) && !p.getOrDefault("client_id", "").isEmpty()) {
                String token = UUID.randomUUID().toString();
                accessTokens.put(token, "");
                json(ex, new JSONObject().put("access_token", token).put("token_type", "bearer"));
                return;
            }
        }
        if (user == null) {
            json(ex, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid credentials"));
            return;
        }
        String[] tokens = issue(user);
        json(ex, new JSONObject().put("access_token", tokens[0]).put("refresh_token", tokens[1]).put("token_type", "bearer"));
    }

    private void signOut(HttpExchange ex) throws IOException, JSONException {
        String token = StandInNas.params(ex).getOrDefault("access_token", "");
        synchronized (this) {
            String id = accessTokens.remove(token);
            if (id != null) {
                refreshTokens.values().removeIf(id::equals);
                accessTokens.values().removeIf(id::equals);
                signedOut.add(token);
            }
        }
        json(ex, ok(new JSONObject()));
    }

    /** /v1.2/me (the user's profile) and /v1.2/me/organization (the organizations the user is in). */
    private void me(HttpExchange ex) throws IOException, JSONException {
        User user = userOfToken(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            json(ex, new JSONObject().put("code", INVALID_TOKEN).put("message", "Invalid access token"));
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/v1.2/me/organization")) {
            JSONArray result = new JSONArray();
            synchronized (this) {
                for (String name : user.organizations) {
                    result.put(new JSONObject().put("organization_id", organizations.get(name)).put("name", name)
                            .put("users", new JSONArray().put(new JSONObject().put("id", user.userId)
                                    .put("qid", user.email).put("email", user.email).put("display_name", user.displayName)
                                    .put("status", "accepted").put("is_owner", false))));
                }
            }
            json(ex, ok(result));
            return;
        }
        json(ex, ok(new JSONObject()
                .put("user_id", user.userId)
                .put("display_name", user.displayName)
                .put("emails", new JSONArray().put(new JSONObject().put("email", user.email).put("is_primary", true).put("is_verified", true)))
                .put("phones", new JSONArray())
                .put("site", "global")));
    }

    /**
     * /v1.2/device (the user's own devices, or with organization_id those of the user's
     * organizations), /v1.2/device/sharedtome, /v1.2/device/search?device_name= (the cloud-link
     * lookup of one name) and /v1.2/device/{id}/network (that device's addresses).
     */
    private void device(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        // a device is found by its name (and its addresses read) with any token, the app's own too
        boolean byName = path.startsWith("/v1.2/device/search") || path.endsWith("/network");
        String owner = ownerOfToken(ex.getRequestHeaders().getFirst("Authorization"));
        User user = owner == null ? null : users.get(owner);
        if (owner == null || (user == null && !byName)) {
            json(ex, new JSONObject().put("code", INVALID_TOKEN).put("message", "Invalid access token"));
            return;
        }
        Map<String, String> p = StandInNas.params(ex);
        JSONArray result = new JSONArray();
        synchronized (this) {
            if (path.endsWith("/network")) {
                String id = path.substring("/v1.2/device/".length(), path.length() - "/network".length());
                Device d = null;
                for (Device each : devices.values()) {
                    if (each.id.equals(id)) d = each;
                }
                if (d == null) {
                    StandInNas.reply(ex, 404, "application/json", new JSONObject().put("code", 1020001).put("message", "No such device").toString());
                    return;
                }
                json(ex, ok(new JSONObject().put("resources", new JSONArray()
                        .put(new JSONObject().put("type", "lan_ip").put("protocol", "http").put("port", d.port).put("ipv4", d.host)))));
                return;
            }
            for (Device d : devices.values()) {
                boolean wanted;
                if (path.startsWith("/v1.2/device/sharedtome")) {
                    wanted = d.sharedWith.contains(user.userId);
                } else if (path.startsWith("/v1.2/device/search")) {
                    wanted = d.name.equalsIgnoreCase(p.getOrDefault("device_name", ""));
                } else if (p.containsKey("organization_id")) {
                    String org = p.get("organization_id");
                    wanted = user.organizations.contains(d.organization)
                            && ("all".equals(org) || org.equals(organizations.get(d.organization)));
                } else {
                    wanted = d.owner.equals(user.userId);
                }
                if (wanted) result.put(deviceJson(d));
            }
        }
        json(ex, ok(result));
    }

    private JSONObject deviceJson(Device d) throws JSONException {
        JSONObject device = new JSONObject().put("device_id", d.id).put("device_name", d.name)
                .put("info", new JSONObject().put("host_name", d.name).put("device_type", "NAS")
                        .put("lan_ips", new JSONArray().put(new JSONObject().put("ipv4", d.host))))
                .put("local_services", new JSONArray()
                        .put(new JSONObject().put("service_name", "WebAdministration").put("protocol", "http")
                                .put("internal_port", d.port).put("external_port", d.port)));
        if (!d.organization.isEmpty()) {
            device.put("organization_id", organizations.get(d.organization)).put("organization_name", d.organization);
        }
        return device;
    }

    // ---- helpers

    private synchronized User findUser(String account, String password) {
        for (User u : users.values()) {
            if ((u.email.equalsIgnoreCase(account) || u.userId.equals(account)) && u.password.equals(password)) return u;
        }
        return null;
    }

    private synchronized String[] issue(User user) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user.userId);
        refreshTokens.put(refresh, user.userId);
        return new String[] {access, refresh};
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result);
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        StandInNas.reply(ex, 200, "application/json", body.toString());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static SSLContext shared;

    /**
     * A self-signed certificate for 127.0.0.1 (made once with the JDK's keytool), served by the
     * stand-in and trusted by this JVM's HTTPS connections next to the usual authorities.
     */
    private static synchronized SSLContext sslContext() throws IOException {
        if (shared != null) return shared;
        try {
            KeyStore keys = StandInNas.load(StandInNas.selfSignedStore("standin", "CN=127.0.0.1", "san=ip:127.0.0.1,dns:localhost"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            X509Certificate own = (X509Certificate) keys.getCertificate("standin");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager usual = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager trust = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    usual.checkClientTrusted(chain, type);
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    if (chain.length > 0 && chain[0].equals(own)) return;
                    usual.checkServerTrusted(chain, type);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return usual.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), new TrustManager[] {trust}, null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            shared = context;
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
