// Part of the stand-in servers (see StubServer): the app's REST API for notices, tasks and to-dos
// (the work part), under the API base URL, in memory:
// - swan/fan/*: notices ("fans") with their receivers' read state and replies (receivers may be
//   named by the seed's organisation groups, which their managers may send to); publishing pushes
//   an m.fan to-device event to each receiver, swan/fan/delay pushes it again at the given time;
// - todo-task/task/*: tasks with their receivers' finished state, comments, nudges (m.task pushes,
//   one a minute) and delayed reminders;
// - todo-service/{fcid}/*: each user's own to-dos;
// - swan/gearing/work/summary (routed by ApiCsStaffHandler, which holds the order pool): the work
//   bench's counts, the pool's waiting orders and those given to the caller, the waiting consult
//   orders, her unread notices.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.err;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.intOf;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class ApiWorkHandler {
    /** Seconds between two nudges of one task. */
    static final int HURRY_INTERVAL = 60;
    private static final long DAY = 24 * 3600 * 1000L;

    private final Store st;
    private final StubServer s;
    private final Map<String, JsonObject> notices = new LinkedHashMap<>();
    /** Each server's handler, for the work bench's summary. */
    private static final Map<StubServer, ApiWorkHandler> HANDLERS = new java.util.WeakHashMap<>();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> todos = new LinkedHashMap<>();
    private long ids;

    private ApiWorkHandler(StubServer s) {
        this.s = s;
        this.st = s.store;
    }

    static void register(StubServer s) {
        ApiWorkHandler h = new ApiWorkHandler(s);
        HANDLERS.put(s, h);
        String fan = API + "/swan/fan";
        s.route("POST", fan + "/publish", true, h::publishNotice);
        s.route("GET", fan + "/list/([^/]+)/([^/]+)", true, h::noticeList);
        s.route("GET", fan + "/info/([^/]+)", true, r -> h.noticeDetail(h.visibleNotice(r, r.arg(1))));
        s.route("POST", fan + "/status/([^/]+)", true, h::noticeStatus);
        s.route("DELETE", fan + "/recall/([^/]+)", true, h::recallNotice);
        s.route("GET", fan + "/count/unread/([^/]+)", true, h::unreadNotices);
        s.route("PUT", fan + "/delay", true, h::delayNotice);
        s.route("POST", fan + "/reply/add/([^/]+)", true, h::addReply);
        s.route("GET", fan + "/reply/get/([^/]+)/([^/]+)", true, h::replies);
        s.route("POST", fan + "/reply/status/([^/]+)", true, h::replyStatus);
        // Sending by organisation: allowed to the managers of the seed's groups, to the groups
        // they manage and the groups below them.
        s.route("GET", API + "/swan/manager/group/([^/]+)/sub/permission", true, h::subGroups);
        String task = API + "/todo-task/task";
        s.route("POST", task + "/publish", true, h::publishTask);
        s.route("GET", task + "/list/query", true, h::taskList);
        s.route("GET", task + "/query", true, r -> h.taskView(h.visibleTask(r, r.q("taskId")), r.user().id, true));
        s.route("GET", task + "/count/unread", true, h::unreadTasks);
        s.route("PUT", task + "/status", true, h::taskStatus);
        s.route("POST", task + "/hurry", true, h::hurry);
        s.route("POST", task + "/delay", true, h::delayTask);
        s.route("POST", task + "/reply", true, h::addComment);
        s.route("GET", task + "/reply/flow", true, h::comments);
        s.route("DELETE", task + "/reply", true, h::deleteComment);
        String todo = API + "/todo-service/([^/]+)";
        s.route("GET", todo + "/all", true, r -> arr(h.todos(r)));
        s.route("POST", todo + "/add", true, h::addTodo);
        s.route("PUT", todo + "/update", true, h::updateTodo);
        s.route("DELETE", todo + "/delete", true, h::deleteTodo);
        s.route("GET", todo + "/([^/]+)", true, r -> arr(List.of(h.todo(r, r.arg(2)))));
    }

    private String newId(String prefix) {
        return prefix + (++ids) + st.token().substring(0, 6);
    }

    /** The user as the work JSON carries it. */
    private static JsonObject person(Store.User u) {
        return obj("fcid", u.id, "name", u.displayname, "avatar", u.avatarUrl);
    }

    /** The receivers a request names: its receivers' fcids, or every user with notifyAll / toAll. */
    private List<Store.User> receivers(JsonObject body, String all, Store.User sender) {
        List<Store.User> out = new ArrayList<>();
        if (body.has(all) && body.get(all).getAsBoolean()) {
            for (Store.User u : st.users.values()) if (u != sender) out.add(u);
        }
        JsonArray groups = body.getAsJsonArray("organizations");
        if (groups != null) {
            for (JsonElement e : groups) {
                JsonObject g = group(str(e.getAsJsonObject(), "id"));
                if (!allowed(sender, g)) throw forbidden("Not a manager of group " + str(g, "id"));
                for (JsonObject in : subtree(g)) {
                    List<String> members = StubServer.strings(in, "members");
                    for (String m : members == null ? List.<String>of() : members) {
                        Store.User u = st.user(m);
                        if (u != sender && !out.contains(u)) out.add(u);
                    }
                }
            }
        }
        JsonArray given = body.getAsJsonArray("receivers");
        if (given != null) {
            for (JsonElement e : given) {
                Store.User u = st.user(str(e.getAsJsonObject(), "fcid"));
                if (!out.contains(u)) out.add(u);
            }
        }
        if (out.isEmpty()) throw err(400, "M_INVALID_PARAM", "No receivers");
        return out;
    }

    // ---- organisation groups (the seed's "groups": id, name, parent, managers, members)

    private List<JsonObject> groups() {
        List<JsonObject> out = new ArrayList<>();
        if (st.seed.has("groups")) for (JsonElement e : st.seed.getAsJsonArray("groups")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject group(String id) {
        for (JsonObject g : groups()) if (g.get("id").getAsString().equals(id)) return g;
        throw notFound("No group " + id);
    }

    private List<JsonObject> children(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : groups()) if (id.equals(str(g, "parent"))) out.add(g);
        return out;
    }

    /** The group and every group below it. */
    private List<JsonObject> subtree(JsonObject g) {
        List<JsonObject> out = new ArrayList<>(List.of(g));
        for (JsonObject c : children(str(g, "id"))) out.addAll(subtree(c));
        return out;
    }

    /** The groups the user manages. */
    /** 1 for a manager of one of the seed's groups (the worker's fanPermission: ApiCsStaffHandler), else 0. */
    static int fanPermission(StubServer s, Store.User u) {
        return new ApiWorkHandler(s).managed(u).isEmpty() ? 0 : 1;
    }

    private List<JsonObject> managed(Store.User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : groups()) {
            List<String> managers = StubServer.strings(g, "managers");
            if (managers != null && (managers.contains(u.localpart()) || managers.contains(u.id))) out.add(g);
        }
        return out;
    }

    private boolean allowed(Store.User u, JsonObject g) {
        for (JsonObject m : managed(u)) if (subtree(m).contains(g)) return true;
        return false;
    }

    /** The groups the caller may send to one level below id ("root": the groups they manage). */
    private Object subGroups(StubServer.Req r) {
        List<JsonObject> level;
        if ("root".equals(r.arg(1))) {
            level = managed(r.user());
        } else {
            JsonObject g = group(r.arg(1));
            if (!allowed(r.user(), g)) throw forbidden("Not a manager of group " + r.arg(1));
            level = children(r.arg(1));
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : level) {
            out.add(obj("id", g.get("id"), "name", g.get("name"), "parentId", g.get("parent"), "leaf", children(str(g, "id")).isEmpty()));
        }
        return out;
    }

    /** Puts a to-device event of type into each device's inbox of the user. */
    private void push(String userId, String type, JsonObject content, String sender) {
        Store.User u = st.find(userId);
        if (u == null) return;
        for (Store.Device d : u.devices.values()) {
            d.inbox.add(new Store.ToDevice(st.bump(), obj("type", type, "sender", sender, "content", content)));
        }
    }

    private void pushAt(long time, String userId, String type, JsonObject content, String sender) {
        s.timer.schedule(() -> {
            synchronized (st) {
                push(userId, type, content, sender);
            }
        }, Math.max(0, time - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    // ---- notices

    private Object publishNotice(StubServer.Req r) {
        JsonObject b = r.body();
        Store.User me = r.user();
        if (StubServer.objOf(b, "content") == null || str(b.getAsJsonObject("content"), "message") == null) {
            throw err(400, "M_INVALID_PARAM", "content.message is required");
        }
        JsonObject n = obj("id", newId("fan"), "fanType", str(b, "fanType") == null ? "notice" : str(b, "fanType"),
                "content", b.get("content"), "file", b.get("file"), "creator", person(me),
                "createTime", System.currentTimeMillis());
        JsonObject status = new JsonObject();
        for (Store.User u : receivers(b, "notifyAll", me)) status.addProperty(u.id, "unread");
        n.add("receivers", status);
        n.add("replies", new JsonArray());
        notices.put(str(n, "id"), n);
        for (String id : status.keySet()) push(id, "m.fan", fanPush(n), me.id);
        return null;
    }

    private static JsonObject fanPush(JsonObject n) {
        return obj("id", n.get("id"), "fanType", n.get("fanType"), "content", n.get("content"), "file", n.get("file"),
                "creator", n.get("creator"));
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> l = StubServer.strings(o, key);
        if (l == null) throw err(400, "M_MISSING_PARAM", "Missing " + key);
        return l;
    }

    private static boolean isCreator(JsonObject n, String userId) {
        return userId.equals(str(n.getAsJsonObject("creator"), "fcid"));
    }

    private JsonObject visibleNotice(StubServer.Req r, String id) {
        JsonObject n = notices.get(id);
        String me = r.user().id;
        if (n == null || !isCreator(n, me) && !n.getAsJsonObject("receivers").has(me)) throw notFound("No such notice");
        return n;
    }

    private Object noticeList(StubServer.Req r) {
        String me = r.user().id;
        r.requireSelf(st.user(r.arg(1)).id);
        String type = r.arg(2);
        int page = Math.max(1, r.qInt("page", 1)), size = r.qInt("size", 30);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notices.values()) {
            boolean sent = isCreator(n, me), received = n.getAsJsonObject("receivers").has(me);
            if (type.equals("sent") ? sent : type.equals("received") ? received : sent || received) mine.add(0, n);
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            JsonObject n = mine.get(i);
            int total = 0, unread = 0;
            for (JsonElement e : n.getAsJsonArray("replies")) {
                JsonObject reply = e.getAsJsonObject();
                if ("invalid".equals(str(reply, "status"))) continue;
                total++;
                if ("unread".equals(readState(reply, me))) unread++;
            }
            JsonElement status = n.getAsJsonObject("receivers").get(me);
            out.add(obj("id", n.get("id"), "fanType", n.get("fanType"), "status", status == null ? "read" : status.getAsString(),
                    "content", n.get("content"), "file", n.get("file"), "creator", n.get("creator"),
                    "createTime", n.get("createTime"), "totalReplyCount", total, "unreadReplyCount", unread));
        }
        return out;
    }

    private static String readState(JsonObject reply, String userId) {
        for (JsonElement e : reply.getAsJsonArray("receivers")) {
            if (userId.equals(str(e.getAsJsonObject(), "fcid"))) return str(e.getAsJsonObject(), "status");
        }
        return null;
    }

    private JsonObject noticeDetail(JsonObject n) {
        JsonArray read = new JsonArray(), unread = new JsonArray();
        for (Map.Entry<String, JsonElement> e : n.getAsJsonObject("receivers").entrySet()) {
            (e.getValue().getAsString().equals("read") ? read : unread).add(person(st.user(e.getKey())));
        }
        return obj("id", n.get("id"), "fanType", n.get("fanType"), "content", n.get("content"), "file", n.get("file"),
                "creator", n.get("creator"), "createTime", n.get("createTime"), "receiverRead", read, "receiverUnread", unread);
    }

    private Object noticeStatus(StubServer.Req r) {
        JsonObject n = visibleNotice(r, r.arg(1));
        String me = r.user().id;
        r.requireSelf(st.user(str(r.body(), "fcid")).id);
        if (n.getAsJsonObject("receivers").has(me)) n.getAsJsonObject("receivers").addProperty(me, StubServer.need(r.body(), "status"));
        return null;
    }

    private Object recallNotice(StubServer.Req r) {
        JsonObject n = visibleNotice(r, r.arg(1));
        if (!isCreator(n, r.user().id)) throw forbidden("Only the creator recalls a notice");
        notices.remove(r.arg(1));
        return null;
    }

    private Object unreadNotices(StubServer.Req r) {
        String me = st.user(r.arg(1)).id;
        r.requireSelf(me);
        return obj("unread", unread(me));
    }

    /**
     * The work bench's counts: of the order pool (1 waiting, 2 given to a staff member), the waiting
     * orders and those given to the caller; the waiting consult orders (their question a JSON
     * message, as the bench's order card reads it), newest first; her unread notices; no sales
     * intentions are made.
     */
    static Object summary(StubServer s, StubServer.Req r, Iterable<JsonObject> orders) {
        String me = r.user().id;
        List<JsonObject> waiting = new ArrayList<>();
        int delivery = 0, rush = 0;
        for (JsonObject o : orders) {
            int status = o.get("orderStatus").getAsInt();
            if (status == 1) {
                rush++;
                if (o.get("orderTypeId").getAsInt() == ApiCsStaffHandler.CONSULT) waiting.add(0, o);
            } else if (status == 2 && me.equals(str(o, "staffId"))) delivery++;
        }
        return obj("workorder", obj("orders", arr(waiting), "delivery", delivery, "rush", rush),
                "fan", obj("unread", HANDLERS.get(s).unread(me)), "sales", obj("unread", 0));
    }

    private int unread(String me) {
        int unread = 0;
        for (JsonObject n : notices.values()) {
            JsonElement status = n.getAsJsonObject("receivers").get(me);
            if (status != null && status.getAsString().equals("unread")) unread++;
        }
        return unread;
    }

    private Object delayNotice(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject n = visibleNotice(r, StubServer.need(b, "id"));
        r.requireSelf(st.user(StubServer.need(b, "fcid")).id);
        pushAt(b.get("noticeTime").getAsLong(), r.user().id, "m.fan", fanPush(n), str(n.getAsJsonObject("creator"), "fcid"));
        return null;
    }

    /** Everyone of a notice or task but the sender, each with the reply unread. */
    private static JsonArray replyReceivers(JsonObject creator, Iterable<String> receivers, String sender) {
        JsonArray out = new JsonArray();
        List<String> all = new ArrayList<>();
        all.add(str(creator, "fcid"));
        for (String id : receivers) if (!all.contains(id)) all.add(id);
        for (String id : all) if (!id.equals(sender)) out.add(obj("fcid", id, "status", "unread"));
        return out;
    }

    private Object addReply(StubServer.Req r) {
        JsonObject b = r.body();
        r.requireSelf(st.user(r.arg(1)).id);
        JsonObject n = visibleNotice(r, StubServer.need(b, "topicId"));
        if (StubServer.objOf(b, "content") == null && StubServer.objOf(b, "file") == null) {
            throw err(400, "M_INVALID_PARAM", "A reply needs content or a file");
        }
        JsonObject reply = b.deepCopy();
        reply.addProperty("fromCommentId", newId("reply"));
        reply.add("from", person(r.user()));
        reply.addProperty("createTime", System.currentTimeMillis());
        reply.add("receivers", replyReceivers(n.getAsJsonObject("creator"), n.getAsJsonObject("receivers").keySet(), r.user().id));
        n.getAsJsonArray("replies").add(reply);
        return null;
    }

    private Object replies(StubServer.Req r) {
        r.requireSelf(st.user(r.arg(1)).id);
        JsonObject n = visibleNotice(r, r.arg(2));
        JsonArray out = new JsonArray();
        for (JsonElement e : n.getAsJsonArray("replies")) {
            if (!"invalid".equals(str(e.getAsJsonObject(), "status"))) out.add(e);
        }
        return out;
    }

    /** With fromCommentId: that reply's status (invalid deletes the caller's own); else all replies read. */
    private Object replyStatus(StubServer.Req r) {
        JsonObject n = visibleNotice(r, r.arg(1));
        String me = r.user().id;
        r.requireSelf(st.user(str(r.body(), "fcid")).id);
        String commentId = str(r.body(), "fromCommentId"), status = StubServer.need(r.body(), "status");
        for (JsonElement e : n.getAsJsonArray("replies")) {
            JsonObject reply = e.getAsJsonObject();
            if (commentId == null) {
                for (JsonElement rc : reply.getAsJsonArray("receivers")) {
                    if (me.equals(str(rc.getAsJsonObject(), "fcid"))) rc.getAsJsonObject().addProperty("status", status);
                }
            } else if (commentId.equals(str(reply, "fromCommentId"))) {
                if (!me.equals(str(reply.getAsJsonObject("from"), "fcid"))) throw forbidden("Not your reply");
                reply.addProperty("status", status);
                return null;
            }
        }
        if (commentId != null) throw notFound("No such reply");
        return null;
    }

    // ---- tasks

    private Object publishTask(StubServer.Req r) {
        JsonObject b = r.body();
        Store.User me = r.user();
        if (StubServer.objOf(b, "content") == null || str(b.getAsJsonObject("content"), "message") == null) {
            throw err(400, "M_INVALID_PARAM", "content.message is required");
        }
        JsonObject receivers = new JsonObject();
        for (Store.User u : receivers(b, "toAll", me)) {
            receivers.add(u.id, obj("fcid", u.id, "name", u.displayname, "avatar", u.avatarUrl, "status", "unfinished", "finishedTime", 0, "read", false));
        }
        long now = System.currentTimeMillis();
        JsonObject t = obj("taskId", newId("task"), "content", b.get("content"), "file", b.get("file"), "creator", person(me),
                "createTime", now, "endTime", b.has("endTime") ? b.get("endTime").getAsLong() : 0L, "status", 1,
                "receivers", receivers, "comments", new JsonArray(), "hurryAt", 0L);
        tasks.put(str(t, "taskId"), t);
        if (intOf(b, "remind", 0) == 1 && b.has("remindTime") && b.get("remindTime").getAsLong() > now) {
            for (String id : receivers.keySet()) pushAt(b.get("remindTime").getAsLong(), id, "m.task", taskPush(t), me.id);
        }
        return null;
    }

    private static JsonObject taskPush(JsonObject t) {
        return obj("id", t.get("taskId"), "content", t.get("content"), "creator", t.get("creator"), "endTime", t.get("endTime"));
    }

    private JsonObject visibleTask(StubServer.Req r, String id) {
        JsonObject t = id == null ? null : tasks.get(id);
        String me = r.user().id;
        if (t == null || !isCreator(t, me) && !t.getAsJsonObject("receivers").has(me)) throw notFound("No such task");
        return t;
    }

    /** A task as the user sees it: their own state, the receivers split by state, counts. */
    private JsonObject taskView(JsonObject t, String me, boolean open) {
        JsonArray finished = new JsonArray(), unfinished = new JsonArray();
        for (JsonElement e : t.getAsJsonObject("receivers").entrySet().stream().map(Map.Entry::getValue).toList()) {
            JsonObject rc = e.getAsJsonObject();
            JsonObject out = obj("fcid", rc.get("fcid"), "name", rc.get("name"), "avatar", rc.get("avatar"),
                    "status", rc.get("status"), "finishedTime", rc.get("finishedTime"));
            ("finished".equals(str(rc, "status")) ? finished : unfinished).add(out);
        }
        JsonObject mine = t.getAsJsonObject("receivers").getAsJsonObject(me);
        boolean creator = isCreator(t, me);
        if (open && mine != null) mine.addProperty("read", true);
        int total = 0, unread = 0;
        for (JsonElement e : t.getAsJsonArray("comments")) {
            total++;
            if ("unread".equals(readState(e.getAsJsonObject(), me))) unread++;
        }
        long end = t.get("endTime").getAsLong(), now = System.currentTimeMillis();
        int overdue = end == 0 || end > now ? (end != 0 && end - now < DAY ? 0 : -1) : (int) ((now - end) / DAY) + 1;
        long hurry = t.get("hurryAt").getAsLong() + HURRY_INTERVAL * 1000L - now;
        String personStatus = mine != null ? str(mine, "status") : t.get("status").getAsInt() == 2 ? "finished" : "unfinished";
        return obj("taskId", t.get("taskId"), "content", t.get("content"), "file", t.get("file"),
                "receiverFinished", finished, "receiverUnfinished", unfinished, "createTime", t.get("createTime"),
                "creator", t.get("creator"), "receiverTotal", finished.size() + unfinished.size(), "finishedTotal", finished.size(),
                "endTime", end, "finishedTime", mine == null ? 0 : mine.get("finishedTime").getAsLong(),
                "status", t.get("status"), "overdueDay", overdue, "personStatus", personStatus,
                "hurryTime", (int) Math.max(0, hurry / 1000), "unreadReplyCount", unread, "totalReplyCount", total,
                "readStatus", creator || mine == null || mine.get("read").getAsBoolean() ? "read" : "unread");
    }

    /** unfinished: what the user still has to do; do: all received, sender: all sent (open ones first). */
    private Object taskList(StubServer.Req r) {
        String me = r.user().id;
        r.requireSelf(st.user(r.q("fcid")).id);
        String filter = r.q("filter") == null ? "unfinished" : r.q("filter");
        int page = Math.max(1, r.qInt("page", 1)), size = Math.max(1, r.qInt("pageSize", 20));
        List<JsonObject> open = new ArrayList<>(), done = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            JsonObject view = taskView(t, me, false);
            boolean received = t.getAsJsonObject("receivers").has(me), closed = t.get("status").getAsInt() == 2;
            boolean finished = closed || "finished".equals(str(view, "personStatus"));
            boolean in = switch (filter) {
                case "do" -> received;
                case "sender" -> isCreator(t, me);
                default -> received && !finished;
            };
            if (in) (finished ? done : open).add(0, view);
        }
        open.addAll(done);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(open.size(), page * size); i++) items.add(open.get(i));
        return obj("total", open.size(), "size", items.size(), "currentPage", page, "items", items);
    }

    private Object unreadTasks(StubServer.Req r) {
        String me = r.user().id;
        int unread = 0;
        for (JsonObject t : tasks.values()) {
            JsonObject mine = t.getAsJsonObject("receivers").getAsJsonObject(me);
            if (mine != null && !mine.get("read").getAsBoolean()) unread++;
        }
        return obj("unread", unread);
    }

    /** A receiver sets finished / unfinished for themselves; the creator sets closed / starting. */
    private Object taskStatus(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject t = visibleTask(r, StubServer.need(b, "taskId"));
        String me = r.user().id, status = StubServer.need(b, "status");
        r.requireSelf(st.user(StubServer.need(b, "fcid")).id);
        switch (status) {
            case "closed", "starting" -> {
                if (!isCreator(t, me)) throw forbidden("Only the creator closes a task");
                t.addProperty("status", status.equals("closed") ? 2 : 1);
            }
            case "finished", "unfinished" -> {
                JsonObject mine = t.getAsJsonObject("receivers").getAsJsonObject(me);
                if (mine == null) throw forbidden("Not a receiver of the task");
                if (t.get("status").getAsInt() == 2) throw err(400, "M_TASK_CLOSED", "The task is closed");
                mine.addProperty("status", status);
                mine.addProperty("finishedTime", status.equals("finished") ? System.currentTimeMillis() : 0);
            }
            default -> throw err(400, "M_INVALID_PARAM", "Unknown status " + status);
        }
        return null;
    }

    private Object hurry(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject t = visibleTask(r, StubServer.need(b, "taskId"));
        if (!isCreator(t, r.user().id)) throw forbidden("Only the creator nudges");
        long now = System.currentTimeMillis();
        if (t.get("hurryAt").getAsLong() + HURRY_INTERVAL * 1000L > now) throw err(429, "M_LIMIT_EXCEEDED", "Nudged a moment ago");
        t.addProperty("hurryAt", now);
        for (String id : list(b, "fcids")) {
            JsonObject rc = t.getAsJsonObject("receivers").getAsJsonObject(st.user(id).id);
            if (rc != null && "unfinished".equals(str(rc, "status"))) push(str(rc, "fcid"), "m.task", taskPush(t), r.user().id);
        }
        return null;
    }

    private Object delayTask(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject t = visibleTask(r, StubServer.need(b, "taskId"));
        r.requireSelf(st.user(StubServer.need(b, "fcid")).id);
        pushAt(b.get("noticeTime").getAsLong(), r.user().id, "m.task", taskPush(t), str(t.getAsJsonObject("creator"), "fcid"));
        return null;
    }

    private Object addComment(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject t = visibleTask(r, StubServer.need(b, "taskId"));
        if (StubServer.objOf(b, "content") == null && StubServer.objOf(b, "file") == null) {
            throw err(400, "M_INVALID_PARAM", "A comment needs content or a file");
        }
        JsonObject c = b.deepCopy();
        c.addProperty("fromCommentId", newId("comment"));
        c.add("from", person(r.user()));
        c.addProperty("createTime", System.currentTimeMillis());
        c.add("receivers", replyReceivers(t.getAsJsonObject("creator"), t.getAsJsonObject("receivers").keySet(), r.user().id));
        t.getAsJsonArray("comments").add(c);
        return null;
    }

    /** The comments, oldest first (pageSize 0: all); those the caller had unread become read. */
    private Object comments(StubServer.Req r) {
        JsonObject t = visibleTask(r, r.q("taskId"));
        String me = r.user().id;
        JsonArray all = t.getAsJsonArray("comments"), items = new JsonArray();
        int size = r.qInt("pageSize", 0), page = Math.max(1, r.qInt("pageNo", 1));
        for (int i = size == 0 ? 0 : (page - 1) * size; i < (size == 0 ? all.size() : Math.min(all.size(), page * size)); i++) {
            items.add(all.get(i).deepCopy());
        }
        for (JsonElement e : all) {
            for (JsonElement rc : e.getAsJsonObject().getAsJsonArray("receivers")) {
                if (me.equals(str(rc.getAsJsonObject(), "fcid"))) rc.getAsJsonObject().addProperty("status", "read");
            }
        }
        return obj("total", all.size(), "items", items);
    }

    private Object deleteComment(StubServer.Req r) {
        JsonObject t = visibleTask(r, r.q("taskId"));
        r.requireSelf(st.user(r.q("fcid")).id);
        JsonArray all = t.getAsJsonArray("comments");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (!String.valueOf(r.q("fromCommentId")).equals(str(c, "fromCommentId"))) continue;
            if (!r.user().id.equals(str(c.getAsJsonObject("from"), "fcid"))) throw forbidden("Not your comment");
            all.remove(i);
            return null;
        }
        throw notFound("No such comment");
    }

    // ---- to-dos

    /** The caller's own to-dos (the path names the caller). */
    private List<JsonObject> todos(StubServer.Req r) {
        String me = st.user(r.arg(1)).id;
        r.requireSelf(me);
        return todos.computeIfAbsent(me, id -> new ArrayList<>());
    }

    private JsonObject todo(StubServer.Req r, String memoId) {
        for (JsonObject t : todos(r)) if (memoId.equals(str(t, "memo_id"))) return t;
        throw notFound("No such to-do");
    }

    private static void checkTodo(JsonObject t) {
        JsonObject content = StubServer.objOf(t, "content");
        if (content == null || str(content, "body") == null || str(content, "body").isEmpty()) {
            throw err(400, "M_INVALID_PARAM", "content.body is required");
        }
        if (StubServer.objOf(t, "ownership") == null) throw err(400, "M_INVALID_PARAM", "ownership is required");
    }

    private Object addTodo(StubServer.Req r) {
        JsonObject t = r.body().deepCopy();
        checkTodo(t);
        t.addProperty("memo_id", newId("memo"));
        t.addProperty("cur_user_id", r.user().id);
        JsonObject own = t.getAsJsonObject("ownership");
        own.addProperty("create_time", System.currentTimeMillis());
        own.addProperty("update_time", System.currentTimeMillis());
        own.addProperty("owner", r.user().id);
        if (!own.has("status") || own.get("status").isJsonNull()) own.addProperty("status", 1);
        todos(r).add(t);
        return null;
    }

    private Object updateTodo(StubServer.Req r) {
        JsonObject t = r.body().deepCopy();
        checkTodo(t);
        JsonObject old = todo(r, StubServer.need(t, "memo_id"));
        JsonObject own = t.getAsJsonObject("ownership");
        own.add("create_time", old.getAsJsonObject("ownership").get("create_time"));
        own.add("owner", old.getAsJsonObject("ownership").get("owner"));
        own.addProperty("update_time", System.currentTimeMillis());
        List<JsonObject> list = todos(r);
        list.set(list.indexOf(old), t);
        return null;
    }

    private Object deleteTodo(StubServer.Req r) {
        List<String> ids = list(r.body(), "memo_ids");
        for (String id : ids) todo(r, id);
        todos(r).removeIf(t -> ids.contains(str(t, "memo_id")));
        return null;
    }
}
