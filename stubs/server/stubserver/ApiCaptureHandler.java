// Part of the stand-ins (see StubServer): what the room's input asks of the app's REST API (under
// the API prefix): knowledge/inputing, the preview of a link typed in the input. The stand-in
// fetches no page: the preview is read off the link itself (its host as the domain and the title,
// its path as the description); a text that is no http(s) link has no preview (empty title).
package stubserver;

import static stubserver.ApiAccountHandler.API;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import java.net.URI;

final class ApiCaptureHandler {
    private ApiCaptureHandler() {
    }

    static void register(StubServer s) {
        s.route("POST", API + "/knowledge/inputing", true, r -> {
            String url = str(r.body(), "url");
            String link = url != null && url.regionMatches(true, 0, "www.", 0, 4) ? "http://" + url : url;
            URI uri;
            try {
                uri = link == null ? null : new URI(link.trim());
            } catch (Exception e) {
                uri = null;
            }
            if (uri == null || uri.getHost() == null || !String.valueOf(uri.getScheme()).toLowerCase().startsWith("http")) {
                return obj("title", "", "url", url);
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            return obj("title", uri.getHost(), "description", path, "domain", uri.getHost(), "url", url, "proto", uri.getScheme());
        });
    }
}
