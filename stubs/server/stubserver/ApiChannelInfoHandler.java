// Part of the stand-ins (see StubServer): the app's qr/channel/info under the API prefix (/api/v1),
// which a channel's QR link ({apiUrl}/g/[inviter/]code) asks. The stand-in's "encrypted" room id
// (code) is the room id in URL-safe base64 without padding; the answer is read from the room's state.
// qr/code/info likewise answers a personal QR link ({apiUrl}/r/code): the user whose id the code holds.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ApiChannelInfoHandler {
    private ApiChannelInfoHandler() {
    }

    static void register(StubServer s) {
        s.route("GET", API + "/qr/channel/info", true, r -> {
            String roomId;
            try {
                roomId = new String(Base64.getUrlDecoder().decode(String.valueOf(r.q("code"))), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw notFound("no such channel");
            }
            Store.Room room = s.store.rooms.get(roomId);
            if (room == null) throw notFound("no such channel");
            JsonObject create = room.stateContent("m.room.create"), topic = room.stateContent("m.room.topic");
            boolean federate = create == null || !create.has("m.federate") || create.get("m.federate").getAsBoolean();
            boolean open = "public".equals(str(room.stateContent("m.room.join_rules"), "join_rule"));
            return obj("roomId", room.id, "name", room.name(), "topic", str(topic, "topic"), "federate", federate,
                    "preset", open ? "public_chat" : "private_chat");
        });
        s.route("GET", API + "/qr/code/info", true, r -> {
            try {
                return obj("fcid", s.store.user(new String(Base64.getUrlDecoder().decode(String.valueOf(r.q("code"))), StandardCharsets.UTF_8)).id);
            } catch (IllegalArgumentException e) {
                throw notFound("no such user");
            }
        });
    }
}
