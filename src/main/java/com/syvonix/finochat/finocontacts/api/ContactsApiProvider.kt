package com.syvonix.finochat.finocontacts.api

import com.syvonix.finochat.rest.RetrofitUtil

/** Hands out the contacts API on the app's Retrofit (a new service each call, as RetrofitUtil.reset may swap the base URL). */
object ContactsApiProvider {

    @JvmStatic
    fun getApi(): ContactsApi = RetrofitUtil.retrofit().create(ContactsApi::class.java)

    val api: ContactsApi
        @JvmName("apiOf") get() = getApi()
}
