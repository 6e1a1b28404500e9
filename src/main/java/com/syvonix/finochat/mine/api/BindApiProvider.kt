package com.syvonix.finochat.mine.api

import com.syvonix.finochat.mine.model.BindParam
import com.syvonix.finochat.mine.model.BindResult
import com.syvonix.finochat.rest.RetrofitUtil
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** Binds the logged-in account to a single-sign-on account (BindConflictActivity's "cover"). */
interface BindApi {
    @POST("keycloak/bind")
    fun bind(@Body param: BindParam): Single<BindResult>
}

object BindApiProvider {
    @JvmStatic
    fun getBindApi(): BindApi = RetrofitUtil.retrofit().create(BindApi::class.java)
}
