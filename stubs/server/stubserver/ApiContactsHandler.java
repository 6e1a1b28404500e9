// Part of the stand-ins (see StubServer): the app's REST API paths of the contact book, under the
// API prefix (/api/v1). A friendship is a direct room whose two members have joined (made by
// fed/friendship/invite, answered with ApiConversationHandler's fed/friendship/accept);
// platform/users/{fcid}/contacts lists the caller's friends from the rooms, fsc/users/staff
// searches the users (in one organisation group), fsc/users/{fcid}/contacts/... browses the seed's
// organisation groups, fed/friendship/delete leaves the room on both sides; remark/cust/{fcid} keeps
// the caller's remarks and tags/... the caller's own tags, in memory. The invite marks the room
// direct in the asker's m.direct.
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
        TAGS.put(st, tags);

        s.route("GET", API + "/platform/users/([^/]+)/contacts", true, r -> {
            r.requireSelf(r.arg(1));
            JsonArray friends = new JsonArray();
            for (Map.Entry<String, Store.Room> f : friends(st, r.user().id).entrySet()) {
                // the remark the caller gave, else the contact's own name
                String remark = str(remarks.computeIfAbsent(r.user().id, k -> new JsonObject()).getAsJsonObject(f.getKey()), "remarkName");
                friends.add(obj("toFcid", f.getKey(), "roomId", f.getValue().id, "isBot", false,
                        "remark", remark != null ? remark : displayName(st, f.getKey())));
            }
            // the organisations (the seed's top groups) the caller belongs to, opened in a window
            JsonArray orgs = new JsonArray();
            for (JsonObject g : children(st, null)) {
                if (members(st, g, true).contains(r.user().id)) orgs.add(obj("id", str(g, "id"), "type", "branches", "name", str(g, "name"), "onclick", "window"));
            }
            return obj("RCSContacts", friends, "CustomContacts", orgs, "ExternalContacts", new JsonArray());
        });
        // an organisation's top groups (no bots are kept: other kinds hold nothing), or one group's sub-groups and members
        s.route("GET", API + "/fsc/users/([^/]+)/contacts/([^/]+)", true, r -> branches(st,
                "branches".equals(r.arg(2)) ? children(st, null) : List.of(), List.of(), r.arg(2)));
        s.route("GET", API + "/fsc/users/([^/]+)/contacts/([^/]+)/branches/([^/]+)", true, r -> {
            JsonObject g = group(st, r.arg(3));
            return branches(st, children(st, r.arg(3)), members(st, g, false), r.arg(2));
        });
        s.route("GET", API + "/platform/users/([^/]+)/contacts/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            return obj("branches", new JsonArray(), "users", new JsonArray());
        });
        s.route("GET", API + "/fsc/users/staff", true, r -> {
            if (r.q("key") == null) throw err(400, "M_MISSING_PARAM", "key missing");
            String key = r.q("key").toLowerCase();
            // a group's id narrows the search to the staff of that group and the groups below it
            String in = r.q("id") == null || r.q("id").equals("-1") || r.q("id").isEmpty() ? null : r.q("id");
            List<String> staff = in == null ? null : members(st, group(st, in), true);
            JsonArray found = new JsonArray();
            for (Store.User u : st.users.values()) {
                if (u.id.equals(r.user().id) || staff != null && !staff.contains(u.id)) continue;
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
            // the friend's chat is a direct chat of the asker's account (m.direct), as the app's
            // contact refresh on joins in direct rooms expects; the invitee's app marks its own
            st.addDirect(r.user(), to.id, room.id);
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
            String renamed = str(r.body(), "newTag");
            if (renamed != null && !renamed.equals(tag) && mine.containsKey(renamed)) throw err(403, "M_FORBIDDEN", "Tag " + renamed + " exists");
            if (mine.remove(tag) == null) throw notFound("No tag " + tag);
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

    /** Each server's users' own tags (the global search finds contacts by them). */
    private static final Map<Store, Map<String, Map<String, List<String>>>> TAGS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    static Map<String, List<String>> tagsOf(Store st, String user) {
        return tagsOf(TAGS.get(st), user);
    }

    private static Map<String, List<String>> tagsOf(Map<String, Map<String, List<String>>> tags, String user) {
        return tags.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** The seed's organisation groups (id, name, parent, members) under the given parent (null: the top ones). */
    private static List<JsonObject> children(Store st, String parent) {
        List<JsonObject> out = new ArrayList<>();
        if (st.seed.has("groups")) st.seed.getAsJsonArray("groups").forEach(e -> {
            if (java.util.Objects.equals(parent, str(e.getAsJsonObject(), "parent"))) out.add(e.getAsJsonObject());
        });
        return out;
    }

    private static JsonObject group(Store st, String id) {
        if (st.seed.has("groups")) for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("groups")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw notFound("No group " + id);
    }

    /** A group's members' ids, with those of the groups below it when deep. */
    private static List<String> members(Store st, JsonObject g, boolean deep) {
        List<String> out = new ArrayList<>();
        List<String> own = strings(g, "members");
        if (own != null) for (String m : own) out.add(st.user(m).id);
        if (deep) for (JsonObject c : children(st, str(g, "id"))) out.addAll(members(st, c, true));
        return out;
    }

    /** A BranchesList as the app reads it: sub-groups (Organization) and members (OrganizationUser). */
    private static JsonObject branches(Store st, List<JsonObject> groups, List<String> users, String type) {
        JsonArray b = new JsonArray(), u = new JsonArray();
        for (JsonObject g : groups) b.add(obj("id", str(g, "id"), "type", type, "name", str(g, "name")));
        for (String m : users) u.add(obj("fcid", m, "name", displayName(st, m), "type", type));
        return obj("branches", b, "users", u);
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
