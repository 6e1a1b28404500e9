package com.syvonix.finochat.finocontacts.api

import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationConfigs
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationSearchUser
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.P2pReq
import com.syvonix.finochat.rest.RetrofitUtil
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The federation (p2p) API: the other organisations' servers and searches relayed to them. */
interface P2pApi {

    @GET("p2p-server/federation/config")
    suspend fun getFederationConfig(): FederationConfigs

    @GET("p2p-server/federation/config")
    suspend fun getFederationConfigs(): FederationConfigs

    /** The p2p server relays the request to the organisation of req.domain. */
    @POST("p2p-server/external")
    suspend fun searchExternal(@Body req: P2pReq): List<FederationSearchUser>
}

object P2pApiProvider {

    @JvmStatic
    fun getApi(): P2pApi = RetrofitUtil.retrofit().create(P2pApi::class.java)
}
