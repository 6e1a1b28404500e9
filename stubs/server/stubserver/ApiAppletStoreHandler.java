// Part of the stand-in servers (see StubServer): the applet store's REST API under the API base
// URL, in memory.
// - mop-open-api/app/{all, search, selfCollect} (GET) and {collect, cancelCollect} (PUT): the
//   applet catalogue and each user's favourites. Every call is signed as the store client signs:
//   the query's "name=value" pairs (timestamp and uuid among them) sorted, joined with "&", the
//   SDK key's secret appended ("&secret=..."), MD5, upper case, in "sign", with the key in the
//   mop-sdk-key header; the collect body carries its own sign over appId, timestamp, userId and
//   uuid. A wrong sign or unknown key is refused (401 FS_SIGN_ERROR).
// - finstore/apps (GET): the store's apps (web apps, bots, applets), filtered by the JSON "query"
//   ({"appType": ...}), by isOwner (the user's installed apps only) and by searchText in name;
//   finstore/ownership/{install, uninstall} (POST {appId, userId}): a user's installed apps.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.err;
import static stubserver.StubServer.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class ApiAppletStoreHandler {
    /** The SDK keys the store knows, with their secrets: the app's options leave both empty. */
    private static final Map<String, String> SECRETS = Map.of("", "");
    /** id, name, type, platforms (comma-separated), the bot's chat user or the web app's home page. */
    private static final String[][] APPS = {
            {"app-demo", "Demo applet", "Applet", "Mobile", ""},
            {"app-notes", "Notes", "Applet", "Mobile", ""},
            {"web-wiki", "Team wiki", "Web", "Mobile,PC", "/wiki/index.html"},
            {"web-reports", "Reports", "Web", "PC", "/reports/index.html"},
            {"bot-helper", "Helper bot", "Bot", "Mobile", "@carol:localhost"},
    };

    private final Map<String, String[]> apps = new LinkedHashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Set<String>> installed = new HashMap<>();

    static void register(StubServer s) {
        ApiAppletStoreHandler h = new ApiAppletStoreHandler();
        for (String[] a : APPS) h.apps.put(a[0], a);
        String mop = API + "/mop-open-api/app";
        s.route("GET", mop + "/all", false, r -> h.page(r, h.applets(null)));
        s.route("GET", mop + "/search", false, r -> h.page(r, h.applets(r.q("searchTxt"))));
        s.route("GET", mop + "/selfCollect", false, r -> {
            List<String[]> mine = new ArrayList<>();
            for (String id : h.favourites.getOrDefault(r.q("userId"), Set.of())) mine.add(h.apps.get(id));
            return h.page(r, mine);
        });
        s.route("PUT", mop + "/(collect|cancelCollect)", false, r -> {
            h.signed(r);
            JsonObject b = r.body();
            String appId = b.get("appId").getAsString();
            String userId = b.get("userId").getAsString();
            String sign = md5("appId=" + appId + "&timestamp=" + b.get("timestamp").getAsString() + "&userId=" + userId
                    + "&uuid=" + b.get("uuid").getAsString() + "&secret=" + SECRETS.get(r.header("mop-sdk-key")));
            if (!sign.equals(b.get("sign").getAsString())) throw err(401, "FS_SIGN_ERROR", "Bad sign");
            h.known(appId);
            Set<String> mine = h.favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            if (r.arg(1).equals("collect")) mine.add(appId);
            else mine.remove(appId);
            return obj("errcode", "OK", "error", "", "data", new JsonObject());
        });
        String store = API + "/finstore";
        s.route("GET", store + "/apps", false, h::storeApps);
        s.route("POST", store + "/ownership/(install|uninstall)", false, r -> {
            String appId = r.body().get("appId").getAsString();
            h.known(appId);
            Set<String> mine = h.installed.computeIfAbsent(r.body().get("userId").getAsString(), k -> new LinkedHashSet<>());
            if (r.arg(1).equals("install")) mine.add(appId);
            else mine.remove(appId);
            return obj("appId", appId, "installed", r.arg(1).equals("install"));
        });
    }

    private String[] known(String appId) {
        String[] a = apps.get(appId);
        if (a == null) throw err(404, "FS_APP_NOT_FOUND", "No app " + appId);
        return a;
    }

    /** The applets, those whose name holds the text when one is given. */
    private List<String[]> applets(String text) {
        List<String[]> list = new ArrayList<>();
        for (String[] a : apps.values()) {
            if (a[2].equals("Applet") && (text == null || a[1].toLowerCase().contains(text.toLowerCase()))) list.add(a);
        }
        return list;
    }

    /** The store client's signature over the query must hold. */
    private void signed(StubServer.Req r) throws Exception {
        String secret = SECRETS.get(r.header("mop-sdk-key"));
        if (secret == null || r.q("sign") == null) throw err(401, "FS_SIGN_ERROR", "Unknown SDK key or no sign");
        Set<String> pairs = new TreeSet<>();
        for (Map.Entry<String, String> q : r.query.entrySet()) {
            if (!q.getKey().equals("sign")) pairs.add(q.getKey() + "=" + q.getValue());
        }
        if (!md5(String.join("&", pairs) + "&secret=" + secret).equals(r.q("sign"))) throw err(401, "FS_SIGN_ERROR", "Bad sign");
    }

    /** One page (pageNo from 1) of the applets as the store lists them. */
    private JsonObject page(StubServer.Req r, List<String[]> all) throws Exception {
        signed(r);
        int size = r.qInt("pageSize", Integer.MAX_VALUE);
        int from = (int) Math.min(all.size(), (long) (r.qInt("pageNo", 1) - 1) * size);
        List<JsonObject> list = new ArrayList<>();
        for (String[] a : all.subList(from, (int) Math.min(all.size(), (long) from + size))) {
            list.add(obj("appId", a[0], "name", a[1], "logo", "/logo/" + a[0] + ".png", "appType", a[2],
                    "desc", a[1] + " (stand-in)", "version", "1.0.0", "sequence", 1, "createTime", 0));
        }
        return obj("errcode", "OK", "error", "", "data", obj("total", all.size(), "list", arr(list)));
    }

    private JsonObject storeApps(StubServer.Req r) {
        String type = r.q("query") == null || r.q("query").isEmpty() ? null
                : JsonParser.parseString(r.q("query")).getAsJsonObject().get("appType").getAsString();
        Set<String> mine = installed.getOrDefault(r.q("userId"), Set.of());
        boolean owner = Boolean.parseBoolean(r.q("isOwner"));
        String text = r.q("searchText");
        List<JsonObject> list = new ArrayList<>();
        for (String[] a : apps.values()) {
            if (type != null && !type.equals(a[2]) || owner && !mine.contains(a[0])
                    || text != null && !a[1].toLowerCase().contains(text.toLowerCase())) continue;
            list.add(obj("appId", a[0], "name", a[1], "appType", a[2], "platform", List.of(a[3].split(",")),
                    "fcId", a[2].equals("Bot") ? a[4] : null, "installed", mine.contains(a[0]),
                    "customData", a[2].equals("Web") ? obj("homepage", a[4]) : null));
        }
        return obj("total", list.size(), "list", arr(list));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }
}
