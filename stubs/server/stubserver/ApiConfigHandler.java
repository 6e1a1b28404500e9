// Part of the stand-in servers (see StubServer): the app's REST API for its configuration, under
// the API base URL: the app config by type (finchat-control/appConfig/app), the app versions on
// offer (finchat-control/updateApp/query), the federation's servers (p2p-server/federation/config)
// and the market's stocks (system/adapter/hq/all), all from seed.json's "app_configs",
// "app_versions", "federations" and "stocks"; p2p-server/external, a staff search relayed to a
// federation's directory, answered from the stand-in's users.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ApiConfigHandler {
    private ApiConfigHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", API + "/finchat-control/appConfig/app", false, r -> {
            String type = StubServer.need(obj("appConfigType", r.q("appConfigType")), "appConfigType");
            JsonObject newest = null;
            for (JsonObject c : list(st, "app_configs")) {
                if (type.equals(str(c, "appConfigType")) && (newest == null || version(c) > version(newest))) newest = c;
            }
            if (newest == null) throw notFound("No app config of type " + type);
            return newest;
        });
        // The market's stocks, which chat input may name ($code name): the seed's "stocks".
        s.route("GET", API + "/system/adapter/hq/all", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject stock : list(st, "stocks")) out.add(stock);
            return out;
        });
        s.route("GET", API + "/finchat-control/updateApp/query", false, r -> {
            List<String> types = StubServer.strings(obj("t", r.q("typeList") == null ? "apk" : r.q("typeList")), "t");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : list(st, "app_versions")) if (types.contains(str(v, "type"))) found.add(v);
            found.sort(Comparator.comparing((JsonObject v) -> versionKey(str(v, "version"))).reversed());
            return obj("data", StubServer.arr(found));
        });
        s.route("GET", API + "/p2p-server/federation/config", false, r -> obj("config", arr(st, "federations")));
        // A request the p2p server carries out at the directory of the organisation its domain names. The
        // stand-in is the seed's one organisation: its staff search (the url's filter) answers from its users.
        s.route("POST", API + "/p2p-server/external", false, r -> {
            String domain = need(r.body(), "domain"), url = need(r.body(), "url");
            if (list(st, "federations").stream().noneMatch(f -> domain.equals(str(f, "domain")))) throw notFound("No organisation " + domain);
            String filter = URLDecoder.decode(url.replaceAll(".*[?&]filter=([^&]*).*", "$1"), StandardCharsets.UTF_8).toLowerCase();
            JsonArray found = new JsonArray();
            for (Store.User u : st.users.values()) {
                String name = u.displayname == null ? u.localpart() : u.displayname;
                String mail = u.profile == null ? null : str(u.profile, "email");
                boolean hit = false;
                for (String field : new String[]{u.id, name, u.mobile, mail}) hit |= field != null && field.toLowerCase().contains(filter);
                if (hit) found.add(obj("avatar", u.avatarUrl == null ? "" : u.avatarUrl, "email", mail == null ? "" : mail,
                        "id", u.id, "name", name, "mobile", u.mobile == null ? "" : u.mobile));
            }
            return found;
        });
    }

    private static JsonArray arr(Store st, String key) {
        return st.seed.has(key) ? st.seed.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> list(Store st, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(st, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static int version(JsonObject c) {
        return StubServer.intOf(c, "version", 0);
    }

    /** "1.10.2" as a zero-padded key, so versions sort by number. */
    private static String versionKey(String v) {
        StringBuilder sb = new StringBuilder();
        for (String part : (v == null ? "" : v).split("\\.")) sb.append(String.format("%08d", part.matches("\\d+") ? Integer.parseInt(part) : 0));
        return sb.toString();
    }
}
