// Part of the stand-in servers (see StubServer): the app's net disk REST API (the netdisk part),
// under the API base URL, in memory:
// - netdisk/favorite saves a message's file into the caller's disk; netdisk/timeline/{id} deletes it;
//   a message's file uploaded to the media repository with no room (the disk's uploader) joins it too,
//   one uploaded naming a room joins that room's list;
// - netdisk/event/self hands the caller's disk changes (insert, update, delete) after an index;
// - netdisk/capacity/self sums the sizes of the caller's files against the quota;
// - netdisk/list/people/{fcid} lists a user's public files, netdisk/list/room/{roomId} a room's;
// - netdisk/attributes/{public,securityWall,tag,monitor}/{id} read and set a file's attributes;
//   a file's attributes are also read by its media URL;
// - netdisk/download/{id} hands back the stored media bytes (of a disk file or a shared one);
//   netdisk/trace records operations;
// - netdisk/multi-forward copies a file into each room of the list (the rooms' disk entries, kept out
//   of the sender's own change events); netdisk/multi-forward-res copies files for a merged forward
//   into the sender's disk (kept out of the change events too), answering the copies' ids in order;
// - swan/manager/netdisk/{group,file} list the company's shared disk: the seed's groups
//   ("shared_disk_groups"), and the files uploaded to the media repository with a group
//   (FileUploader2's extra query parameters), by group, type and name; file/{id} reads or deletes one.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiNetdiskHandler {
    /** Each user's quota in bytes. */
    static final long QUOTA = 1L << 30;

    private final Store st;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> events = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> traces = new LinkedHashMap<>();
    private long index;
    /** The shared disk's files, newest first; filled by media uploads that name a group. */
    static final Map<Store, List<JsonObject>> SHARED = new java.util.WeakHashMap<>();

    private ApiNetdiskHandler(StubServer s) {
        this.st = s.store;
    }

    /** Each server's handler, for the media repository's uploads. */
    private static final Map<Store, ApiNetdiskHandler> OF = new java.util.WeakHashMap<>();

    static void register(StubServer s) {
        ApiNetdiskHandler h = new ApiNetdiskHandler(s);
        OF.put(s.store, h);
        String nd = API + "/netdisk";
        s.route("POST", nd + "/favorite", true, h::favorite);
        s.route("GET", nd + "/event/self", true, h::events);
        s.route("GET", nd + "/capacity/self", true, h::capacity);
        s.route("GET", nd + "/list/people/([^/]+)", true, r -> arr(h.list("owner", r.arg(1), true)));
        s.route("GET", nd + "/list/room/([^/]+)", true, r -> arr(h.list("room", r.arg(1), false)));
        s.route("DELETE", nd + "/timeline/([^/]+)", true, h::delete);
        s.route("GET", nd + "/attributes/(public|securityWall|monitor)/([^/]+)", true, h::attribute);
        s.route("PUT", nd + "/attributes/(public|securityWall|tag|monitor)/([^/]+)", true, h::setAttribute);
        s.route("GET", nd + "/download/([^/]+)", true, h::download);
        s.route("POST", nd + "/trace", true, h::reportTrace);
        s.route("POST", nd + "/multi-forward", true, h::forward);
        s.route("POST", nd + "/multi-forward-res", true, h::combineForward);
        s.route("GET", nd + "/trace/([^/]+)", true, h::trace);
        String sd = API + "/swan/manager/netdisk";
        s.route("GET", sd + "/group", true, r -> {
            List<JsonElement> groups = new ArrayList<>();
            if (h.st.seed.has("shared_disk_groups")) h.st.seed.getAsJsonArray("shared_disk_groups").forEach(groups::add);
            return page(r, groups);
        });
        s.route("GET", sd + "/file", true, h::sharedFiles);
        s.route("GET", sd + "/file/([^/]+)", true, r -> h.shared(r.arg(1)));
        s.route("DELETE", sd + "/file/([^/]+)", true, r -> {
            h.shared().remove(h.shared(r.arg(1)));
            return obj();
        });
    }

    private List<JsonObject> shared() {
        return SHARED.computeIfAbsent(st, k -> new ArrayList<>());
    }

    private JsonObject shared(String id) {
        for (JsonObject f : shared()) if (id.equals(str(f, "netdiskId"))) return f;
        throw notFound("No such file");
    }

    /** A media upload: with a group it joins the shared disk; a message's file joins the room it names, else the uploader's disk. */
    static void uploaded(Store st, StubServer.Req r, String mediaId) {
        if (r.q("group") != null) sharedUpload(st, r, mediaId);
        else if (r.q("msgtype") != null && r.q("thumbnail") == null && OF.containsKey(st)) {
            ApiNetdiskHandler h = OF.get(st);
            String me = r.user().id;
            JsonObject content = obj("msgtype", r.q("msgtype"), "body", r.q("filename"), "url", "mxc://" + st.host + "/" + mediaId,
                    "info", obj("size", r.raw.length, "mimetype", r.header("Content-Type")));
            JsonObject f = obj("netdiskID", "nd" + (h.files.size() + 1) + st.token().substring(0, 6), "type", r.q("msgtype"),
                    "content", content.toString(), "fileName", r.q("filename"), "owner", me, "operator", me, "from", me,
                    "public", false, "traceable", false, "timestamp", System.currentTimeMillis());
            h.files.put(str(f, "netdiskID"), f);
            if (r.q("room_id") != null) f.addProperty("room", r.q("room_id"));
            else h.event(f, "insert");
        }
    }

    private static void sharedUpload(Store st, StubServer.Req r, String mediaId) {
        String name = r.q("fileName") != null ? r.q("fileName") : r.q("filename");
        JsonObject content = obj("msgtype", r.q("msgtype") != null ? r.q("msgtype") : "m.file", "body", name,
                "url", "mxc://" + st.host + "/" + mediaId, "info", obj("size", r.raw.length, "mimetype", r.header("Content-Type")));
        String group = r.q("group");
        long now = System.currentTimeMillis();
        JsonObject f = obj("netdiskId", "sd" + mediaId, "fileName", name, "size", r.raw.length, "type", str(content, "msgtype"),
                "content", content.toString(), "netdiskType", r.q("netdiskType"), "group", group,
                "groupName", r.q("groupName"), "createTime", now, "updateTime", now, "updateUser", r.user().id,
                "tid", mediaId, "updateUserName", r.user().id);
        SHARED.computeIfAbsent(st, k -> new ArrayList<>()).add(0, f);
    }

    /** The shared files of a group ("" for all), of a type and with a name holding fileName. */
    private Object sharedFiles(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : shared()) {
            if (!r.q("group").isEmpty() && !r.q("group").equals(str(f, "group"))) continue;
            if (r.q("netdiskType") != null && !r.q("netdiskType").equals(str(f, "netdiskType"))) continue;
            if (r.q("fileName") != null && !str(f, "fileName").contains(r.q("fileName"))) continue;
            out.add(f);
        }
        return page(r, out);
    }

    private static Object page(StubServer.Req r, List<? extends JsonElement> all) {
        int size = r.qInt("size", 20), page = r.qInt("page", 0), from = Math.min(all.size(), page * size);
        return obj("content", arr(all.subList(from, Math.min(all.size(), from + size))), "page", page, "size", size, "total", all.size());
    }

    /** A copy of the file for each listed room, owned by the sender; answers the rooms and their copies' ids. */
    private Object forward(StubServer.Req r) {
        JsonObject b = r.body();
        List<String> rooms = new ArrayList<>(), copies = new ArrayList<>();
        for (JsonElement room : b.getAsJsonArray("list")) {
            JsonObject f = obj("netdiskID", "nd" + (files.size() + 1) + st.token().substring(0, 6), "type", str(b, "msgType"),
                    "content", str(b, "content"), "owner", r.user().id, "operator", r.user().id, "from", r.user().id,
                    "room", room.getAsString(), "public", false, "traceable", b.has("isReportDisk") && b.get("isReportDisk").getAsBoolean(),
                    "timestamp", System.currentTimeMillis());
            if (b.has("securityWall") && !b.get("securityWall").isJsonNull()) f.add("securityWall", b.get("securityWall"));
            files.put(str(f, "netdiskID"), f);
            rooms.add(room.getAsString());
            copies.add(str(f, "netdiskID"));
        }
        return obj("successRoom", arr(rooms), "successRes", arr(copies));
    }

    /** A copy of each file the ids name (or their media URLs), owned by the sender; answers the copies' ids in that order. */
    private Object combineForward(StubServer.Req r) {
        List<String> copies = new ArrayList<>();
        for (JsonElement id : r.body().getAsJsonArray("ids")) {
            JsonObject f = (files.containsKey(id.getAsString()) ? file(id.getAsString()) : byMediaUrl(id.getAsString())).deepCopy();
            f.addProperty("netdiskID", "nd" + (files.size() + 1) + st.token().substring(0, 6));
            f.addProperty("owner", r.user().id);
            f.addProperty("operator", r.user().id);
            f.remove("room");
            f.addProperty("timestamp", System.currentTimeMillis());
            files.put(str(f, "netdiskID"), f);
            copies.add(str(f, "netdiskID"));
        }
        return obj("newNetdiskIDs", arr(copies));
    }

    private Object favorite(StubServer.Req r) {
        JsonObject b = r.body();
        String me = r.user().id;
        JsonObject f = new JsonObject();
        f.addProperty("netdiskID", "nd" + (files.size() + 1) + st.token().substring(0, 6));
        f.addProperty("type", str(b, "msgtype"));
        f.addProperty("content", str(b, "content"));
        JsonElement content = JsonParser.parseString(str(b, "content"));
        if (content.isJsonObject() && content.getAsJsonObject().has("body")) {
            f.addProperty("fileName", content.getAsJsonObject().get("body").getAsString());
        }
        f.addProperty("owner", me);
        f.addProperty("operator", me);
        f.addProperty("from", str(b, "userId") != null ? str(b, "userId") : me);
        if (str(b, "context_id") != null) f.addProperty("room", str(b, "context_id"));
        f.addProperty("public", false);
        f.addProperty("traceable", false);
        f.addProperty("timestamp", System.currentTimeMillis());
        files.put(str(f, "netdiskID"), f);
        event(f, "insert");
        return obj("netDiskID", str(f, "netdiskID"));
    }

    /** Records a change of a file in its owner's event log, with a new, higher index. */
    private void event(JsonObject f, String kind) {
        f.addProperty("index", ++index);
        JsonObject e = f.deepCopy();
        e.addProperty("event", kind);
        events.computeIfAbsent(str(f, "owner"), k -> new ArrayList<>()).add(e);
    }

    private Object events(StubServer.Req r) {
        long start = r.q("start") == null ? 0 : Long.parseLong(r.q("start"));
        long end = r.q("end") == null ? Long.MAX_VALUE : Long.parseLong(r.q("end"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events.getOrDefault(r.user().id, List.of())) {
            long i = e.get("index").getAsLong();
            if (i > start && i <= end) out.add(e);
        }
        return arr(out);
    }

    private Object capacity(StubServer.Req r) {
        long used = 0;
        for (JsonObject f : files.values()) {
            if (r.user().id.equals(str(f, "owner"))) used += size(f);
        }
        return obj("used", used, "total", QUOTA);
    }

    /** The stored media's size, else the size the message's info gives. */
    private long size(JsonObject f) {
        Store.Media m = media(f);
        if (m != null) return m.bytes().length;
        JsonObject c = JsonParser.parseString(str(f, "content")).getAsJsonObject();
        return c.has("info") && c.getAsJsonObject("info").has("size") ? c.getAsJsonObject("info").get("size").getAsLong() : 0;
    }

    private Store.Media media(JsonObject f) {
        JsonElement c = JsonParser.parseString(str(f, "content"));
        if (!c.isJsonObject() || !c.getAsJsonObject().has("url")) return null;
        String url = c.getAsJsonObject().get("url").getAsString();
        return st.media.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private List<JsonObject> list(String key, String value, boolean publicOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : files.values()) {
            if (value.equals(str(f, key)) && (!publicOnly || f.get("public").getAsBoolean())) out.add(f);
        }
        out.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        return out;
    }

    private JsonObject file(String id) {
        JsonObject f = files.get(id);
        if (f == null) throw notFound("No such file");
        return f;
    }

    /** The file of a message whose media is at the URL (the viewer asks for a secure message's wall by its URL). */
    private JsonObject byMediaUrl(String url) {
        for (JsonObject f : files.values()) {
            JsonElement c = JsonParser.parseString(str(f, "content"));
            if (c.isJsonObject() && c.getAsJsonObject().has("url") && url.equals(c.getAsJsonObject().get("url").getAsString())) return f;
        }
        throw notFound("No such file");
    }

    private JsonObject own(StubServer.Req r, String id) {
        JsonObject f = file(id);
        if (!r.user().id.equals(str(f, "owner"))) throw forbidden("Not your file");
        return f;
    }

    private Object delete(StubServer.Req r) {
        JsonObject f = own(r, r.arg(1));
        files.remove(r.arg(1));
        event(f, "delete");
        return obj();
    }

    private Object attribute(StubServer.Req r) {
        JsonObject f = files.containsKey(r.arg(2)) ? file(r.arg(2)) : byMediaUrl(r.arg(2));
        switch (r.arg(1)) {
            case "public": return obj("public", f.get("public").getAsBoolean());
            case "monitor": return obj("traceable", f.get("traceable").getAsBoolean());
            default: return obj("securityWall", f.get("securityWall"), "owner", str(f, "owner"));
        }
    }

    private Object setAttribute(StubServer.Req r) {
        JsonObject f = own(r, r.arg(2));
        JsonObject b = r.body();
        switch (r.arg(1)) {
            case "public": f.add("public", b.get("public")); break;
            case "monitor": f.add("traceable", b.get("traceable")); break;
            case "tag": f.add("tag", b.get("tags")); break;
            default: f.add("securityWall", b.get("securityWall"));
        }
        event(f, "update");
        return obj();
    }

    private Object download(StubServer.Req r) {
        JsonObject f = files.containsKey(r.arg(1)) ? file(r.arg(1)) : shared(r.arg(1));
        Store.Media m = media(f);
        if (m == null) throw notFound("The file holds no media");
        return new StubServer.Raw(m.contentType(), str(f, "fileName"), m.bytes());
    }

    private Object reportTrace(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject t = b.deepCopy();
        t.addProperty("id", "tr" + (traces.values().stream().mapToInt(List::size).sum() + 1));
        t.addProperty("owner", str(file(str(b, "netdiskID")), "owner"));
        t.addProperty("operator", r.user().id);
        t.addProperty("timestamp", System.currentTimeMillis());
        t.addProperty("ts", System.currentTimeMillis());
        if (b.has("subNetdiskID")) t.add("forwardSpaceId", b.get("subNetdiskID"));
        traces.computeIfAbsent(str(b, "netdiskID"), k -> new ArrayList<>()).add(0, t);
        return obj();
    }

    private Object trace(StubServer.Req r) {
        own(r, r.arg(1));
        List<JsonObject> all = traces.getOrDefault(r.arg(1), List.of());
        int length = r.qInt("length", 20), from = Math.min(all.size(), r.qInt("page", 0) * length);
        return obj("data", arr(all.subList(from, Math.min(all.size(), from + length))), "length", length, "page", r.qInt("page", 0), "total", all.size());
    }
}
