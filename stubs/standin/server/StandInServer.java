// Stand-in for the three outside servers the app calls (its backend, Google Directions, the NextBus feed): one local HTTP and HTTPS server.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the backend, Google Directions and the NextBus feed on 127.0.0.1:80 (http) and :443 (https).
 * The JVM reaches it by host name through -Djdk.net.hosts.file; the https side uses the key in the
 * trust store the JVM is given (-Djavax.net.ssl.trustStore, made by keytool at build time).
 */
public final class StandInServer {
    public static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();
    public static final List<byte[]> ATTACHMENTS = new CopyOnWriteArrayList<>();
    public static final Map<String, List<Map<String, String>>> ROWS = new ConcurrentHashMap<>();
    public static final List<String> SYNCS = new CopyOnWriteArrayList<>();
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    public static volatile int APP_VERSION = 1;
    public static volatile byte[] SURVEY_PACKAGE = readSurveyPackage();

    private static final String THREAD_NAME = "standin-server";
    private static Thread holder;

    private StandInServer() {
    }

    /**
     * Starts both servers once. Robolectric may load this class in several sandboxes of one JVM;
     * a copy that starts takes the ports over from another copy's running servers.
     */
    public static synchronized void start() {
        if (holder != null && holder.isAlive()) {
            return;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (THREAD_NAME.equals(t.getName()) && t.isAlive()) {
                t.interrupt();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        CompletableFuture<Void> started = new CompletableFuture<>();
        // The servers' dispatcher threads inherit daemon status from this thread.
        holder = new Thread(() -> serve(started), THREAD_NAME);
        holder.setDaemon(true);
        holder.start();
        started.join();
    }

    /** Clears the backend state and restores the defaults. */
    public static synchronized void reset() {
        USERS.clear();
        MESSAGES.clear();
        ATTACHMENTS.clear();
        ROWS.clear();
        SYNCS.clear();
        REQUESTS.clear();
        Backend.SESSIONS.clear();
        APP_VERSION = 1;
        SURVEY_PACKAGE = readSurveyPackage();
    }

    private static void serve(CompletableFuture<Void> started) {
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-request");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = null;
        HttpsServer https = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] { http, https }) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(workers);
                server.start();
            }
            started.complete(null);
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            // another copy takes the ports over
        } catch (Exception e) {
            started.completeExceptionally(e);
        } finally {
            if (http != null) {
                http.stop(0);
            }
            if (https != null) {
                https.stop(0);
            }
            workers.shutdownNow();
        }
    }

    /**
     * TLS comes from the JVM's first provider: in a test that is Conscrypt, and SunJSSE cannot
     * initialise its engine once Conscrypt's EC parameters come first.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // Started before Conscrypt comes first (the start's @BeforeClass), SunJSSE sets up its
        // tables here, while it still can.
        context.createSSLEngine();
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        REQUESTS.add(target);
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // The host is ignored and the path alone picks the service, so every host name that
            // reaches this server sees all three services.
            if (path.startsWith("/maps/api/directions/")) {
                Directions.handle(exchange, query);
            } else if (path.equals("/service/publicJSONFeed")) {
                NextBus.handle(exchange, query);
            } else {
                Backend.handle(exchange, segments(path), body);
            }
        } catch (IOException | RuntimeException e) {
            // Failures come back as plain text holding the exception's string, not as the
            // Directions status JSON or the NextBus Error object the real services send.
            reply(exchange, e instanceof IllegalArgumentException ? 400 : 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The URL-decoded segments of the path after its leading '/', empty ones kept. */
    private static String[] segments(String rawPath) {
        String[] parts = rawPath.substring(1).split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return parts;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /** The rows of a comma-separated table under stubs/standin (dir: -Dstandin.tables), '#' lines skipped. */
    static List<String[]> table(String name) {
        Path file = Paths.get(System.getProperty("standin.tables", "stubs/standin"), name);
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return rows;
    }

    /** The survey package made at build time (-Dstandin.survey), or null without one. */
    private static byte[] readSurveyPackage() {
        String path = System.getProperty("standin.survey");
        try {
            return path == null ? null : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
