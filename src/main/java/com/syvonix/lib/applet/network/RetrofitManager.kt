package com.syvonix.lib.applet.network

import com.syvonix.lib.applet.client.FinAppClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The runtime's Retrofit at the host's applet API (FinAppConfig's apiUrl + apiPrefix), built on
 * first use and again after clearRetrofit.
 */
object RetrofitManager {

    private var retrofit: Retrofit? = null

    /** Ends with the prefix's "/", so paths such as "runtime/app/..." append to it. */
    @JvmStatic
    val baseUrl: String
        get() = FinAppClient.finAppConfig?.let { (it.apiUrl ?: "") + (it.apiPrefix ?: "") } ?: ""

    @Synchronized
    fun getRetrofit(): Retrofit = retrofit ?: Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().also { retrofit = it }

    @Synchronized
    fun clearRetrofit() {
        retrofit = null
    }
}
