package org.gallarel.androidsdk.rest.api;

import org.gallarel.androidsdk.rest.model.pid.DeleteDeviceParams;
import org.gallarel.androidsdk.rest.model.sync.DevicesListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CryptoApi {
    @PUT("sendToDevice/{eventType}/{txnId}")
    Call<Void> sendToDevice(@Path("eventType") String eventType, @Path("txnId") String txnId, @Body Map<String, Object> body);

    @GET("devices")
    Call<DevicesListResponse> getDevices();

    @HTTP(path = "devices/{deviceId}", method = "DELETE", hasBody = true)
    Call<Void> deleteDevice(@Path("deviceId") String deviceId, @Body DeleteDeviceParams params);
}
