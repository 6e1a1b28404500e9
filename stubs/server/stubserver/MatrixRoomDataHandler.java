// Part of the stand-in chat homeserver (see StubServer): reading rooms (messages with back and
// forward pagination, single events, context, members, joined members, room initialSync),
// receipts, read markers, typing, tags and account data (user and room), the alias directory,
// the room directory visibility and publicRooms.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class MatrixRoomDataHandler {
    private MatrixRoomDataHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.client("GET", "/rooms/([^/]+)/messages", r -> messages(st, r));
        s.client("GET", "/rooms/([^/]+)/event/([^/]+)", r -> {
            Store.Room room = st.room(r.arg(1));
            return st.clientEvent(st.visibleEvent(room, r.user().id, r.arg(2)), r.session.device);
        });
        s.client("GET", "/rooms/([^/]+)/context/([^/]+)", r -> context(st, r));
        s.client("GET", "/rooms/([^/]+)/members", r -> {
            Store.Room room = st.room(r.arg(1));
            long upTo = visible(st, room, r.user().id);
            List<Store.Ev> members = new ArrayList<>();
            for (Store.Ev e : st.stateAt(room, upTo)) {
                String m = str(e.content(), "membership");
                if (!e.type().equals("m.room.member") || (r.q("membership") != null && !r.q("membership").equals(m))
                        || (r.q("not_membership") != null && r.q("not_membership").equals(m))) continue;
                members.add(e);
            }
            return obj("chunk", st.clientEvents(members, r.session.device));
        });
        s.client("GET", "/rooms/([^/]+)/joined_members", r -> {
            Store.Room room = st.room(r.arg(1));
            st.requireJoined(room, r.user().id);
            JsonObject joined = new JsonObject();
            for (String u : room.members("join")) {
                JsonObject c = room.state("m.room.member", u).content();
                joined.add(u, obj("display_name", str(c, "displayname"), "avatar_url", str(c, "avatar_url")));
            }
            return obj("joined", joined);
        });
        s.client("GET", "/rooms/([^/]+)/initialSync", r -> {
            Store.Room room = st.room(r.arg(1));
            long upTo = visible(st, room, r.user().id);
            List<Store.Ev> evs = page(st, room, upTo, true, Math.min(upTo, st.pos), -1, 20, null);
            java.util.Collections.reverse(evs);
            long start = evs.isEmpty() ? Math.min(upTo, st.pos) : evs.get(0).pos - 1;
            return obj("room_id", room.id, "membership", room.membership(r.user().id),
                    "messages", obj("chunk", st.clientEvents(evs, r.session.device), "start", "t" + start, "end", "t" + Math.min(upTo, st.pos)),
                    "state", st.clientEvents(st.stateAt(room, upTo), r.session.device), "presence", new JsonArray());
        });
        s.client("POST", "/rooms/([^/]+)/receipt/([^/]+)/([^/]+)", r -> {
            Store.Room room = st.room(r.arg(1));
            st.requireJoined(room, r.user().id);
            receipt(st, room, r.user().id, r.arg(2), st.visibleEvent(room, r.user().id, r.arg(3)).id());
            return null;
        });
        s.client("POST", "/rooms/([^/]+)/read_markers", r -> {
            Store.Room room = st.room(r.arg(1));
            st.requireJoined(room, r.user().id);
            String fullyRead = str(r.body(), "m.fully_read"), read = str(r.body(), "m.read");
            if (fullyRead != null) {
                st.putAccountData(r.user(), room.id, "m.fully_read", obj("event_id", st.visibleEvent(room, r.user().id, fullyRead).id()));
            }
            if (read != null) receipt(st, room, r.user().id, "m.read", st.visibleEvent(room, r.user().id, read).id());
            return null;
        });
        s.client("PUT", "/rooms/([^/]+)/typing/([^/]+)", r -> typing(s, r));
        s.client("GET", "/user/([^/]+)/rooms/([^/]+)/tags", r -> {
            r.requireSelf(r.arg(1));
            JsonObject tags = st.accountData(r.user(), r.arg(2), "m.tag");
            return obj("tags", tags == null ? new JsonObject() : objOf(tags, "tags"));
        });
        s.client("PUT", "/user/([^/]+)/rooms/([^/]+)/tags/([^/]+)", r -> tag(st, r, true));
        s.client("DELETE", "/user/([^/]+)/rooms/([^/]+)/tags/([^/]+)", r -> tag(st, r, false));
        s.client("PUT", "/user/([^/]+)(?:/rooms/([^/]+))?/account_data/([^/]+)", r -> {
            r.requireSelf(r.arg(1));
            st.putAccountData(r.user(), r.arg(2), r.arg(3), r.body());
            return null;
        });
        s.client("GET", "/user/([^/]+)(?:/rooms/([^/]+))?/account_data/([^/]+)", r -> {
            r.requireSelf(r.arg(1));
            JsonObject c = st.accountData(r.user(), r.arg(2), r.arg(3));
            if (c == null) throw notFound("Account data not found");
            return c;
        });
        s.client("PUT", "/directory/room/([^/]+)", r -> {
            if (st.aliases.containsKey(r.arg(1))) throw err(409, "M_UNKNOWN", "Room alias " + r.arg(1) + " already exists");
            st.requireJoined(st.room(need(r.body(), "room_id")), r.user().id);
            st.aliases.put(r.arg(1), need(r.body(), "room_id"));
            return null;
        });
        s.route("GET", StubServer.CLIENT + "/directory/room/([^/]+)", false, r -> {
            String roomId = st.aliases.get(r.arg(1));
            if (roomId == null) throw notFound("Room alias " + r.arg(1) + " not found");
            return obj("room_id", roomId, "servers", List.of(st.host));
        });
        s.client("DELETE", "/directory/room/([^/]+)", r -> {
            String roomId = st.aliases.get(r.arg(1));
            if (roomId == null) throw notFound("Room alias " + r.arg(1) + " not found");
            st.requireJoined(st.room(roomId), r.user().id);
            st.aliases.remove(r.arg(1));
            return null;
        });
        s.route("GET", StubServer.CLIENT + "/directory/list/room/([^/]+)", false,
                r -> obj("visibility", st.room(r.arg(1)).published ? "public" : "private"));
        s.client("PUT", "/directory/list/room/([^/]+)", r -> {
            Store.Room room = st.room(r.arg(1));
            st.requireJoined(room, r.user().id);
            room.published = "public".equals(str(r.body(), "visibility"));
            return null;
        });
        s.route("GET", StubServer.CLIENT + "/publicRooms", false, r -> publicRooms(st, r.qInt("limit", 0), r.q("since"), null));
        s.client("POST", "/publicRooms", r -> publicRooms(st, StubServer.intOf(r.body(), "limit", 0), str(r.body(), "since"),
                str(objOf(r.body(), "filter"), "generic_search_term")));
    }

    private static long visible(Store st, Store.Room room, String user) {
        long upTo = st.visibleUpTo(room, user);
        if (upTo < 0) throw forbidden(user + " is not in room " + room.id);
        return upTo;
    }

    /** Events of a room in one direction from a token position, bounded by upTo and to (-1: none). */
    static List<Store.Ev> page(Store st, Store.Room room, long upTo, boolean back, long from, long to, int limit, JsonObject filter) {
        List<Store.Ev> out = new ArrayList<>();
        List<Store.Ev> evs = room.events;
        for (int i = back ? evs.size() - 1 : 0; i >= 0 && i < evs.size() && out.size() < limit; i += back ? -1 : 1) {
            Store.Ev e = evs.get(i);
            if (e.pos > upTo || (back ? e.pos > from : e.pos <= from)) continue;
            if (to >= 0 && (back ? e.pos <= to : e.pos > to)) break;
            if (Store.matches(filter, e)) out.add(e);
        }
        return out;
    }

    private static JsonObject messages(Store st, StubServer.Req r) {
        Store.Room room = st.room(r.arg(1));
        long upTo = visible(st, room, r.user().id);
        boolean back = !"f".equals(r.q("dir"));
        long from = r.q("from") != null ? Store.tokenPos(r.q("from")) : back ? st.pos : -1;
        long to = r.q("to") != null ? Store.tokenPos(r.q("to")) : -1;
        JsonObject filter = r.q("filter") == null ? null : JsonParser.parseString(r.q("filter")).getAsJsonObject();
        List<Store.Ev> evs = page(st, room, upTo, back, from, to, Math.max(1, r.qInt("limit", 10)), filter);
        JsonObject out = obj("start", "t" + from, "chunk", st.clientEvents(evs, r.session.device));
        if (!evs.isEmpty()) out.addProperty("end", "t" + (back ? evs.get(evs.size() - 1).pos - 1 : evs.get(evs.size() - 1).pos));
        return out;
    }

    private static JsonObject context(Store st, StubServer.Req r) {
        Store.Room room = st.room(r.arg(1));
        long upTo = visible(st, room, r.user().id);
        Store.Ev ev = st.visibleEvent(room, r.user().id, r.arg(2));
        int limit = r.qInt("limit", 10);
        List<Store.Ev> before = page(st, room, upTo, true, ev.pos - 1, -1, limit / 2, null);
        List<Store.Ev> after = page(st, room, upTo, false, ev.pos, -1, limit - limit / 2, null);
        long start = before.isEmpty() ? ev.pos - 1 : before.get(before.size() - 1).pos - 1;
        long end = after.isEmpty() ? ev.pos : after.get(after.size() - 1).pos;
        return obj("event", st.clientEvent(ev, r.session.device), "events_before", st.clientEvents(before, r.session.device),
                "events_after", st.clientEvents(after, r.session.device), "start", "t" + start, "end", "t" + end,
                "state", st.clientEvents(st.stateAt(room, ev.pos), r.session.device));
    }

    /** A user's receipt of a type moves to the event. */
    static void receipt(Store st, Store.Room room, String user, String type, String eventId) {
        room.receipts.removeIf(x -> x.user().equals(user) && x.type().equals(type));
        room.receipts.add(new Store.Receipt(user, type, eventId, System.currentTimeMillis(), st.bump()));
    }

    private static Object typing(StubServer s, StubServer.Req r) {
        Store st = s.store;
        Store.Room room = st.room(r.arg(1));
        r.requireSelf(r.arg(2));
        st.requireJoined(room, r.user().id);
        String user = r.user().id;
        if (StubServer.boolOf(r.body(), "typing")) {
            long timeout = Math.min(Math.max(StubServer.intOf(r.body(), "timeout", 30000), 1000), 120000);
            long until = System.currentTimeMillis() + timeout;
            room.typing.put(user, until);
            s.timer.schedule(() -> {
                synchronized (st) {
                    if (room.typing.remove(user, until)) room.typingPos = st.bump();
                }
            }, timeout, TimeUnit.MILLISECONDS);
        } else if (room.typing.remove(user) == null) {
            return null;
        }
        room.typingPos = st.bump();
        return null;
    }

    private static Object tag(Store st, StubServer.Req r, boolean add) {
        r.requireSelf(r.arg(1));
        JsonObject old = st.accountData(r.user(), r.arg(2), "m.tag");
        JsonObject tags = old == null ? new JsonObject() : objOf(old, "tags").deepCopy();
        if (add) {
            tags.add(r.arg(3), r.body());
        } else {
            tags.remove(r.arg(3));
        }
        st.putAccountData(r.user(), r.arg(2), "m.tag", obj("tags", tags));
        return null;
    }

    private static JsonObject publicRooms(Store st, int limit, String since, String term) {
        List<JsonObject> all = new ArrayList<>();
        for (Store.Room room : st.rooms.values()) {
            if (!room.published) continue;
            JsonObject topic = room.stateContent("m.room.topic"), alias = room.stateContent("m.room.canonical_alias");
            JsonObject avatar = room.stateContent("m.room.avatar"), hv = room.stateContent("m.room.history_visibility");
            JsonObject e = obj("room_id", room.id, "name", room.name(), "topic", str(topic, "topic"),
                    "canonical_alias", str(alias, "alias"), "avatar_url", str(avatar, "url"),
                    "num_joined_members", room.members("join").size(), "guest_can_join", false,
                    "world_readable", hv != null && "world_readable".equals(str(hv, "history_visibility")));
            String text = (room.name() + " " + str(topic, "topic") + " " + str(alias, "alias")).toLowerCase();
            if (term == null || text.contains(term.toLowerCase())) all.add(e);
        }
        int offset = since == null ? 0 : (int) Store.tokenPos(since);
        int end = limit > 0 ? Math.min(all.size(), offset + limit) : all.size();
        JsonArray chunk = StubServer.arr(all.subList(Math.min(offset, end), end));
        return obj("chunk", chunk, "total_room_count_estimate", all.size(),
                "next_batch", end < all.size() ? "p" + end : null, "prev_batch", offset > 0 ? "p" + Math.max(0, offset - Math.max(limit, 1)) : null);
    }
}
