package org.gallarel.androidsdk.rest.client;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.PushersApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;

import java.util.HashMap;
import java.util.Map;

/** HTTP pushers (pushers/set). */
public class PushersRestClient extends RestClient<PushersApi> {
    public PushersRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, PushersApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    private static Map<String, Object> pusher(String pushkey, String appId, String profileTag, String lang, String appDisplayName,
                                              String deviceDisplayName, String url) {
        Map<String, Object> pusher = new HashMap<>();
        pusher.put("pushkey", pushkey);
        pusher.put("app_id", appId);
        pusher.put("profile_tag", profileTag);
        pusher.put("lang", lang);
        pusher.put("app_display_name", appDisplayName);
        pusher.put("device_display_name", deviceDisplayName);
        return pusher;
    }

    public void addHttpPusher(String pushkey, String appId, String profileTag, String lang, String appDisplayName,
                              String deviceDisplayName, String url, boolean append, boolean withEventIdOnly, String pushChannel,
                              ApiCallback<Void> callback) {
        Map<String, Object> pusher = pusher(pushkey, appId, profileTag, lang, appDisplayName, deviceDisplayName, url);
        pusher.put("kind", "http");
        pusher.put("append", append);
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        if (withEventIdOnly) data.put("format", "event_id_only");
        if (pushChannel != null) data.put("push_channel", pushChannel);
        pusher.put("data", data);
        mApi.set(pusher).enqueue(new RestAdapterCallback<>("addHttpPusher", null, callback, null));
    }

    /** A pusher of kind null is removed. */
    public void removeHttpPusher(String pushkey, String appId, String profileTag, String lang, String appDisplayName,
                                 String deviceDisplayName, String url, ApiCallback<Void> callback) {
        Map<String, Object> pusher = pusher(pushkey, appId, profileTag, lang, appDisplayName, deviceDisplayName, url);
        pusher.put("kind", null);
        mApi.set(pusher).enqueue(new RestAdapterCallback<>("removeHttpPusher", null, callback, null));
    }
}
