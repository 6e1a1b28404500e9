package org.gallarel.androidsdk.rest.client;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap;
import org.gallarel.androidsdk.rest.api.CryptoApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;
import org.gallarel.androidsdk.rest.model.pid.DeleteDeviceParams;
import org.gallarel.androidsdk.rest.model.sync.DevicesListResponse;

import java.util.Collections;
import java.util.Map;

/** Devices and to-device messages. */
public class CryptoRestClient extends RestClient<CryptoApi> {
    public CryptoRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, CryptoApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    public void sendToDevice(String eventType, MXUsersDevicesMap<?> contentMap, ApiCallback<Void> callback) {
        Map<String, Object> body = Collections.singletonMap("messages", contentMap.getMap());
        String txnId = "m" + System.currentTimeMillis() + "." + (int) (Math.random() * 1000);
        mApi.sendToDevice(eventType, txnId, body).enqueue(new RestAdapterCallback<>("sendToDevice " + eventType, null, callback, null));
    }

    public void getDevices(ApiCallback<DevicesListResponse> callback) {
        mApi.getDevices().enqueue(new RestAdapterCallback<>("getDevices", null, callback, null));
    }

    public void deleteDevice(String deviceId, DeleteDeviceParams params, ApiCallback<Void> callback) {
        mApi.deleteDevice(deviceId, params).enqueue(new RestAdapterCallback<>("deleteDevice", null, callback, null));
    }
}
