// Part of the stand-ins (see StubServer): the app's REST API paths of the contact book, under the
// API prefix (/api/v1). A friendship is a direct room whose two members have joined (made by
// fed/friendship/invite, answered with ApiConversationHandler's fed/friendship/accept);
// platform/users/{fcid}/contacts lists the caller's friends from the rooms, fsc/users/staff
// searches the users, fed/friendship/delete leaves the room on both sides; remark/cust/{fcid} keeps
// the caller's remarks and tags/... the caller's own tags, in memory.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.err;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiContactsHandler {
    private ApiContactsHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // user id -> (contact id -> remark {remarkName, desc}); user id -> (tag -> members)
        Map<String, JsonObject> remarks = new HashMap<>();
        Map<String, Map<String, List<String>>> tags = new HashMap<>();

        s.route("GET", API + "/platform/users/([^/]+)/contacts", true, r -> {
            r.requireSelf(r.arg(1));
            JsonArray friends = new JsonArray();
            for (Map.Entry<String, Store.Room> f : friends(st, r.user().id).entrySet()) {
                // the remark the caller gave, else the contact's own name
                String remark = str(remarks.computeIfAbsent(r.user().id, k -> new JsonObject()).getAsJsonObject(f.getKey()), "remarkName");
                friends.add(obj("toFcid", f.getKey(), "roomId", f.getValue().id, "isBot", false,
                        "remark", remark != null ? remark : displayName(st, f.getKey())));
            }
            return obj("RCSContacts", friends, "CustomContacts", new JsonArray(), "ExternalContacts", new JsonArray());
        });
        s.route("GET", API + "/platform/users/([^/]+)/contacts/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            return obj("branches", new JsonArray(), "users", new JsonArray());
        });
        s.route("GET", API + "/fsc/users/staff", true, r -> {
            if (r.q("key") == null) throw err(400, "M_MISSING_PARAM", "key missing");
            String key = r.q("key").toLowerCase();
            JsonArray found = new JsonArray();
            for (Store.User u : st.users.values()) {
                if (u.id.equals(r.user().id)) continue;
                String name = u.displayname == null ? u.localpart() : u.displayname;
                if (u.id.toLowerCase().contains(key) || name.toLowerCase().contains(key) || key.equals(u.mobile)) {
                    found.add(obj("fcid", u.id, "name", name));
                }
            }
            return found;
        });
        s.route("POST", API + "/fed/friendship/invite", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            Store.User to = st.user(need(r.body(), "toFcid"));
            if (to == r.user()) throw err(400, "M_UNKNOWN", "Cannot befriend yourself");
            Store.Room known = friendRoom(st, r.user().id, to.id, true);
            if (known != null) return obj("roomId", known.id);
            Store.Room room = MatrixRoomsHandler.create(st, r.user(),
                    obj("preset", "trusted_private_chat", "is_direct", true, "invite", arr(List.of(to.id)),
                            "creation_content", obj("friendship", true)));
            return obj("roomId", room.id);
        });
        s.route("POST", API + "/fed/friendship/delete", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            String other = st.user(need(r.body(), "toFcid")).id;
            Store.Room room = friendRoom(st, r.user().id, other, false);
            if (room == null) throw notFound("Not friends with " + other);
            for (String m : List.of(r.user().id, other)) {
                if ("join".equals(room.membership(m))) MatrixRoomsHandler.membership(st, room, st.user(m), m, "leave", null);
            }
            return null;
        });
        s.route("GET", API + "/remark/cust/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            return remarks.computeIfAbsent(r.user().id, k -> new JsonObject());
        });
        s.route("POST", API + "/remark/cust/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            JsonObject mine = remarks.computeIfAbsent(r.user().id, k -> new JsonObject());
            r.body().entrySet().forEach(e -> mine.add(e.getKey(), e.getValue().deepCopy()));
            return null;
        });
        s.route("GET", API + "/tags/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            JsonArray cust = new JsonArray();
            for (Map.Entry<String, List<String>> t : tagsOf(tags, r.user().id).entrySet()) {
                JsonArray users = new JsonArray();
                for (String m : t.getValue()) users.add(obj("toFcid", m, "remark", displayName(st, m)));
                cust.add(obj("tag", t.getKey(), "result", users, "type", 1));
            }
            return obj("sys", new JsonArray(), "cust", cust);
        });
        s.route("GET", API + "/tags/([^/]+)/cust", true, r -> {
            r.requireSelf(r.arg(1));
            return arr(tagsOf(tags, r.user().id).keySet());
        });
        s.route("POST", API + "/tags", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            Map<String, List<String>> mine = tagsOf(tags, r.user().id);
            String tag = need(r.body(), "tag");
            if (mine.containsKey(tag)) throw err(403, "M_FORBIDDEN", "Tag " + tag + " exists");
            mine.put(tag, members(r.body()));
            return null;
        });
        s.route("PUT", API + "/tags", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            Map<String, List<String>> mine = tagsOf(tags, r.user().id);
            String tag = need(r.body(), "tag");
            if (mine.remove(tag) == null) throw notFound("No tag " + tag);
            String renamed = str(r.body(), "newTag");
            mine.put(renamed == null || renamed.isEmpty() ? tag : renamed, members(r.body()));
            return null;
        });
        s.route("DELETE", API + "/tags/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            if (tagsOf(tags, r.user().id).remove(r.q("tag")) == null) throw notFound("No tag " + r.q("tag"));
            return null;
        });
        s.route("GET", API + "/tags/([^/]+)/friends/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            List<String> of = new ArrayList<>();
            for (Map.Entry<String, List<String>> t : tagsOf(tags, r.user().id).entrySet()) {
                if (t.getValue().contains(r.arg(2))) of.add(t.getKey());
            }
            return arr(of);
        });
        s.route("PUT", API + "/tags/([^/]+)/friends/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            String friend = r.arg(2);
            List<String> wanted = strings(r.body(), "tags");
            if (wanted == null) throw err(400, "M_BAD_JSON", "tags missing");
            Map<String, List<String>> mine = tagsOf(tags, r.user().id);
            for (Map.Entry<String, List<String>> t : mine.entrySet()) {
                if (!wanted.contains(t.getKey())) t.getValue().remove(friend);
            }
            for (String t : wanted) {
                List<String> members = mine.computeIfAbsent(t, k -> new ArrayList<>());
                if (!members.contains(friend)) members.add(friend);
            }
            return null;
        });
    }

    /** The user's friends: the other member of each direct room both have joined, with that room. */
    static Map<String, Store.Room> friends(Store st, String user) {
        Map<String, Store.Room> out = new LinkedHashMap<>();
        for (Store.Room room : st.rooms.values()) {
            List<String> joined = room.members("join");
            if (joined.size() != 2 || !joined.contains(user) || !isDirect(room)) continue;
            out.put(joined.get(0).equals(user) ? joined.get(1) : joined.get(0), room);
        }
        return out;
    }

    /** The direct room of the two users; with pending, also one where the other is only invited. */
    private static Store.Room friendRoom(Store st, String user, String other, boolean pending) {
        for (Store.Room room : st.rooms.values()) {
            if (!isDirect(room) || !"join".equals(room.membership(user))) continue;
            String theirs = room.membership(other);
            if ("join".equals(theirs) || pending && "invite".equals(theirs)) return room;
        }
        return null;
    }

    /** A room is direct when one of its invitations said is_direct. */
    private static boolean isDirect(Store.Room room) {
        for (Store.Ev e : room.events) {
            if ("m.room.member".equals(e.type()) && e.content().has("is_direct")) return true;
        }
        return false;
    }

    private static Map<String, List<String>> tagsOf(Map<String, Map<String, List<String>>> tags, String user) {
        return tags.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private static List<String> members(JsonObject body) {
        List<String> to = strings(body, "toFcid");
        return to == null ? new ArrayList<>() : new ArrayList<>(to);
    }

    private static String displayName(Store st, String id) {
        Store.User u = st.find(id);
        return u == null || u.displayname == null ? id : u.displayname;
    }
}
