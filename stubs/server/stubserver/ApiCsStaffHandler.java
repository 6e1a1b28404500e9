// Part of the stand-in servers (see StubServer): the app's REST API for the staff side of customer
// service (part cs-staff), under the API base URL, in memory:
// - the order pool: swan/workorder/guestbooks (a customer's leave-message order, waiting),
//   swan/workorder/knowledge (a question for the knowledge base, given to its author, colleagues
//   or a group), the dispatch queue's consult orders while nobody is online,
//   swan/workorder/staffs/{id}/rush (the waiting orders, by type, -1 all, in pages) and
//   .../deliver (the orders given to the staff member and not ended), swan/workorder/orders/{id}
//   (also the dispatch queue's consult orders, which transfer hands on as well);
// - swan/bot/dispatch/{orderId}/rush: grabbing a waiting order joins the staff member to its room;
//   swan/workorder/guestbooks/{id}/reply|track, swan/workorder/knowledge/{id}/reply|close,
//   swan/workorder/knowledge/question (whether the knowledge base knows a question);
// - the knowledge base: swan/knowledge/search/similarity (entries sharing characters with the
//   question), swan/knowledge/search/{group}/{key} (the room input's search), swan/knowledge/question/groupall,
//   swan/knowledge/question/merge/{id};
// - transfer: swan/manager/online (groups and staff with their online state),
//   swan/manager/online/group/{id}, swan/manager/online/{staffId} (PUT), swan/bot/dispatch/transfer;
// - the staff's own pages: swan/manager/staff/{id} (GET the worker, PUT the profile),
//   swan/manager/fzone/{id}/detail, swan/manager/fzone/{id} (the introduction),
//   swan/manager/staff/{id}/vc (the smart card), swan/manager/staffs/audit/staff/{id},
//   swan/manager/certificate, swan/manager/company (the organisations' names, one catalog),
//   swan/gearing/config/appSwitch (the seed's "app_switch");
// - the retail funds account: stocktrade/assets/total/{clientId}/{moneyType}.
// Staff groups (and knowledge groups) are the seed's organisations, with their members.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.need;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ApiCsStaffHandler {
    static final int CONSULT = 1, KNOWLEDGE = 2, LEAVE_MSG = 3;
    private static final String[] TYPES = {"", "咨询工单", "知识库工单", "留言工单"};
    private static final int WAITING = 1, PROCESSING = 2, ENDED = 3;
    private static final String[] STATUS = {"", "已分配", "处理中", "已结束"};
    private static final String[] CERTS = {"证券从业资格", "基金从业资格", "期货从业资格"};

    private final Store st;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The knowledge base: id -> {id, standardQuestion, answer, groupId, questions, expire}. */
    private final Map<String, JsonObject> knowledge = new LinkedHashMap<>();
    final Set<String> offline = new LinkedHashSet<>();
    /** Each staff member's own changes: profile fields, introduction, smart card. */
    private final Map<String, JsonObject> staff = new HashMap<>();

    private final StubServer s;

    /** Each server's handler, for the dispatch queue (ApiCsBaseHandler): who is online, and the pool its waiting orders join. */
    static final Map<Store, ApiCsStaffHandler> OF = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private ApiCsStaffHandler(StubServer s) {
        this.s = s;
        st = s.store;
    }

    static void register(StubServer s) {
        ApiCsStaffHandler h = new ApiCsStaffHandler(s);
        OF.put(s.store, h);
        String wo = API + "/swan/workorder";
        s.route("POST", wo + "/guestbooks", true, h::leaveMessage);
        s.route("POST", wo + "/guestbooks/([^/]+)/reply", true, h::replyMessage);
        s.route("POST", wo + "/guestbooks/([^/]+)/track", true, r -> {
            h.order(r.arg(1)).addProperty("tracked", true);
            return null;
        });
        s.route("POST", wo + "/knowledge", true, h::createKnowledge);
        // Whether the knowledge base knows the question already (an entry's standard or merged question).
        s.route("POST", wo + "/knowledge/question", true, r -> {
            JsonPrimitive q = new JsonPrimitive(need(r.body(), "question"));
            return obj("exist", h.knowledge.values().stream().anyMatch(k -> q.equals(k.get("standardQuestion")) || k.getAsJsonArray("questions").contains(q)));
        });
        s.route("POST", wo + "/knowledge/([^/]+)/reply", true, h::replyKnowledge);
        s.route("POST", wo + "/knowledge/([^/]+)/close", true, r -> {
            h.end(h.mine(r, r.arg(1)));
            return null;
        });
        s.route("GET", wo + "/staffs/([^/]+)/(rush|deliver)", true, h::list);
        s.route("GET", wo + "/orders/([^/]+)", true, r -> h.order(r.arg(1)));
        s.route("POST", API + "/swan/bot/dispatch/([^/]+)/rush", true, h::grab);
        s.route("POST", API + "/swan/bot/dispatch/transfer", true, h::transfer);
        s.route("GET", API + "/swan/knowledge/search/similarity", true, h::similar);
        s.route("GET", API + "/swan/knowledge/question/groupall", true, h::groups);
        s.route("GET", API + "/swan/knowledge/search/([^/]+)/([^/]+)", true, h::search);
        s.route("PUT", API + "/swan/knowledge/question/merge/([^/]+)", true, r -> {
            JsonObject k = h.knowledge.get(r.arg(1));
            if (k == null) throw notFound("Unknown knowledge " + r.arg(1));
            k.getAsJsonArray("questions").add(need(r.body(), "name"));
            return null;
        });
        s.route("GET", API + "/swan/manager/online", true, h::online);
        s.route("GET", API + "/swan/manager/online/group/([^/]+)", true, h::groupOnline);
        s.route("PUT", API + "/swan/manager/online/([^/]+)", true, r -> {
            Store.User u = h.self(r);
            if (r.body().get("online").getAsBoolean()) h.offline.remove(u.id); else h.offline.add(u.id);
            return null;
        });
        s.route("GET", API + "/swan/manager/staff/([^/]+)", true, h::worker);
        s.route("PUT", API + "/swan/manager/staff/([^/]+)", true, r -> {
            JsonObject mine = h.changes(h.self(r));
            for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
                if (!e.getValue().isJsonNull()) mine.add(e.getKey(), e.getValue());
            }
            // The profile's avatar is the user's own (the chat profile's avatar_url).
            if (str(r.body(), "avatar") != null) h.self(r).avatarUrl = str(r.body(), "avatar");
            return null;
        });
        s.route("GET", API + "/swan/manager/fzone/([^/]+)/detail", true, r -> h.detail(h.st.user(r.arg(1))));
        s.route("PUT", API + "/swan/manager/fzone/([^/]+)", true, r -> {
            h.changes(h.self(r)).addProperty("introduction", str(r.body(), "introduction"));
            return null;
        });
        s.route("PUT", API + "/swan/manager/staff/([^/]+)/vc", true, h::smartCard);
        s.route("GET", API + "/swan/manager/staffs/audit/staff/([^/]+)", true, r -> {
            h.self(r);
            return obj("audit", false);
        });
        s.route("GET", API + "/swan/manager/certificate", true, r -> h.certificates());
        s.route("GET", API + "/swan/manager/company", true, r -> {
            List<String> names = new ArrayList<>();
            for (JsonElement e : h.st.seed.getAsJsonArray("organizations")) names.add(str(e.getAsJsonObject(), "name"));
            JsonObject catalog = obj("catalog", "机构");
            catalog.add("items", arr(names));
            return arr(List.of(catalog));
        });
        s.route("GET", API + "/swan/gearing/work/summary", true, r -> ApiWorkHandler.summary(s, r, h.orders.values()));
        s.route("GET", API + "/swan/gearing/config/appSwitch", true,
                r -> obj("feature", h.st.seed.get("app_switch")));
        s.route("GET", API + "/stocktrade/assets/total/([^/]+)/([^/]+)", true, h::assets);
    }

    // ---- orders

    private JsonObject newOrder(int type, String roomId, Store.User retail, String question) {
        String id = "SO" + (orders.size() + 1);
        JsonObject o = obj("orderId", id, "roomId", roomId, "retailId", retail.id, "orderTypeId", type,
                "orderTypeName", TYPES[type], "orderGroup", 1, "createTime", System.currentTimeMillis() + orders.size(),
                "expireTime", 0, "question", question,
                "retail", obj("retailId", retail.id, "name", retail.displayname, "phone", retail.mobile));
        status(o, WAITING);
        orders.put(id, o);
        return o;
    }

    /** A consult order of the dispatch queue waits in the pool; its place among the waiting consult orders. */
    int queue(JsonObject o) {
        orders.put(str(o, "orderId"), o);
        int place = 0;
        for (JsonObject w : orders.values()) {
            if (w.get("orderStatus").getAsInt() == WAITING && w.get("orderTypeId").getAsInt() == CONSULT) place++;
        }
        return place;
    }

    private static void status(JsonObject o, int status) {
        o.addProperty("orderStatus", status);
        o.addProperty("orderStatusName", STATUS[status]);
    }

    /** An order of the pool, else a consult order of the dispatch queue (ApiCsBaseHandler). */
    private JsonObject order(String id) {
        JsonObject o = orders.get(id);
        if (o == null) return ApiCsBaseHandler.OF.get(st).order(id);
        return o;
    }

    /** An order given to the caller. */
    private JsonObject mine(StubServer.Req r, String id) {
        JsonObject o = order(id);
        if (!r.user().id.equals(str(o, "staffId"))) throw forbidden("Not your order");
        return o;
    }

    private void end(JsonObject o) {
        status(o, ENDED);
        o.addProperty("closeTime", System.currentTimeMillis());
    }

    /** Gives an order to a staff member, who joins its room. */
    private void give(JsonObject o, Store.User to) {
        o.addProperty("staffId", to.id);
        status(o, PROCESSING);
        String roomId = str(o, "roomId");
        if (roomId != null && st.rooms.containsKey(roomId)) {
            Store.Room room = st.room(roomId);
            if (!"join".equals(room.membership(to.id))) st.send(room, to.id, "m.room.member", to.id, obj("membership", "join"));
        }
    }

    private Object leaveMessage(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject o = newOrder(LEAVE_MSG, str(b, "roomId"), r.user(), need(b, "question"));
        o.addProperty("phone", str(b, "phone"));
        o.addProperty("email", str(b, "email"));
        return obj("orderId", str(o, "orderId"));
    }

    private Object replyMessage(StubServer.Req r) {
        JsonObject o = mine(r, r.arg(1));
        o.addProperty("answer", need(r.body(), "answer"));
        end(o);
        return obj("result", "success");
    }

    /** A question for the knowledge base: to its author, else to the named colleague or group's first member. */
    private Object createKnowledge(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject o = newOrder(KNOWLEDGE, str(b, "roomId"), r.user(), need(b, "question"));
        o.addProperty("creator", r.user().id);
        o.addProperty("creatorName", r.user().displayname);
        // To the chosen colleague or group, else to the staff member the request names (its creator, who answers it).
        Store.User to = null;
        List<String> staffs = list(b, "toStaffIds"), groups = list(b, "toGroups");
        if (!staffs.isEmpty()) to = st.user(staffs.get(0));
        if (to == null && !groups.isEmpty() && !members(groups.get(0)).isEmpty()) to = members(groups.get(0)).get(0);
        if (to == null && str(b, "staffId") != null && !str(b, "staffId").isEmpty()) to = st.user(str(b, "staffId"));
        if (to != null) give(o, to);
        return o;
    }

    private Object replyKnowledge(StubServer.Req r) {
        JsonObject o = mine(r, r.arg(1));
        JsonObject b = r.body();
        String id = "K" + (knowledge.size() + 1);
        JsonObject k = obj("id", id, "standardQuestion", need(b, "standard"), "answer", need(b, "answer"),
                "groupId", str(b, "groupId"), "url", "https://knowledge.invalid/" + id);
        k.add("questions", arr(List.of(str(o, "question"))));
        // The validity window (epoch ms, 0 unset), as the search's "expire": none when both are unset.
        String begin = str(b, "beginTime") == null ? "0" : str(b, "beginTime"), end = str(b, "endTime") == null ? "0" : str(b, "endTime");
        k.add("expire", arr(begin.equals("0") && end.equals("0") ? List.of() : List.of(begin, end)));
        knowledge.put(id, k);
        o.addProperty("answer", str(b, "answer"));
        o.addProperty("knowledgeId", id);
        end(o);
        return obj("result", true);
    }

    private Object list(StubServer.Req r) {
        Store.User u = self(r);
        boolean rush = r.arg(2).equals("rush");
        int type = r.qInt("orderTypeId", 0), page = Math.max(1, r.qInt("page", 1)), size = Math.max(1, r.qInt("size", 20));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            int status = o.get("orderStatus").getAsInt();
            boolean take = rush ? status == WAITING : status == PROCESSING && u.id.equals(str(o, "staffId"));
            if (take && (type <= 0 || o.get("orderTypeId").getAsInt() == type)) found.add(0, o);
        }
        List<JsonObject> records = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        return obj("records", arr(records), "total", found.size(), "current", page, "size", size, "sum", found.size());
    }

    /** The first staff member to grab a waiting order gets it; later ones are told it is gone. */
    private Object grab(StubServer.Req r) {
        JsonObject o = order(r.arg(1));
        String roomId = str(o, "roomId");
        if (o.get("orderStatus").getAsInt() != WAITING) {
            return obj("roomId", roomId, "result", false, "pattern", "rush", "error", "工单已被抢");
        }
        give(o, r.user());
        if (o.has("dispatchState")) ApiCsBaseHandler.OF.get(st).accepted(o);
        return obj("roomId", roomId, "result", true, "pattern", "rush", "error", "");
    }

    /** Hands the caller's order to the first named colleague, else to the first online member of the first group. */
    private Object transfer(StubServer.Req r) {
        JsonObject b = r.body();
        JsonObject o = mine(r, need(b, "orderId"));
        Store.User to = null;
        for (String id : list(b, "staffs")) {
            if (to == null) to = st.user(id);
        }
        for (String g : list(b, "groups")) {
            for (Store.User m : members(g)) {
                if (to == null && !m.id.equals(r.user().id) && !offline.contains(m.id)) to = m;
            }
        }
        if (to == null) throw StubServer.err(400, "M_INVALID_PARAM", "Nobody to transfer to");
        give(o, to);
        if (str(b, "remark") != null) o.addProperty("note", str(b, "remark"));
        // The customer is told of the room the new staff member serves the order in (here the same room).
        Store.User retail = st.find(str(o, "retailId"));
        JsonObject moved = obj("oldRoomId", str(o, "roomId"), "newRoomId", str(o, "roomId"), "transferOrderId", str(o, "orderId"));
        for (Store.Device d : retail == null ? List.<Store.Device>of() : retail.devices.values()) {
            d.inbox.add(new Store.ToDevice(st.bump(), obj("type", "m.swan.push_retail.transfer", "sender", r.user().id, "content", moved)));
        }
        return null;
    }

    private static List<String> list(JsonObject b, String key) {
        List<String> l = strings(b, key);
        return l == null ? List.of() : l;
    }

    // ---- knowledge base

    private Object similar(StubServer.Req r) {
        String q = r.q("question") == null ? "" : r.q("question");
        int size = Math.max(1, r.qInt("size", 5));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : knowledge.values()) {
            String text = str(k, "standardQuestion");
            int shared = 0;
            for (char c : q.toCharArray()) if (!Character.isWhitespace(c) && text.indexOf(c) >= 0) shared++;
            if (shared * 2 >= Math.max(1, q.trim().length()) && found.size() < size) {
                found.add(obj("id", str(k, "id"), "standardQuestion", text, "url", str(k, "url")));
            }
        }
        return obj("total", found.size(), "result", arr(found));
    }

    /** The entries of a group ("全部": every group) whose question or answer holds the key, in pages; and the groups' names. */
    private Object search(StubServer.Req r) {
        String key = r.arg(2).toLowerCase();
        int page = Math.max(1, r.qInt("page", 1)), size = Math.max(1, r.qInt("size", 10));
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) names.put(str(e.getAsJsonObject(), "code"), str(e.getAsJsonObject(), "name"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : knowledge.values()) {
            String group = names.get(str(k, "groupId"));
            if (!r.arg(1).equals("全部") && !r.arg(1).equals(group)) continue;
            if (!(str(k, "standardQuestion") + " " + str(k, "answer")).toLowerCase().contains(key)) continue;
            found.add(obj("standardQuestion", str(k, "standardQuestion"), "answer", str(k, "answer"), "detailUrl", str(k, "url"),
                    "avatarUrl", "", "nickname", "", "available", "true", "similarQuestion", "", "group", group == null ? "" : group,
                    "updateTime", "", "satisfaction", "", "evaluateNum", "0", "expire", k.get("expire"), "tag", arr(List.of())));
        }
        List<JsonObject> shown = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        return obj("result", obj("total", found.size(), "source", arr(shown)), "groups", arr(names.values()));
    }

    /** The knowledge groups are the staff groups. */
    private Object groups(StubServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            JsonObject org = e.getAsJsonObject();
            all.add(obj("id", str(org, "code"), "name", str(org, "name"), "userName", "", "isCanDel", "false", "updateTimeDate", ""));
        }
        int page = Math.max(1, r.qInt("page", 1)), size = Math.max(1, r.qInt("size", 10));
        return obj("group", arr(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))),
                "count", all.size());
    }

    // ---- staff groups and online state

    /** A trial (experience) account: a staff member no organisation has, such as one registered in the app. */
    private boolean trial(Store.User u) {
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            if (members(str(e.getAsJsonObject(), "code")).contains(u)) return false;
        }
        return true;
    }

    private List<Store.User> members(String groupId) {
        List<Store.User> out = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            JsonObject org = e.getAsJsonObject();
            if (!groupId.equals(str(org, "code"))) continue;
            List<String> ids = strings(org, "members");
            if (ids != null) for (String id : ids) out.add(st.user(id));
        }
        return out;
    }

    private JsonObject staffOnline(Store.User u) {
        return obj("userId", u.id, "name", u.displayname, "available", !offline.contains(u.id));
    }

    private Object online(StubServer.Req r) {
        List<JsonObject> groups = new ArrayList<>(), staffs = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            JsonObject org = e.getAsJsonObject();
            List<Store.User> m = members(str(org, "code"));
            groups.add(obj("groupId", str(org, "code"), "name", str(org, "name"), "total", m.size(),
                    "online", m.stream().filter(u -> !offline.contains(u.id)).count()));
        }
        for (Store.User u : st.users.values()) staffs.add(staffOnline(u));
        return obj("groups", arr(groups), "staffs", arr(staffs));
    }

    private Object groupOnline(StubServer.Req r) {
        String id = r.arg(1);
        List<JsonObject> info = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        String name = null;
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            if (id.equals(str(e.getAsJsonObject(), "code"))) name = str(e.getAsJsonObject(), "name");
        }
        if (name == null) throw notFound("Unknown group " + id);
        for (Store.User u : members(id)) {
            ids.add(u.id);
            info.add(staffOnline(u));
        }
        return obj("groupId", id, "name", name, "leader", ids.isEmpty() ? "" : ids.get(0), "staff", arr(ids),
                "staffInfo", arr(info), "view", arr(ids));
    }

    // ---- the staff's own pages

    private Store.User self(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        r.requireSelf(u.id);
        return u;
    }

    private JsonObject changes(Store.User u) {
        return staff.computeIfAbsent(u.id, id -> obj("visitingCardDetail", obj("likedUser", 0, "viewUser", 0, "template", "classic")));
    }

    private String field(Store.User u, String key, String seedKey) {
        JsonObject c = changes(u);
        if (c.has(key)) return c.get(key).getAsString();
        return u.profile == null ? null : str(u.profile, seedKey);
    }

    private List<String> roles(Store.User u) {
        String position = field(u, "position", "position");
        return position == null ? List.of() : List.of(position);
    }

    private Object worker(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        JsonObject c = changes(u);
        int fan = ApiWorkHandler.fanPermission(s, u);
        JsonObject role = obj("fanPermission", fan, "contentDispatchPermission", 1, "orderPermission", 1, "auditPermission", 0,
                "timelinePermission", 1, "compliancePermission", 0, "shareNetdiskPermission", 1, "createProductPermission", 1);
        String name = c.has("name") ? str(c, "name") : u.displayname;
        return obj("id", u.id, "account", u.localpart(), "name", name, "avatar", u.avatarUrl == null ? "" : u.avatarUrl,
                "practiceNum", field(u, "practiceNum", "practiceNum") == null ? "" : field(u, "practiceNum", "practiceNum"),
                "employeeNo", field(u, "employeeID", "employeeId"), "showJob", true, "showGroup", true,
                "phone", field(u, "phone", "phone") == null ? u.mobile : field(u, "phone", "phone"),
                "email", field(u, "email", "email"), "hotline", field(u, "hotline", "hotline"), "employmentTime", "",
                "notice", obj("rush", true, "dispatch", true), "online", !offline.contains(u.id), "power", true,
                "roles", arr(roles(u)), "roleNames", arr(roles(u)), "permissionRoles", arr(List.of(role)),
                "groups", arr(List.of()), "department", field(u, "section", "department") == null ? "" : field(u, "section", "department"),
                "updateTime", System.currentTimeMillis(), "state", 1, "swanMpQrcodeId", "", "fanPermission", fan,
                "contentDispatchPermission", 1, "zoneStatus", 1, "isExperience", trial(u), "everLogin", true,
                "visitingCardDetail", objOf(c, "visitingCardDetail"), "company", objOf(c, "company"));
    }

    private Object detail(Store.User u) {
        JsonObject c = changes(u);
        String name = c.has("name") ? str(c, "name") : u.displayname;
        return obj("name", name, "avatar", u.avatarUrl, "roles", arr(roles(u)), "practiceNum", field(u, "practiceNum", "practiceNum"),
                "employmentTime", c.has("employmentTime") ? c.get("employmentTime").getAsInt() : -1,
                "employeeNo", field(u, "employeeID", "employeeId"), "showJob", true, "showGroup", true,
                "introduction", str(c, "introduction"), "department", field(u, "section", "department"),
                "hotline", field(u, "hotline", "hotline"), "phone", field(u, "phone", "phone") == null ? u.mobile : field(u, "phone", "phone"),
                "wechat", field(u, "wechat", "wechat"), "zoneStatus", 1, "visitingCardDetail", objOf(c, "visitingCardDetail"),
                "company", objOf(c, "company"), "isExperience", trial(u), "everLogin", true);
    }

    /** Sets the smart card's parts the request names; certIds pick from the certificate list. */
    private Object smartCard(StubServer.Req r) {
        JsonObject card = objOf(changes(self(r)), "visitingCardDetail");
        for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
            if (e.getValue().isJsonNull()) continue;
            if (e.getKey().equals("certIds")) {
                List<JsonElement> chosen = new ArrayList<>();
                for (JsonElement cert : certificates()) {
                    for (JsonElement id : e.getValue().getAsJsonArray()) {
                        if (id.getAsString().equals(str(cert.getAsJsonObject(), "certId"))) chosen.add(cert);
                    }
                }
                card.add("certificate", arr(chosen));
            } else {
                card.add(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    private com.google.gson.JsonArray certificates() {
        List<JsonObject> all = new ArrayList<>();
        for (int i = 0; i < CERTS.length; i++) {
            all.add(obj("certId", "C" + (i + 1), "name", CERTS[i], "url", "", "type", "qualification"));
        }
        return arr(all);
    }

    /** A trade account's assets: nothing is held in the stand-in, so all totals are 0 in its currency. */
    private Object assets(StubServer.Req r) {
        Store.User u = r.user();
        if (u.tradeAccount == null || !u.tradeAccount.equals(r.arg(1))) throw forbidden("Not your trade account");
        JsonObject total = new JsonObject();
        for (String k : new String[]{"frozen_balance", "fund_balance", "opfund_market_value", "asset_balance", "interest",
                "current_balance", "enable_balance", "market_value", "fine_integral", "foregift_balance"}) {
            total.addProperty(k, "0.00");
        }
        return obj("returnCode", 0, "datas", arr(List.of(total)));
    }
}
