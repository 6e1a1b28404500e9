package com.syvonix.finochat.finocontacts.api

import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.BaseTag
import com.syvonix.finochat.model.tags.FriendTags
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The contacts REST API (relative to the API base URL): the contact book's groups and branches,
 * staff search, friend deletion and tags. A defaulted fcid is the current user's, read at call
 * time (the !! throws when no session is logged in).
 */
interface ContactsApi {

    @POST("fed/friendship/delete")
    fun deleteFriend(@Body body: FriendDeleting): Observable<Response<Void>>

    /** Staff whose id, name or mobile holds the key; type and id narrow it to one contacts group. */
    @GET("fsc/users/staff")
    fun searchStaff(
        @Query("key") key: String,
        @Query("type") type: String = "",
        @Query("id") id: String = "-1",
        @Query("fcid") fcid: String = myUserId()
    ): Observable<List<FriendAdding>>

    /** The items (branches and users) of one group of the contact book. */
    @GET("platform/users/{fcid}/contacts/{type}")
    fun getContactsGroupItems(@Path("fcid") fcid: String, @Path("type") type: String): Observable<BranchesList>

    @GET("fsc/users/{fcid}/contacts/{type}")
    fun getFscContactType(
        @Path("fcid") fcid: String,
        @Path("type") type: String,
        @Query("botType") botType: String?
    ): Observable<BranchesList>

    /** One branch of a group: its sub-branches and users. */
    @GET("fsc/users/{fcid}/contacts/{type}/branches/{branchId}")
    fun getFscContactsDetail(
        @Path("fcid") fcid: String = myUserId(),
        @Path("type") type: String,
        @Path("branchId") branchId: String
    ): Observable<BranchesList>

    @GET("tags/{fcid}")
    fun getAllTags(@Path("fcid") fcid: String): Observable<AllTags>

    @GET("tags/{fcid}/cust")
    fun getAllCustTags(@Path("fcid") fcid: String = myUserId()): Observable<List<String>>

    @POST("tags")
    fun createTag(@Body tag: BaseTag): Observable<Response<Void>>

    @PUT("tags")
    fun updateTag(@Body tag: BaseTag): Observable<Response<Void>>

    @HTTP(method = "DELETE", path = "tags/{fcid}")
    fun deleteTag(@Path("fcid") fcid: String, @Query("tag") tag: String): Observable<Response<Void>>

    /** The tags the current user gave one friend. */
    @GET("tags/{fcid}/friends/{toFcid}")
    fun getTagsFromFriend(
        @Path("toFcid") toFcid: String,
        @Path("fcid") fcid: String = myUserId()
    ): Observable<List<String>>

    @PUT("tags/{fcid}/friends/{toFcid}")
    fun setTagsToFriend(
        @Body tags: FriendTags,
        @Path("toFcid") toFcid: String,
        @Path("fcid") fcid: String = myUserId()
    ): Observable<Response<Void>>
}

internal fun myUserId(): String = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
