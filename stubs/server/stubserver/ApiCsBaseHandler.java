// Part of the stand-in servers (see StubServer): the app's REST API for the customer-service work
// orders (part cs-base), under the API base URL, in memory:
// - swan/workorder/types: the three order types;
// - swan/bot/dispatch/queue: a customer's request for a staff member makes a consult order, given
//   to the named staff member if online (else the first other online user), processing at once;
//   with nobody online it waits in the pool of ApiCsStaffHandler (staffOnline 0, its ranking there);
// - swan/workorder/orders: the orders of a staff member, newest first, by type and status, in pages;
// - swan/workorder/orders/{id}/note: the staff member's note on an order of theirs;
// - swan/bot/dispatch/*: a customer's questions on an order, the order's dispatch room and state
//   (read, and set back by the client's compensation), closing it, the staff member's request for
//   an evaluation and the customer's evaluation (the score goes to the staff member as "m.score",
//   the score and its note stay on the order);
//   a new order goes to its staff member as "m.swan.push_staff.rush", with the customer's service
//   content ("m.swan.content" account data) set to dispatchState ACCEPTED in the order's room;
// - swan/gearing/config/questiontypes and replies/{staffId}: the question categories and each
//   staff member's quick replies (the system ones first, then their own: add, delete);
// - swan/retail/{id}, swan/manager/customer/{id}/find/{staffId}: the customer's and the staff
//   member's cards, made from the seed's profiles; swan/workorder/advisories/{id}/dispatch: the
//   customer's order still open; swan/gearing/virtual-phone/_call: a call between an order's two
//   sides; swan/observe/orders/{id}/chat: the messages of an order's room, newest first.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.objOf;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiCsBaseHandler {
    private static final String[] TYPES = {"咨询工单", "知识库工单", "留言工单"};
    private static final String[] STATUS = {"", "已分配", "处理中", "已结束", "已评价", "已取消", "分配超时", "处理超时", "转单中"};

    private static final String[] QUESTION_TYPES = {"基金", "理财", "保险", "账户"};
    private static final String[] SYSTEM_REPLIES = {"您好，请问有什么可以帮您？", "请稍等，正在为您查询。"};

    private final Store st;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> replies = new LinkedHashMap<>();
    private int replyIds;

    private ApiCsBaseHandler(StubServer s) {
        st = s.store;
    }

    /** Each server's handler, for the staff side's orders path (the queue's consult orders). */
    static final Map<Store, ApiCsBaseHandler> OF = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    static void register(StubServer s) {
        ApiCsBaseHandler h = new ApiCsBaseHandler(s);
        OF.put(s.store, h);
        s.route("GET", API + "/swan/workorder/types", true, r -> {
            List<JsonObject> types = new ArrayList<>();
            for (int i = 0; i < TYPES.length; i++) types.add(obj("orderTypeId", i + 1, "orderTypeName", TYPES[i]));
            return arr(types);
        });
        s.route("POST", API + "/swan/bot/dispatch/queue", true, h::dispatch);
        s.route("GET", API + "/swan/workorder/orders", true, h::list);
        s.route("POST", API + "/swan/workorder/orders/([^/]+)/note", true, h::note);
        s.route("GET", API + "/swan/gearing/config/questiontypes", true, r -> obj("types", arr(List.of(QUESTION_TYPES))));
        s.route("POST", API + "/swan/bot/dispatch/question", true, h::question);
        s.route("GET", API + "/swan/bot/dispatch/([^/]+)/([^/]+)/room", true, h::dispatchRoom);
        s.route("GET", API + "/swan/bot/dispatch/([^/]+)/dispatchState", true, r -> h.state(h.order(r.arg(1))));
        s.route("PUT", API + "/swan/bot/dispatch/([^/]+)/dispatchState", true, h::compensate);
        s.route("POST", API + "/swan/bot/dispatch/close", true, h::close);
        s.route("PUT", API + "/swan/bot/dispatch/evalmsg", true, h::evalmsg);
        s.route("PUT", API + "/swan/bot/dispatch/evaluation", true, h::evaluation);
        s.route("GET", API + "/swan/retail/([^/]+)", true, h::retail);
        s.route("GET", API + "/swan/manager/customer/([^/]+)/find/([^/]+)", true, h::findStaff);
        s.route("GET", API + "/swan/gearing/config/replies/([^/]+)", true, r -> obj("replies", arr(h.replies(r))));
        s.route("POST", API + "/swan/gearing/config/replies/([^/]+)", true, h::addReply);
        s.route("DELETE", API + "/swan/gearing/config/replies/([^/]+)/([^/]+)", true, h::delReply);
        s.route("POST", API + "/swan/gearing/virtual-phone/_call", true, h::dial);
        s.route("GET", API + "/swan/workorder/advisories/([^/]+)/dispatch", true, h::unhandled);
        s.route("GET", API + "/swan/observe/orders/([^/]+)/chat", true, h::chat);
    }

    private Object dispatch(StubServer.Req r) {
        JsonObject b = r.body();
        ApiCsStaffHandler pool = ApiCsStaffHandler.OF.get(st);
        Store.User staff = st.find(str(b, "staffId"));
        if (staff == null || pool.offline.contains(staff.id)) {
            staff = null;
            for (Store.User u : st.users.values()) {
                if (!u.id.equals(r.user().id) && !pool.offline.contains(u.id)) {
                    staff = u;
                    break;
                }
            }
        }
        String id = "WO" + (orders.size() + 1);
        int status = staff == null ? 1 : 2;
        JsonObject order = obj("orderId", id, "roomId", str(b, "roomId"), "retailId", r.user().id,
                "staffId", staff == null ? null : staff.id, "orderTypeId", 1, "orderTypeName", TYPES[0], "orderStatus", status,
                "orderStatusName", STATUS[status], "createTime", System.currentTimeMillis() + orders.size(),
                "expireTime", 0, "question", str(b, "question"),
                "retail", obj("retailId", r.user().id, "name", r.user().displayname));
        order.addProperty("from", str(b, "from"));
        order.add("questions", new com.google.gson.JsonArray());
        orders.put(id, order);
        if (staff == null) {
            // Nobody online: the order waits in the pool for a grab.
            order.addProperty("dispatchState", "DISPATCHING");
            swanContent(r.user(), obj("dispatchState", "DISPATCHING", "orderId", id));
            return obj("orderId", id, "ranking", pool.queue(order), "timeout", 0, "staffOnline", 0);
        }
        accepted(order);
        push(staff, "m.swan.push_staff.rush", obj("orderId", id, "roomId", str(b, "roomId"), "userId", r.user().id,
                "orderType", 1, "orderGroup", 2, "question", str(b, "question"), "city", str(b, "city"), "unHandled", 1), r.user().id);
        return obj("orderId", id, "ranking", 0, "timeout", 0, "staffOnline", 1);
    }

    /** The order is taken: its customer's service content turns to ACCEPTED in its room. */
    void accepted(JsonObject o) {
        o.addProperty("dispatchState", "ACCEPTED");
        swanContent(st.find(str(o, "retailId")), obj("dispatchState", "ACCEPTED", "acceptRoomId", str(o, "roomId"), "orderId", str(o, "orderId")));
    }

    private Object list(StubServer.Req r) {
        Store.User staff = st.user(r.q("staffId"));
        r.requireSelf(staff.id);
        int type = r.qInt("orderTypeId", 0), status = r.qInt("orderStatus", -2);
        int page = Math.max(1, r.qInt("page", 1)), size = Math.max(1, r.qInt("size", 10));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (staff.id.equals(str(o, "staffId")) && (type == 0 || o.get("orderTypeId").getAsInt() == type)
                    && (status == -2 || o.get("orderStatus").getAsInt() == status)) mine.add(0, o);
        }
        List<JsonObject> records = mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size));
        return obj("records", arr(records), "total", mine.size(), "current", page, "size", size, "sum", mine.size());
    }

    private Object note(StubServer.Req r) {
        JsonObject o = orders.get(r.arg(1));
        if (o == null) throw notFound("Unknown order " + r.arg(1));
        if (!r.user().id.equals(str(o, "staffId"))) throw forbidden("Not your order");
        o.addProperty("note", str(r.body(), "note"));
        return null;
    }

    JsonObject order(String id) {
        JsonObject o = orders.get(id);
        if (o == null) throw notFound("Unknown order " + id);
        return o;
    }

    /** The caller must be the order's customer or its staff member. */
    private JsonObject party(StubServer.Req r, String id) {
        JsonObject o = order(id);
        if (!r.user().id.equals(str(o, "retailId")) && !r.user().id.equals(str(o, "staffId"))) throw forbidden("Not your order");
        return o;
    }

    private Object question(StubServer.Req r) {
        JsonObject o = party(r, str(r.body(), "orderId"));
        o.getAsJsonArray("questions").add(str(r.body(), "question"));
        return null;
    }

    /** The customer's newest order still open, with its room. */
    private Object dispatchRoom(StubServer.Req r) {
        JsonObject o = openOrder(st.user(r.arg(2)).id);
        if (o == null) throw notFound("No open order");
        return obj("roomId", str(o, "roomId"), "orderId", str(o, "orderId"));
    }

    private JsonObject openOrder(String retailId) {
        JsonObject found = null;
        for (JsonObject o : orders.values()) {
            if (retailId.equals(str(o, "retailId")) && o.get("orderStatus").getAsInt() <= 2) found = o;
        }
        return found;
    }

    JsonObject state(JsonObject o) {
        Store.User staff = st.find(str(o, "staffId")), retail = st.find(str(o, "retailId"));
        return obj("createTime", o.get("createTime").getAsLong(), "question", str(o, "question"), "staffId", str(o, "staffId"),
                "staffName", staff == null ? null : staff.displayname, "retailName", retail.displayname, "roomId", str(o, "roomId"),
                "orderStatus", o.get("orderStatus").getAsInt(), "from", str(o, "from"),
                "dispatchState", str(o, "dispatchState"), "acceptRoomId", str(o, "roomId"));
    }

    /** The client sets the state it found back on the order and in its account data. */
    private Object compensate(StubServer.Req r) {
        JsonObject o = party(r, r.arg(1));
        JsonObject account = objOf(r.body(), "accountDataState");
        String state = account == null ? null : str(account, "dispatchState");
        if (state == null) throw StubServer.err(400, "M_INVALID_PARAM", "dispatchState missing");
        o.addProperty("dispatchState", state);
        swanContent(r.user(), obj("dispatchState", state));
        return null;
    }

    private Object close(StubServer.Req r) {
        JsonObject o = party(r, str(r.body(), "orderId"));
        o.addProperty("orderStatus", 3);
        o.addProperty("orderStatusName", STATUS[3]);
        o.addProperty("dispatchState", "NONE");
        return obj("errorCode", 0, "error", "", "service", "swan");
    }

    private Object evalmsg(StubServer.Req r) {
        JsonObject o = party(r, str(r.body(), "orderId"));
        o.addProperty("evaluationRequested", str(r.body(), "msgId") == null ? "" : str(r.body(), "msgId"));
        return null;
    }

    /** The customer scores the order; the staff member hears of it. */
    private Object evaluation(StubServer.Req r) {
        JsonObject b = r.body(), o = order(str(b, "orderId"));
        if (!r.user().id.equals(str(o, "retailId"))) throw forbidden("Only the customer evaluates");
        int score = StubServer.intOf(b, "score", 0);
        o.addProperty("score", score);
        o.addProperty("evaluationNote", str(b, "note"));
        o.addProperty("orderStatus", 4);
        o.addProperty("orderStatusName", STATUS[4]);
        push(st.find(str(o, "staffId")), "m.score", obj("content", r.user().displayname + "给了您" + score + "分", "createTime", System.currentTimeMillis()), r.user().id);
        return obj("errorCode", 0, "error", "", "service", "swan");
    }

    private static JsonObject row(String value) {
        return obj("value", value, "ratio", 1.0, "align", 0);
    }

    private Object retail(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        JsonObject p = u.profile == null ? new JsonObject() : u.profile;
        List<JsonObject> card = new ArrayList<>();
        card.add(row(u.displayname));
        if (u.mobile != null) card.add(row(u.mobile));
        if (str(p, "email") != null) card.add(row(str(p, "email")));
        List<com.google.gson.JsonArray> rows = new ArrayList<>();
        for (JsonObject c : card) rows.add(arr(List.of(c)));
        return obj("retailId", u.id, "avatar", u.avatarUrl, "name", u.displayname, "gender", str(p, "gender"),
                "level", u.tradeAccount == null ? "普通客户" : "交易客户", "bindStaffId", null, "visitingCard", arr(rows));
    }

    private Object findStaff(StubServer.Req r) {
        Store.User u = st.user(r.arg(2));
        JsonObject p = u.profile == null ? new JsonObject() : u.profile;
        int served = 0, retails = 0;
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject o : orders.values()) {
            if (u.id.equals(str(o, "staffId"))) {
                served++;
                if (seen.add(str(o, "retailId"))) retails++;
            }
        }
        List<com.google.gson.JsonArray> rows = new ArrayList<>();
        rows.add(arr(List.of(row(u.displayname), row(str(p, "position") == null ? "" : str(p, "position")))));
        if (str(p, "hotline") != null) rows.add(arr(List.of(row(str(p, "hotline")))));
        return obj("staffId", u.id, "name", u.displayname, "avatar", u.avatarUrl, "account", u.localpart(),
                "roles", arr(List.of("staff")), "orderSum", served, "score", 5.0, "retailSum", retails,
                "employmentTime", "", "departments", arr(List.of()), "hotline", str(p, "hotline"), "visitingCard", arr(rows));
    }

    /** The system replies, then the staff member's own, newest first. */
    private List<JsonObject> replies(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        r.requireSelf(u.id);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < SYSTEM_REPLIES.length; i++) out.add(obj("reply", SYSTEM_REPLIES[i], "rid", "sys" + i, "system", true));
        out.addAll(replies.getOrDefault(u.id, List.of()));
        return out;
    }

    private Object addReply(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        r.requireSelf(u.id);
        String content = str(r.body(), "content");
        if (content == null || content.isBlank()) throw StubServer.err(400, "M_INVALID_PARAM", "content missing");
        String rid = "r" + (++replyIds);
        replies.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, obj("reply", content, "rid", rid, "system", false));
        return obj("rid", rid);
    }

    private Object delReply(StubServer.Req r) {
        Store.User u = st.user(r.arg(1));
        r.requireSelf(u.id);
        if (!replies.getOrDefault(u.id, new ArrayList<>()).removeIf(o -> r.arg(2).equals(str(o, "rid")))) throw notFound("Unknown reply " + r.arg(2));
        return null;
    }

    /** A call is placed only between the two sides of an order. */
    private Object dial(StubServer.Req r) {
        String caller = str(r.body(), "callerId"), callee = st.user(str(r.body(), "calleeId")).id;
        if (!r.user().id.equals(caller)) throw forbidden("Cannot call for other users");
        for (JsonObject o : orders.values()) {
            String a = str(o, "staffId"), b = str(o, "retailId");
            if ((caller.equals(a) && callee.equals(b)) || (caller.equals(b) && callee.equals(a))) return null;
        }
        throw forbidden("No order between the two");
    }

    private Object unhandled(StubServer.Req r) {
        JsonObject o = openOrder(st.user(r.arg(1)).id);
        return obj("orderId", o == null ? null : str(o, "orderId"));
    }

    /** The messages of the order's room, newest first, before the given time if any (any staff member may observe). */
    private Object chat(StubServer.Req r) {
        JsonObject o = order(r.arg(1));
        Store.Room room = st.room(str(o, "roomId"));
        String ts = r.q("timestamp");
        long before = ts == null ? Long.MAX_VALUE : Long.parseLong(ts);
        List<JsonObject> out = new ArrayList<>();
        for (Store.Ev e : room.events) {
            JsonObject j = e.json;
            if (!"m.room.message".equals(str(j, "type")) || j.get("origin_server_ts").getAsLong() >= before) continue;
            Store.User sender = st.find(str(j, "sender"));
            out.add(0, obj("ts", j.get("origin_server_ts").getAsLong(), "sender", str(j, "sender"),
                    "displayname", sender == null ? str(j, "sender") : sender.displayname, "room_id", room.id,
                    "content", j.get("content"), "state_key", ""));
        }
        return arr(out);
    }

    /** Sets the given members of the user's service content (the "m.swan.content" account data the app keeps). */
    private void swanContent(Store.User u, JsonObject values) {
        JsonObject old = st.accountData(u, null, "m.swan.content");
        JsonObject content = old == null ? new JsonObject() : old.deepCopy();
        values.entrySet().forEach(e -> content.add(e.getKey(), e.getValue()));
        st.putAccountData(u, null, "m.swan.content", content);
    }

    /** Puts a to-device event into each device's inbox of the user. */
    private void push(Store.User u, String type, JsonObject content, String sender) {
        if (u == null) return;
        for (Store.Device d : u.devices.values()) {
            d.inbox.add(new Store.ToDevice(st.bump(), obj("type", type, "sender", sender, "content", content)));
        }
    }
}
