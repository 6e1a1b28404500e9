// Part of the stand-in chat homeserver (see StubServer): the media repository, in memory.
// Upload returns an mxc:// URI; download and thumbnail hand back the stored bytes (thumbnails
// are not scaled).
package stubserver;

import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.obj;

final class MatrixMediaHandler {
    private static final int MAX_UPLOAD = 50 * 1024 * 1024;

    private MatrixMediaHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("POST", MEDIA + "/upload", true, r -> {
            if (r.raw.length > MAX_UPLOAD) throw StubServer.err(413, "M_TOO_LARGE", "Upload is too large");
            String type = r.header("Content-Type");
            String id = st.token();
            st.media.put(id, new Store.Media(type == null ? "application/octet-stream" : type, r.q("filename"), r.raw));
            ApiNetdiskHandler.uploaded(st, r, id);
            return obj("content_uri", "mxc://" + st.host + "/" + id);
        });
        StubServer.Handler get = r -> {
            Store.Media m = r.arg(1).equals(st.host) ? st.media.get(r.arg(2)) : null;
            if (m == null) throw StubServer.notFound("Unknown media");
            return new StubServer.Raw(m.contentType(), r.arg(3) != null ? r.arg(3) : m.filename(), m.bytes());
        };
        s.route("GET", MEDIA + "/download/([^/]+)/([^/]+)(?:/([^/]+))?", false, get);
        s.route("GET", MEDIA + "/thumbnail/([^/]+)/([^/]+)()", false, r -> {
            StubServer.Raw raw = (StubServer.Raw) get.handle(r);
            return new StubServer.Raw(raw.contentType(), null, raw.body());
        });
        s.route("GET", MEDIA + "/config", true, r -> obj("m.upload.size", MAX_UPLOAD));
    }
}
