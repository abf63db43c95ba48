// Stand-in for the shop's server: a small working replacement written from the client's calls,
// with its state in memory, seeded from stubserver/seed.json.
package com.obvazo.lab.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in on 127.0.0.1, answers every call with HTTP 200 and a {code, message, data}
 * body, and serves the images, uploaded files and the update package its data points to.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Router router;
    private final String baseUrl;

    private StubServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.router = new Router();
        new ShopApi(state).register(router);
        new UserApi(state).register(router);
        this.pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer server = new StubServer(http, State.load(openSeed()));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code the SMS stand-in sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        return state.sms.lastCode(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.getBaseUrl());
    }

    private static InputStream openSeed() throws IOException {
        String override = System.getProperty("stubserver.seed");
        if (override != null) {
            return Files.newInputStream(Paths.get(override));
        }
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in != null) {
            return in;
        }
        Path file = Paths.get("stubs/server/resources/stubserver/seed.json");
        if (Files.exists(file)) {
            return Files.newInputStream(file);
        }
        throw new IOException("stubserver/seed.json not found on the classpath");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Taken from the raw target: a path such as "//api/..." would otherwise parse as an authority.
            String target = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && serveFile(ex, path)) {
                return;
            }
            Req req = new Req(method, path, parseQuery(q < 0 ? null : target.substring(q + 1)), body,
                    ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Authori-Zation"), baseUrl);
            Object answer;
            synchronized (state) {
                answer = router.dispatch(req, state);
            }
            sendJson(ex, answer);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, Envelope.error(500, "服务器内部错误: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    /** Generated images, uploads, the update package and the stand-in's plain pages. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/images/")) {
            send(ex, "image/png", Png.solid(path.substring("/images/".length())));
            return true;
        }
        if (path.startsWith("/uploads/")) {
            State.Upload up;
            synchronized (state) {
                up = state.uploads.get(path.substring("/uploads/".length()));
            }
            if (up == null) {
                return false;
            }
            send(ex, up.contentType, up.bytes);
            return true;
        }
        if (path.equals("/files/" + state.version.file)) {
            send(ex, "application/vnd.android.package-archive", state.version.packageBytes());
            return true;
        }
        if (path.startsWith("/html/")) {
            String html;
            synchronized (state) {
                html = state.page(path);
            }
            if (html == null) {
                return false;
            }
            send(ex, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    private void sendJson(HttpExchange ex, Object answer) throws IOException {
        JsonElement tree = GSON.toJsonTree(answer);
        send(ex, "application/json;charset=UTF-8",
                GSON.toJson(absolute(tree)).getBytes(StandardCharsets.UTF_8));
    }

    /** Server-relative file paths in the data become URLs on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, absolute(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (Req.isLocalFile(s)) {
                return new JsonPrimitive(baseUrl + s.substring(1));
            }
        }
        return e;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
