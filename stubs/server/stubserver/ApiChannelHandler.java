// Part of the stand-ins (see StubServer): the app's channel endpoints under the API prefix (/api/v1),
// which the channel screens call (api/ChannelService): the name check, creating a channel (a room
// whose create content says isChannel, with the alias the name gives), a channel's card, joining and
// the join verification bot's invitation (answered only).
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

final class ApiChannelHandler {
    private ApiChannelHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // The app sends the name with its "#"; a name is taken when a room has that alias.
        s.route("GET", API + "/channel/checkname/([^/]+)", true, r -> {
            String name = r.arg(1).startsWith("#") ? r.arg(1).substring(1) : r.arg(1);
            boolean taken = st.aliases.containsKey("#" + name + ":" + st.host);
            return obj("status", taken ? 0 : 1, "message", taken ? "频道名称已存在" : null);
        });
        s.route("POST", API + "/channel/createRoom", true, r -> {
            JsonObject req = r.body().deepCopy();
            String alias = str(req, "room_alias_name");
            if (alias != null && alias.startsWith("#")) req.addProperty("room_alias_name", alias.substring(1));
            JsonObject create = req.has("creation_content") ? req.getAsJsonObject("creation_content") : new JsonObject();
            create.addProperty("isChannel", true);
            req.add("creation_content", create);
            String rule = str(req, "join_rule");
            req.addProperty("preset", "public".equals(rule) || "public_chat".equals(rule) ? "public_chat" : "private_chat");
            if (alias != null) req.addProperty("name", alias.startsWith("#") ? alias.substring(1) : alias);
            Store.Room room = MatrixRoomsHandler.create(st, r.user(), req);
            return obj("room_id", room.id);
        });
        s.route("GET", API + "/channel/channels/([^/]+)", true, r -> {
            Store.Room room = channel(st, r.arg(1));
            JsonObject rules = room.stateContent("m.room.join_rules");
            return obj("roomId", room.id, "name", room.name(), "topic", str(room.stateContent("m.room.topic"), "topic"),
                    "archived", false, "federate", false,
                    "preset", "public".equals(str(rules, "join_rule")) ? "public_chat" : "private_chat");
        });
        // A public channel lets anyone in; privateJoin (a private channel's QR code) lets its holder in too.
        s.route("POST", API + "/channel/rooms/([^/]+)/(join|privateJoin)", true, r -> {
            Store.Room room = channel(st, r.arg(1));
            if ("privateJoin".equals(r.arg(2)) && !"join".equals(room.membership(r.user().id))) {
                MatrixRoomsHandler.membership(st, room, st.user(str(room.stateContent("m.room.create"), "creator")), r.user().id, "invite", null);
            }
            MatrixRoomsHandler.membership(st, room, r.user(), r.user().id, "join", null);
            return obj("room_id", room.id, "status", 0);
        });
        // The join verification switch's bot: no bot program stands in, so the invitation is only answered.
        s.route("POST", API + "/channel/verify/invite", true, r -> {
            channel(st, need(r.body(), "roomId"));
            return null;
        });
    }

    private static Store.Room channel(Store st, String roomId) {
        Store.Room room = st.rooms.get(roomId);
        JsonObject create = room == null ? null : room.stateContent("m.room.create");
        if (create == null || !create.has("isChannel") || !create.get("isChannel").getAsBoolean()) throw notFound("no such channel");
        return room;
    }
}
