/*
 * Declares Retrofit calls to the swan and adviserZone services for unread counts, notice settings,
 * intentions, work orders, staff details and article feeds. Every call except updateNotice returns
 * a raw ResponseBody. Parsing is therefore left to the caller, which must also close the body.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.swan.NoticeReq
import com.syvonix.finochat.services.ServiceFactory

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.ResponseBody

interface SwanApi {

    @GET("swan/gearing/work/summary")
    fun unReadSum(): Single<ResponseBody>

    /**
     * The id default reads the session when the call is made and throws NullPointerException when
     * there is none.
     */
    @GET("swan/manager/staff/{id}/notice")
    fun queryNotice(@Path("id") id: String = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        : Single<ResponseBody>

    @PUT("swan/manager/staff/{id}/notice")
    fun updateNotice(@Path("id") id: String, @Body body: NoticeReq): Completable

    /**
     * This uses a safe call with an elvis fallback instead of !!, so a missing session does not
     * throw here.
     */
    @GET("adviserZone/intention/staffId/{staffId}/increment")
    fun intents(@Path("staffId") staffId: String = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "")
        : Single<ResponseBody>

    /**
     * The nullable filters default to null and are left out of the query. orderStatus, page and
     * size are non-null and always sent, so a call with only staffId still adds orderStatus=-2,
     * page=1 and size=10.
     */
    @GET("swan/workorder/orders")
    fun orderRecord(
            @Query("staffId") staffId: String,
            @Query("orderTypeId") orderTypeId: Int? = null,
            @Query("orderStatus") orderStatus: Int = -2,
            @Query("page") page: Int = 1,
            @Query("size") size: Int = 10,
            @Query("beginDay") beginDay: String? = null,
            @Query("endDay") endDay: String? = null
    ): Single<ResponseBody>

    @GET("swan/workorder/staffs/{staffId}/deliver")
    fun getDeliverOrders(
            @Path("staffId") staffId: String,
            @Query("orderTypeId") orderTypeId: Int? = null,
            @Query("page") page: Int = 1,
            @Query("size") size: Int = 10
    ): Single<ResponseBody>

    @GET("swan/manager/staff/{staffId}")
    fun worker(@Path("staffId") staffId: String): Single<ResponseBody>

    /**
     * This has the same paging defaults as getDeliverOrders, with page starting at 1 and size at
     * 10.
     */
    @GET("swan/workorder/staffs/{staffId}/rush")
    fun getGrabOrders(
            @Path("staffId") staffId: String,
            @Query("orderTypeId") orderTypeId: Int? = null,
            @Query("page") page: Int = 1,
            @Query("size") size: Int = 10,
    ): Single<ResponseBody>

    @GET("swan/manager/fzone/{staffId}/detail")
    fun getStaffDetails(@Path("staffId") staffId: String): Single<ResponseBody>

    /**
     * Every parameter has a default, so articles() with no arguments requests
     * categoryId=recommend, page 1, size 10 and limitDays 30.
     */
    @GET("adviserZone/forward/articles/feed")
    fun articles(@Query("categoryId") categoryId: String = "recommend", @Query("page") page: Int = 1, @Query("size") size: Int = 10, @Query("limitDays") limitDays: Int = 30): Single<ResponseBody>

    @POST("adviserZone/forward/articles/{id}/trans")
    fun forwardArticle(@Path("id") id: String): Single<ResponseBody>

}
