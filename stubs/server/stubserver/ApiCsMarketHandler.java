// Part of the stand-in servers (see StubServer): the app's REST API for the customer-service
// market (part cs-market), under the API base URL, in memory:
// - adviserZone/forward/articles/feed: the articles to forward, newest first ("latest") or most
//   forwarded first ("forward"), in pages; adviserZone/forward/articles/{id}/trans: the caller
//   forwards one (its forward count grows, and the caller earns a point for it);
// - adviserZone/intention/staffId/{id}: POST raises the calling customer's intention towards a
//   staff member (what the customers' applet side reports), GET lists her customers' intentions;
//   .../increment: the changes, newest first;
// - adviserZone/poster/types, adviserZone/poster/templates: the poster types and their templates,
//   whose background is a placeholder PNG in the stand-in's media repository (an mxc:// URI);
//   adviserZone/activity: the activities (none);
// - swan/integral/integrals/{staffId}, swan/integral/integrals-ranking/top,
//   swan/gearing/integral/rank: points and rankings, made from the forwards above;
// - wechat-service/wxa/share: keeps the content a poster's QR code is to open, under a new sense id;
//   wechat-service/wxa/qrcode/share: that sense id's code, a placeholder picture (WeChat draws it);
// - the seed's products: adviserZone/product/types (their types), /api/v2/adviserZone/product (of a
//   type or all, in pages), /api/v2/adviserZone/product/list/manage/_search (by name or code).
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.obj;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiCsMarketHandler {
    private static final String[][] ARTICLES = {
            {"基金定投的三个误区", "定投不是万能的，选对品种和周期更重要。"},
            {"年末理财规划指南", "盘点全年收支，为明年的目标留出空间。"},
            {"保险配置从保障开始", "先保障后理财，先大人后小孩。"}};
    private static final String[] POSTER_TYPES = {"早安海报", "节日海报", "产品海报", "活动海报"};
    /** Each type's id, as the app names them: 0 product, 1 activity, 2 festival, 3 other. */
    private static final List<Integer> POSTER_TYPE_IDS = List.of(3, 2, 0, 1);

    private final Store st;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, Integer> forwards = new LinkedHashMap<>();
    private final long since = System.currentTimeMillis();
    private final Map<String, String> senses = new LinkedHashMap<>();
    /** Each staff member's customers' intentions (retail id to value), and the changes, newest first. */
    private final Map<String, Map<String, Integer>> intentions = new LinkedHashMap<>();
    private final List<JsonObject> changes = new ArrayList<>();
    private final String background;

    private ApiCsMarketHandler(StubServer s) {
        st = s.store;
        long now = System.currentTimeMillis();
        for (int i = 0; i < ARTICLES.length; i++) {
            String id = "article" + (i + 1);
            articles.put(id, obj("id", id, "type", "LONG", "title", ARTICLES[i][0], "text", ARTICLES[i][1], "referNo", 0,
                    "contents", arr(List.of()), "tags", arr(List.of()), "version", 1, "updateAt", now - i * 3_600_000L));
        }
        // The templates' background: a plain light-blue placeholder.
        st.media.put("poster-background", new Store.Media("image/png", "background.png", png(36, 64, 0xBFDFFF)));
        background = "mxc://" + st.host + "/poster-background";
    }

    /** A plain placeholder picture of one colour. */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void register(StubServer s) {
        ApiCsMarketHandler h = new ApiCsMarketHandler(s);
        s.route("GET", API + "/adviserZone/forward/articles/feed", true, h::feed);
        s.route("POST", API + "/adviserZone/forward/articles/([^/]+)/trans", true, h::trans);
        s.route("POST", API + "/adviserZone/intention/staffId/([^/]+)", true, h::raise);
        s.route("GET", API + "/adviserZone/intention/staffId/([^/]+)", true, r -> {
            List<JsonObject> of = new ArrayList<>();
            h.intentions.getOrDefault(r.arg(1), Map.of()).forEach((retail, value) ->
                    of.add(obj("retailId", retail, "retailName", h.st.user(retail).displayname, "intention", value)));
            return arr(of);
        });
        s.route("GET", API + "/adviserZone/intention/staffId/([^/]+)/increment", true, r -> {
            List<JsonObject> of = new ArrayList<>();
            for (JsonObject c : h.changes) if (r.arg(1).equals(StubServer.str(c, "staffId"))) of.add(c);
            return arr(of);
        });
        s.route("GET", API + "/adviserZone/poster/types", true, r -> {
            List<JsonObject> types = new ArrayList<>();
            for (int i = 0; i < POSTER_TYPES.length; i++) types.add(obj("posterTypeId", POSTER_TYPE_IDS.get(i), "posterTypeName", POSTER_TYPES[i]));
            return arr(types);
        });
        s.route("GET", API + "/adviserZone/poster/templates", true, h::templates);
        s.route("GET", API + "/adviserZone/activity", true, r -> obj("content", arr(List.of()), "size", r.qInt("size", 100),
                "totalPages", 0, "totalElements", 0));
        s.route("GET", API + "/swan/integral/integrals/([^/]+)", true, h::staffIntegral);
        s.route("GET", API + "/swan/integral/integrals-ranking/top", true, h::top);
        s.route("GET", API + "/swan/gearing/integral/rank", true, h::ranks);
        s.route("POST", API + "/wechat-service/wxa/share", true, h::sense);
        // The mini program's code of a kept sense id: WeChat draws it, so a plain dark square stands in.
        s.route("GET", API + "/wechat-service/wxa/qrcode/share", false, r -> {
            if (!h.senses.containsKey(r.q("senseId"))) throw notFound("No such sense id");
            return new StubServer.Raw("image/png", null, png(43, 43, 0x222222));
        });
        s.route("GET", API + "/adviserZone/product/types", true, h::productTypes);
        s.route("GET", "/api/v2/adviserZone/product", true, h::products);
        s.route("POST", "/api/v2/adviserZone/product/list/manage/_search", true, r -> {
            String key = StubServer.need(r.body(), "keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : h.products()) {
                if (StubServer.str(p, "name").contains(key) || StubServer.str(p, "code").contains(key)) found.add(p);
            }
            return arr(found);
        });
    }

    private Object feed(StubServer.Req r) {
        int page = r.qInt("page", 0), size = r.qInt("size", 10);
        List<JsonObject> all = new ArrayList<>(articles.values());
        Comparator<JsonObject> order = "forward".equals(r.q("sort"))
                ? Comparator.comparingInt((JsonObject a) -> a.get("referNo").getAsInt()).reversed()
                : Comparator.comparingLong((JsonObject a) -> a.get("updateAt").getAsLong()).reversed();
        all.sort(order);
        int from = Math.min(page * size, all.size()), to = Math.min(from + size, all.size());
        int pages = (all.size() + size - 1) / size;
        return obj("content", arr(all.subList(from, to)), "number", page, "last", page >= pages - 1,
                "totalPages", pages, "totalElements", all.size());
    }

    private Object trans(StubServer.Req r) {
        JsonObject a = articles.get(r.arg(1));
        if (a == null) throw notFound("No such article");
        a.addProperty("referNo", a.get("referNo").getAsInt() + 1);
        forwards.merge(r.user().id, 1, Integer::sum);
        return a;
    }

    private Object raise(StubServer.Req r) {
        if (st.find(r.arg(1)) == null) throw notFound("No such staff member");
        int to = r.body().get("intention").getAsInt();
        Integer from = intentions.computeIfAbsent(r.arg(1), k -> new LinkedHashMap<>()).put(r.user().id, to);
        int source = from == null ? 0 : from;
        changes.add(0, obj("staffId", r.arg(1), "retailId", r.user().id, "retailName", r.user().displayname,
                "sourceIntention", source, "targetIntention", to, "change", to - source,
                "info", StubServer.str(r.body(), "info"), "operationTime", System.currentTimeMillis(), "operationType", "VISIT"));
        return null;
    }

    private Object sense(StubServer.Req r) {
        String id = "sense" + (senses.size() + 1);
        senses.put(id, StubServer.str(r.body(), "queryString"));
        return obj("senseId", id);
    }

    private List<JsonObject> products() {
        List<JsonObject> all = new ArrayList<>();
        if (st.seed.has("products")) st.seed.getAsJsonArray("products").forEach(p -> all.add(p.getAsJsonObject()));
        return all;
    }

    private Object productTypes(StubServer.Req r) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonObject p : products()) {
            String type = StubServer.str(p, "type");
            types.putIfAbsent(type, obj("id", type, "name", StubServer.str(p, "typeName"), "sort", String.valueOf(types.size() + 1)));
        }
        return arr(types.values());
    }

    private Object products(StubServer.Req r) {
        String type = r.q("type");
        int page = r.qInt("page", 0), size = r.qInt("size", 20);
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject p : products()) if (type == null || type.equals(StubServer.str(p, "type"))) of.add(p);
        int from = Math.min(page * size, of.size()), to = Math.min(from + size, of.size());
        return obj("content", arr(of.subList(from, to)), "number", page);
    }

    private Object templates(StubServer.Req r) {
        int type = r.qInt("posterTypeId", 3), at = POSTER_TYPE_IDS.indexOf(type);
        if (at < 0) return obj("content", arr(List.of()));
        List<JsonObject> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            list.add(obj("templateId", "t" + type + "-" + i, "posterTypeId", type, "title", POSTER_TYPES[at] + i,
                    "background", background, "logo", "", "top", i == 1));
        }
        return obj("content", arr(list));
    }

    /** Every seed user, most points first (ties keep the seed's order); one point a forward. */
    private List<Store.User> ranked() {
        List<Store.User> users = new ArrayList<>(st.users.values());
        users.sort(Comparator.comparingInt((Store.User u) -> forwards.getOrDefault(u.id, 0)).reversed());
        return users;
    }

    private Object staffIntegral(StubServer.Req r) {
        Store.User u = st.users.get(r.arg(1));
        if (u == null) throw notFound("No such staff member");
        int points = forwards.getOrDefault(u.id, 0);
        return obj("rank", points == 0 ? 0 : ranked().indexOf(u) + 1, "startTime", since, "endTime", System.currentTimeMillis(),
                "staffId", u.id, "staffName", u.displayname, "totalPoints", (double) points, "totalOrders", 0,
                "currentPoints", (double) points, "currentOrders", 0, "satisficing", 0.0, "settlementTotal", 0.0,
                "point", (double) points);
    }

    private Object top(StubServer.Req r) {
        List<JsonObject> items = new ArrayList<>();
        List<Store.User> users = ranked();
        for (int i = 0; i < users.size(); i++) {
            Store.User u = users.get(i);
            items.add(obj("staffId", u.id, "staffName", u.displayname, "point", (double) forwards.getOrDefault(u.id, 0), "ranking", i + 1));
        }
        return obj("startTime", since, "endTime", System.currentTimeMillis(), "ranking", arr(items));
    }

    private Object ranks(StubServer.Req r) {
        List<Store.User> users = ranked();
        List<JsonObject> tops = new ArrayList<>();
        for (int i = 0; i < Math.min(r.qInt("top", 3), users.size()); i++) tops.add(rank(users.get(i), i + 1));
        JsonObject me = rank(r.user(), users.indexOf(r.user()) + 1);
        List<JsonObject> infos = new ArrayList<>();
        infos.add(obj("type", "forward", "personal", me, "tops", arr(tops)));
        return arr(infos);
    }

    private JsonObject rank(Store.User u, int rank) {
        return obj("id", u.id, "name", u.displayname, "rank", rank, "point", (double) forwards.getOrDefault(u.id, 0));
    }
}
