// Part of the stand-in chat homeserver (see StubServer): devices (list, rename, delete behind a
// password or the caller's own id), pushers (set, get), end-to-end keys (upload, query, claim) as plain stores,
// sendToDevice into the devices' sync inboxes, and the SDK's foreground-state report.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MatrixDevicesHandler {
    private MatrixDevicesHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.client("GET", "/devices", r -> {
            JsonArray out = new JsonArray();
            for (Store.Device d : r.user().devices.values()) out.add(device(d));
            return obj("devices", out);
        });
        s.client("GET", "/devices/([^/]+)", r -> device(device(r.user(), r.arg(1))));
        s.client("PUT", "/devices/([^/]+)", r -> {
            device(r.user(), r.arg(1)).displayName = str(r.body(), "display_name");
            return null;
        });
        s.client("DELETE", "/devices/([^/]+)", r -> {
            deleteDevices(st, r, List.of(r.arg(1)));
            return null;
        });
        s.client("POST", "/delete_devices", r -> {
            deleteDevices(st, r, StubServer.strings(r.body(), "devices"));
            return null;
        });
        s.client("GET", "/pushers", r -> obj("pushers", StubServer.arr(r.user().pushers)));
        s.client("POST", "/pushers/set", r -> {
            JsonObject p = r.body();
            String app = StubServer.need(p, "app_id"), key = StubServer.need(p, "pushkey");
            // a pusher is known by app and push key: setting one replaces it, kind null deletes it
            r.user().pushers.removeIf(x -> app.equals(str(x, "app_id")) && key.equals(str(x, "pushkey")));
            if (str(p, "kind") != null) r.user().pushers.add(p);
            return null;
        });
        s.client("POST", "/keys/upload", r -> {
            Store.Device d = r.session.device;
            if (objOf(r.body(), "device_keys") != null) d.keys = objOf(r.body(), "device_keys");
            JsonObject otk = objOf(r.body(), "one_time_keys");
            if (otk != null) otk.entrySet().forEach(e -> d.oneTimeKeys.put(e.getKey(), obj(e.getKey(), e.getValue())));
            JsonObject counts = new JsonObject();
            for (String k : d.oneTimeKeys.keySet()) {
                String algo = k.substring(0, k.indexOf(':'));
                counts.addProperty(algo, (counts.has(algo) ? counts.get(algo).getAsInt() : 0) + 1);
            }
            return obj("one_time_key_counts", counts);
        });
        s.client("POST", "/keys/query", r -> {
            JsonObject out = new JsonObject();
            JsonObject wanted = objOf(r.body(), "device_keys");
            for (Map.Entry<String, JsonElement> e : wanted == null ? List.<Map.Entry<String, JsonElement>>of() : wanted.entrySet()) {
                Store.User u = st.find(e.getKey());
                if (u == null) continue;
                List<String> ids = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(x -> ids.add(x.getAsString()));
                JsonObject devices = new JsonObject();
                for (Store.Device d : u.devices.values()) {
                    if (d.keys != null && (ids.isEmpty() || ids.contains(d.id))) devices.add(d.id, d.keys);
                }
                out.add(u.id, devices);
            }
            return obj("device_keys", out, "failures", new JsonObject());
        });
        s.client("POST", "/keys/claim", r -> {
            JsonObject out = new JsonObject();
            JsonObject wanted = objOf(r.body(), "one_time_keys");
            for (Map.Entry<String, JsonElement> e : wanted == null ? List.<Map.Entry<String, JsonElement>>of() : wanted.entrySet()) {
                Store.User u = st.find(e.getKey());
                if (u == null) continue;
                JsonObject byDevice = new JsonObject();
                for (Map.Entry<String, JsonElement> d : e.getValue().getAsJsonObject().entrySet()) {
                    Store.Device dev = u.devices.get(d.getKey());
                    if (dev == null) continue;
                    Iterator<Map.Entry<String, JsonObject>> it = dev.oneTimeKeys.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonObject> k = it.next();
                        if (k.getKey().startsWith(d.getValue().getAsString() + ":")) {
                            byDevice.add(d.getKey(), k.getValue());
                            it.remove();
                            break;
                        }
                    }
                }
                out.add(u.id, byDevice);
            }
            return obj("one_time_keys", out, "failures", new JsonObject());
        });
        s.client("GET", "/keys/changes", r -> obj("changed", new JsonArray(), "left", new JsonArray()));
        s.client("PUT", "/sendToDevice/([^/]+)/([^/]+)", r -> {
            JsonObject messages = objOf(r.body(), "messages");
            if (messages == null) return null;
            for (Map.Entry<String, JsonElement> e : messages.entrySet()) {
                Store.User u = st.find(e.getKey());
                if (u == null) continue;
                for (Map.Entry<String, JsonElement> d : e.getValue().getAsJsonObject().entrySet()) {
                    for (Store.Device dev : u.devices.values()) {
                        if (!d.getKey().equals("*") && !d.getKey().equals(dev.id)) continue;
                        dev.inbox.add(new Store.ToDevice(st.bump(), obj("type", r.arg(1), "sender", r.user().id, "content", d.getValue())));
                    }
                }
            }
            return null;
        });
        StubServer.Handler foreground = r -> {
            r.session.device.foregroundState = StubServer.intOf(r.body(), "state", 0);
            return null;
        };
        s.client("POST", "/foreground_state", foreground);
        s.client("PUT", "/foreground_state", foreground);
    }

    private static Store.Device device(Store.User u, String id) {
        Store.Device d = u.devices.get(id);
        if (d == null) throw StubServer.notFound("Unknown device");
        return d;
    }

    private static JsonObject device(Store.Device d) {
        return obj("device_id", d.id, "display_name", d.displayName, "last_seen_ts", d.lastSeen, "last_seen_ip", "127.0.0.1");
    }

    /**
     * Deleting devices needs an auth: the account password (m.login.password), or the caller
     * naming itself as the user (the app's own request, already signed in with its token).
     */
    private static void deleteDevices(Store st, StubServer.Req r, List<String> ids) {
        JsonObject auth = objOf(r.body(), "auth");
        if (auth == null || !r.user().password.equals(str(auth, "password")) && !r.user().id.equals(str(auth, "user"))) {
            throw err(401, "M_FORBIDDEN", "Password needed").with(obj("session", st.token(), "params", Map.of(),
                    "flows", List.of(Map.of("stages", List.of("m.login.password")))));
        }
        for (String id : ids == null ? List.<String>of() : ids) {
            r.user().devices.remove(id);
            st.sessions.values().removeIf(x -> x.user == r.user() && x.device.id.equals(id));
            st.refreshTokens.values().removeIf(x -> x.user == r.user() && x.device.id.equals(id));
        }
    }
}
