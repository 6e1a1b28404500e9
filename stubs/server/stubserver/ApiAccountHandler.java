// Part of the stand-in servers (see StubServer): the app's REST API for accounts, under the API
// base URL (apiUrl + "/api/v1/"): SMS codes (provider/sms keeps each code in memory and checks it
// for the SMS login, resets and provider/sms/verify), the RSA key that password logins may be
// encrypted with (platform/crypto/public), the accounts password logins name (mobile, trade
// account, device guests) and their organisations, organisation profiles and avatars, password
// changes and resets, the auth centre's logout, the staff list incoming calls are matched against
// (fsc/users), single-sign-on account binding (keycloak/bind) and registration by SMS code
// (fdc/register, finchat/contact/manager/register). Users' mobiles, profiles, organisations: seed.json.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;

final class ApiAccountHandler {
    static final String API = "/api/v1";
    /** How long a sent code stays valid, and how soon the same number may ask again. */
    private static final long CODE_TTL_MS = 5 * 60_000, RESEND_MS = 60_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ApiAccountHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", API + "/provider/sms", false, r -> {
            String mobile = need(obj("mobile", r.q("mobile")), "mobile");
            if (byMobile(st, mobile) == null) throw notFound("No account has the number " + mobile);
            return sendCode(st, mobile);
        });
        // Registration by SMS code, in the SDK's two forms: a code to any number, its check, the
        // account; HEAD answers 200 for a number or name that is taken, else 404.
        s.route("GET", API + "/fdc/register/sms", false, r -> sendCode(st, need(obj("phone", r.q("phone")), "phone")));
        s.route("GET", API + "/finchat/contact/manager/register/phone/([^/]+)", false, r -> sendCode(st, r.arg(1)));
        s.route("HEAD", API + "/(?:fdc|finchat/contact/manager)/register/phone/([^/]+)", false, r -> taken(byMobile(st, r.arg(1))));
        s.route("HEAD", API + "/fdc/register/user_id/([^/]+)", false, r -> taken(st.find(r.arg(1))));
        s.route("POST", API + "/fdc/register/verification/sms/check", false, r -> check(st, need(r.body(), "phone"), need(r.body(), "verification_code")));
        s.route("POST", API + "/finchat/contact/manager/register/verify", false, r -> check(st, need(r.body(), "phone"), need(r.body(), "verifyCode")));
        s.route("POST", API + "/fdc/register", false, r -> {
            JsonObject b = r.body();
            newAccount(st, need(b, "phone"), need(b, "user_id"), need(b, "verification_code"), need(b, "password")).displayname = need(b, "display_name");
            return null;
        });
        // Without a name the number names the account. The SDK reads only 201 as made: the core
        // answers 200, so the 201 is thrown as a reply.
        s.route("POST", API + "/finchat/contact/manager/register", false, r -> {
            JsonObject b = r.body();
            String phone = need(b, "phone");
            newAccount(st, phone, str(b, "account") != null ? str(b, "account") : phone, need(b, "verifyCode"), need(b, "password"));
            throw err(201, "M_CREATED", "Registered");
        });
        s.route("PUT", API + "/finchat/contact/manager/register/changeBySms", false, r -> {
            reset(st, need(r.body(), "phone"), need(r.body(), "verifyCode"), need(r.body(), "password"));
            return null;
        });
        s.route("POST", API + "/provider/sms/verify", false, r -> {
            if (!checkCode(st, need(r.body(), "mobile"), need(r.body(), "code"), false)) throw forbidden("Wrong or expired code");
            return null;
        });
        s.route("GET", API + "/platform/crypto/public", false, r -> {
            if (!st.seed.has("password_crypto") || !st.seed.get("password_crypto").getAsBoolean()) return obj("crypto", false);
            return obj("crypto", true, "encryptionScheme", "RSA", "pkcsType", "PKCS1", "b", 2048, "encoding", "base64",
                    "sourceEncoding", "utf-8", "publicKey", Base64.getEncoder().encodeToString(rsa(st).getPublic().getEncoded()));
        });
        s.route("GET", API + "/fsc/users/([^/]+)/profiles", true, r -> {
            String myid = r.q("myid");
            if (myid != null) r.requireSelf(myid);
            Store.User u = st.user(r.arg(1));
            JsonObject p = u.profile == null ? new JsonObject() : u.profile.deepCopy();
            p.addProperty("initialPass", u.initialPassword != null && u.initialPassword.equals(u.password));
            if (u.mobile != null) p.addProperty("mobile", u.mobile);
            return p;
        });
        // The staff that incoming calls are matched against: each user with a profile, by the
        // mobile and the profile's hotline.
        s.route("GET", API + "/fsc/users", true, r -> {
            JsonArray out = new JsonArray();
            for (Store.User u : st.users.values()) {
                if (u.profile == null) continue;
                out.add(obj("name", u.displayname, "position", str(u.profile, "position"), "phone", u.mobile, "hotline", str(u.profile, "hotline")));
            }
            return out;
        });
        // Binding a single-sign-on account to the caller. No SSO server stands in: the token names
        // the SSO account. One bound to another user is a conflict unless the bind "cover"s it.
        s.route("POST", API + "/keycloak/bind", true, r -> {
            String account = need(r.body(), "token");
            Store.User old = st.find(st.ssoAccounts.get(account));
            if (old != null && old != r.user() && !"cover".equals(str(r.body(), "type"))) {
                throw err(409, "M_BIND_CONFLICT", "The account is bound to another user")
                        .with(obj("old", bindUser(r.user()), "new", bindUser(old)));
            }
            st.ssoAccounts.put(account, r.user().id);
            return obj("id", account);
        });
        s.route("PUT", API + "/fsc/users/([^/]+)/password", true, r -> {
            r.requireSelf(st.user(r.arg(1)).id);
            if (!passwordMatches(st, r.user(), need(r.body(), "oldPassword"))) throw forbidden("Wrong password");
            r.user().password = plain(st, need(r.body(), "newPassword"));
            return null;
        });
        s.route("GET", API + "/swan/manager/staff/([^/]+)/password/_exist", false, r -> {
            Store.User u = st.find(r.arg(1));
            if (u == null) u = byMobile(st, r.arg(1));
            if (u == null) throw notFound("Unknown staff " + r.arg(1));
            return obj("exist", u.password != null && !u.password.isEmpty());
        });
        s.route("POST", API + "/fdc/users/reset-password/([^/]+)", false, r -> {
            reset(st, r.arg(1), need(r.body(), "verification_code"), need(r.body(), "new_password"));
            return null;
        });
        s.route("POST", API + "/provider/reset-password", false, r -> {
            reset(st, need(r.body(), "mobile"), need(r.body(), "verification"), need(r.body(), "password"));
            return null;
        });
        s.route("GET", API + "/platform/apps/([^/]+)/profiles/([^/]+)/avatar", false, r -> {
            String mxc = st.user(r.arg(2)).avatarUrl, prefix = "mxc://" + st.host + "/";
            Store.Media m = mxc != null && mxc.startsWith(prefix) ? st.media.get(mxc.substring(prefix.length())) : null;
            if (m == null) throw notFound("No avatar");
            return new StubServer.Raw(m.contentType(), null, m.bytes());
        });
        s.route("POST", API + "/registry/homeserver/logout", false, r -> {
            Store.Session session = st.sessions.get(need(r.body(), "access_token"));
            if (session == null) throw err(401, "M_UNKNOWN_TOKEN", "Unrecognised access token");
            st.logout(session);
            return null;
        });
    }

    private static JsonObject bindUser(Store.User u) {
        return obj("fcid", u.id, "account", u.localpart(), "name", u.displayname, "phone", u.mobile == null ? "" : u.mobile);
    }

    /** Sends a code to the number: kept (one a minute a number) and printed, as no SMS goes out. */
    private static Object sendCode(Store st, String mobile) {
        Store.SmsCode old = st.smsCodes.get(mobile);
        if (old != null && System.currentTimeMillis() - old.sentAt() < RESEND_MS) {
            throw err(429, "M_LIMIT_EXCEEDED", "A code was sent less than a minute ago");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        st.smsCodes.put(mobile, new Store.SmsCode(code, System.currentTimeMillis()));
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return null;
    }

    private static Object check(Store st, String mobile, String code) {
        if (!checkCode(st, mobile, code, false)) throw forbidden("Wrong or expired code");
        return null;
    }

    /** A HEAD's answer: 200 (no body) when the user exists, else 404. */
    private static Object taken(Store.User u) {
        if (u == null) throw notFound("Not registered");
        return new StubServer.Raw("text/plain", null, new byte[0]);
    }

    /** A new account with the number, once the code sent to it matches; a taken number or name answers 409. */
    private static Store.User newAccount(Store st, String mobile, String name, String code, String password) {
        if (byMobile(st, mobile) != null) throw err(409, "M_USER_IN_USE", "The number is already registered");
        if (st.find(name) != null) throw err(409, "M_USER_IN_USE", "The name is taken");
        if (!checkCode(st, mobile, code, true)) throw forbidden("Wrong or expired code");
        Store.User u = st.addUser(name, password);
        u.mobile = mobile;
        return u;
    }

    private static void reset(Store st, String mobile, String code, String password) {
        Store.User u = byMobile(st, mobile);
        if (u == null) throw notFound("No account has the number " + mobile);
        if (!checkCode(st, mobile, code, true)) throw forbidden("Wrong or expired code");
        u.password = password;
    }

    /** The user whose mobile this is; null when none. */
    static Store.User byMobile(Store st, String mobile) {
        for (Store.User u : st.users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    /** Whether code is the live code sent to mobile; a used code (consume) is gone. */
    static boolean checkCode(Store st, String mobile, String code, boolean consume) {
        Store.SmsCode sent = st.smsCodes.get(mobile);
        if (sent == null || System.currentTimeMillis() - sent.sentAt() > CODE_TTL_MS || !sent.code().equals(code)) return false;
        if (consume) st.smsCodes.remove(mobile);
        return true;
    }

    /**
     * The account a password login names: by user id or localpart, or mobile; with account_type
     * "trade", by trade account. A "device" account (the retail app's guest login by device id) is
     * made at its first login.
     */
    static Store.User account(Store st, JsonObject b, String name) throws java.security.GeneralSecurityException {
        if (name == null) return null;
        if ("trade".equals(str(b, "account_type"))) {
            for (Store.User u : st.users.values()) if (name.equals(u.tradeAccount)) return u;
            return null;
        }
        Store.User u = st.find(name);
        if (u == null) u = byMobile(st, name);
        if (u == null && "device".equals(str(b, "account_type")) && name.matches("[A-Za-z0-9._=-]+")) {
            u = st.addUser(name, plain(st, need(b, "password")));
        }
        return u;
    }

    /** A login naming an organisation (its code) must name one of the seed's that has the user. */
    static void checkOrganization(Store st, Store.User u, String code) {
        if (code == null || code.isEmpty()) return;
        for (JsonElement e : st.seed.has("organizations") ? st.seed.getAsJsonArray("organizations") : new JsonArray()) {
            JsonObject org = e.getAsJsonObject();
            if (!code.equals(str(org, "code"))) continue;
            List<String> members = StubServer.strings(org, "members");
            if (members != null && members.contains(u.localpart())) return;
            throw forbidden("Not a member of organisation " + code);
        }
        throw forbidden("Unknown organisation " + code);
    }

    /** The m.login.sms login: the user with this mobile, once the code sent to it matches. */
    static Store.User smsLogin(Store st, JsonObject b) {
        String mobile = need(b, "mobile");
        Store.User u = byMobile(st, mobile);
        if (u == null || !checkCode(st, mobile, str(b, "verification"), true)) throw forbidden("Wrong or expired code");
        return u;
    }

    /**
     * A password as the app may send it: plain, its SHA-256 in hex (the encryptPasswordWithSha256
     * setting), or either of those encrypted with the key of platform/crypto/public.
     */
    static boolean passwordMatches(Store st, Store.User u, String sent) throws java.security.GeneralSecurityException {
        if (sent == null || u.password == null) return false;
        if (!sent.equals(u.password)) sent = plain(st, sent);
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(u.password.getBytes(StandardCharsets.UTF_8)));
        return sent.equals(u.password) || sent.equalsIgnoreCase(sha);
    }

    /** A password decrypted with the key of platform/crypto/public; as sent when it is not encrypted. */
    private static String plain(Store st, String sent) {
        if (st.rsa == null) return sent;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, st.rsa.getPrivate());
            return new String(c.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | java.security.GeneralSecurityException notEncrypted) {
            return sent;
        }
    }

    private static java.security.KeyPair rsa(Store st) throws Exception {
        if (st.rsa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            st.rsa = g.generateKeyPair();
        }
        return st.rsa;
    }
}
