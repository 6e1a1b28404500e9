// Part of the stand-ins (see StubServer): the app's global search, POST platform/search under the
// API prefix (/api/v1), over the stand-in's own state. The body is the app's SearchRequest (type,
// keyword, rooms); type 0 searches every kind, 2 messages, 4 contacts, 5 the knowledge base,
// 8 channels, 11 the shared disk. Messages: the caller's readable messages in the named rooms,
// one entry a room (the newest hit, the hit count). Contacts: users whose id, name, mobile, email
// or hotline hold the keyword. Channels: rooms whose state says isChannel, published or joined by
// the caller, whose name or topic holds it. Tags: the users the caller's own tags holding it name
// (with the contacts). Knowledge pages (title, description) and shared-disk
// files (file name): the seed's "knowledge" and "shared_disk" entries that hold it.
// A blank keyword finds nothing: empty lists of the kinds asked.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.boolOf;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiSearchHandler {
    private ApiSearchHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("POST", API + "/platform/search", true, r -> {
            int type = StubServer.intOf(r.body(), "type", 0);
            String keyword = String.valueOf(str(r.body(), "keyword")).trim().toLowerCase();
            JsonObject data = new JsonObject();
            if (type == 0 || type == 2) data.add("messageInfo", messages(st, r.user(), keyword, strings(r.body(), "rooms")));
            if (type == 0 || type == 4) data.add("contactInfo", contacts(st, keyword));
            if (type == 0 || type == 4) data.add("tagInfo", tagged(st, r.user(), keyword));
            if (type == 0 || type == 5) data.add("knowledgeInfo", seeded(st, "knowledge", keyword, "title", "description"));
            if (type == 0 || type == 8) data.add("channelInfo", channels(st, r.user(), keyword));
            if (type == 0 || type == 11) data.add("shareNetdiskInfo", seeded(st, "shared_disk", keyword, "fileName"));
            return obj("data", data);
        });
    }

    private static JsonArray messages(Store st, Store.User u, String keyword, List<String> rooms) {
        Map<String, JsonObject> byRoom = new LinkedHashMap<>();
        if (keyword.isEmpty()) return new JsonArray();
        for (Store.Ev e : MatrixSearchHandler.find(st, u, keyword, List.of("content.body"), rooms, null, List.of(), null)) {
            String roomId = str(e.json, "room_id");
            JsonObject hit = byRoom.get(roomId);
            if (hit == null) {
                byRoom.put(roomId, obj("message", str(e.content(), "body"), "roomId", roomId, "eventId", e.id(), "count", 1,
                        "highlights", StubServer.arr(List.of(keyword))));
            } else {
                hit.addProperty("count", hit.get("count").getAsInt() + 1);
            }
        }
        return StubServer.arr(byRoom.values());
    }

    /** The seed's entries of the kind (knowledge pages, shared-disk files) whose named fields hold the keyword. */
    private static JsonArray seeded(Store st, String kind, String keyword, String... fields) {
        JsonArray out = new JsonArray();
        if (keyword.isEmpty() || !st.seed.has(kind)) return out;
        st.seed.getAsJsonArray(kind).forEach(e -> {
            for (String f : fields) {
                if (String.valueOf(str(e.getAsJsonObject(), f)).toLowerCase().contains(keyword)) {
                    out.add(e.deepCopy());
                    return;
                }
            }
        });
        return out;
    }

    /** The users that the caller's own tags holding the keyword name, with those tags. */
    private static JsonArray tagged(Store st, Store.User u, String keyword) {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        ApiContactsHandler.tagsOf(st, u.id).forEach((tag, members) -> {
            if (keyword.isEmpty() || !tag.toLowerCase().contains(keyword)) return;
            for (String m : members) {
                Store.User to = st.find(m);
                String name = to == null || to.displayname == null ? m : to.displayname;
                JsonObject hit = byUser.computeIfAbsent(m, k -> obj("fcid", m, "name", name, "displayName", name,
                        "tags", new JsonArray(), "matchTag", new JsonArray()));
                hit.getAsJsonArray("tags").add(tag);
                hit.getAsJsonArray("matchTag").add(tag);
            }
        });
        return StubServer.arr(byUser.values());
    }

    private static JsonArray contacts(Store st, String keyword) {
        JsonArray out = new JsonArray();
        for (Store.User u : st.users.values()) {
            JsonObject p = u.profile == null ? new JsonObject() : u.profile;
            String name = u.displayname != null ? u.displayname : u.localpart();
            String text = String.join("\n", u.id, name, String.valueOf(u.mobile), String.valueOf(str(p, "email")),
                    String.valueOf(str(p, "hotline")), String.valueOf(str(p, "employeeId"))).toLowerCase();
            if (keyword.isEmpty() || !text.contains(keyword)) continue;
            out.add(obj("fcid", u.id, "name", name, "displayName", name, "tags", new JsonArray(),
                    "practiceNum", str(p, "employeeId"), "phone", u.mobile, "email", str(p, "email"), "hotline", str(p, "hotline")));
        }
        return out;
    }

    private static JsonArray channels(Store st, Store.User u, String keyword) {
        JsonArray out = new JsonArray();
        for (Store.Room room : st.rooms.values()) {
            if (!isChannel(room) || !(room.published || "join".equals(room.membership(u.id)))) continue;
            JsonObject topic = room.stateContent("m.room.topic"), rules = room.stateContent("m.room.join_rules");
            String text = (room.name() + "\n" + str(topic, "topic")).toLowerCase();
            if (keyword.isEmpty() || !text.contains(keyword)) continue;
            JsonObject alias = room.stateContent("m.room.canonical_alias"), avatar = room.stateContent("m.room.avatar");
            out.add(obj("canonical_alias", str(alias, "alias"), "world_readable", false, "num_joined_members", room.members("join").size(),
                    "room_id", room.id, "name", room.name(), "topic", str(topic, "topic"), "avatar_url", str(avatar, "url"),
                    "guest_can_join", false, "aliases", new JsonArray(), "join_rule", str(rules, "join_rule"), "isChannel", true,
                    "federate", false));
        }
        return out;
    }

    /** A room is a channel when one of its state contents says isChannel (as the app's room state reads it). */
    private static boolean isChannel(Store.Room room) {
        for (Store.Ev e : room.state.values()) {
            if (boolOf(e.content(), "isChannel")) return true;
        }
        return false;
    }
}
