// Part of the stand-in chat homeserver (see StubServer): the in-memory state of users, sessions,
// devices, rooms with their events, state, receipts and typing, account data and media, and the
// room rules the handlers share (power levels, visibility, filters). Every access holds this
// object's monitor; each change takes the next stream position and wakes waiting syncs.
package stubserver;

import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    final String host;
    /** The stream position: each change takes the next one; sync tokens name it. */
    long pos;
    private long ids;
    private final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    final Map<String, String> loginTokens = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, String> aliases = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    /** The REST API's state (ApiAccountHandler): SMS codes by mobile, the password-crypto key. */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    java.security.KeyPair rsa;
    /** Single-sign-on accounts bound to users (ApiAccountHandler's keycloak/bind): account to user id. */
    final Map<String, String> ssoAccounts = new HashMap<>();
    /** The usage reports received (ApiStatisticsHandler). */
    final List<JsonObject> statisticsReports = new ArrayList<>();

    static final class User {
        final String id;
        String password, displayname, avatarUrl;
        /** The REST API's account data: mobile, trade account, the seed's first password, profile. */
        String mobile, tradeAccount, initialPassword;
        JsonObject profile;
        final Map<String, Data> accountData = new LinkedHashMap<>();
        final Map<String, Map<String, Data>> roomData = new HashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, JsonObject> filters = new HashMap<>();
        final List<JsonObject> pushers = new ArrayList<>();

        User(String id) {
            this.id = id;
        }

        String localpart() {
            return id.substring(1, id.indexOf(':'));
        }
    }

    /** An account data item and the position it was last set at. */
    record Data(JsonObject content, long pos) {
    }

    static final class Device {
        final String id;
        String displayName;
        long lastSeen;
        JsonObject keys;
        Integer foregroundState;
        final Map<String, JsonObject> oneTimeKeys = new LinkedHashMap<>();
        final List<ToDevice> inbox = new ArrayList<>();

        Device(String id) {
            this.id = id;
        }
    }

    record ToDevice(long pos, JsonObject event) {
    }

    static final class Session {
        final User user;
        final Device device;
        String token, refreshToken;

        Session(User user, Device device) {
            this.user = user;
            this.device = device;
        }
    }

    /** A room event with its stream position; the transaction fields echo back to the sender. */
    static final class Ev {
        final long pos;
        final JsonObject json;
        String txnId, txnDevice;

        Ev(long pos, JsonObject json) {
            this.pos = pos;
            this.json = json;
        }

        String id() { return str(json, "event_id"); }
        String type() { return str(json, "type"); }
        String sender() { return str(json, "sender"); }
        String stateKey() { return str(json, "state_key"); }
        boolean isState() { return json.has("state_key"); }
        long ts() { return json.get("origin_server_ts").getAsLong(); }
        JsonObject content() { return json.getAsJsonObject("content"); }
    }

    record Receipt(String user, String type, String eventId, long ts, long pos) {
    }

    record Media(String contentType, String filename, byte[] bytes) {
    }

    record SmsCode(String code, long sentAt) {
    }

    static final class Room {
        final String id;
        final List<Ev> events = new ArrayList<>();
        final Map<String, Ev> byId = new HashMap<>();
        final Map<String, Ev> state = new LinkedHashMap<>();
        final List<Receipt> receipts = new ArrayList<>();
        final Map<String, Long> typing = new LinkedHashMap<>();
        final Set<String> forgotten = new HashSet<>();
        final Map<String, String> txns = new HashMap<>();
        long typingPos;
        boolean published;

        Room(String id) {
            this.id = id;
        }

        Ev state(String type, String key) {
            return state.get(type + "\u0000" + key);
        }

        JsonObject stateContent(String type) {
            Ev e = state(type, "");
            return e == null ? null : e.content();
        }

        String membership(String user) {
            Ev e = state("m.room.member", user);
            return e == null ? null : str(e.content(), "membership");
        }

        List<String> members(String membership) {
            List<String> out = new ArrayList<>();
            for (Ev e : state.values()) {
                if (e.type().equals("m.room.member") && membership.equals(str(e.content(), "membership"))) out.add(e.stateKey());
            }
            return out;
        }

        String name() {
            JsonObject c = stateContent("m.room.name");
            return c == null ? null : str(c, "name");
        }
    }

    Store(JsonObject seed) {
        this.seed = seed;
        this.host = seed.has("server_name") ? seed.get("server_name").getAsString() : "localhost";
    }

    /** Loads the seed's users and rooms through the same operations the endpoints use. */
    void seed(StubServer server) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = addUser(str(u, "id"), str(u, "password"));
            user.displayname = str(u, "displayname");
            user.avatarUrl = str(u, "avatar_url");
            user.mobile = str(u, "mobile");
            user.tradeAccount = str(u, "trade_account");
            user.profile = StubServer.objOf(u, "profile");
            if (StubServer.boolOf(u, "initial_password")) user.initialPassword = user.password;
        }
        if (!seed.has("rooms")) return;
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            Room room = MatrixRoomsHandler.create(this, user(str(r, "creator")), r);
            List<String> joins = StubServer.strings(r, "join");
            for (String j : joins == null ? List.<String>of() : joins) {
                MatrixRoomsHandler.membership(this, room, user(j), user(j).id, "join", null);
            }
            // a direct room is in each member's m.direct, under the other member
            if (StubServer.boolOf(r, "is_direct")) {
                List<String> members = room.members("join");
                for (String m : members) for (String o : members) if (!m.equals(o)) addDirect(user(m), o, room.id);
            }
            if (!r.has("messages")) continue;
            for (JsonElement m : r.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                send(room, user(str(msg, "sender")).id, "m.room.message", null, obj("msgtype", "m.text", "body", str(msg, "body")));
            }
        }
    }

    long bump() {
        pos++;
        notifyAll();
        return pos;
    }

    String newId(String sigil) {
        return sigil + Long.toString(++ids, 36) + token().substring(0, 8) + ":" + host;
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
        return sb.toString();
    }

    User addUser(String localpart, String password) {
        User u = new User("@" + localpart.toLowerCase() + ":" + host);
        u.password = password;
        u.displayname = localpart;
        users.put(u.id, u);
        return u;
    }

    /** The user by full id or by localpart; null when unknown. */
    User find(String idOrLocal) {
        if (idOrLocal == null) return null;
        return users.get(idOrLocal.startsWith("@") ? idOrLocal : "@" + idOrLocal.toLowerCase() + ":" + host);
    }

    User user(String idOrLocal) {
        User u = find(idOrLocal);
        if (u == null) throw StubServer.notFound("Unknown user " + idOrLocal);
        return u;
    }

    Session login(User u, String deviceId, String deviceName) {
        Device d = u.devices.computeIfAbsent(deviceId == null ? token().substring(0, 10).toUpperCase() : deviceId, Device::new);
        if (deviceName != null) d.displayName = deviceName;
        d.lastSeen = System.currentTimeMillis();
        Session s = new Session(u, d);
        s.token = token();
        s.refreshToken = token();
        sessions.put(s.token, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    void logout(Session s) {
        sessions.remove(s.token);
        refreshTokens.remove(s.refreshToken);
    }

    Room room(String roomId) {
        Room r = rooms.get(roomId);
        if (r == null) throw StubServer.notFound("Unknown room " + roomId);
        return r;
    }

    /** Adds an event to a room: it takes the next position; a state event updates the state. */
    Ev send(Room room, String sender, String type, String stateKey, JsonObject content) {
        JsonObject j = obj("event_id", newId("$"), "room_id", room.id, "type", type, "sender", sender,
                "origin_server_ts", System.currentTimeMillis(), "content", content, "unsigned", new JsonObject());
        if (stateKey != null) {
            j.addProperty("state_key", stateKey);
            Ev prev = room.state(type, stateKey);
            if (prev != null) {
                j.getAsJsonObject("unsigned").add("prev_content", prev.content().deepCopy());
                j.getAsJsonObject("unsigned").addProperty("replaces_state", prev.id());
            }
        }
        Ev e = new Ev(bump(), j);
        room.events.add(e);
        room.byId.put(e.id(), e);
        if (stateKey != null) room.state.put(type + "\u0000" + stateKey, e);
        return e;
    }

    /** An event as a client sees it: with its age and, for its sender's device, the transaction id. */
    JsonObject clientEvent(Ev e, Device d) {
        JsonObject j = e.json.deepCopy();
        JsonObject unsigned = j.getAsJsonObject("unsigned");
        unsigned.addProperty("age", System.currentTimeMillis() - e.ts());
        if (e.txnId != null && d != null && d.id.equals(e.txnDevice)) unsigned.addProperty("transaction_id", e.txnId);
        return j;
    }

    JsonArray clientEvents(List<Ev> evs, Device d) {
        JsonArray a = new JsonArray();
        for (Ev e : evs) a.add(clientEvent(e, d));
        return a;
    }

    /** The room state as it stood at a position (state events up to and at it). */
    List<Ev> stateAt(Room room, long at) {
        Map<String, Ev> s = new LinkedHashMap<>();
        for (Ev e : room.events) {
            if (e.pos > at) break;
            if (e.isState()) s.put(e.type() + "\u0000" + e.stateKey(), e);
        }
        return new ArrayList<>(s.values());
    }

    /** The last position of a room a user may read: all when joined (or world-readable), up to the leave when left, else -1. */
    long visibleUpTo(Room room, String user) {
        Ev m = room.state("m.room.member", user);
        JsonObject hv = room.stateContent("m.room.history_visibility");
        if (hv != null && "world_readable".equals(str(hv, "history_visibility"))) return Long.MAX_VALUE;
        if (m == null) return -1;
        String ms = str(m.content(), "membership");
        if ("join".equals(ms)) return Long.MAX_VALUE;
        if (("leave".equals(ms) || "ban".equals(ms)) && "join".equals(str(m.json.getAsJsonObject("unsigned").getAsJsonObject("prev_content"), "membership"))) return m.pos;
        return -1;
    }

    Ev visibleEvent(Room room, String user, String eventId) {
        Ev e = room.byId.get(eventId);
        if (e == null || e.pos > visibleUpTo(room, user)) throw StubServer.notFound("Event not found");
        return e;
    }

    void requireJoined(Room room, String user) {
        if (!"join".equals(room.membership(user))) throw forbidden(user + " is not in room " + room.id);
    }

    int level(Room room, String user) {
        JsonObject pl = room.stateContent("m.room.power_levels");
        if (pl == null) {
            Ev create = room.state("m.room.create", "");
            return create != null && user.equals(create.sender()) ? 100 : 0;
        }
        JsonObject users = StubServer.objOf(pl, "users");
        if (users != null && users.has(user)) return users.get(user).getAsInt();
        return StubServer.intOf(pl, "users_default", 0);
    }

    /** The level an action (invite, kick, ban, redact) or an event type needs. */
    int needed(Room room, String action, boolean state) {
        JsonObject pl = room.stateContent("m.room.power_levels");
        if (pl == null) return 0;
        JsonObject events = StubServer.objOf(pl, "events");
        if (events != null && events.has(action)) return events.get(action).getAsInt();
        if (action.startsWith("m.") || action.contains(".")) return StubServer.intOf(pl, state ? "state_default" : "events_default", state ? 50 : 0);
        return StubServer.intOf(pl, action, action.equals("invite") ? 0 : 50);
    }

    void requireLevel(Room room, String user, String action, boolean state) {
        if (level(room, user) < needed(room, action, state)) throw forbidden("You don't have permission to " + (action.contains(".") ? "send " + action : action));
    }

    Data putAccountData(User u, String roomId, String type, JsonObject content) {
        Data d = new Data(content, bump());
        (roomId == null ? u.accountData : u.roomData.computeIfAbsent(roomId, k -> new LinkedHashMap<>())).put(type, d);
        return d;
    }

    /** Adds a room to a user's direct chats (m.direct) with another user. */
    void addDirect(User u, String other, String roomId) {
        JsonObject old = accountData(u, null, "m.direct");
        JsonObject direct = old == null ? new JsonObject() : old.deepCopy();
        if (!direct.has(other)) direct.add(other, new JsonArray());
        direct.getAsJsonArray(other).add(roomId);
        putAccountData(u, null, "m.direct", direct);
    }

    JsonObject accountData(User u, String roomId, String type) {
        Data d = (roomId == null ? u.accountData : u.roomData.getOrDefault(roomId, Map.of())).get(type);
        return d == null ? null : d.content();
    }

    /** Whether an event passes a Matrix event filter (rooms, senders, types with '*', contains_url). */
    static boolean matches(JsonObject filter, Ev e) {
        if (filter == null) return true;
        List<String> v;
        if ((v = StubServer.strings(filter, "rooms")) != null && !v.contains(str(e.json, "room_id"))) return false;
        if ((v = StubServer.strings(filter, "not_rooms")) != null && v.contains(str(e.json, "room_id"))) return false;
        if ((v = StubServer.strings(filter, "senders")) != null && !v.isEmpty() && !v.contains(e.sender())) return false;
        if ((v = StubServer.strings(filter, "not_senders")) != null && v.contains(e.sender())) return false;
        if ((v = StubServer.strings(filter, "types")) != null && v.stream().noneMatch(t -> typeMatches(t, e.type()))) return false;
        if ((v = StubServer.strings(filter, "not_types")) != null && v.stream().anyMatch(t -> typeMatches(t, e.type()))) return false;
        if (filter.has("contains_url") && filter.get("contains_url").getAsBoolean() != e.content().has("url")) return false;
        return true;
    }

    private static boolean typeMatches(String pattern, String type) {
        return pattern.endsWith("*") ? type.startsWith(pattern.substring(0, pattern.length() - 1)) : pattern.equals(type);
    }

    /** The position a pagination or sync token ("s12", "t12") names. */
    static long tokenPos(String token) {
        try {
            return Long.parseLong(token.replaceFirst("^[a-z]+", ""));
        } catch (NumberFormatException e) {
            throw StubServer.err(400, "M_INVALID_PARAM", "Invalid token " + token);
        }
    }
}
