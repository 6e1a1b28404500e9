// Part of the stand-in chat homeserver (see StubServer): message search over the rooms a user
// can read. POST /search (room_events: search_term, keys, filter, order_by, event_context,
// next_batch) and the chat SDK's own calls (see EventsRestClient): /search/advance (filter
// strings with a message kind), /search/context_more (matching media before and after a
// message) and /search/daily_msg_count (matching messages a day).
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MatrixSearchHandler {
    /** The message kinds the SDK's own searches name, as msgtypes; "" and "none" mean any. */
    private static final Map<String, List<String>> KINDS = Map.of(
            "text", List.of("m.text", "m.notice", "m.emote"), "media", List.of("m.image", "m.video"),
            "image", List.of("m.image"), "video", List.of("m.video"), "audio", List.of("m.audio"),
            "file", List.of("m.file"), "url", List.of("m.url"), "location", List.of("m.location"));

    private MatrixSearchHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.client("POST", "/search", r -> {
            JsonObject cat = objOf(objOf(r.body(), "search_categories"), "room_events");
            if (cat == null) return obj("search_categories", new JsonObject());
            return obj("search_categories", obj("room_events", roomEvents(st, r, cat)));
        });
        s.client("POST", "/search/advance", r -> {
            JsonObject b = r.body(), f = objOf(b, "filter");
            String term = str(b, "search_term");
            List<Store.Ev> hits = find(st, r.user(), term, List.of("content.body"), strings(f, "rooms"),
                    strings(f, "senders"), kind(str(f, "types")), null);
            int offset = r.q("next_batch") == null ? 0 : (int) Store.tokenPos(r.q("next_batch"));
            int end = Math.min(hits.size(), offset + Math.max(1, StubServer.intOf(f, "limit", 10)));
            JsonArray results = st.clientEvents(hits.subList(Math.min(offset, end), end), r.session.device);
            // each result carries the words it matched, as the app's Event.highlights reads them
            for (var e : results) e.getAsJsonObject().add("highlights", StubServer.arr(words(term)));
            return obj("search_categories", obj("room_events", obj("count", hits.size(),
                    "results", results,
                    "next_batch", end < hits.size() ? "o" + end : null, "highlights", words(term))));
        });
        s.client("POST", "/search/context_more", r -> {
            JsonObject b = r.body();
            Store.Room room = st.room(StubServer.need(b, "room_id"));
            Store.Ev pivot = st.visibleEvent(room, r.user().id, StubServer.need(b, "msg_id"));
            List<Store.Ev> same = find(st, r.user(), null, List.of(), List.of(room.id), null, kind(str(b, "msg_types")), null);
            int size = Math.max(1, StubServer.intOf(b, "page_size", 10));
            List<Store.Ev> up = new ArrayList<>(), down = new ArrayList<>();
            for (Store.Ev e : reverse(same)) {
                if (e.pos < pivot.pos) up.add(e);
                if (e.pos > pivot.pos) down.add(e);
            }
            String dir = String.valueOf(str(b, "direction"));
            // both lists chronological, holding the matches nearest to the pivot
            List<Store.Ev> upPage = up.subList(Math.max(0, up.size() - size), up.size());
            List<Store.Ev> downPage = down.subList(0, Math.min(size, down.size()));
            return obj("up_finished", up.size() <= size, "down_finished", down.size() <= size,
                    "up_msgs", st.clientEvents(dir.equals("down") ? List.of() : upPage, r.session.device),
                    "down_msgs", st.clientEvents(dir.equals("up") ? List.of() : downPage, r.session.device));
        });
        s.client("POST", "/search/daily_msg_count", r -> {
            JsonObject b = r.body(), f = objOf(b, "filter");
            String term = str(b, "search_term");
            String from = str(f, "begin_date"), to = str(f, "end_date");
            List<Store.Ev> hits = find(st, r.user(), term, List.of("content.body"), strings(f, "rooms"),
                    strings(f, "senders"), kind(str(f, "types")), null);
            Map<String, List<Store.Ev>> days = new TreeMap<>();
            for (Store.Ev e : hits) {
                String day = Instant.ofEpochMilli(e.ts()).atZone(ZoneId.systemDefault()).toLocalDate().toString();
                if ((from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
                    days.computeIfAbsent(day, k -> new ArrayList<>()).add(0, e);
                }
            }
            JsonArray out = new JsonArray();
            days.forEach((day, evs) -> out.add(obj("date", day, "count", evs.size(), "first_eventId", evs.get(0).id(),
                    "first_message", str(evs.get(0).content(), "body"), "first_msg_ts", evs.get(0).ts(), "highlights", words(term))));
            return out;
        });
    }

    /** The standard room_events category: results with rank and context, most recent (or best) first. */
    private static JsonObject roomEvents(Store st, StubServer.Req r, JsonObject cat) {
        String term = str(cat, "search_term");
        JsonObject f = objOf(cat, "filter");
        List<String> keys = strings(cat, "keys");
        List<Store.Ev> hits = find(st, r.user(), term, keys == null || keys.isEmpty() ? List.of("content.body") : keys,
                strings(f, "rooms"), strings(f, "senders"), null, f);
        if ("rank".equals(str(cat, "order_by"))) hits.sort((a, b) -> Integer.compare(rank(b, term, keys), rank(a, term, keys)));
        int offset = r.q("next_batch") == null ? 0 : (int) Store.tokenPos(r.q("next_batch"));
        int end = Math.min(hits.size(), offset + Math.max(1, StubServer.intOf(f, "limit", 10)));
        JsonObject ctx = objOf(cat, "event_context");
        JsonArray results = new JsonArray();
        for (Store.Ev e : hits.subList(Math.min(offset, end), end)) {
            JsonObject res = obj("rank", (double) rank(e, term, keys), "result", st.clientEvent(e, r.session.device));
            if (ctx != null) res.add("context", context(st, r, e, ctx));
            results.add(res);
        }
        return obj("count", hits.size(), "results", results, "highlights", words(term), "next_batch", end < hits.size() ? "o" + end : null);
    }

    private static JsonObject context(Store st, StubServer.Req r, Store.Ev e, JsonObject ctx) {
        Store.Room room = st.rooms.get(str(e.json, "room_id"));
        long upTo = st.visibleUpTo(room, r.user().id);
        List<Store.Ev> before = MatrixRoomDataHandler.page(st, room, upTo, true, e.pos - 1, -1, StubServer.intOf(ctx, "before_limit", 5), null);
        List<Store.Ev> after = MatrixRoomDataHandler.page(st, room, upTo, false, e.pos, -1, StubServer.intOf(ctx, "after_limit", 5), null);
        JsonObject out = obj("events_before", st.clientEvents(before, r.session.device), "events_after", st.clientEvents(after, r.session.device),
                "start", "t" + (before.isEmpty() ? e.pos - 1 : before.get(before.size() - 1).pos - 1),
                "end", "t" + (after.isEmpty() ? e.pos : after.get(after.size() - 1).pos));
        if (StubServer.boolOf(ctx, "include_profile")) {
            JsonObject profiles = new JsonObject();
            for (List<Store.Ev> list : List.of(before, List.of(e), after)) {
                for (Store.Ev x : list) {
                    Store.Ev m = room.state("m.room.member", x.sender());
                    if (m != null) profiles.add(x.sender(), obj("displayname", str(m.content(), "displayname"), "avatar_url", str(m.content(), "avatar_url")));
                }
            }
            out.add("profile_info", profiles);
        }
        return out;
    }

    /**
     * Events the user can read whose keys hold every word of the term (any when empty), newest
     * first: messages only when msgtypes is given, filtered by rooms and senders (empty: all).
     */
    static List<Store.Ev> find(Store st, Store.User u, String term, List<String> keys, List<String> rooms,
                               List<String> senders, List<String> msgtypes, JsonObject filter) {
        List<String> words = words(term);
        List<Store.Ev> out = new ArrayList<>();
        for (Store.Room room : st.rooms.values()) {
            if (rooms != null && !rooms.isEmpty() && !rooms.contains(room.id)) continue;
            long upTo = st.visibleUpTo(room, u.id);
            for (Store.Ev e : room.events) {
                if (e.pos > upTo || e.json.getAsJsonObject("unsigned").has("redacted_because")) continue;
                if (senders != null && !senders.isEmpty() && !senders.contains(e.sender())) continue;
                if (msgtypes != null && (!e.type().equals("m.room.message") || (!msgtypes.isEmpty() && !msgtypes.contains(str(e.content(), "msgtype"))))) continue;
                if (!Store.matches(filter, e)) continue;
                if (words.isEmpty() || words.stream().allMatch(w -> text(e, keys).contains(w))) out.add(e);
            }
        }
        out.sort((a, b) -> Long.compare(b.pos, a.pos));
        return out;
    }

    private static List<Store.Ev> reverse(List<Store.Ev> evs) {
        List<Store.Ev> out = new ArrayList<>(evs);
        java.util.Collections.reverse(out);
        return out;
    }

    private static List<String> kind(String kind) {
        if (kind == null || kind.isEmpty() || kind.equals("none")) return List.of();
        return KINDS.getOrDefault(kind, List.of(kind));
    }

    private static String text(Store.Ev e, List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String v = str(e.content(), key.replaceFirst("^content\\.", ""));
            if (v != null) sb.append(v.toLowerCase()).append('\n');
        }
        return sb.toString();
    }

    private static int rank(Store.Ev e, String term, List<String> keys) {
        String text = text(e, keys == null || keys.isEmpty() ? List.of("content.body") : keys);
        int n = 0;
        for (String w : words(term)) for (int i = text.indexOf(w); i >= 0; i = text.indexOf(w, i + 1)) n++;
        return n;
    }

    private static List<String> words(String term) {
        if (term == null || term.isBlank()) return List.of();
        return Arrays.stream(term.toLowerCase().trim().split("\\s+")).toList();
    }
}
