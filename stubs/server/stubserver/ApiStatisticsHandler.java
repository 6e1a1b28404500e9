// Part of the stand-in servers (see StubServer): the app's REST API for usage statistics, under
// the API base URL: data-static/report/mobile takes a report (app, device, network and user info,
// counted stats and events) and keeps it in memory; a report without its info parts is refused.
package stubserver;

import static stubserver.ApiAccountHandler.API;

final class ApiStatisticsHandler {
    private ApiStatisticsHandler() {
    }

    static void register(StubServer s) {
        s.route("POST", API + "/data-static/report/mobile", false, r -> {
            for (String part : new String[]{"app_info", "device_info", "network_info", "user_info"}) {
                if (StubServer.objOf(r.body(), part) == null) throw StubServer.err(400, "M_MISSING_PARAM", "Missing " + part);
            }
            s.store.statisticsReports.add(r.body());
            return null;
        });
    }
}
