// Part of the stand-ins (see StubServer): what the room's input asks of the app's REST API besides
// link previews (under the API prefix):
// - appCenter/command/rooms/{roomId}: the slash commands the stand-in's app center offers in a room
//   the caller has joined, and appCenter/command/dispatch, which runs one: "/rename <name>" renames
//   the room as the caller (who needs the power to do so);
// - fc/bot/input/{fcid}: what a bot (an account named "...bot") offers while its input is typed;
//   the stand-in's bots are directories: the users whose name or account starts with the last word
//   typed, as options, with a tip naming the word;
// - swan/sensitive/types/{type}/words: the sensitive words (seed.json's "sensitive_words");
// - swan/gearing/search/fuzzy: the funds (seed.json's "funds") whose code starts with the keyword
//   or whose name holds it, at most size of them.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.need;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ApiRoomSendHandler {
    private ApiRoomSendHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", API + "/appCenter/command/rooms/([^/]+)", true, r -> {
            st.requireJoined(st.room(r.arg(1)), r.user().id);
            JsonObject rename = obj("command", "rename", "describe", "Rename the room", "operateType", "dispatch",
                    "params", arr(List.of(obj("name", "name"))));
            return obj("commands", arr(List.of(rename)));
        });
        s.route("POST", API + "/appCenter/command/dispatch", true, r -> {
            Store.Room room = st.room(r.q("roomId"));
            st.requireJoined(room, r.user().id);
            if (!"rename".equals(need(r.body(), "command"))) throw StubServer.notFound("Unknown command");
            JsonObject params = objOf(r.body(), "params");
            String name = params == null ? null : str(params, "name");
            if (name == null || name.isBlank()) throw StubServer.err(400, "M_INVALID_PARAM", "A name is needed");
            st.requireLevel(room, r.user().id, "m.room.name", true);
            st.send(room, r.user().id, "m.room.name", "", obj("name", name));
            return obj("returnType", "keyboard", "contents", arr(List.of()));
        });
        s.route("POST", API + "/fc/bot/input/([^/]+)", true, r -> {
            if (st.find(r.arg(1)) == null || !st.find(r.arg(1)).localpart().contains("bot")) throw StubServer.notFound("No such bot");
            List<String> words = strings(r.body(), "params");
            String word = words == null || words.isEmpty() ? "" : words.get(words.size() - 1).toLowerCase();
            List<JsonObject> options = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                String name = u.displayname == null ? u.localpart() : u.displayname;
                if (!word.isEmpty() && (name.toLowerCase().startsWith(word) || u.localpart().startsWith(word))) {
                    options.add(obj("name", name, "detail", u.id));
                }
            }
            return obj("tipMsg", word.isEmpty() ? "Type a name" : "Users named " + word + "...", "messages", arr(options));
        });
        s.route("POST", API + "/swan/gearing/search/fuzzy", true, r -> {
            String key = str(r.body(), "keyword") == null ? "" : str(r.body(), "keyword").toLowerCase();
            int size = r.body().has("size") ? r.body().get("size").getAsInt() : 4;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("funds")) {
                JsonObject fund = e.getAsJsonObject();
                boolean hit = str(fund, "code").startsWith(key) || str(fund, "keyword").toLowerCase().contains(key);
                if (hit && found.size() < size) found.add(fund);
            }
            return obj("content", arr(found));
        });
        s.route("GET", API + "/swan/sensitive/types/([^/]+)/words", true, r -> obj("words", arr(strings(st.seed, "sensitive_words"))));
    }
}
