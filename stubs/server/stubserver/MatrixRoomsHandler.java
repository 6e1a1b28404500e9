// Part of the stand-in chat homeserver (see StubServer): creating rooms, membership (join by id
// or alias, invite, kick, ban, unban, leave, forget), room state GET/PUT, sending events
// (idempotent per transaction) and redaction, with the power-level and membership rules.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.need;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

final class MatrixRoomsHandler {
    private static final Set<String> REDACTION_KEEPS = Set.of("membership", "creator", "join_rule", "history_visibility",
            "aliases", "ban", "events", "events_default", "kick", "redact", "state_default", "users", "users_default", "invite");

    private MatrixRoomsHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.client("POST", "/createRoom", r -> {
            Store.Room room = create(st, r.user(), r.body());
            Store.Ev alias = room.state("m.room.canonical_alias", "");
            return obj("room_id", room.id, "room_alias", alias == null ? null : str(alias.content(), "alias"));
        });
        StubServer.Handler join = r -> {
            String target = r.arg(1);
            String roomId = target.startsWith("#") ? st.aliases.get(target) : target;
            if (roomId == null) throw StubServer.notFound("Room alias " + target + " not found");
            membership(st, st.room(roomId), r.user(), r.user().id, "join", null);
            return obj("room_id", roomId);
        };
        s.client("POST", "/join/([^/]+)", join);
        s.client("POST", "/rooms/([^/]+)/join", join);
        for (String action : List.of("invite", "kick", "ban", "unban")) {
            s.client("POST", "/rooms/([^/]+)/" + action, r -> {
                String membership = Map.of("invite", "invite", "kick", "leave", "ban", "ban", "unban", "leave").get(action);
                Store.Room room = st.room(r.arg(1));
                String target = need(r.body(), "user_id");
                if (action.equals("unban") && !"ban".equals(room.membership(target))) throw forbidden(target + " is not banned");
                if (action.equals("kick") && !List.of("join", "invite").contains(String.valueOf(room.membership(target)))) {
                    throw forbidden(target + " is not in the room");
                }
                membership(st, room, r.user(), target, membership, str(r.body(), "reason"));
                return null;
            });
        }
        s.client("POST", "/rooms/([^/]+)/leave", r -> {
            membership(st, st.room(r.arg(1)), r.user(), r.user().id, "leave", null);
            return null;
        });
        s.client("POST", "/rooms/([^/]+)/forget", r -> {
            Store.Room room = st.room(r.arg(1));
            if ("join".equals(room.membership(r.user().id))) throw err(400, "M_UNKNOWN", "User is in the room");
            room.forgotten.add(r.user().id);
            return null;
        });
        s.client("GET", "/rooms/([^/]+)/state", r -> {
            Store.Room room = st.room(r.arg(1));
            return st.clientEvents(st.stateAt(room, readable(st, room, r.user().id)), r.session.device);
        });
        s.client("GET", "/rooms/([^/]+)/state/([^/]+)(?:/(.*))?", r -> {
            Store.Room room = st.room(r.arg(1));
            String key = r.arg(3) == null ? "" : r.arg(3);
            for (Store.Ev e : st.stateAt(room, readable(st, room, r.user().id))) {
                if (e.type().equals(r.arg(2)) && e.stateKey().equals(key)) return e.content();
            }
            throw StubServer.notFound("Event not found.");
        });
        s.client("PUT", "/rooms/([^/]+)/state/([^/]+)(?:/(.*))?", r -> {
            Store.Room room = st.room(r.arg(1));
            String type = r.arg(2), key = r.arg(3) == null ? "" : r.arg(3);
            if (type.equals("m.room.member")) {
                return obj("event_id", membership(st, room, r.user(), key, need(r.body(), "membership"), str(r.body(), "reason")).id());
            }
            st.requireJoined(room, r.user().id);
            st.requireLevel(room, r.user().id, type, true);
            if (type.equals("m.room.canonical_alias")) {
                String alias = str(r.body(), "alias");
                if (alias != null && st.aliases.containsKey(alias) && !st.aliases.get(alias).equals(room.id)) {
                    throw err(400, "M_BAD_ALIAS", "Alias points to another room");
                }
                if (alias != null) st.aliases.put(alias, room.id);
            }
            return obj("event_id", st.send(room, r.user().id, type, key, r.body()).id());
        });
        StubServer.Handler send = r -> {
            Store.Room room = st.room(r.arg(1));
            String txn = r.arg(3).isEmpty() ? null : r.session.device.id + "|" + r.arg(3);
            if (txn != null && room.txns.containsKey(txn)) return obj("event_id", room.txns.get(txn));
            st.requireJoined(room, r.user().id);
            st.requireLevel(room, r.user().id, r.arg(2), false);
            Store.Ev e = st.send(room, r.user().id, r.arg(2), null, r.body());
            if (txn != null) {
                e.txnId = r.arg(3);
                e.txnDevice = r.session.device.id;
                room.txns.put(txn, e.id());
            }
            return obj("event_id", e.id());
        };
        s.client("PUT", "/rooms/([^/]+)/send/([^/]+)/([^/]+)", send);
        s.client("POST", "/rooms/([^/]+)/send/([^/]+)()", send);
        s.client("PUT", "/rooms/([^/]+)/redact/([^/]+)/([^/]+)", r -> redact(st, r));
        s.client("POST", "/rooms/([^/]+)/redact/([^/]+)()", r -> redact(st, r));
    }

    /** Creates a room as createRoom describes: create, creator's join, power levels, rules, initial state, name, topic, invites. */
    static Store.Room create(Store st, Store.User creator, JsonObject req) {
        String visibility = str(req, "visibility");
        String preset = str(req, "preset") != null ? str(req, "preset") : "public".equals(visibility) ? "public_chat" : "private_chat";
        String aliasName = str(req, "room_alias_name");
        String alias = aliasName == null ? null : "#" + aliasName + ":" + st.host;
        if (alias != null && st.aliases.containsKey(alias)) throw err(400, "M_ROOM_IN_USE", "Room alias already taken");
        List<String> invites = StubServer.strings(req, "invite");
        boolean direct = StubServer.boolOf(req, "is_direct");

        Store.Room room = new Store.Room(st.newId("!"));
        st.rooms.put(room.id, room);
        room.published = "public".equals(visibility);
        JsonObject create = objOf(req, "creation_content") == null ? new JsonObject() : objOf(req, "creation_content").deepCopy();
        create.addProperty("creator", creator.id);
        create.addProperty("room_version", "1");
        st.send(room, creator.id, "m.room.create", "", create);
        st.send(room, creator.id, "m.room.member", creator.id, memberContent(creator, "join", null));
        JsonObject users = obj(creator.id, 100);
        if (preset.equals("trusted_private_chat") && invites != null) for (String i : invites) users.addProperty(st.user(i).id, 100);
        JsonObject pl = obj("users", users, "users_default", 0, "events_default", 0, "state_default", 50, "ban", 50,
                "kick", 50, "redact", 50, "invite", 0, "events", obj("m.room.name", 50, "m.room.power_levels", 100,
                        "m.room.history_visibility", 100, "m.room.canonical_alias", 50, "m.room.avatar", 50));
        JsonObject override = objOf(req, "power_level_content_override");
        if (override != null) override.entrySet().forEach(e -> pl.add(e.getKey(), e.getValue()));
        st.send(room, creator.id, "m.room.power_levels", "", pl);
        if (alias != null) {
            st.aliases.put(alias, room.id);
            st.send(room, creator.id, "m.room.canonical_alias", "", obj("alias", alias));
        }
        st.send(room, creator.id, "m.room.join_rules", "", obj("join_rule", preset.equals("public_chat") ? "public" : "invite"));
        st.send(room, creator.id, "m.room.history_visibility", "", obj("history_visibility", "shared"));
        if (req.has("initial_state")) {
            for (JsonElement e : req.getAsJsonArray("initial_state")) {
                JsonObject ev = e.getAsJsonObject();
                st.send(room, creator.id, need(ev, "type"), str(ev, "state_key") == null ? "" : str(ev, "state_key"), objOf(ev, "content"));
            }
        }
        if (str(req, "name") != null) st.send(room, creator.id, "m.room.name", "", obj("name", str(req, "name")));
        if (str(req, "topic") != null) st.send(room, creator.id, "m.room.topic", "", obj("topic", str(req, "topic")));
        for (String i : invites == null ? List.<String>of() : invites) {
            Store.Ev e = membership(st, room, creator, st.user(i).id, "invite", null);
            if (direct) e.content().addProperty("is_direct", true);
        }
        return room;
    }

    /** Changes target's membership as actor, by the membership and power-level rules; returns the member event. */
    static Store.Ev membership(Store st, Store.Room room, Store.User actor, String targetId, String membership, String reason) {
        Store.User target = st.user(targetId);
        String now = room.membership(target.id);
        String me = room.membership(actor.id);
        boolean self = actor == target;
        switch (membership) {
            case "join" -> {
                if (!self) throw forbidden("Cannot force another user to join");
                if ("ban".equals(now)) throw forbidden("You are banned from this room");
                if ("join".equals(now)) return room.state("m.room.member", target.id);
                JsonObject rules = room.stateContent("m.room.join_rules");
                if (!"invite".equals(now) && (rules == null || !"public".equals(str(rules, "join_rule")))) {
                    throw forbidden("You are not invited to this room.");
                }
                room.forgotten.remove(target.id);
            }
            case "invite" -> {
                st.requireJoined(room, actor.id);
                if ("join".equals(now) || "ban".equals(now)) throw forbidden(target.id + " is already in the room or banned");
                st.requireLevel(room, actor.id, "invite", false);
            }
            case "leave", "ban" -> {
                if (self && membership.equals("leave")) {
                    if (!"join".equals(now) && !"invite".equals(now)) throw forbidden("You are not in the room");
                } else {
                    if (!"join".equals(me)) throw forbidden(actor.id + " is not in the room");
                    st.requireLevel(room, actor.id, "ban".equals(now) || membership.equals("ban") ? "ban" : "kick", false);
                    if (st.level(room, actor.id) <= st.level(room, target.id)) throw forbidden("Power level too low");
                }
            }
            default -> throw err(400, "M_BAD_JSON", "Unknown membership " + membership);
        }
        return st.send(room, actor.id, "m.room.member", target.id, memberContent(target, membership, reason));
    }

    private static long readable(Store st, Store.Room room, String user) {
        long upTo = st.visibleUpTo(room, user);
        if (upTo < 0) throw forbidden(user + " is not in room " + room.id);
        return upTo;
    }

    static JsonObject memberContent(Store.User u, String membership, String reason) {
        boolean present = membership.equals("join") || membership.equals("invite");
        return obj("membership", membership, "displayname", present ? u.displayname : null,
                "avatar_url", present ? u.avatarUrl : null, "reason", reason);
    }

    private static JsonObject redact(Store st, StubServer.Req r) {
        Store.Room room = st.room(r.arg(1));
        String txn = r.arg(3).isEmpty() ? null : r.session.device.id + "|" + r.arg(3);
        if (txn != null && room.txns.containsKey(txn)) return obj("event_id", room.txns.get(txn));
        st.requireJoined(room, r.user().id);
        Store.Ev target = st.visibleEvent(room, r.user().id, r.arg(2));
        if (!target.sender().equals(r.user().id)) st.requireLevel(room, r.user().id, "redact", false);
        Store.Ev e = st.send(room, r.user().id, "m.room.redaction", null, r.body());
        e.json.addProperty("redacts", target.id());
        if (txn != null) {
            e.txnId = r.arg(3);
            e.txnDevice = r.session.device.id;
            room.txns.put(txn, e.id());
        }
        JsonObject kept = new JsonObject();
        target.content().entrySet().stream().filter(x -> REDACTION_KEEPS.contains(x.getKey())).forEach(x -> kept.add(x.getKey(), x.getValue()));
        target.json.add("content", kept);
        target.json.getAsJsonObject("unsigned").add("redacted_because", e.json.deepCopy());
        return obj("event_id", e.id());
    }
}
