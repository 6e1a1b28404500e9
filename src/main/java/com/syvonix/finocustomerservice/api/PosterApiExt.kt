package com.syvonix.finocustomerservice.api

// The Kotlin forms of PosterApiKt's functions, as the Kotlin callers import them.

fun providePosterApi(): CustomerServiceApi = PosterApiKt.providePosterApi()

val orderApi: CustomerServiceApi get() = PosterApiKt.getOrderApi()
