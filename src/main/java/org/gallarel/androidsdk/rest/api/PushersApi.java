package org.gallarel.androidsdk.rest.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushersApi {
    @POST("pushers/set")
    Call<Void> set(@Body Map<String, Object> pusher);
}
