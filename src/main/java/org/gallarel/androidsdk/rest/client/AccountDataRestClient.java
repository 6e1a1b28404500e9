package org.gallarel.androidsdk.rest.client;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.AccountDataApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;

import java.util.Map;

/** The user's account data. */
public class AccountDataRestClient extends RestClient<AccountDataApi> {
    public static final String ACCOUNT_DATA_TYPE_DIRECT_MESSAGES = "m.direct";
    /** The app's service state (dispatch state, order...), one map. */
    public static final String ACCOUNT_DATA_TYPE_SWAN = "m.swan.content";
    /** Changes when the user's count of new items changes. */
    public static final String EVENT_TYPE_NEW_AMOUNT = "m.new_amount";

    public AccountDataRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, AccountDataApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    public void setAccountData(String userId, String type, Map<String, Object> params, ApiCallback<Void> callback) {
        mApi.setAccountData(userId, type, params).enqueue(new RestAdapterCallback<>("setAccountData " + type, null, callback, null));
    }
}
