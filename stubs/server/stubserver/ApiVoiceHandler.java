// Part of the stand-in servers (see StubServer): the app's REST API for voice-to-text, under the
// API base URL. platform/transfer?netdiskId=<mxc URI of a voice message> answers the recording's
// text as a list of lines. No speech engine stands in: a recording uploaded with a text type is
// read as its words; any other recording has no text (an empty list), an unknown one is 404.
package stubserver;

import static stubserver.ApiAccountHandler.API;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;

final class ApiVoiceHandler {
    private ApiVoiceHandler() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", API + "/platform/transfer", true, r -> {
            String mxc = StubServer.need(StubServer.obj("netdiskId", r.q("netdiskId")), "netdiskId");
            String prefix = "mxc://" + st.host + "/";
            Store.Media m = mxc.startsWith(prefix) ? st.media.get(mxc.substring(prefix.length())) : null;
            if (m == null) throw StubServer.notFound("No recording " + mxc);
            JsonArray lines = new JsonArray();
            if (m.contentType() != null && m.contentType().startsWith("text/")) {
                for (String line : new String(m.bytes(), StandardCharsets.UTF_8).split("\n")) lines.add(line.trim());
            }
            return lines;
        });
    }
}
