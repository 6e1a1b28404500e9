package org.gallarel.androidsdk.rest.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ProfileApi {
    @GET("profile/{userId}")
    Call<JsonObject> profile(@Path("userId") String userId);

    @GET("profile/{userId}/displayname")
    Call<JsonObject> displayname(@Path("userId") String userId);

    @PUT("profile/{userId}/displayname")
    Call<Void> setDisplayname(@Path("userId") String userId, @Body Map<String, String> body);

    @GET("profile/{userId}/avatar_url")
    Call<JsonObject> avatarUrl(@Path("userId") String userId);

    @PUT("profile/{userId}/avatar_url")
    Call<Void> setAvatarUrl(@Path("userId") String userId, @Body Map<String, String> body);
}
