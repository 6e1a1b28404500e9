/*
 * Declares Retrofit calls for the cloud key service: turning it on, checking its state, moving the
 * key file up and down, checking or changing the password hash, and querying for an app update.
 * The key transfer uses raw OkHttp body types, so those bytes pass through without a converter.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.ChangePasswordReq
import com.syvonix.finochat.model.CloudSecretState
import com.syvonix.finochat.model.UserPassword
import com.syvonix.finochat.model.version.VersionResp

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.RequestBody
import okhttp3.ResponseBody

interface CloudSecretApi {

    @POST("finchat-control/cloudKey/open")
    fun openCloudSecret(
            @Body body: UserPassword
    ): Completable

    @GET("finchat-control/cloudKey/query/state")
    fun isCloudSecretOn(@Query("userId") userId: String): Single<CloudSecretState>


    /**
     * ResponseBody is the raw stream, so the caller must read it and close it.
     */
    @GET("finchat-control/cloudKey/download")
    fun download(
            @Query("userId") userId: String,
            @Query("userPwdHash") userPwdHash: String
    ): Single<ResponseBody>

    /**
     * Both identifiers become URL-encoded path segments. The RequestBody is sent as given, with
     * its own media type.
     */
    @POST("finchat-control/cloudKey/upload/{userId}/{userPwdHash}")
    fun upload(@Path("userId") userId: String,
               @Path("userPwdHash") userPwdHash: String,
               @Body body: RequestBody): Completable

    @PUT("finchat-control/userPwdHash/modify")
    fun changePassword(@Body body: ChangePasswordReq): Completable

    @POST("finchat-control/userPwdHash/check")
    fun checkPassword(@Body body: UserPassword): Completable

    /**
     * typeList defaults to apk and is non-null, so it is always sent.
     */
    @GET("finchat-control/updateApp/query")
    fun updateVersion(@Query("typeList") typeList: String = "apk"): Single<VersionResp>

}
