// A stand-in for the chat homeserver (the Matrix client-server API r0 that the app's chat SDK
// calls) and, later, for the app's REST API: one small program keeping everything in memory,
// listening on 127.0.0.1 only, seeded from seed.json. It is not the real server; it lets the
// app and its tests run. This file is its core: start and stop, routing, auth, JSON helpers.
// Each area's endpoints live in a handler file of their own (see AREAS).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** The handler files, one an area; each registers its routes. Other parts add theirs here. */
    private static final List<Consumer<StubServer>> AREAS = List.of(
            MatrixLoginHandler::register, MatrixSyncHandler::register, MatrixRoomsHandler::register,
            MatrixRoomDataHandler::register, MatrixProfileHandler::register, MatrixMediaHandler::register,
            MatrixSearchHandler::register, MatrixDevicesHandler::register,
            // the app's REST API (under apiUrl + /api/v1/)
            ApiAccountHandler::register, ApiConfigHandler::register, ApiSwanHandler::register, ApiCsStaffHandler::register,
            ApiStatisticsHandler::register, ApiConversationHandler::register, ApiSearchHandler::register,
            ApiWorkHandler::register, ApiContactsHandler::register, ApiChannelHandler::register,
            ApiChannelInfoHandler::register, ApiNetdiskHandler::register, ApiCsBaseHandler::register,
            ApiCaptureHandler::register, ApiCloudKeyHandler::register, ApiAppletHandler::register,
            ApiVoiceHandler::register, ApiAppletStoreHandler::register, ApiCsMarketHandler::register,
            ApiRoomSendHandler::register, ApiStaticsHandler::register);

    static final String CLIENT = "/_matrix/client/(?:r0|v3)";
    static final String MEDIA = "/_matrix/media/(?:r0|v3)";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon());
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon());
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** An endpoint's work: returns a JsonElement, a Map, a {@link Raw} or null (an empty object). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern path, boolean auth, Handler handler) {
    }

    /** A non-JSON reply, such as media bytes. */
    record Raw(String contentType, String filename, byte[] body) {
    }

    /** A Matrix error reply: {"errcode": ..., "error": ...} with its HTTP status. */
    static final class MatrixError extends RuntimeException {
        final int status;
        final String errcode;
        JsonObject extra;

        MatrixError(int status, String errcode, String message) {
            super(message);
            this.status = status;
            this.errcode = errcode;
        }

        /** Adds members to the error body (e.g. the flows of a user-interactive auth reply). */
        MatrixError with(JsonObject members) {
            extra = members;
            return this;
        }
    }

    static MatrixError err(int status, String errcode, String message) {
        return new MatrixError(status, errcode, message);
    }

    static MatrixError forbidden(String message) {
        return err(403, "M_FORBIDDEN", message);
    }

    static MatrixError notFound(String message) {
        return err(404, "M_NOT_FOUND", message);
    }

    /** One request: path groups (decoded), query, body and, on authenticated routes, the session. */
    static final class Req {
        final HttpExchange ex;
        final byte[] raw;
        final Map<String, String> query = new HashMap<>();
        private final Matcher m;
        Store.Session session;
        private JsonObject body;

        Req(HttpExchange ex, Matcher m) throws IOException {
            this.ex = ex;
            this.m = m;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(decode(kv.substring(0, eq), true), decode(kv.substring(eq + 1), true));
                }
            }
        }

        /** The i-th path group, URL-decoded; null when the group did not match. */
        String arg(int i) {
            String s = m.group(i);
            return s == null ? null : decode(s, false);
        }

        String q(String key) {
            return query.get(key);
        }

        int qInt(String key, int def) {
            try {
                return query.containsKey(key) ? Integer.parseInt(query.get(key)) : def;
            } catch (NumberFormatException e) {
                throw err(400, "M_INVALID_PARAM", key + " must be a number");
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The JSON body as an object; an empty body is an empty object. */
        JsonObject body() {
            if (body == null) {
                String s = new String(raw, StandardCharsets.UTF_8).trim();
                try {
                    body = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw err(400, "M_NOT_JSON", "Content not JSON.");
                }
            }
            return body;
        }

        Store.User user() {
            return session.user;
        }

        /** The user the path names must be the caller. */
        void requireSelf(String userId) {
            if (!session.user.id.equals(userId)) throw forbidden("Cannot act for other users");
        }
    }

    private StubServer(int port, Reader seed) throws IOException {
        store = new Store(JsonParser.parseReader(seed).getAsJsonObject());
        for (Consumer<StubServer> area : AREAS) area.accept(this);
        synchronized (store) {
            store.seed(this);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server seeded from the bundled seed.json; port 0 takes any free port. */
    public static StubServer start(int port) {
        try (Reader seed = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new StubServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The foreground state (1 foreground, 2 background) a user's device last reported; null if none. */
    public Integer foregroundState(String userId, String deviceId) {
        synchronized (store) {
            Store.Device device = store.user(userId).devices.get(deviceId);
            return device == null ? null : device.foregroundState;
        }
    }

    /** The usage reports the app has sent (ApiStatisticsHandler), as JSON, oldest first. */
    public List<String> statisticsReports() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject report : store.statisticsReports) out.add(report.toString());
            return out;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        timer.shutdownNow();
    }

    /** Arguments: port [seed file]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [seed.json]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StubServer s;
        if (args.length > 1) {
            try (Reader seed = Files.newBufferedReader(Path.of(args[1]))) {
                s = new StubServer(port, seed);
            }
        } else {
            s = start(port);
        }
        System.out.println("Stand-in homeserver on http://127.0.0.1:" + s.port() + " (server name " + s.store.host + ")");
    }

    /** Registers an endpoint; path is a regular expression whose groups the handler reads. */
    void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), auth, h));
    }

    /** Registers an authenticated client-server endpoint under /_matrix/client/r0. */
    void client(String method, String path, Handler h) {
        route(method, CLIENT + path, true, h);
    }

    private void dispatch(HttpExchange ex) {
        try (ex) {
            try {
                String path = ex.getRequestURI().getRawPath();
                String method = ex.getRequestMethod();
                if (method.equals("OPTIONS")) {
                    reply(ex, 200, new JsonObject());
                    return;
                }
                boolean known = false;
                for (Route route : routes) {
                    Matcher m = route.path.matcher(path);
                    if (!m.matches()) continue;
                    known = true;
                    if (!route.method.equals(method)) continue;
                    Req r = new Req(ex, m);
                    Object out;
                    synchronized (store) {
                        if (route.auth) r.session = authenticate(r);
                        out = route.handler.handle(r);
                    }
                    reply(ex, 200, out);
                    return;
                }
                throw known ? err(405, "M_UNRECOGNIZED", "Unrecognized request method")
                        : err(404, "M_UNRECOGNIZED", "Unrecognized request");
            } catch (MatrixError e) {
                JsonObject o = new JsonObject();
                o.addProperty("errcode", e.errcode);
                o.addProperty("error", e.getMessage());
                if (e.extra != null) e.extra.entrySet().forEach(m -> o.add(m.getKey(), m.getValue()));
                reply(ex, e.status, o);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                JsonObject o = new JsonObject();
                o.addProperty("errcode", "M_UNKNOWN");
                o.addProperty("error", String.valueOf(e));
                reply(ex, 500, o);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Store.Session authenticate(Req r) {
        String token = r.q("access_token");
        String auth = r.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) token = auth.substring(7).trim();
        if (token == null) throw err(401, "M_MISSING_TOKEN", "Missing access token");
        Store.Session s = store.sessions.get(token);
        if (s == null) throw err(401, "M_UNKNOWN_TOKEN", "Unrecognised access token");
        s.device.lastSeen = System.currentTimeMillis();
        return s;
    }

    private static void reply(HttpExchange ex, int status, Object out) throws IOException {
        byte[] bytes;
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if (out instanceof Raw raw) {
            bytes = raw.body();
            ex.getResponseHeaders().set("Content-Type", raw.contentType());
            if (raw.filename() != null) {
                ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + raw.filename().replace("\"", "") + "\"");
            }
        } else {
            bytes = GSON.toJson(out == null ? new JsonObject() : out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(bytes);
            }
        }
    }

    private static String decode(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    // JSON helpers shared by the handler files.

    /** An object from key, value pairs; values may be JsonElements, Strings, Numbers, Booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) a.add(v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        return a;
    }

    /** A string member, or null when absent or not a string. */
    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) throw err(400, "M_MISSING_PARAM", "Missing " + key);
        return v;
    }

    static JsonObject objOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A list of strings from an array member, or from a comma-separated string; null when absent. */
    static List<String> strings(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        List<String> out = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else {
            for (String s : e.getAsString().split(",")) if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }

    static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : def;
    }

    static boolean boolOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}
