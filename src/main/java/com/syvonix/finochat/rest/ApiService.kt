/*
 * Declares, through Retrofit annotations, the HTTP calls for SMS codes, registration, passwords,
 * stock lists, sensitive words, profiles, QR codes, sharing and app config. Retrofit turns the
 * interface into a proxy, and each method builds and sends its request relative to the base URL.
 * The return type decides what reaches RxJava subscribers. Completable only signals success or
 * error, Single and Observable carry the converted body, and a Response wrapper hands back status
 * and headers so the caller can inspect non-success codes. Some parameter defaults read the
 * current session when the call is made, so those calls need a logged-in session.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.AppConfigRsp
import com.syvonix.finochat.model.CommonRsp
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.model.SenseIdRsp
import com.syvonix.finochat.model.Share
import com.syvonix.finochat.model.account.AddMemberForcedRequest
import com.syvonix.finochat.model.account.FinPhoneVerify
import com.syvonix.finochat.model.account.FinRegister
import com.syvonix.finochat.model.account.LogoutAuthCenter
import com.syvonix.finochat.model.account.PasswordExistRep
import com.syvonix.finochat.model.account.PhoneVerify
import com.syvonix.finochat.model.account.Register
import com.syvonix.finochat.model.account.ResetPassword
import com.syvonix.finochat.model.account.ResetPasswordReq
import com.syvonix.finochat.model.account.RsaPublicKeyRsp
import com.syvonix.finochat.model.account.TransposingOrderRetailRequest
import com.syvonix.finochat.model.account.TransposingOrderRetailResponse
import com.syvonix.finochat.model.account.UpdatePassword
import com.syvonix.finochat.model.account.VerificationRsp
import com.syvonix.finochat.model.account.VerifyCodeReq
import com.syvonix.finochat.model.contact.FscUser
import com.syvonix.finochat.model.contact.RoomId
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.contact.profile.ProfileFederationReq
import com.syvonix.finochat.model.contact.profile.ProfileResp
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.model.db.Stock
import com.syvonix.finochat.model.federation.FederationResp
import com.syvonix.finochat.model.qrcode.QRCodeChannelResp
import com.syvonix.finochat.model.qrcode.QRCodeResp
import com.syvonix.finochat.model.room.UrlPreviewReq
import com.syvonix.finochat.model.room.UrlPreviewResp
import com.syvonix.finochat.model.sensitive.SensitiveByType
import com.syvonix.finochat.model.sensitive.SensitiveWords
import com.syvonix.finochat.services.ServiceFactory

import java.util.List

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * The mobile number goes into the query string, and the Completable completes on any 2xx reply
     * while ignoring the body. getLoginSms calls the same path but exposes the full response.
     */
    @GET("provider/sms")
    fun fetchVerifyCode(
            @Query("mobile") mobile: String
    ): Completable

    /**
     * The request object is sent as a converted body, and a non-2xx status reaches the subscriber
     * as an error.
     */
    @POST("provider/sms/verify")
    fun verfiySms(@Body verifyCode: VerifyCodeReq): Completable

    /**
     * Kotlin picks between this method and the phone-number resetPassword further down by their
     * argument types, and the two call different paths.
     */
    @POST("provider/reset-password")
    fun resetPassword(@Body resetPassword: ResetPasswordReq): Single<CommonRsp>

    @GET("system/adapter/hq/all")
    fun stocks(): Observable<List<Stock>>

    @get:GET("knowledge/stockCodeList")
    val stockList: Observable<MutableList<Stock>>

    /**
     * lastVersion defaults to null, and Retrofit leaves a null query parameter out of the URL. A
     * call that passes only groupId therefore has no lastVersion in its query.
     */
    @GET("swan/sensitive/groups/{groupId}/words")
    fun getSensitiveWordsWithGroupId(@Path("groupId") groupId: Int, @Query("lastVersion") lastVersion: Long? = null): Single<SensitiveWords>

    @POST("knowledge/inputing")
    fun getUrlPreview(@Body urlPreview: UrlPreviewReq): Observable<UrlPreviewResp>

    @GET("finchat-control/appConfig/app")
    fun appConfig(@Query("appConfigType") appConfigType: String): Single<AppConfigRsp>

    // 获取群类型聚合信息
    @GET("platform/users/{fcid}/contacts")
    fun getContactsAggregation(@Path("fcid") fcid: String): Observable<GroupBusiness>

    /**
     * Wrapping in Response keeps non-2xx replies out of onError. The caller gets the status, the
     * headers and the parsed body, which is null when the call fails, and must check isSuccessful
     * itself.
     */
    @GET("provider/sms")
    fun getLoginSms(
            @Query("mobile") mobile: String
    ): Observable<Response<VerificationRsp>>

    /**
     * Void means the body is thrown away, so only the status and headers reach the caller.
     */
    @GET("fdc/register/sms")
    fun getRegisterSms(
            @Query("phone") phone: String
    ): Observable<Response<Void>>

    @GET("fsc/users")
    fun getFscUsers(): Single<List<FscUser>>

    @POST("fdc/register/verification/sms/check")
    fun verifyCaptcha(
            @Body phoneVerify: PhoneVerify
    ): Observable<Response<Void>>

    @POST("registry/homeserver/logout")
    fun logoutAuthCenter(@Body body: LogoutAuthCenter): Observable<Response<Void>>

    @POST("fdc/register")
    fun register(@Body register: Register): Observable<Response<Void>>

    @POST("fed/friendship/invite")
    fun addFriend(@Body sendInvitation: SendInvitation): Observable<RoomId>

    /**
     * The myid default is evaluated on each call that leaves it out, reading the current session.
     * If there is no session, the !! throws NullPointerException before any request is built.
     */
    @GET("fsc/users/{fcid}/profiles")
    fun getOrgProfile(@Path("fcid") fcid: String, @Query("myid") myid: String = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId): Observable<ProfileResp>

    // 获取组织资料
    @POST("p2p-server/external")
    fun gerOrgProfileFederation(@Body body: ProfileFederationReq): Observable<ProfileResp>

    /**
     * A HEAD reply has no body, so the answer is only the status code read from the Response.
     * isUsernameAvailable and finIsPhoneRegistered work the same way.
     */
    @HEAD("fdc/register/phone/{phone}")
    fun isPhoneAvailable(@Path("phone") phone: String): Observable<Response<Void>>

    @GET("platform/crypto/public")
    fun getRsaPublicKey(): Single<RsaPublicKeyRsp>

    @HEAD("fdc/register/user_id/{userId}")
    fun isUsernameAvailable(@Path("userId") userId: String): Observable<Response<Void>>

    @GET("platform/transfer")
    fun audioToText(@Query("netdiskId") netdiskId: String): Single<List<String>>

    @POST("fdc/users/reset-password/{phoneNumber}")
    fun resetPassword(@Path("phoneNumber") phone: String, @Body body: ResetPassword): Observable<Response<Void>>

    @PUT("fsc/users/{fcid}/password")
    fun updatePassword(@Path("fcid") fcid: String, @Body body: UpdatePassword): Completable

    @GET("qr/code/info")
    fun getQRCodeUserInfo(@Query("code") code: String): Single<QRCodeResp>

    @GET("qr/channel/info")
    fun getQRCodeChannelInfo(@Query("code") code: String): Single<QRCodeChannelResp>


    @POST("finchat/contact/manager/register")
    fun finRegister(@Body register: FinRegister): Observable<Response<Void>>

    @HEAD("finchat/contact/manager/register/phone/{phone}")
    fun finIsPhoneRegistered(@Path("phone") phone: String): Observable<Response<Void>>

    /**
     * This uses the same path as finIsPhoneRegistered but with GET instead of HEAD, and again only
     * the status and headers reach the caller.
     */
    @GET("finchat/contact/manager/register/phone/{phone}")
    fun finSmsCode(@Path("phone") phone: String): Observable<Response<Void>>

    @POST("finchat/contact/manager/register/verify")
    fun finVerifyCaptcha(
            @Body phoneVerify: FinPhoneVerify
    ): Observable<Response<Void>>

    @PUT("finchat/contact/manager/register/changeBySms")
    fun finChangeBySms(@Body register: FinRegister): Observable<Response<Void>>

    @GET("p2p-server/federation/config")
    fun getFederationName(): Single<FederationResp>

    /**
     * Both path segments are filled from arguments and URL-encoded. A slash inside appType or
     * roomId is therefore escaped and cannot add path segments.
     */
    @POST("platform/{appType}/rooms/{room_id}/add")
    fun addMemberForced(@Path("appType") appType: String, @Path("room_id") roomId: String, @Body addMemberForcedRequest: AddMemberForcedRequest): Observable<Response<Void>>

    // 获取网讯卡片关联对象
    @POST("swan/bot/dispatch/transposing")
    fun transposingOrderRetail(@Body body: TransposingOrderRetailRequest): Observable<Response<TransposingOrderRetailResponse>>

    @POST("wechat-service/wxa/share")
    fun getWechatSenseId(@Body body: SenseIdReq): Single<SenseIdRsp>

    @POST("adviserZone/share")
    fun createShare(@Body body: Share): Completable

    @GET("swan/sensitive/types/{typeId}/words")
    fun fetchSensitiveByType(@Path("typeId") typeId: String): Observable<SensitiveByType>
    
    @GET("swan/manager/staff/{staffId}/password/_exist")
    fun isPasswordExist(@Path("staffId") staffId: String): Single<PasswordExistRep>
}
