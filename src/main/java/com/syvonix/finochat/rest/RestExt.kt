@file:JvmName("RestExtKt")

package com.syvonix.finochat.rest

/** Kotlin forms of the Retrofit services the *Kt facades create, as their Kotlin callers use them. */
val apiService: ApiService
    @JvmName("apiServiceOf") get() = ApiServiceKt.getApiService()

@JvmName("newApiService")
fun getApiService(): ApiService = ApiServiceKt.getApiService()

val baseNetDiskApi: BaseNetDiskApi
    @JvmName("baseNetDiskApiOf") get() = BaseNetDiskApiKt.getBaseNetDiskApi()

val cloudSecretApi: CloudSecretApi
    @JvmName("cloudSecretApiOf") get() = CloudSecretApiKt.getCloudSecretApi()

val swanService: SwanApi
    @JvmName("swanServiceOf") get() = SwanApiKt.getSwanService()

@JvmName("newRemarkApi")
fun getRemarkApi(): RemarkApi = RemarkApiKt.getRemarkApi()
