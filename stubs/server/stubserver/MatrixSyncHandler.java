// Part of the stand-in chat homeserver (see StubServer): /sync, initial and incremental (since),
// with long-polling (timeout, bounded; woken by any change), built from the in-memory rooms:
// join/invite/leave rooms with state, timeline, ephemeral (receipts, typing), account data and
// unread counts; global account data, to-device messages, one-time key counts. Also filters.
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MatrixSyncHandler {
    /** The longest a sync waits for news, whatever timeout it asks. */
    private static final long MAX_WAIT_MS = 30000;

    private MatrixSyncHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.client("GET", "/sync", r -> sync(st, r));
        s.client("POST", "/user/([^/]+)/filter", r -> {
            r.requireSelf(r.arg(1));
            String id = String.valueOf(r.user().filters.size());
            r.user().filters.put(id, r.body());
            return obj("filter_id", id);
        });
        s.client("GET", "/user/([^/]+)/filter/([^/]+)", r -> {
            r.requireSelf(r.arg(1));
            JsonObject f = r.user().filters.get(r.arg(2));
            if (f == null) throw StubServer.notFound("No such filter");
            return f;
        });
    }

    private static JsonObject sync(Store st, StubServer.Req r) throws InterruptedException {
        Long since = r.q("since") == null || r.q("since").isEmpty() ? null : Store.tokenPos(r.q("since"));
        String f = r.q("filter");
        JsonObject filter = f == null ? null : f.startsWith("{") ? JsonParser.parseString(f).getAsJsonObject() : r.user().filters.get(f);
        long deadline = System.currentTimeMillis() + Math.min(Math.max(r.qInt("timeout", 0), 0), MAX_WAIT_MS);
        while (true) {
            JsonObject out = build(st, r.session, since, objOf(filter, "room"));
            long left = deadline - System.currentTimeMillis();
            if (since == null || left <= 0 || !isEmpty(out)) return out;
            st.wait(left);
        }
    }

    private static boolean isEmpty(JsonObject out) {
        JsonObject rooms = out.getAsJsonObject("rooms");
        return rooms.getAsJsonObject("join").size() == 0 && rooms.getAsJsonObject("invite").size() == 0
                && rooms.getAsJsonObject("leave").size() == 0 && out.getAsJsonObject("account_data").getAsJsonArray("events").size() == 0
                && out.getAsJsonObject("to_device").getAsJsonArray("events").size() == 0;
    }

    private static JsonObject build(Store st, Store.Session s, Long since, JsonObject roomFilter) {
        Store.User u = s.user;
        long from = since == null ? -1 : since;
        JsonObject tl = objOf(roomFilter, "timeline");
        int limit = StubServer.intOf(tl, "limit", 20);
        List<String> only = StubServer.strings(roomFilter, "rooms");
        JsonObject join = new JsonObject(), invite = new JsonObject(), leave = new JsonObject();
        for (Store.Room room : st.rooms.values()) {
            Store.Ev me = room.state("m.room.member", u.id);
            if (me == null || (only != null && !only.contains(room.id))) continue;
            boolean fresh = me.pos > from;
            switch (str(me.content(), "membership")) {
                case "join" -> {
                    JsonObject j = roomEntry(st, room, s, fresh ? -1 : from, Long.MAX_VALUE, limit, tl);
                    if (j != null) join.add(room.id, j);
                }
                case "invite" -> {
                    if (fresh) invite.add(room.id, obj("invite_state", obj("events", inviteState(room, me))));
                }
                case "leave", "ban" -> {
                    boolean wanted = since == null ? StubServer.boolOf(roomFilter, "include_leave") : fresh;
                    if (!wanted || room.forgotten.contains(u.id)) continue;
                    if (st.visibleUpTo(room, u.id) < 0) {
                        // left without having joined (a refused invite): only the leave itself
                        leave.add(room.id, obj("state", obj("events", new JsonArray()),
                                "timeline", obj("events", st.clientEvents(List.of(me), s.device), "limited", false),
                                "account_data", obj("events", new JsonArray())));
                    } else {
                        leave.add(room.id, roomEntry(st, room, s, from, me.pos, limit, tl));
                    }
                }
                default -> {
                }
            }
        }
        JsonArray accountData = new JsonArray();
        u.accountData.forEach((type, d) -> {
            if (d.pos() > from) accountData.add(obj("type", type, "content", d.content()));
        });
        if (since != null) s.device.inbox.removeIf(m -> m.pos() <= since);
        JsonArray toDevice = new JsonArray();
        for (Store.ToDevice m : s.device.inbox) if (m.pos() > from) toDevice.add(m.event());
        Map<String, Integer> otk = new LinkedHashMap<>();
        for (String key : s.device.oneTimeKeys.keySet()) otk.merge(key.substring(0, key.indexOf(':')), 1, Integer::sum);
        return obj("next_batch", "s" + st.pos,
                "rooms", obj("join", join, "invite", invite, "leave", leave),
                "presence", obj("events", new JsonArray()),
                "account_data", obj("events", accountData),
                "to_device", obj("events", toDevice),
                "device_lists", obj("changed", new JsonArray(), "left", new JsonArray()),
                "device_one_time_keys_count", otk);
    }

    /**
     * One room's section: the timeline after position from (all when -1) up to upTo, at most limit
     * events; the state before the timeline when the section is full or the timeline is cut;
     * receipts, typing and the user's room account data changed after from. Null when nothing changed.
     */
    private static JsonObject roomEntry(Store st, Store.Room room, Store.Session s, long from, long upTo, int limit, JsonObject tl) {
        List<Store.Ev> evs = new ArrayList<>();
        for (Store.Ev e : room.events) {
            if (e.pos > from && e.pos <= upTo && Store.matches(tl, e)) evs.add(e);
        }
        boolean limited = evs.size() > limit;
        if (limited) evs = new ArrayList<>(evs.subList(evs.size() - limit, evs.size()));
        long start = evs.isEmpty() ? Math.min(upTo, st.pos) : evs.get(0).pos - 1;
        List<Store.Ev> state = from < 0 || limited ? st.stateAt(room, start) : List.of();

        JsonArray ephemeral = new JsonArray();
        JsonObject receipts = new JsonObject();
        for (Store.Receipt rc : room.receipts) {
            if (rc.pos() <= from || rc.pos() > upTo) continue;
            JsonObject byType = receipts.has(rc.eventId()) ? receipts.getAsJsonObject(rc.eventId()) : new JsonObject();
            receipts.add(rc.eventId(), byType);
            if (!byType.has(rc.type())) byType.add(rc.type(), new JsonObject());
            byType.getAsJsonObject(rc.type()).add(rc.user(), obj("ts", rc.ts()));
        }
        if (receipts.size() > 0) ephemeral.add(obj("type", "m.receipt", "room_id", room.id, "content", receipts));
        if (upTo == Long.MAX_VALUE && (from < 0 ? !room.typing.isEmpty() : room.typingPos > from)) {
            ephemeral.add(obj("type", "m.typing", "room_id", room.id, "content", obj("user_ids", arr(room.typing.keySet()))));
        }
        JsonArray accountData = new JsonArray();
        s.user.roomData.getOrDefault(room.id, Map.of()).forEach((type, d) -> {
            if (d.pos() > from) accountData.add(obj("type", type, "content", d.content()));
        });
        if (from >= 0 && evs.isEmpty() && ephemeral.size() == 0 && accountData.size() == 0) return null;

        JsonObject out = obj("state", obj("events", st.clientEvents(state, s.device)),
                "timeline", obj("events", st.clientEvents(evs, s.device), "limited", limited, "prev_batch", "t" + start),
                "account_data", obj("events", accountData));
        if (upTo == Long.MAX_VALUE) {
            out.add("ephemeral", obj("events", ephemeral));
            out.add("unread_notifications", unread(st, room, s.user));
            out.add("summary", obj("m.joined_member_count", room.members("join").size(), "m.invited_member_count", room.members("invite").size()));
        }
        return out;
    }

    /** Messages from others after the user's read receipt; highlights name the user. */
    private static JsonObject unread(Store st, Store.Room room, Store.User u) {
        long read = -1;
        for (Store.Receipt rc : room.receipts) {
            Store.Ev e = room.byId.get(rc.eventId());
            if (rc.user().equals(u.id) && e != null) read = Math.max(read, e.pos);
        }
        int count = 0, highlights = 0;
        for (Store.Ev e : room.events) {
            if (e.pos <= read || !e.type().equals("m.room.message") || e.sender().equals(u.id)) continue;
            count++;
            String body = str(e.content(), "body");
            if (body != null && (body.contains(u.localpart()) || (u.displayname != null && body.contains(u.displayname)))) highlights++;
        }
        return obj("notification_count", count, "highlight_count", highlights);
    }

    /** Stripped state an invitee may see: the room's name and look, and the invite itself (whole: with its id and time). */
    private static JsonArray inviteState(Store.Room room, Store.Ev invite) {
        JsonArray out = new JsonArray();
        List<Store.Ev> evs = new ArrayList<>();
        for (String type : List.of("m.room.create", "m.room.join_rules", "m.room.name", "m.room.avatar",
                "m.room.topic", "m.room.canonical_alias", "m.room.encryption")) {
            if (room.state(type, "") != null) evs.add(room.state(type, ""));
        }
        if (room.state("m.room.member", invite.sender()) != null) evs.add(room.state("m.room.member", invite.sender()));
        for (Store.Ev e : evs) {
            out.add(obj("type", e.type(), "state_key", e.stateKey(), "sender", e.sender(), "content", e.content()));
        }
        out.add(obj("type", invite.type(), "state_key", invite.stateKey(), "sender", invite.sender(), "content", invite.content(),
                "event_id", invite.id(), "origin_server_ts", invite.ts()));
        return out;
    }
}
