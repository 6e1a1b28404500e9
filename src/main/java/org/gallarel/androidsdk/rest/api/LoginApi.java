package org.gallarel.androidsdk.rest.api;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.RefreshTokenParams;
import org.gallarel.androidsdk.rest.model.login.RefreshTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("login")
    Call<Credentials> login(@Body JsonObject params);

    @POST("register")
    Call<Credentials> register(@Body JsonObject params);

    @POST("tokenrefresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenParams params);

    @POST("logout")
    Call<Void> logout();
}
