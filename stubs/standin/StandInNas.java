// Stand-in for the network storage box (NAS) and its notes server, which can't be had here:
// a small HTTP server on loopback that the tests and the start command run, with an HTTPS
// listener beside it (a self-signed certificate made when it first starts). The login CGIs (NasCgi) and
// the notes server (NotesServer) register their paths on both and keep their state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInNas {
    private static final String KEY_PASSWORD = "standin";
    /** Made by the first start in this process; later starts serve the same certificate. */
    private static SSLContext tls;
    /** Its certificate and key, kept so that a test's phone can trust it (trustItsCertificate). */
    private static File tlsStore;
    private final HttpServer server;
    private final HttpsServer secureServer;
    /** As a NAS set to "force secure connection": plain HTTP requests are redirected to the HTTPS port. */
    public volatile boolean requireHttps;

    private StandInNas(HttpServer server, HttpsServer secureServer) {
        this.server = server;
        this.secureServer = secureServer;
    }

    /** Starts the stand-in on 127.0.0.1 with a free port (and one for HTTPS), with every part's paths registered. */
    public static StandInNas start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        synchronized (StandInNas.class) {
            if (tls == null) tls = selfSignedContext();
        }
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.setExecutor(Executors.newCachedThreadPool());
        StandInNas nas = new StandInNas(s, secure);
        nas.install("standin.NasCgi");
        nas.install("standin.NotesServer");
        nas.install("standin.AnalyticsSink");
        s.start();
        secure.start();
        return nas;
    }

    /** A TLS context with a new self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static SSLContext selfSignedContext() throws IOException {
        tlsStore = selfSignedStore("nas", "CN=127.0.0.1, O=Stand-in NAS", "SAN=ip:127.0.0.1");
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(tlsStore), KEY_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A new PKCS12 key store (password "standin") with a self-signed key pair under the alias, made by the JDK's keytool. */
    static File selfSignedStore(String alias, String subject, String subjectAltNames) throws IOException {
        File store = new File(Files.createTempDirectory("standin-tls").toFile(), alias + ".p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", subject, "-ext", subjectAltNames,
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return store;
    }

    static KeyStore load(File store) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, KEY_PASSWORD.toCharArray());
        }
        return keys;
    }

    /** This process (the phone) trusts the HTTPS listener's certificate, as once its user has accepted it. */
    public void trustItsCertificate() {
        System.setProperty("javax.net.ssl.trustStore", tlsStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Each part's server class has a static install(StandInNas); a part not written yet is skipped. */
    private void install(String className) {
        try {
            Class.forName(className).getMethod("install", StandInNas.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // that part of the server is not there yet
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void handle(String pathPrefix, HttpHandler handler) {
        HttpHandler wrapped = exchange -> {
            try {
                if (requireHttps && !(exchange instanceof HttpsExchange)) {
                    exchange.getResponseHeaders().set("Location", "https://" + host() + ":" + sslPort() + exchange.getRequestURI());
                    reply(exchange, 302, "text/plain", "");
                    return;
                }
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        };
        server.createContext(pathPrefix, wrapped);
        secureServer.createContext(pathPrefix, wrapped);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int sslPort() {
        return secureServer.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1";
    }

    public String baseUrl() {
        return "http://" + host() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Query parameters, then url-encoded form fields of the body (the body is read once). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    public static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
        reply(ex, code, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The body as it is, under the content type as given. */
    public static void reply(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
