package com.syvonix.finocustomerservice.api

import com.syvonix.finocustomerservice.model.GetDispatchRoomRsp
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.model.Replies
import com.syvonix.finocustomerservice.model.UnHandledOrderRsp
import io.reactivex.Single

// The Kotlin forms of PosterApiKt's functions, as the Kotlin callers import them.

fun providePosterApi(): CustomerServiceApi = PosterApiKt.providePosterApi()

val orderApi: CustomerServiceApi get() = PosterApiKt.getOrderApi()
typealias OrderApi = CustomerServiceApi

// The Kotlin default arguments of CustomerServiceApi (its OrderApi bridges), as the Kotlin callers omit them.

@Suppress("UNCHECKED_CAST")
fun CustomerServiceApi.getStaffDetails(staffId: String): Single<PersonalDetail> =
    CustomerServiceApi.OrderApi.getStaffDetails(this, staffId, false, 2, null) as Single<PersonalDetail>

@Suppress("UNCHECKED_CAST")
fun CustomerServiceApi.getDispatchRoom(retailId: String): Single<GetDispatchRoomRsp> =
    CustomerServiceApi.OrderApi.getDispatchRoom(this, retailId, "", 2, null) as Single<GetDispatchRoomRsp>

@Suppress("UNCHECKED_CAST")
fun CustomerServiceApi.queryUnHandledOrder(): Single<UnHandledOrderRsp> =
    CustomerServiceApi.OrderApi.queryUnHandledOrder(this, "", 1, null) as Single<UnHandledOrderRsp>

@Suppress("UNCHECKED_CAST")
fun CustomerServiceApi.queryQuickReplies(): Single<Replies> =
    CustomerServiceApi.OrderApi.queryQuickReplies(this, "", 1, null) as Single<Replies>
