// Part of the stand-in servers (see StubServer): the app's REST API for the staff work bench
// ("swan"), under the API base URL: a staff member's notice switches (new rush and dispatch
// orders), read and set by swan/manager/staff/{id}/notice; both start on unless the seed user's
// "notice" says otherwise.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class ApiSwanHandler {
    private ApiSwanHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<String, JsonObject> notices = new HashMap<>();
        s.route("GET", API + "/swan/manager/staff/([^/]+)/notice", true, r -> notice(st, notices, r));
        s.route("PUT", API + "/swan/manager/staff/([^/]+)/notice", true, r -> {
            JsonObject n = notice(st, notices, r);
            for (String key : new String[]{"rush", "dispatch"}) {
                JsonElement v = r.body().get("notice." + key);
                if (v != null && !v.isJsonNull()) n.addProperty(key, v.getAsBoolean());
            }
            return null;
        });
    }

    /** The caller's own switches (the path names the staff member: the caller, by id or localpart). */
    private static JsonObject notice(Store st, Map<String, JsonObject> notices, StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        r.requireSelf(u.id);
        return notices.computeIfAbsent(u.id, id -> {
            JsonObject seeded = null;
            for (JsonElement e : st.seed.getAsJsonArray("users")) {
                if (st.find(StubServer.str(e.getAsJsonObject(), "id")) == u) seeded = StubServer.objOf(e.getAsJsonObject(), "notice");
            }
            return obj("rush", seeded == null || !seeded.has("rush") || StubServer.boolOf(seeded, "rush"),
                    "dispatch", seeded == null || !seeded.has("dispatch") || StubServer.boolOf(seeded, "dispatch"));
        });
    }
}
