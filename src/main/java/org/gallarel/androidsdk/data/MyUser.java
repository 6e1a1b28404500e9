package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.User;

/** The logged-in user, whose name and avatar can be changed. */
public class MyUser extends User {
    private final MXDataHandler mDataHandler;

    public MyUser(MXDataHandler dataHandler, String userId) {
        mDataHandler = dataHandler;
        user_id = userId;
    }

    public void updateDisplayName(final String displayName, final ApiCallback<Void> callback) {
        mDataHandler.getProfileRestClient().updateDisplayname(user_id, displayName, new SimpleApiCallback<Void>(callback) {
            @Override
            public void onSuccess(Void info) {
                displayname = displayName;
                mDataHandler.getStore().setDisplayName(displayName, System.currentTimeMillis());
                mDataHandler.onAccountInfoUpdate(MyUser.this);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public void updateAvatarUrl(final String avatarUrl, final ApiCallback<Void> callback) {
        mDataHandler.getProfileRestClient().updateAvatarUrl(user_id, avatarUrl, new SimpleApiCallback<Void>(callback) {
            @Override
            public void onSuccess(Void info) {
                avatar_url = avatarUrl;
                mDataHandler.getStore().setAvatarURL(avatarUrl, System.currentTimeMillis());
                mDataHandler.onAccountInfoUpdate(MyUser.this);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }
}
