// Part of the stand-in servers (see StubServer): the applet runtime's REST API under the API base
// URL (runtime/...), in memory. The applets and their releases are kept here (seeded from APPLETS
// below); each release's package is a small zip built from its data (an index.html naming the
// applet and its version; an applet with pages of its own, PAGES, has them instead, each showing
// the path and query the runtime routes it with), served under runtime/package/, and its logo
// under runtime/logo/. Also the JS framework package (runtime/latest-basic-pack: its service
// layer hands each page its route), the licence's config (its ciphertext, which only the licence
// service can read) and the private APM reports (kept).
// - runtime/app/{appId}/{sequence}: one release; runtime/gray-release/app: the newest release;
//   runtime/gray-release/batch/app: the newest release of each applet asked for;
// - an applet whose state is a refusal answers 403 with that errcode (FS_*);
// - runtime/app/{appId}/publish (POST {"version"}): a new release, as the store's console would add;
// - each release allows its applet's requests to this server only (customData.appRuntimeDomain).
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.err;
import static stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ApiAppletHandler {
    /** id, name, state ("Published" or a refusal's errcode), the versions of its releases in order. */
    private static final String[][] APPLETS = {
            {"app-demo", "Demo applet", "Published", "1.0.0"},
            {"app-notes", "Notes", "Published", "2.0.0", "2.1.0"},
            {"app-expired", "Expired applet", "FS_APP_PAY_EXPIRE", "1.0.0"},
            {"app-closed", "Closed applet", "FS_SERVICE_UNAVAILABLE", "1.0.0"},
            {"adviser_zone", "Adviser zone", "Published", "1.0.0"},
            {"stock", "Stock", "Published", "1.0.0"},
            {"swan_ranking", "Ranking", "Published", "1.0.0"},
    };
    /** The pages (app.json's "pages", the first the entry; each is the package's <path>.html) of the applets that have their own: those the app's entries open. */
    private static final Map<String, List<String>> PAGES = Map.of("stock", List.of("pages/index/index"), "swan_ranking", List.of("pages/list/main"), "adviser_zone", List.of(
            "pages/public/docking", "pages/hx/operate-content", "pages/activity/activity", "pages/activity/activity-create",
            "pages/check-in/check-in", "pages/clue/clue", "pages/data-view/data-view", "pages/distribution/distribution",
            "pages/fission/fission", "pages/forward/forward", "pages/forward/forward-detail", "pages/history/history",
            "pages/invite-allot/invite-allot", "pages/knowledge/knowledge", "pages/kunlun/addmember/addmember",
            "pages/kunlun/memberlist/memberlist", "pages/product/product", "pages/product/product-recommend",
            "pages/track/track", "pages/tweet/tweet", "pages/tweet/tweet-create", "pages/tweet/tweet-manage",
            "pages/tweet/tweet-recommend", "pages/tweet/tweet-template", "pages/visitor/visitor", "pages/visitor/visitor-detail"));
    static final String FRAMEWORK_VERSION = "1.0.0";

    private final Map<String, String[]> applets = new LinkedHashMap<>();
    private final Map<String, List<String>> releases = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    private StubServer server;

    static void register(StubServer s) {
        ApiAppletHandler h = new ApiAppletHandler();
        h.server = s;
        for (String[] a : APPLETS) {
            h.applets.put(a[0], a);
            h.releases.put(a[0], new ArrayList<>(List.of(a).subList(3, a.length)));
        }
        String rt = API + "/runtime";
        s.route("GET", rt + "/latest-basic-pack", false, r -> ok(obj("sdkVer", r.q("sdkVer"), "sdkPlat", r.q("sdkPlat"),
                "version", FRAMEWORK_VERSION, "sequence", 1, "downUrl", rt + "/package/framework-" + FRAMEWORK_VERSION + ".zip")));
        s.route("GET", rt + "/app/([^/]+)/(-?\\d+)", false, r -> ok(h.release(r.arg(1), Integer.parseInt(r.arg(2)))));
        s.route("POST", rt + "/gray-release/app", false, r -> ok(h.release(r.body().get("appId").getAsString(), -1)));
        s.route("POST", rt + "/gray-release/batch/app", false, h::batch);
        s.route("POST", rt + "/app/([^/]+)/publish", false, r -> {
            h.known(r.arg(1));
            h.releases.get(r.arg(1)).add(r.body().get("version").getAsString());
            return ok(h.release(r.arg(1), -1));
        });
        s.route("GET", rt + "/package/framework-([^/]+)\\.zip", false, r -> new StubServer.Raw("application/zip", null,
                zip(Map.of("service.html", "<html><body>framework " + r.arg(1) + "<script>window.FinChatJSBridge = {"
                        // a page's route (its path and query) goes on to that page
                        + "subscribeHandler: function (event, params, viewId) { if (event === 'onAppRoute') "
                        + "FinChatJSCore.publishHandler(event, JSON.stringify(params), JSON.stringify([viewId])); },"
                        + "invokeCallbackHandler: function () {}};</script></body></html>", "page-frame.js", "// framework " + r.arg(1)))));
        s.route("GET", rt + "/logo/([^/]+)\\.png", false, r -> {
            h.known(r.arg(1));
            return new StubServer.Raw("image/png", null, ApiCsMarketHandler.png(48, 48, 0x3F7FBF));
        });
        s.route("GET", rt + "/package/([^/]+)-(\\d+)\\.zip", false, r -> new StubServer.Raw("application/zip", null, h.pack(r.arg(1), Integer.parseInt(r.arg(2)))));
        s.route("GET", rt + "/control/config-info", false, r -> ok(obj("configCiphertext",
                Base64.getEncoder().encodeToString("{\"config\":{\"domain\":\".*\"}}".getBytes(StandardCharsets.UTF_8)))));
        s.route("POST", rt + "/data-report/apm/private", false, r -> {
            h.reports.add(r.body());
            return ok(null);
        });
    }

    private static JsonObject ok(Object data) {
        return obj("errcode", "OK", "error", "", "data", data == null ? new JsonObject() : data);
    }

    private String[] known(String appId) {
        String[] a = applets.get(appId);
        if (a == null) throw err(404, "FS_APP_NOT_FOUND", "No applet " + appId);
        return a;
    }

    /** The release of that sequence (1 is the first), or the newest for a sequence below 1. */
    private JsonObject release(String appId, int sequence) throws Exception {
        String[] a = known(appId);
        if (!a[2].equals("Published")) throw err(403, a[2], "The applet " + appId + " can't be opened");
        List<String> versions = releases.get(appId);
        int seq = sequence < 1 ? versions.size() : sequence;
        if (seq > versions.size()) throw err(404, "FS_APP_NOT_FOUND", "No release " + seq + " of " + appId);
        String version = versions.get(seq - 1);
        JsonArray files = new JsonArray();
        files.add(obj("name", appId + "-" + seq + ".zip", "url", API + "/runtime/package/" + appId + "-" + seq + ".zip",
                "fileMd5", md5(pack(appId, seq))));
        return obj("appId", appId, "name", a[1], "sequence", seq, "version", version, "appType", "Applet",
                "developerId", "@alice:localhost", "groupName", "Stand-in", "inGrayRelease", false, "logo", API + "/runtime/logo/" + appId + ".png",
                "status", obj("value", a[2]), "customData", obj("sourceFile", files,
                        "detailDescription", a[1] + " (stand-in)", "versionDescription", "Release " + version,
                        "appRuntimeDomain", obj("service", obj("request", StubServer.arr(List.of("http://127.0.0.1:" + server.port()))))));
    }

    private JsonObject batch(StubServer.Req r) throws Exception {
        JsonArray list = new JsonArray();
        for (var item : r.body().getAsJsonArray("reqList")) {
            String appId = item.getAsJsonObject().get("appId").getAsString();
            if (applets.containsKey(appId) && applets.get(appId)[2].equals("Published")) list.add(release(appId, -1));
        }
        return ok(obj("succDataList", list));
    }

    /** The release's package: an index.html that names the applet and its version, or its own pages, each also showing its route. */
    private byte[] pack(String appId, int sequence) throws IOException {
        String[] a = known(appId);
        List<String> versions = releases.get(appId);
        if (sequence < 1 || sequence > versions.size()) throw err(404, "M_NOT_FOUND", "No package");
        String version = versions.get(sequence - 1);
        String page = "<html><head><title>" + a[1] + "</title></head><body><h1>" + a[1] + "</h1><p>version " + version + "</p>";
        List<String> pages = PAGES.get(appId);
        if (pages == null) {
            return zip(Map.of("index.html", page + "</body></html>", "app.json", "{\"appId\":\"" + appId + "\",\"version\":\"" + version + "\"}"));
        }
        // the page asks the runtime for its route once loaded, and shows the path and query it brings
        String routed = page + "<p id=\"route\"></p><script>window.FinChatJSBridge = {subscribeHandler: function (event, route) {"
                + " if (event !== 'onAppRoute') return; var q = route.query || {};"
                + " document.getElementById('route').textContent = route.path + '?' + Object.keys(q).map(function (k) { return k + '=' + q[k]; }).join('&'); }};"
                + " document.addEventListener('DOMContentLoaded', function () { FinChatJSCore.publishHandler('custom_event_DOMContentLoaded', '{}', '[]'); });"
                + "</script></body></html>";
        Map<String, String> files = new HashMap<>();
        for (String p : pages) files.put(p + ".html", routed);
        files.put("app.json", "{\"appId\":\"" + appId + "\",\"version\":\"" + version + "\",\"pages\":" + StubServer.arr(pages) + "}");
        return zip(files);
    }

    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : new java.util.TreeMap<>(files).entrySet()) {
                ZipEntry entry = new ZipEntry(f.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
