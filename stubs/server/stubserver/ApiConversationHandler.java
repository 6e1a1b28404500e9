// Part of the stand-ins (see StubServer): the app's REST API paths of the conversation list, under
// the API prefix (/api/v1): answering a friend's chat invitation (fed/friendship/accept joins the
// invited room, fed/friendship/reject leaves it) and the channel directory (channel/publicRooms:
// the published rooms whose state marks them as channels). The app sends its access token as the
// access_token query parameter.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.boolOf;
import static stubserver.StubServer.err;
import static stubserver.StubServer.need;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ApiConversationHandler {
    private ApiConversationHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("POST", API + "/fed/friendship/accept", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            Store.Room room = st.room(need(r.body(), "roomId"));
            if (!"invite".equals(room.membership(r.user().id))) throw err(400, "M_UNKNOWN", "No invitation to " + room.id);
            MatrixRoomsHandler.membership(st, room, r.user(), r.user().id, "join", null);
            return obj("roomId", room.id);
        });
        s.route("POST", API + "/fed/friendship/reject", true, r -> {
            r.requireSelf(need(r.body(), "fcid"));
            Store.Room room = st.room(need(r.body(), "roomId"));
            String now = room.membership(r.user().id);
            if (!"invite".equals(now) && !("join".equals(now) && boolOf(r.body(), "forceLeave"))) {
                throw err(400, "M_UNKNOWN", "No invitation to " + room.id);
            }
            MatrixRoomsHandler.membership(st, room, r.user(), r.user().id, "leave", null);
            return obj("roomId", room.id);
        });
        s.route("POST", API + "/channel/publicRooms", true, r -> {
            int limit = StubServer.intOf(r.body(), "limit", 0);
            int offset = str(r.body(), "since") == null ? 0 : (int) Store.tokenPos(str(r.body(), "since"));
            JsonArray all = new JsonArray();
            for (Store.Room room : st.rooms.values()) {
                if (room.published && isChannel(room)) all.add(channel(room));
            }
            int end = limit > 0 ? Math.min(all.size(), offset + limit) : all.size();
            JsonArray chunk = new JsonArray();
            for (int i = Math.min(offset, end); i < end; i++) chunk.add(all.get(i));
            return obj("chunk", chunk, "total_room_count_estimate", all.size(), "next_batch", end < all.size() ? "p" + end : null);
        });
    }

    /** A room is a channel when one of its state contents says isChannel (as the app's room state reads it). */
    private static boolean isChannel(Store.Room room) {
        for (Store.Ev e : room.state.values()) {
            if (boolOf(e.content(), "isChannel")) return true;
        }
        return false;
    }

    /** A directory entry under the homeserver's public-room field names, with the channel's isChannel. */
    private static JsonObject channel(Store.Room room) {
        JsonObject topic = room.stateContent("m.room.topic"), alias = room.stateContent("m.room.canonical_alias");
        JsonObject avatar = room.stateContent("m.room.avatar");
        return obj("room_id", room.id, "name", room.name(), "topic", str(topic, "topic"), "canonical_alias", str(alias, "alias"),
                "avatar_url", str(avatar, "url"), "num_joined_members", room.members("join").size(), "isChannel", true);
    }
}
