// Part of the stand-in chat homeserver (see StubServer): versions, login (m.login.password by
// user id, localpart or mobile, m.login.token, the app's m.login.sms), login tokens, token
// refresh, register, logout, whoami and password change, against the in-memory users and sessions.
package stubserver;

import static stubserver.StubServer.CLIENT;
import static stubserver.StubServer.err;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class MatrixLoginHandler {
    private MatrixLoginHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", "/_matrix/client/versions", false, r -> obj("versions", List.of("r0.5.0", "r0.6.1"), "unstable_features", Map.of()));
        s.route("GET", CLIENT + "/login", false, r -> obj("flows", List.of(Map.of("type", "m.login.password"), Map.of("type", "m.login.token"))));
        s.route("POST", CLIENT + "/login", false, r -> login(st, r.body()));
        s.client("POST", "/login/get_token", r -> {
            String token = st.token();
            st.loginTokens.put(token, r.user().id);
            return obj("login_token", token, "expires_in_ms", 120000);
        });
        StubServer.Handler refresh = r -> {
            Store.Session old = st.refreshTokens.get(StubServer.need(r.body(), "refresh_token"));
            if (old == null) throw err(401, "M_UNKNOWN_TOKEN", "Unknown refresh token");
            st.logout(old);
            Store.Session s2 = st.login(old.user, old.device.id, null);
            return obj("access_token", s2.token, "refresh_token", s2.refreshToken, "expires_in_ms", 3600000);
        };
        s.route("POST", CLIENT + "/tokenrefresh", false, refresh);
        s.route("POST", CLIENT + "/refresh", false, refresh);
        s.route("POST", CLIENT + "/register", false, r -> register(st, r));
        s.route("GET", CLIENT + "/register/available", false, r -> {
            if (st.find(r.q("username")) != null) throw err(400, "M_USER_IN_USE", "User ID already taken.");
            return obj("available", true);
        });
        s.client("POST", "/logout", r -> {
            st.logout(r.session);
            return null;
        });
        s.client("POST", "/logout/all", r -> {
            st.sessions.values().removeIf(x -> x.user == r.user());
            st.refreshTokens.values().removeIf(x -> x.user == r.user());
            return null;
        });
        s.client("GET", "/account/whoami", r -> obj("user_id", r.user().id, "device_id", r.session.device.id));
        s.client("POST", "/account/password", r -> {
            JsonObject auth = objOf(r.body(), "auth");
            if (auth == null || !r.user().password.equals(str(auth, "password"))) {
                throw err(401, "M_FORBIDDEN", "Password needed");
            }
            r.user().password = StubServer.need(r.body(), "new_password");
            return null;
        });
    }

    private static JsonObject login(Store st, JsonObject b) throws java.security.GeneralSecurityException {
        String type = StubServer.need(b, "type");
        Store.User u;
        switch (type) {
            case "m.login.password" -> {
                JsonObject id = objOf(b, "identifier");
                String name = id != null ? str(id, "user") : str(b, "user");
                u = ApiAccountHandler.account(st, b, name);
                if (u == null || !ApiAccountHandler.passwordMatches(st, u, str(b, "password"))) throw forbidden("Invalid username or password");
            }
            case "m.login.sms" -> u = ApiAccountHandler.smsLogin(st, b);
            case "m.login.token" -> {
                String userId = st.loginTokens.remove(StubServer.need(b, "token"));
                if (userId == null) throw forbidden("Invalid login token");
                u = st.users.get(userId);
            }
            default -> throw err(400, "M_UNKNOWN", "Unknown login type " + type);
        }
        ApiAccountHandler.checkOrganization(st, u, str(b, "organization"));
        JsonObject c = credentials(st, st.login(u, str(b, "device_id"), str(b, "initial_device_display_name")));
        String account = str(b, "account_type");
        if (account != null) {
            // The retail app's account, as it reads it back (RetailAccountHelper): its type, id and level.
            JsonObject payload = c.getAsJsonObject("payload");
            payload.addProperty("account_type", account);
            payload.addProperty("id", switch (account) { case "trade" -> u.tradeAccount; case "phone" -> u.mobile; default -> u.localpart(); });
            payload.addProperty("level", switch (account) { case "trade" -> 3; case "phone" -> 2; default -> 1; });
        }
        return c;
    }

    /** The login's credentials; their payload names the single-sign-on account bound to the user, if any. */
    private static JsonObject credentials(Store st, Store.Session s) {
        String sso = null;
        for (java.util.Map.Entry<String, String> e : st.ssoAccounts.entrySet()) if (e.getValue().equals(s.user.id)) sso = e.getKey();
        return obj("user_id", s.user.id, "access_token", s.token, "refresh_token", s.refreshToken,
                "home_server", st.host, "device_id", s.device.id, "payload", obj("keycloakId", sso));
    }

    /** Registration with one dummy auth stage, as the spec's user-interactive auth describes. */
    private static Object register(Store st, StubServer.Req r) {
        JsonObject b = r.body();
        String name = str(b, "username");
        if (name != null && st.find(name) != null) throw err(400, "M_USER_IN_USE", "User ID already taken.");
        if (name != null && !name.matches("[a-z0-9._=/-]+")) throw err(400, "M_INVALID_USERNAME", "Invalid user name");
        if (objOf(b, "auth") == null) {
            throw err(401, "M_FORBIDDEN", "Auth needed").with(obj("session", st.token(), "params", Map.of(),
                    "flows", List.of(Map.of("stages", List.of("m.login.dummy")))));
        }
        if (name == null) name = "user" + st.token().substring(0, 8).toLowerCase();
        String password = StubServer.need(b, "password");
        Store.User u = st.addUser(name, password);
        if (StubServer.boolOf(b, "inhibit_login")) return obj("user_id", u.id, "home_server", st.host);
        return credentials(st, st.login(u, str(b, "device_id"), str(b, "initial_device_display_name")));
    }
}
