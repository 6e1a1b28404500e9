// Part of the stand-in servers (see StubServer): the app's REST API for the customer-service work
// orders (part cs-base), under the API base URL, in memory:
// - swan/workorder/types: the three order types;
// - swan/bot/dispatch/queue: a customer's request for a staff member makes a consult order, given
//   to the named staff member (or the first other seed user), processing at once;
// - swan/workorder/orders: the orders of a staff member, newest first, by type and status, in pages;
// - swan/workorder/orders/{id}/note: the staff member's note on an order of theirs.
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.forbidden;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiCsBaseHandler {
    private static final String[] TYPES = {"咨询工单", "知识库工单", "留言工单"};
    private static final String[] STATUS = {"", "已分配", "处理中", "已结束", "已评价", "已取消", "分配超时", "处理超时", "转单中"};

    private final Store st;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();

    private ApiCsBaseHandler(StubServer s) {
        st = s.store;
    }

    static void register(StubServer s) {
        ApiCsBaseHandler h = new ApiCsBaseHandler(s);
        s.route("GET", API + "/swan/workorder/types", true, r -> {
            List<JsonObject> types = new ArrayList<>();
            for (int i = 0; i < TYPES.length; i++) types.add(obj("orderTypeId", i + 1, "orderTypeName", TYPES[i]));
            return arr(types);
        });
        s.route("POST", API + "/swan/bot/dispatch/queue", true, h::dispatch);
        s.route("GET", API + "/swan/workorder/orders", true, h::list);
        s.route("POST", API + "/swan/workorder/orders/([^/]+)/note", true, h::note);
    }

    private Object dispatch(StubServer.Req r) {
        JsonObject b = r.body();
        Store.User staff = st.find(str(b, "staffId"));
        if (staff == null) {
            for (Store.User u : st.users.values()) {
                if (!u.id.equals(r.user().id)) {
                    staff = u;
                    break;
                }
            }
        }
        String id = "WO" + (orders.size() + 1);
        JsonObject order = obj("orderId", id, "roomId", str(b, "roomId"), "retailId", r.user().id,
                "staffId", staff.id, "orderTypeId", 1, "orderTypeName", TYPES[0], "orderStatus", 2,
                "orderStatusName", STATUS[2], "createTime", System.currentTimeMillis() + orders.size(),
                "expireTime", 0, "question", str(b, "question"),
                "retail", obj("retailId", r.user().id, "name", r.user().displayname));
        orders.put(id, order);
        return obj("orderId", id, "ranking", 0, "timeout", 0, "staffOnline", 1);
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
}
