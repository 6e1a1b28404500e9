// Part of the stand-in servers (see StubServer): the app's REST API for the cloud backup of a
// user's room keys, under the API base URL (finchat-control/cloudKey/*, userPwdHash/*). A user
// opens the backup with the hash of a backup password; key files are uploaded and downloaded only
// with that hash; a wrong hash is refused with errcode "1005".
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.need;
import static stubserver.StubServer.obj;

import java.util.HashMap;
import java.util.Map;

final class ApiCloudKeyHandler {
    private ApiCloudKeyHandler() {
    }

    /** One user's backup: the password hash it was opened with and the last key file. */
    private static final class Backup {
        String pwdHash;
        byte[] keys;
    }

    static void register(StubServer s) {
        Map<String, Backup> backups = new HashMap<>();
        String base = API + "/finchat-control";
        s.route("POST", base + "/cloudKey/open", true, r -> {
            r.requireSelf(need(r.body(), "userId"));
            Backup b = new Backup();
            b.pwdHash = need(r.body(), "userPwdHash");
            backups.put(r.user().id, b);
            return null;
        });
        s.route("GET", base + "/cloudKey/query/state", true, r -> {
            r.requireSelf(r.q("userId"));
            return obj("open", backups.containsKey(r.user().id) ? "yes" : "no");
        });
        s.route("POST", base + "/cloudKey/upload/([^/]+)/([^/]+)", true, r -> {
            r.requireSelf(r.arg(1));
            checked(backups, r.user().id, r.arg(2)).keys = r.raw;
            return null;
        });
        s.route("GET", base + "/cloudKey/download", true, r -> {
            r.requireSelf(r.q("userId"));
            Backup b = checked(backups, r.user().id, r.q("userPwdHash"));
            if (b.keys == null) throw StubServer.notFound("No key file uploaded");
            return new StubServer.Raw("application/octet-stream", null, b.keys);
        });
        s.route("POST", base + "/userPwdHash/check", true, r -> {
            r.requireSelf(need(r.body(), "userId"));
            checked(backups, r.user().id, need(r.body(), "userPwdHash"));
            return null;
        });
        s.route("PUT", base + "/userPwdHash/modify", true, r -> {
            r.requireSelf(need(r.body(), "userId"));
            checked(backups, r.user().id, need(r.body(), "OldUserPwdHash")).pwdHash = need(r.body(), "NewUserPwdHash");
            return null;
        });
    }

    private static Backup checked(Map<String, Backup> backups, String userId, String pwdHash) {
        Backup b = backups.get(userId);
        if (b == null) throw StubServer.err(400, "1004", "Cloud key backup is not open");
        if (!b.pwdHash.equals(pwdHash)) throw StubServer.err(400, "1005", "Wrong password");
        return b;
    }
}
