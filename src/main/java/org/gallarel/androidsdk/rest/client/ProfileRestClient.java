package org.gallarel.androidsdk.rest.client;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.ProfileApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.Collections;

/** Profiles: display names and avatars. */
public class ProfileRestClient extends RestClient<ProfileApi> {
    public ProfileRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, ProfileApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    private static ApiCallback<JsonObject> field(final String key, final ApiCallback<String> callback) {
        return new SimpleApiCallback<JsonObject>(callback) {
            @Override
            public void onSuccess(JsonObject info) {
                callback.onSuccess(info != null ? JsonUtils.getString(info, key) : null);
            }
        };
    }

    public void displayname(String userId, ApiCallback<String> callback) {
        mApi.displayname(userId).enqueue(new RestAdapterCallback<>("displayname", null, field("displayname", callback), null));
    }

    public void updateDisplayname(String userId, String name, ApiCallback<Void> callback) {
        mApi.setDisplayname(userId, Collections.singletonMap("displayname", name))
                .enqueue(new RestAdapterCallback<>("updateDisplayname", null, callback, null));
    }

    public void avatarUrl(String userId, ApiCallback<String> callback) {
        mApi.avatarUrl(userId).enqueue(new RestAdapterCallback<>("avatarUrl", null, field("avatar_url", callback), null));
    }

    public void updateAvatarUrl(String userId, String avatarUrl, ApiCallback<Void> callback) {
        mApi.setAvatarUrl(userId, Collections.singletonMap("avatar_url", avatarUrl))
                .enqueue(new RestAdapterCallback<>("updateAvatarUrl", null, callback, null));
    }

    /** The whole profile as a User. */
    public void profile(final String userId, final ApiCallback<User> callback) {
        mApi.profile(userId).enqueue(new RestAdapterCallback<>("profile", null, new SimpleApiCallback<JsonObject>(callback) {
            @Override
            public void onSuccess(JsonObject info) {
                User user = JsonUtils.toUser(info);
                user.user_id = userId;
                callback.onSuccess(user);
            }
        }, null));
    }
}
