package com.syvonix.finochat.finocontacts.contact.forward.model

import com.syvonix.finochat.rest.RetrofitUtil

/** The search API on the app's Retrofit, as ContactSearch uses it. */
val searchApi: SearchApi
    get() = RetrofitUtil.retrofit().create(SearchApi::class.java)
