// Part of the stand-in chat homeserver (see StubServer): profiles (display name and avatar, GET
// and PUT; a change is sent on to the user's rooms as new member events) and the user directory
// search over the in-memory users.
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MatrixProfileHandler {
    private MatrixProfileHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", StubServer.CLIENT + "/profile/([^/]+)", false, r -> {
            Store.User u = st.user(r.arg(1));
            return obj("displayname", u.displayname, "avatar_url", u.avatarUrl);
        });
        for (String field : List.of("displayname", "avatar_url")) {
            s.route("GET", StubServer.CLIENT + "/profile/([^/]+)/" + field, false, r -> {
                Store.User u = st.user(r.arg(1));
                String v = field.equals("displayname") ? u.displayname : u.avatarUrl;
                if (v == null) throw StubServer.notFound("No " + field);
                return obj(field, v);
            });
            s.client("PUT", "/profile/([^/]+)/" + field, r -> {
                r.requireSelf(r.arg(1));
                Store.User u = r.user();
                String v = str(r.body(), field);
                if (field.equals("displayname")) u.displayname = v; else u.avatarUrl = v;
                for (Store.Room room : st.rooms.values()) {
                    if ("join".equals(room.membership(u.id))) {
                        st.send(room, u.id, "m.room.member", u.id, MatrixRoomsHandler.memberContent(u, "join", null));
                    }
                }
                return null;
            });
        }
        s.client("POST", "/user_directory/search", r -> {
            String term = str(r.body(), "search_term");
            int limit = StubServer.intOf(r.body(), "limit", 10);
            String t = term == null ? "" : term.toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                boolean hit = u.id.toLowerCase().contains(t) || (u.displayname != null && u.displayname.toLowerCase().contains(t));
                if (hit) found.add(obj("user_id", u.id, "display_name", u.displayname, "avatar_url", u.avatarUrl));
            }
            return obj("limited", found.size() > limit, "results", StubServer.arr(found.subList(0, Math.min(limit, found.size()))));
        });
    }
}
