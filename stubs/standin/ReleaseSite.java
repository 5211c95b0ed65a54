// Stand-in for the vendor's software release site, which can't be reached here: a small HTTP server
// on loopback that keeps a release list, serves it as the release feed that the app's update check
// reads, and serves each release's file from it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ReleaseSite {
    public static final String FEED_PATH = "/SoftwareReleaseS.xml";

    /** One release of one application for Android 5 (SDK 21) and later: its version, build and file. */
    public static class Release {
        public final String applicationName;
        public final String version;
        public final String buildNumber;
        final byte[] file;

        Release(String applicationName, String version, String buildNumber, byte[] file) {
            this.applicationName = applicationName;
            this.version = version;
            this.buildNumber = buildNumber;
            this.file = file;
        }

        String filePath() {
            return "/releases/" + applicationName + "-" + version + "-" + buildNumber + ".apk";
        }
    }

    private final HttpServer server;
    private final List<Release> releases = new CopyOnWriteArrayList<>();

    private ReleaseSite(HttpServer server) {
        this.server = server;
    }

    /** Starts the site on 127.0.0.1 with a free port and an empty release list. */
    public static ReleaseSite start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        ReleaseSite site = new ReleaseSite(s);
        s.createContext("/", exchange -> {
            try {
                site.serve(exchange);
            } finally {
                exchange.close();
            }
        });
        s.start();
        return site;
    }

    /** Publishes a release for Android; the feed lists releases in the order they were published. */
    public Release publish(String applicationName, String version, String buildNumber, byte[] file) {
        Release release = new Release(applicationName, version, buildNumber, file);
        releases.add(release);
        return release;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String feedUrl() {
        return baseUrl() + FEED_PATH;
    }

    public String fileUrl(Release release) {
        return baseUrl() + release.filePath();
    }

    /**
     * Points an app's update check here through the app's own test setting: qnaptest.json in its
     * external files folder, with isTestSoftwareUpdateWeb and SoftwareUpdateWeb.
     */
    public void pointAppAt(File externalFilesDir) throws IOException {
        Files.writeString(new File(externalFilesDir, "qnaptest.json").toPath(),
                "{\"isTestSoftwareUpdateWeb\":1,\"SoftwareUpdateWeb\":\"" + feedUrl() + "\"}");
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (FEED_PATH.equals(path)) {
            StandInNas.reply(ex, 200, "text/xml", feed());
            return;
        }
        for (Release release : releases) {
            if (release.filePath().equals(path)) {
                StandInNas.reply(ex, 200, "application/vnd.android.package-archive", release.file);
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
    }

    /** docRoot / utility / application { applicationName, platform { platformName, software { ... } } }, one per release. */
    private String feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<docRoot><utility>");
        for (Release r : releases) {
            xml.append("<application>").append(tag("applicationName", r.applicationName))
                    .append("<platform>").append(tag("platformName", "Android"))
                    .append("<software>").append(tag("version", r.version)).append(tag("buildNumber", r.buildNumber))
                    .append(tag("downloadURL", fileUrl(r)))
                    .append("<systemRequirements>").append(tag("androidSDK", "21"))
                    .append("</systemRequirements></software></platform></application>");
        }
        return xml.append("</utility></docRoot>\n").toString();
    }

    private static String tag(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
