package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq
import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText
import com.syvonix.lib.applet.rest.model.PrivateReportReq
import com.syvonix.lib.applet.rest.model.Response
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The runtime's REST API under RetrofitManager.baseUrl. */
interface AppletApi {

    /** The latest JS framework package for this SDK version. */
    @GET("runtime/latest-basic-pack")
    fun getLatestFrameworkInfo(@Query("sdkVer") sdkVersion: String, @Query("sdkPlat") sdkPlatform: String = "android"): Single<Response<FrameworkInfo>>

    /** The version of an applet the gray-release rules give this device. */
    @POST("runtime/gray-release/app")
    fun getGrayAppletVersion(@Body req: GrayAppletVersionReq): Single<Response<FinStoreApp>>

    @POST("runtime/gray-release/batch/app")
    fun getGrayAppletVersionBatch(@Body req: GrayAppletVersionBatchReq): Single<Response<GrayAppletVersionBatchResp>>

    /** One release (sequence) of an applet. */
    @GET("runtime/app/{appId}/{sequence}")
    fun getAppletInfo(@Path("appId") appId: String, @Path("sequence") sequence: Int): Single<Response<FinStoreApp>>

    /** The licence's configuration (its domain list among it), encrypted by the licence service. */
    @GET("runtime/control/config-info")
    fun getLicenseConfig(): Single<Response<LicenseConfigCipherText>>

    @POST("runtime/data-report/apm/private")
    fun reportAPMPrivate(@Body req: PrivateReportReq): Completable
}
