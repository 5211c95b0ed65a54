// Stand-in for the notes server on the NAS (under /ns): sessions from the NAS login, sites, notebooks,
// sections, notes (content, version, images), tags, tasks, shares, public links, contacts and the trash,
// kept as state per user; checks the QNSID cookie and the X-Auth headers the way the app sends them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesServer {
    public static final int NB_TYPE_NORMAL = 60002;
    private static final Map<StandInNas, NotesServer> INSTANCES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern SESSION = Pattern.compile("(QNSID|qnote_session)=(\\w+)");

    public static class Site {
        public final String connectionName, mountUserId, connectionId, type, userSite, host, port, username;

        Site(String connectionName, String mountUserId, String connectionId, String type, String userSite, String host,
             String port, String username) {
            this.connectionName = connectionName;
            this.mountUserId = mountUserId;
            this.connectionId = connectionId;
            this.type = type;
            this.userSite = userSite;
            this.host = host;
            this.port = port;
            this.username = username;
        }
    }

    public static class Notebook {
        public final String id;
        public volatile String name;
        public volatile boolean enabled = true;
        public volatile boolean isDefault;
        public volatile String createTime, updateTime;
        public volatile int ver = 1;

        Notebook(String id, String name) {
            this.id = id;
            this.name = name;
            createTime = updateTime = now();
        }
    }

    public static class Section {
        public final String id;
        public volatile String nbId, name;
        public volatile boolean enabled = true;
        public volatile boolean isDefault;
        public volatile String createTime, updateTime;
        public volatile int ver = 1;

        Section(String id, String nbId, String name) {
            this.id = id;
            this.nbId = nbId;
            this.name = name;
            createTime = updateTime = now();
        }
    }

    public static class Note {
        public final String id;
        public volatile String secId, nbId, name, content, summary = "", coverUrl = "", userColor = "";
        public volatile int version = 1;
        public volatile int ver = 1;
        public volatile boolean enabled = true, trashed, isDefault;
        public volatile String password; // set while encrypted
        public volatile String createTime, updateTime;
        public final List<String> tagIds = new ArrayList<>();
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();

        Note(String id, String secId, String nbId, String name, String content) {
            this.id = id;
            this.secId = secId;
            this.nbId = nbId;
            this.name = name;
            this.content = content;
            createTime = updateTime = now();
        }

        /** Marks a change the way the summary and version show it. */
        public void touch() {
            updateTime = now();
            ver++;
        }
    }

    public static class Task {
        public final String id;
        public volatile String noteId, content, rawContent;
        public volatile int checked;
        public volatile String createTime, updateTime;

        Task(String id, String noteId, String content, int checked) {
            this.id = id;
            this.noteId = noteId;
            this.content = content;
            this.rawContent = content;
            this.checked = checked;
            createTime = updateTime = now();
        }
    }

    /** Everything that one user keeps on the notes server. */
    public static class Store {
        public final String user;
        public final String userId;
        public final Map<String, Site> sites = new LinkedHashMap<>();
        public final Map<String, Notebook> notebooks = new LinkedHashMap<>();
        public final Map<String, Section> sections = new LinkedHashMap<>();
        public final Map<String, Note> notes = new LinkedHashMap<>();
        public final Map<String, String> tags = new LinkedHashMap<>(); // id -> name
        public final Map<String, Task> tasks = new LinkedHashMap<>();
        public final List<JsonObject> myShares = new ArrayList<>();
        public final List<JsonObject> sharedWithMe = new ArrayList<>();
        public final List<JsonObject> publicLinks = new ArrayList<>();
        public final List<String> tempNoteIds = new ArrayList<>();
        public volatile String defaultNbId, defaultSecId;

        Store(String user, String userId) {
            this.user = user;
            this.userId = userId;
        }

        public Site defaultSite() {
            return sites.values().iterator().next();
        }
    }

    public final Map<String, Store> stores = new ConcurrentHashMap<>(); // user -> store
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session value -> user
    public volatile String serverStatus = "success";
    public volatile int progress = 100;
    public volatile String androidLowestVersion = "1.0.0";
    public volatile String editorVersion = "3.6.0";
    private final StandInNas nas;
    private static int nextId = 1000; // one count for every stand-in of the process: ids stay unique across mounted sites
    /** Connection id -> the store of a user of this notes server that another notes server mounted as a site. */
    private final Map<String, Store> mounts = new ConcurrentHashMap<>();
    /** Connection id -> the notes server that holds a site mounted here. */
    private final Map<String, NotesServer> mountedOn = new ConcurrentHashMap<>();

    private NotesServer(StandInNas nas) {
        this.nas = nas;
    }

    public static void install(StandInNas nas) {
        NotesServer server = new NotesServer(nas);
        INSTANCES.put(nas, server);
        // the NAS side of the notes app: the notes package needs the container package beside it
        NasCgi cgi = NasCgi.of(nas);
        if (cgi != null) {
            synchronized (cgi.packages) {
                cgi.packages.putIfAbsent("container-station",
                        new NasCgi.Package("container-station", "Container Station", "2.6.7", true));
            }
        }
        nas.handle("/ns/", server::handle);
        // image sources in note content are relative ("/{note_id}/image/{file}"); some loaders put them after the root
        nas.handle("/", ex -> {
            Matcher m = Pattern.compile("/([^/]+)/(image|attachment)/([^/]+)").matcher(ex.getRequestURI().getPath());
            if ("GET".equals(ex.getRequestMethod()) && m.matches()) {
                server.noteFile(ex, m.group(1), m.group(2), m.group(3));
            } else {
                StandInNas.reply(ex, 404, "text/plain", "");
            }
        });
    }

    public static NotesServer of(StandInNas nas) {
        return INSTANCES.get(nas);
    }

    /** The store of a NAS user, made with a default notebook, section and note on first use. */
    public synchronized Store store(String user) {
        Store s = stores.get(user.toLowerCase());
        if (s == null) {
            s = new Store(user, "u" + newId());
            // the user's own site has no connection id: the app keeps its notes under a NULL one and sends it no X-Auth headers
            s.sites.put("local", new Site(nasName(), s.userId, null, "Default", user, nas.host(),
                    String.valueOf(nas.port()), user));
            Notebook nb = addNotebook(s, "My Notebook");
            nb.isDefault = true;
            Section sec = firstSection(s, nb);
            sec.isDefault = true;
            s.defaultNbId = nb.id;
            s.defaultSecId = sec.id;
            stores.put(user.toLowerCase(), s);
        }
        return s;
    }

    public synchronized Notebook addNotebook(Store s, String name) {
        Notebook nb = new Notebook("nb" + newId(), name);
        s.notebooks.put(nb.id, nb);
        return nb;
    }

    public synchronized Section addSection(Store s, String nbId, String name) {
        Section sec = new Section("sec" + newId(), nbId, name);
        s.sections.put(sec.id, sec);
        return sec;
    }

    public synchronized Note addNote(Store s, String secId, String name, String content) {
        return addNote(s, "n" + newId(), secId, name, content);
    }

    private synchronized Note addNote(Store s, String id, String secId, String name, String content) {
        Section sec = s.sections.get(secId);
        Note note = new Note(id, secId, sec == null ? null : sec.nbId, name, content == null ? emptyContent() : content);
        s.notes.put(note.id, note);
        if (sec != null) {
            sec.updateTime = now();
        }
        return note;
    }

    private Section firstSection(Store s, Notebook nb) {
        Section sec = addSection(s, nb.id, "New section");
        addNote(s, sec.id, "New note", null);
        return sec;
    }

    private static synchronized int newId() {
        return nextId++;
    }

    private String nasName() {
        NasCgi cgi = NasCgi.of(nas);
        return cgi == null ? "NAS" : cgi.serverName;
    }

    // ---- dispatch ------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ns".length());
        String method = ex.getRequestMethod();
        if (path.equals("/api/v2/system/status")) {
            json(ex, 200, obj("status", serverStatus).put("progress", progress).o);
            return;
        }
        Map<String, String> p = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        StandInNas.parse(ex.getRequestURI().getRawQuery(), p);
        if (!"GET".equals(method)) {
            body = StandInNas.body(ex);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                StandInNas.parse(new String(body, StandardCharsets.UTF_8), p);
            }
        }
        if (path.equals("/api/v2/user/loginid") && "POST".equals(method)) {
            loginid(ex, p);
            return;
        }
        if (path.equals("/api/v2/user/cloud") && "POST".equals(method)) {
            cloudLogin(ex, p);
            return;
        }
        Matcher file = Pattern.compile("(?:/api/v2/note)?/([^/]+)/(image|attachment)/([^/]+)").matcher(path);
        if ("GET".equals(method) && file.matches()) {
            // a note's images are fetched by their address alone (the app's image loaders send no session)
            noteFile(ex, file.group(1), file.group(2), file.group(3));
            return;
        }
        Store s = authorize(ex);
        if (s == null) {
            json(ex, 401, obj("status", 401).put("message", "not logged in").o);
            return;
        }
        synchronized (s) {
            route(ex, s, method, path, p, body, type);
        }
    }

    /** The user of the session cookie; the X-Auth headers, when sent, must name one of the user's sites. */
    private Store authorize(HttpExchange ex) {
        // a site mounted on another notes server: its connection id, with its (empty) mount user id, stands for the user
        String mountToken = ex.getRequestHeaders().getFirst("X-Auth-Token");
        Store mounted = mountToken == null ? null : mounts.get(mountToken);
        if (mounted != null && "".equals(ex.getRequestHeaders().getFirst("X-Auth-Userid"))) return mounted;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        Matcher m = SESSION.matcher(cookie);
        String user = null;
        while (m.find() && user == null) user = sessions.get(m.group(2));
        if (user == null) return null;
        Store s = store(user);
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        String userId = ex.getRequestHeaders().getFirst("X-Auth-Userid");
        if (token != null || userId != null) {
            Site site = token == null ? null : s.sites.get(token);
            if (site == null || !site.mountUserId.equals(userId)) return null;
        }
        return s;
    }

    private void route(HttpExchange ex, Store s, String method, String path, Map<String, String> p, byte[] body,
                       String type) throws IOException {
        String[] seg = path.substring("/api/v2/".length() <= path.length() ? "/api/v2/".length() : 0).split("/");
        String key = method + " " + path.replaceAll("^/api/v2", "");
        String a = seg.length > 0 ? seg[0] : "";
        String id = seg.length > 1 ? seg[1] : null;
        String sub = seg.length > 2 ? seg[2] : null;
        switch (a) {
            case "user":
                user(ex, s, method, id);
                return;
            case "site":
                site(ex, s, method, id, p);
                return;
            case "system":
                if ("users".equals(id)) {
                    users(ex, s);
                    return;
                }
                break;
            case "notebook":
                notebook(ex, s, method, id, sub, seg, p);
                return;
            case "section":
                section(ex, s, method, id, sub, p);
                return;
            case "note":
                note(ex, s, method, id, sub, seg, p, body, type);
                return;
            case "recycle":
                recycle(ex, s, method, id);
                return;
            case "tag":
                tag(ex, s, method, id, sub, p);
                return;
            case "search":
                search(ex, s, p);
                return;
            case "task":
                task(ex, s, method, id, p, body);
                return;
            case "my":
                my(ex, s, method, id, sub, p, body);
                return;
            case "editor":
                editor(ex, seg);
                return;
            default:
                break;
        }
        json(ex, 404, obj("status", 404).put("message", "no such path: " + key).o);
    }

    // ---- users and sessions ------------------------------------------------------------

    private void loginid(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = NasCgi.userOfSid(p.get("sid"));
        if (user == null || !user.equalsIgnoreCase(p.getOrDefault("user", ""))) {
            json(ex, 401, obj("status", 401).put("message", "the NAS session is not valid").o);
            return;
        }
        Store s = store(user);
        String session = newToken();
        sessions.put(session, s.user);
        ex.getResponseHeaders().add("Set-Cookie", "QNSID=" + session + "; path=/");
        json(ex, 200, loginidJson(s));
    }

    /** Cloud sign-in stand-in: any account with a password gets a session of its own. */
    private void cloudLogin(HttpExchange ex, Map<String, String> p) throws IOException {
        String account = p.getOrDefault("account", "");
        if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            json(ex, 401, obj("status", 401).put("message", "account and password are needed").o);
            return;
        }
        Store s = store("cloud:" + account);
        String session = newToken();
        sessions.put(session, s.user);
        ex.getResponseHeaders().add("Set-Cookie", "qnote_session=" + session + "; path=/");
        json(ex, 200, loginidJson(s));
    }

    private JsonObject loginidJson(Store s) {
        long bytes = 0;
        for (Note n : s.notes.values()) bytes += n.content.length();
        return obj("status", 0).put("message", "success").put("userid", s.userId).put("login_id", s.user)
                .put("display_name", s.user).put("default_nb_id", s.defaultNbId).put("default_sec_id", s.defaultSecId)
                .put("user_usage", String.format(java.util.Locale.US, "%.1fKB", bytes / 1024.0))
                .put("android_lowest_ver", androidLowestVersion).put("editor_version", editorVersion)
                .put("amount_notebook", String.valueOf(s.notebooks.size())).put("amount_note", String.valueOf(s.notes.size())).o;
    }

    private void user(HttpExchange ex, Store s, String method, String what) throws IOException {
        if ("loginid".equals(what)) {
            json(ex, 200, loginidJson(s));
        } else if ("cookie".equals(what)) {
            String session = newToken();
            sessions.put(session, s.user);
            json(ex, 200, obj("cookie", session).o);
        } else {
            json(ex, 404, obj("status", 404).o);
        }
    }

    // ---- sites ---------------------------------------------------------------------------

    private void site(HttpExchange ex, Store s, String method, String id, Map<String, String> p) throws IOException {
        if ("summary".equals(id)) {
            JsonArray nbs = new JsonArray();
            for (Notebook nb : s.notebooks.values()) {
                JsonArray secs = new JsonArray();
                for (Section sec : s.sections.values()) {
                    if (!sec.nbId.equals(nb.id)) continue;
                    JsonArray notes = new JsonArray();
                    for (Note n : s.notes.values()) {
                        if (sec.id.equals(n.secId) && !n.trashed) {
                            notes.add(obj("note_id", n.id).put("update_time", n.updateTime).put("enabled", flag(n.enabled)).o);
                        }
                    }
                    secs.add(obj("sec_id", sec.id).put("sec_name", sec.name).put("update_time", sec.updateTime)
                            .put("enabled", flag(sec.enabled)).put("note_list", notes).o);
                }
                nbs.add(obj("nb_id", nb.id).put("nb_name", nb.name).put("update_time", nb.updateTime)
                        .put("enabled", flag(nb.enabled)).put("section_list", secs).o);
            }
            json(ex, 200, obj("nb_list", nbs).o);
        } else if ("GET".equals(method)) {
            JsonArray sites = new JsonArray();
            for (Site site : s.sites.values()) {
                sites.add(obj("connection_name", site.connectionName).put("mount_userid", site.mountUserId)
                        .put("connectionid", site.connectionId).put("type", site.type).put("user_site", site.userSite)
                        .put("host", site.host).put("port", site.port).put("username", site.username).o);
            }
            json(ex, 200, obj("sites", sites).o);
        } else if ("POST".equals(method) && "NAS".equals(p.get("type"))) {
            mountNas(ex, s, p);
        } else if ("POST".equals(method)) {
            // a cloud site (a NAS is mounted above); a mounted site has no mount user id: the app's site menu offers Unmount for it
            String conn = "c" + newId();
            s.sites.put(conn, new Site(p.getOrDefault("alias", "Cloud"), "", conn, "Cloud", p.getOrDefault("user_site", s.user),
                    p.getOrDefault("host", ""), p.getOrDefault("port", ""), s.user));
            json(ex, 200, obj("connectionid", conn).put("message", "success").o);
        } else if ("DELETE".equals(method) && id != null && !"local".equals(id) && s.sites.remove(id) != null) {
            NotesServer remote = mountedOn.remove(id);
            if (remote != null) remote.mounts.remove(id);
            json(ex, 200, obj("message", "success").o);
        } else {
            json(ex, 404, obj("status", 404).put("message", "no such site").o);
        }
    }

    /**
     * Mounts the notes of user_site on the NAS at host:port (a stand-in of this process) as a site of this user: the
     * app then reaches that NAS itself (https) with the site's connection id and an empty mount user id.
     */
    private void mountNas(HttpExchange ex, Store s, Map<String, String> p) throws IOException {
        String host = p.getOrDefault("host", "");
        String port = p.getOrDefault("port", "");
        NotesServer remote = null;
        for (Map.Entry<StandInNas, NotesServer> e : INSTANCES.entrySet()) {
            if (e.getKey().host().equals(host) && String.valueOf(e.getKey().sslPort()).equals(port)) remote = e.getValue();
        }
        if (remote == null || remote == this) {
            json(ex, 404, obj("status", 404).put("message", "cannot connect to " + host + ":" + port).o);
            return;
        }
        String userSite = p.getOrDefault("user_site", s.user);
        String conn = "c" + newId();
        remote.mounts.put(conn, remote.store(userSite));
        mountedOn.put(conn, remote);
        s.sites.put(conn, new Site(remote.nasName(), "", conn, "NAS", userSite, host, port, userSite));
        json(ex, 200, obj("connectionid", conn).put("message", "success").o);
    }

    private void users(HttpExchange ex, Store s) throws IOException {
        JsonArray users = new JsonArray();
        NasCgi cgi = NasCgi.of(nas);
        if (cgi != null) {
            for (NasCgi.Account account : cgi.accounts.values()) {
                if (account.name.equalsIgnoreCase(s.user)) continue;
                users.add(obj("account", account.name).put("userName", account.name).put("pic", "").put("permission", 1)
                        .put("type", 0).o);
            }
        }
        json(ex, 200, obj("users", users).o);
    }

    // ---- notebooks and sections ------------------------------------------------------------

    private void notebook(HttpExchange ex, Store s, String method, String id, String sub, String[] seg,
                          Map<String, String> p) throws IOException {
        if (id == null && "GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (Notebook nb : s.notebooks.values()) if (nb.enabled) list.add(notebookJson(s, nb, true));
            json(ex, 200, obj("notebook_list", list).o);
            return;
        }
        if (id == null && "POST".equals(method)) {
            Notebook nb = addNotebook(s, p.getOrDefault("nb_name", "Notebook"));
            Section sec = firstSection(s, nb);
            Note note = firstNote(s, sec);
            json(ex, 200, obj("nb_id", nb.id).put("nb_name", nb.name).put("sec_id", sec.id).put("sec_name", sec.name)
                    .put("note_id", note.id).put("note_name", note.name).o);
            return;
        }
        if ("move_list".equals(id)) {
            JsonArray list = new JsonArray();
            for (Notebook nb : s.notebooks.values()) if (nb.enabled) list.add(notebookJson(s, nb, false));
            json(ex, 200, obj("notebook_list", list).o);
            return;
        }
        Notebook nb = s.notebooks.get(id);
        if (nb == null) {
            json(ex, 404, obj("status", 404).put("message", "no such notebook").o);
            return;
        }
        if ("section".equals(sub)) {
            JsonArray list = new JsonArray();
            for (Section sec : s.sections.values()) {
                if (sec.nbId.equals(nb.id) && sec.enabled) list.add(sectionJson(s, sec));
            }
            json(ex, 200, obj(seg.length > 3 && "move_list".equals(seg[3]) ? "section_list" : "sections", list).o);
            return;
        }
        switch (method) {
            case "GET":
                json(ex, 200, obj("notebook", notebookJson(s, nb, true)).o);
                return;
            case "PUT":
                if (p.containsKey("nb_name")) nb.name = p.get("nb_name");
                if (p.containsKey("enabled")) nb.enabled = "1".equals(p.get("enabled"));
                nb.updateTime = now();
                nb.ver++;
                json(ex, 200, obj("message", "success").o);
                return;
            case "DELETE":
                nb.enabled = false;
                nb.updateTime = now();
                for (Section sec : s.sections.values()) {
                    if (sec.nbId.equals(nb.id)) deleteSection(s, sec);
                }
                json(ex, 200, obj("message", "success").o);
                return;
            default:
                json(ex, 405, obj("status", 405).o);
        }
    }

    private Note firstNote(Store s, Section sec) {
        for (Note n : s.notes.values()) if (sec.id.equals(n.secId)) return n;
        return addNote(s, sec.id, "New note", null);
    }

    private void section(HttpExchange ex, Store s, String method, String id, String sub, Map<String, String> p)
            throws IOException {
        if (id == null && "POST".equals(method)) {
            Notebook nb = s.notebooks.get(p.getOrDefault("nb_id", ""));
            if (nb == null) {
                json(ex, 404, obj("status", 404).put("message", "no such notebook").o);
                return;
            }
            Section sec = firstSection(s, nb);
            sec.name = p.getOrDefault("sec_name", sec.name);
            nb.updateTime = now();
            json(ex, 200, obj("nb_id", nb.id).put("sec_id", sec.id).put("sec_name", sec.name)
                    .put("note_id", firstNote(s, sec).id).put("note_name", firstNote(s, sec).name).o);
            return;
        }
        Section sec = id == null ? null : s.sections.get(id);
        if (sec == null) {
            json(ex, 404, obj("status", 404).put("message", "no such section").o);
            return;
        }
        if ("note".equals(sub)) {
            JsonArray list = new JsonArray();
            for (Note n : s.notes.values()) {
                if (sec.id.equals(n.secId) && n.enabled && !n.trashed) list.add(noteJson(s, n, false));
            }
            json(ex, 200, obj("sec_info", sectionJson(s, sec)).put("note_list", list).o);
            return;
        }
        switch (method) {
            case "GET":
                json(ex, 200, obj("section", sectionJson(s, sec)).o);
                return;
            case "PUT":
            case "PATCH":
                if (p.containsKey("sec_name")) sec.name = p.get("sec_name");
                if (p.containsKey("nb_id") && s.notebooks.containsKey(p.get("nb_id"))) {
                    sec.nbId = p.get("nb_id");
                    for (Note n : s.notes.values()) if (sec.id.equals(n.secId)) n.nbId = sec.nbId;
                }
                sec.updateTime = now();
                sec.ver++;
                json(ex, 200, obj("message", "success").o);
                return;
            case "DELETE":
                deleteSection(s, sec);
                json(ex, 200, obj("message", "success").o);
                return;
            default:
                json(ex, 405, obj("status", 405).o);
        }
    }

    private void deleteSection(Store s, Section sec) {
        sec.enabled = false;
        sec.updateTime = now();
        for (Note n : s.notes.values()) {
            if (sec.id.equals(n.secId) && !n.trashed) {
                n.trashed = true;
                n.touch();
            }
        }
    }

    // ---- notes -------------------------------------------------------------------------

    private void note(HttpExchange ex, Store s, String method, String id, String sub, String[] seg, Map<String, String> p,
                      byte[] body, String type) throws IOException {
        if (id == null && "POST".equals(method)) {
            Section sec = s.sections.get(p.getOrDefault("sec_id", ""));
            if (sec == null || !sec.enabled) {
                json(ex, 404, obj("status", 404).put("message", "no such section").o);
                return;
            }
            String wanted = p.get("note_id");
            boolean useTemp = wanted != null && s.tempNoteIds.remove(wanted) && !s.notes.containsKey(wanted);
            Note n = useTemp ? addNote(s, wanted, sec.id, p.getOrDefault("note_name", ""), p.get("content"))
                    : addNote(s, sec.id, p.getOrDefault("note_name", ""), p.get("content"));
            n.summary = p.getOrDefault("summary", "");
            n.coverUrl = p.getOrDefault("cover_url", "");
            Map<String, byte[]> uploaded = pendingFiles.remove(wanted == null ? "" : wanted);
            if (uploaded != null) n.files.putAll(uploaded);
            json(ex, 200, obj("note_id", n.id).put("note_name", n.name).put("sec_id", n.secId).put("nb_id", n.nbId).o);
            return;
        }
        if ("new_id".equals(id)) {
            String temp = "t" + newId();
            s.tempNoteIds.add(temp);
            json(ex, 200, obj("note_id", temp).o);
            return;
        }
        if ("batch".equals(id)) {
            for (String nid : p.getOrDefault("note_id_list", "").split(",")) {
                Note n = s.notes.get(nid.trim());
                if (n == null) continue;
                if ("DELETE".equals(method)) {
                    n.trashed = true;
                } else {
                    moveNote(s, n, p);
                }
                n.touch();
            }
            json(ex, 200, obj("message", "success").o);
            return;
        }
        if (("image".equals(sub) || "file".equals(sub)) && "POST".equals(method)) {
            upload(ex, s, id, sub, body, type, p);
            return;
        }
        Note n = s.notes.get(id);
        if (n == null || (n.trashed && !"GET".equals(method))) {
            json(ex, 404, obj("status", 404).put("message", "no such note").o);
            return;
        }
        if (sub == null) {
            switch (method) {
                case "GET":
                    json(ex, 200, obj("note_info", noteJson(s, n, true)).o);
                    return;
                case "PUT":
                    if (p.containsKey("note_name")) n.name = p.get("note_name");
                    if (p.containsKey("sec_id")) moveNote(s, n, p);
                    n.touch();
                    json(ex, 200, obj("message", "success").o);
                    return;
                case "PATCH":
                    moveNote(s, n, p);
                    n.touch();
                    json(ex, 200, obj("message", "success").o);
                    return;
                case "DELETE":
                    n.trashed = true;
                    n.touch();
                    json(ex, 200, obj("message", "success").o);
                    return;
                default:
                    json(ex, 405, obj("status", 405).o);
                    return;
            }
        }
        switch (sub) {
            case "content":
                n.content = p.getOrDefault("content", n.content);
                if (p.containsKey("cover_url")) n.coverUrl = p.get("cover_url");
                if (p.containsKey("user_color")) n.userColor = p.get("user_color");
                n.version++;
                n.touch();
                json(ex, 200, obj("message", "success").put("version", n.version).o);
                return;
            case "steps":
                // offline editing steps made on top of "version" become a new version of the note
                if (p.containsKey("content")) n.content = p.get("content");
                n.version++;
                n.touch();
                json(ex, 200, obj("message", "success").put("version", n.version).o);
                return;
            case "copy": {
                Section sec = s.sections.get(p.getOrDefault("sec_id", n.secId));
                Note copy = addNote(s, sec == null ? n.secId : sec.id, n.name, n.content);
                copy.summary = n.summary;
                copy.files.putAll(n.files);
                json(ex, 200, obj("note_id", copy.id).put("note_name", copy.name).o);
                return;
            }
            case "encrypt":
                n.password = p.getOrDefault("password", "");
                n.touch();
                json(ex, 200, obj("status", 0).put("message", "success").o);
                return;
            case "decrypt":
                if (n.password != null && !n.password.equals(p.get("password"))) {
                    json(ex, 200, obj("status", 103).put("message", "wrong password").o);
                    return;
                }
                n.password = null;
                n.touch();
                json(ex, 200, obj("status", 0).put("message", "success").o);
                return;
            case "tag":
                n.tagIds.clear();
                for (String name : p.getOrDefault("tag_list", "").split(",")) {
                    if (name.trim().isEmpty()) continue;
                    n.tagIds.add(tagId(s, name.trim()));
                }
                n.touch();
                json(ex, 200, obj("message", "success").o);
                return;
            default:
                json(ex, 404, obj("status", 404).o);
        }
    }

    private void noteFile(HttpExchange ex, String noteId, String kind, String name) throws IOException {
        byte[] data = pendingFile(noteId, name);
        for (Store s : stores.values()) {
            synchronized (s) {
                Note n = s.notes.get(noteId);
                if (n != null) data = n.files.get(name);
            }
        }
        if (data == null) {
            StandInNas.reply(ex, 404, "text/plain", "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image".equals(kind) ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void moveNote(Store s, Note n, Map<String, String> p) {
        Section sec = s.sections.get(p.getOrDefault("sec_id", ""));
        if (sec != null) {
            n.secId = sec.id;
            n.nbId = sec.nbId;
        }
    }

    /** Files uploaded under a temporary note id before the note itself is made. */
    private final Map<String, Map<String, byte[]>> pendingFiles = new ConcurrentHashMap<>();

    private byte[] pendingFile(String noteId, String name) {
        Map<String, byte[]> files = pendingFiles.get(noteId);
        return files == null ? null : files.get(name);
    }

    private void upload(HttpExchange ex, Store s, String noteId, String kind, byte[] body, String type,
                        Map<String, String> p) throws IOException {
        String name;
        byte[] data;
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type, parts, fileNames);
        }
        if (parts.containsKey("file")) {
            name = fileNames.getOrDefault("file", "upload");
            data = parts.get("file");
        } else {
            String url = parts.containsKey("url") ? new String(parts.get("url"), StandardCharsets.UTF_8) : p.get("url");
            if (url == null) {
                json(ex, 400, obj("status", 400).put("message", "no file").o);
                return;
            }
            try (InputStream in = new URL(url).openStream()) {
                data = in.readAllBytes();
            } catch (IOException e) {
                json(ex, 400, obj("status", 400).put("message", "cannot fetch " + url).o);
                return;
            }
            name = url.substring(url.lastIndexOf('/') + 1);
        }
        Note n = s.notes.get(noteId);
        if (n != null) {
            n.files.put(name, data);
        } else {
            pendingFiles.computeIfAbsent(noteId, k -> new ConcurrentHashMap<>()).put(name, data);
        }
        json(ex, 200, obj("url", "/" + noteId + "/" + ("image".equals(kind) ? "image" : "attachment") + "/" + name)
                .put("fileName", name).o);
    }

    private static void multipart(byte[] body, String type, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(nm.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) fileNames.put(nm.group(1), fm.group(1));
        }
    }

    // ---- trash, tags, search -------------------------------------------------------------

    private void recycle(HttpExchange ex, Store s, String method, String id) throws IOException {
        List<Note> trashed = new ArrayList<>();
        for (Note n : s.notes.values()) if (n.trashed && n.enabled && (id == null || n.id.equals(id))) trashed.add(n);
        if ("GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (Note n : trashed) list.add(noteJson(s, n, false));
            json(ex, 200, obj("note_list", list).o);
            return;
        }
        if (id != null && trashed.isEmpty()) {
            json(ex, 404, obj("status", 404).put("message", "no such note in the trash").o);
            return;
        }
        for (Note n : trashed) {
            if ("PUT".equals(method)) {
                n.trashed = false;
                Section sec = s.sections.get(n.secId);
                if (sec != null && !sec.enabled) {
                    sec.enabled = true;
                    Notebook nb = s.notebooks.get(sec.nbId);
                    if (nb != null) nb.enabled = true;
                }
            } else {
                n.enabled = false;
            }
            n.touch();
        }
        json(ex, 200, obj("message", "success").o);
    }

    private String tagId(Store s, String name) {
        for (Map.Entry<String, String> e : s.tags.entrySet()) if (e.getValue().equals(name)) return e.getKey();
        String id = "tag" + newId();
        s.tags.put(id, name);
        return id;
    }

    private void tag(HttpExchange ex, Store s, String method, String id, String sub, Map<String, String> p)
            throws IOException {
        if ("note".equals(sub)) {
            JsonArray list = new JsonArray();
            for (Note n : s.notes.values()) if (n.tagIds.contains(id) && !n.trashed) list.add(noteJson(s, n, false));
            json(ex, 200, obj("tag_info", obj("tag_id", id).put("tag_name", s.tags.get(id)).o).put("note_list", list).o);
            return;
        }
        if ("PUT".equals(method)) {
            String old = p.getOrDefault("tag_name", "");
            for (Map.Entry<String, String> e : s.tags.entrySet()) {
                if (e.getValue().equals(old)) e.setValue(p.getOrDefault("new_tag_name", old));
            }
        } else if ("DELETE".equals(method) && id != null) {
            s.tags.remove(id);
            for (Note n : s.notes.values()) n.tagIds.remove(id);
        }
        json(ex, 200, tagList(s));
    }

    private JsonObject tagList(Store s) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : s.tags.entrySet()) list.add(obj("tag_id", e.getKey()).put("tag_name", e.getValue()).o);
        return obj("tag_list", list).o;
    }

    private void search(HttpExchange ex, Store s, Map<String, String> p) throws IOException {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        JsonArray list = new JsonArray();
        for (Note n : s.notes.values()) {
            if (!n.trashed && n.enabled && (n.name.toLowerCase().contains(keyword) || n.content.toLowerCase().contains(keyword))) {
                list.add(noteJson(s, n, false));
            }
        }
        json(ex, 200, obj("note_list", list).o);
    }

    // ---- tasks ---------------------------------------------------------------------------

    private void task(HttpExchange ex, Store s, String method, String id, Map<String, String> p, byte[] body)
            throws IOException {
        JsonObject in = body.length > 0 && body[0] == '{' ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if ("GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (Task t : s.tasks.values()) {
                Note n = s.notes.get(t.noteId);
                Section sec = n == null ? null : s.sections.get(n.secId);
                Notebook nb = n == null ? null : s.notebooks.get(n.nbId);
                list.add(obj("task_id", t.id).put("content", t.content).put("raw_content", t.rawContent)
                        .put("checked", String.valueOf(t.checked)).put("note_id", t.noteId)
                        .put("note_name", n == null ? "" : n.name).put("sec_id", n == null ? "" : n.secId)
                        .put("sec_name", sec == null ? "" : sec.name).put("nb_id", n == null ? "" : n.nbId)
                        .put("nb_name", nb == null ? "" : nb.name).put("create_time", t.createTime)
                        .put("update_time", t.updateTime).put("due_time", "").put("sort", 0).put("permission", 2)
                        .put("shared", 0).o);
            }
            json(ex, 200, obj("task_list", list).o);
        } else if ("POST".equals(method)) {
            JsonArray tasks = in.has("tasks") ? in.getAsJsonArray("tasks") : new JsonArray();
            for (JsonElement e : tasks) {
                JsonObject t = e.getAsJsonObject();
                String tid = str(t, "task_id", "task" + newId());
                s.tasks.put(tid, new Task(tid, str(t, "note_id", ""), str(t, "content", ""), (int) num(t, "checked")));
            }
            json(ex, 200, obj("message", "success").o);
        } else if ("PUT".equals(method) && id != null && s.tasks.containsKey(id)) {
            Task t = s.tasks.get(id);
            t.checked = (int) num(in, "checked");
            if (in.has("content")) t.content = str(in, "content", t.content);
            t.updateTime = now();
            json(ex, 200, obj("message", "success").o);
        } else {
            json(ex, 404, obj("status", 404).put("message", "no such task").o);
        }
    }

    // ---- shares, public links, contacts ------------------------------------------------------

    private void my(HttpExchange ex, Store s, String method, String what, String sub, Map<String, String> p, byte[] body)
            throws IOException {
        JsonObject in = body.length > 0 && body[0] == '{' ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (what == null ? "" : what) {
            case "share_list":
                if ("GET".equals(method)) {
                    json(ex, 200, obj("list", array(s.myShares)).o);
                } else if ("PUT".equals(method)) {
                    JsonObject result = new JsonObject();
                    JsonArray notFound = new JsonArray();
                    List<String> targets = new ArrayList<>();
                    if (in.has("note_id_list")) for (JsonElement e : in.getAsJsonArray("note_id_list")) targets.add(e.getAsString());
                    else targets.add(in.has("note_id") ? in.get("note_id").getAsString() : null); // the single-note form
                    for (String noteId : targets) {
                        JsonArray users = in.has("users") ? in.getAsJsonArray("users") : new JsonArray();
                        for (JsonElement u : users) {
                            if (!share(s, in, noteId, u.getAsString(), (int) num(in, "permission")) && !notFound.contains(u)) notFound.add(u.getAsString());
                        }
                        if (noteId != null && "batch".equals(sub)) result.add(noteId, obj("result", true).put("not_nas_user", notFound).o);
                    }
                    if (!"batch".equals(sub)) result.add("not_nas_user", notFound); // /batch answers per note, the plain address with one list
                    json(ex, 200, result);
                } else if ("PATCH".equals(method)) {
                    // action 0: stop sharing the listed items
                    JsonArray list = JsonParser.parseString(p.getOrDefault("list", "[]")).getAsJsonArray();
                    for (JsonElement e : list) {
                        JsonObject item = e.getAsJsonObject();
                        s.myShares.removeIf(sh -> same(sh, item, "nb_id") && same(sh, item, "sec_id") && same(sh, item, "note_id"));
                    }
                    json(ex, 200, obj("message", "success").o);
                }
                return;
            case "single_share_list":
                if ("GET".equals(method)) {
                    JsonArray list = new JsonArray();
                    for (JsonObject sh : s.myShares) {
                        if (matches(sh, p)) list.add(obj("email", str(sh, "account", "")).put("permission", (int) num(sh, "permission")).put("type", 0).o);
                    }
                    json(ex, 200, obj("share_list", list).o);
                } else {
                    JsonObject where = new JsonObject();
                    for (String k : new String[]{"nb_id", "sec_id", "note_id"}) if (in.has(k)) where.addProperty(k, str(in, k, ""));
                    s.myShares.removeIf(sh -> same(sh, where, "nb_id") && same(sh, where, "sec_id") && same(sh, where, "note_id"));
                    for (JsonElement e : in.has("share_list") ? in.getAsJsonArray("share_list") : new JsonArray()) {
                        JsonObject u = e.getAsJsonObject();
                        share(s, in, str(in, "note_id", null), str(u, "email", ""), (int) num(u, "permission"));
                    }
                    json(ex, 200, obj("message", "success").o);
                }
                return;
            case "share_with_me":
                json(ex, 200, obj("list", array(s.sharedWithMe)).o);
                return;
            case "contacts": {
                JsonArray list = new JsonArray();
                NasCgi cgi = NasCgi.of(nas);
                if (cgi != null) {
                    for (NasCgi.Account a : cgi.accounts.values()) {
                        if (!a.name.equalsIgnoreCase(s.user)) {
                            list.add(obj("account", a.name).put("userName", a.name).put("pic", "").put("permission", 1).put("type", 0).o);
                        }
                    }
                }
                json(ex, 200, obj("list", list).o);
                return;
            }
            case "public_link":
                publicLink(ex, s, method, p);
                return;
            default:
                json(ex, 404, obj("status", 404).o);
        }
    }

    /** Shares an item with a NAS user (false when there is no such user); the user sees it as shared with them. */
    private boolean share(Store s, JsonObject in, String noteId, String account, int permission) {
        NasCgi cgi = NasCgi.of(nas);
        if (cgi == null || cgi.account(account) == null) return false;
        JsonObject sh = obj("name", itemName(s, in, noteId)).put("account", account).put("user_site", account)
                .put("create_time", now()).put("nb_id", str(in, "nb_id", "")).put("sec_id", str(in, "sec_id", ""))
                .put("note_id", noteId == null ? "" : noteId).put("user", account).put("permission", permission).o;
        s.myShares.removeIf(old -> str(old, "account", "").equals(account) && same(old, sh, "nb_id") && same(old, sh, "sec_id") && same(old, sh, "note_id"));
        s.myShares.add(sh);
        JsonObject mine = sh.deepCopy();
        mine.addProperty("owner", s.user);
        mine.addProperty("account", s.user);
        store(cgi.account(account).name).sharedWithMe.add(mine);
        return true;
    }

    private String itemName(Store s, JsonObject in, String noteId) {
        if (noteId != null && s.notes.containsKey(noteId)) return s.notes.get(noteId).name;
        if (in.has("sec_id") && s.sections.containsKey(str(in, "sec_id", ""))) return s.sections.get(str(in, "sec_id", "")).name;
        if (in.has("nb_id") && s.notebooks.containsKey(str(in, "nb_id", ""))) return s.notebooks.get(str(in, "nb_id", "")).name;
        return "";
    }

    private void publicLink(HttpExchange ex, Store s, String method, Map<String, String> p) throws IOException {
        if ("GET".equals(method)) {
            json(ex, 200, obj("list", array(s.publicLinks)).o);
            return;
        }
        if ("PATCH".equals(method)) {
            // action 0 removes, 2 sets the pass code, 1 clears it (as the notebook menu's public_link option 2 asks for one)
            int action = Integer.parseInt(p.getOrDefault("action", "0"));
            JsonArray list = JsonParser.parseString(p.getOrDefault("list", "[]")).getAsJsonArray();
            for (JsonElement e : list) {
                String linkId = str(e.getAsJsonObject(), "link_id", "");
                if (action == 0) {
                    s.publicLinks.removeIf(l -> str(l, "link_id", "").equals(linkId));
                } else {
                    for (JsonObject l : s.publicLinks) {
                        if (str(l, "link_id", "").equals(linkId)) {
                            l.addProperty("passcode_protected", action == 2 ? 1 : 0);
                            l.addProperty("pass_code", action == 2 ? p.getOrDefault("pass_code", "") : "");
                        }
                    }
                }
            }
            json(ex, 200, obj("message", "success").o);
            return;
        }
        JsonObject where = new JsonObject();
        for (String k : new String[]{"nb_id", "sec_id", "note_id"}) if (p.containsKey(k)) where.addProperty(k, p.get(k));
        JsonObject link = null;
        for (JsonObject l : s.publicLinks) {
            if (same(l, where, "nb_id") && same(l, where, "sec_id") && same(l, where, "note_id")) link = l;
        }
        if (link == null) {
            String linkId = "L" + newId();
            String url = nas.baseUrl() + "/ns/share/" + linkId;
            JsonArray links = new JsonArray();
            links.add(url);
            link = obj("link_id", linkId).put("link", links).put("name", itemName(s, where, str(where, "note_id", null)))
                    .put("account", s.user).put("user_site", s.user).put("create_time", now())
                    .put("nb_id", str(where, "nb_id", "")).put("sec_id", str(where, "sec_id", ""))
                    .put("note_id", str(where, "note_id", "")).put("passcode_protected", 0).put("pass_code", "").o;
            s.publicLinks.add(link);
        }
        String passCode = p.getOrDefault("pass_code", "");
        link.addProperty("pass_code", passCode);
        link.addProperty("passcode_protected", passCode.isEmpty() ? 0 : 1);
        JsonArray urls = link.getAsJsonArray("link");
        JsonObject publicList = new JsonObject();
        publicList.add("public", passCode.isEmpty() ? urls : new JsonArray());
        publicList.add("private", passCode.isEmpty() ? new JsonArray() : urls);
        json(ex, 200, obj("status", 0).put("public_link", urls).put("public_list", publicList).put("pass_code", passCode).o);
    }

    // ---- editor bundle -------------------------------------------------------------------

    private void editor(HttpExchange ex, String[] seg) throws IOException {
        String file = seg[seg.length - 1];
        // the editor page the server hands out is the app's own (src/main/assets), of any version asked
        java.nio.file.Path js = java.nio.file.Paths.get("src/main/assets/editor.js");
        java.nio.file.Path css = java.nio.file.Paths.get("src/main/assets/css/editor.css");
        if (file.endsWith(".js") && java.nio.file.Files.exists(js)) {
            StandInNas.reply(ex, 200, "application/javascript", new String(java.nio.file.Files.readAllBytes(js), StandardCharsets.UTF_8));
        } else if (file.endsWith(".css") && java.nio.file.Files.exists(css)) {
            StandInNas.reply(ex, 200, "text/css", new String(java.nio.file.Files.readAllBytes(css), StandardCharsets.UTF_8));
        } else {
            StandInNas.reply(ex, 404, "text/plain", "");
        }
    }

    // ---- JSON ----------------------------------------------------------------------------

    private JsonObject notebookJson(Store s, Notebook nb, boolean withSections) {
        int count = 0;
        JsonArray secs = new JsonArray();
        for (Section sec : s.sections.values()) {
            if (sec.nbId.equals(nb.id) && sec.enabled) {
                count++;
                if (withSections) secs.add(sectionJson(s, sec));
            }
        }
        JsonBuilder json = obj("nb_id", nb.id).put("nb_name", nb.name).put("nb_type", String.valueOf(NB_TYPE_NORMAL))
                .put("is_default", flag(nb.isDefault)).put("creator", s.userId).put("section_number", String.valueOf(count))
                .put("create_time", nb.createTime).put("update_time", nb.updateTime).put("enabled", flag(nb.enabled))
                .put("ver", String.valueOf(nb.ver)).put("share_info", shareInfo());
        if (withSections) json.put("section_list", secs);
        return json.o;
    }

    private JsonObject sectionJson(Store s, Section sec) {
        int count = 0;
        for (Note n : s.notes.values()) if (sec.id.equals(n.secId) && !n.trashed && n.enabled) count++;
        return obj("sec_id", sec.id).put("nb_id", sec.nbId).put("sec_name", sec.name).put("creator", s.userId)
                .put("sec_type", String.valueOf(NB_TYPE_NORMAL)).put("is_default", flag(sec.isDefault))
                .put("create_time", sec.createTime).put("update_time", sec.updateTime).put("enabled", flag(sec.enabled))
                .put("ver", String.valueOf(sec.ver)).put("note_number", String.valueOf(count)).put("share_info", shareInfo())
                .put("share_type", "0").o;
    }

    private JsonObject noteJson(Store s, Note n, boolean full) {
        Section sec = s.sections.get(n.secId);
        Notebook nb = s.notebooks.get(n.nbId);
        JsonArray tags = new JsonArray();
        for (String tagId : n.tagIds) {
            tags.add(full ? new com.google.gson.JsonPrimitive(s.tags.getOrDefault(tagId, "")) : (JsonElement) obj("tag_id", tagId).put("tag_name", s.tags.getOrDefault(tagId, "")).o);
        }
        JsonBuilder json = obj("note_id", n.id).put("sec_id", n.secId).put("nb_id", n.nbId).put("note_name", n.name)
                .put("nb_name", nb == null ? "" : nb.name).put("sec_name", sec == null ? "" : sec.name)
                .put("summary", n.summary).put("cover_url", n.coverUrl).put("creator", s.userId)
                .put("create_time", n.createTime).put("update_time", n.updateTime).put("enabled", flag(n.enabled))
                .put("encrypt", flag(n.password != null)).put("is_default", flag(n.isDefault)).put("ver", String.valueOf(n.ver))
                .put("version", String.valueOf(n.version)).put("tag_list", tags).put("share_info", shareInfo());
        if (full) {
            json.put("content", n.password != null ? "" : n.content).put("user_color", n.userColor)
                    .put("collaborator", new JsonArray());
        }
        return json.o;
    }

    private static JsonObject shareInfo() {
        return obj("type", "0").put("level", "0").put("permission", "2").o;
    }

    public static String emptyContent() {
        return "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\"}]}";
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return str(a, key, "").equals(str(b, key, ""));
    }

    private static boolean matches(JsonObject item, Map<String, String> p) {
        for (String k : new String[]{"nb_id", "sec_id", "note_id"}) {
            if (p.containsKey(k) && !p.get(k).equals(str(item, k, ""))) return false;
        }
        return true;
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /** Server time, UTC, as the app reads it. */
    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String newToken() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        StandInNas.reply(ex, code, "application/json", body.toString());
    }

    private static JsonBuilder obj(String key, Object value) {
        return new JsonBuilder().put(key, value);
    }

    /** A small JSON object builder. */
    private static class JsonBuilder {
        final JsonObject o = new JsonObject();

        JsonBuilder put(String key, Object value) {
            if (value == null) o.add(key, com.google.gson.JsonNull.INSTANCE);
            else if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else o.addProperty(key, value.toString());
            return this;
        }
    }
}
