// Part of the stand-in servers (see StubServer): the static pages under the API base URL
// ({apiUrl}/statics/...) the app opens in its web view, each a plain HTML page: the retail home's
// consult pages (news, products, stocks) and the staff login's terms and privacy policy.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class ApiStaticsHandler {
    /** Page path under /statics/ to its title. */
    private static final Map<String, String> PAGES = Map.of(
            "consult/news.html", "资讯",
            "consult/product.html", "产品",
            "consult/stock.html", "股票",
            "terms/terms.html", "用户服务协议",
            "terms/privacy.html", "隐私政策");

    private ApiStaticsHandler() {
    }

    static void register(StubServer s) {
        s.route("GET", "/statics/(.+)", false, r -> {
            String title = PAGES.get(r.arg(1));
            if (title == null) throw StubServer.notFound("No page " + r.arg(1));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + title + " (stand-in)</p></body></html>";
            return new StubServer.Raw("text/html; charset=utf-8", null, html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
