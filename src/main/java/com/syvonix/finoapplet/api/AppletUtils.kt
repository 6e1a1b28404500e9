/*
 * Builds the Retrofit client for AppletApi and signs every request it sends. An OkHttp interceptor
 * appends timestamp and uuid query parameters, hashes the sorted parameters with the app secret
 * into a "sign" parameter, and sets the mop-sdk-key header. createCollectReq signs a request body
 * the same way by hand. apiService and createApi read the ServiceFactory options, so these options
 * must be set before this file's members are first used. logoUrl turns relative logo paths into
 * full URLs.
 */
@file:JvmName("AppletUtils")

package com.syvonix.finoapplet.api

import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.model.CollectReq
import com.syvonix.finoapplet.model.FinStoreAppResp
import io.reactivex.Single
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MD5Utils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Created when the file's members are first loaded; assigning createApi() again picks up changed
 * options.
 */
var apiService: AppletApi = createApi()

fun createApi(): AppletApi {
    val retrofitBuilder = Retrofit.Builder()
    val okhttpBuilder = OkHttpClient.Builder().apply {
        connectTimeout(30L, TimeUnit.SECONDS)
        readTimeout(30L, TimeUnit.SECONDS)
        writeTimeout(30L, TimeUnit.SECONDS)
        addInterceptor { chain ->
            // 请求签名,加入timestamp、uuid
            val timestamp = System.currentTimeMillis() / 1000
            val uuid = UUID.randomUUID().toString()
            // The new URL keeps every existing query parameter, and timestamp and uuid are
            // appended after them.
            val urlBuilder = chain.request().url.newBuilder()
            urlBuilder.addQueryParameter("timestamp", timestamp.toString())
            urlBuilder.addQueryParameter("uuid", uuid)
            val newUrl = urlBuilder.build()
            // queryParameter gives only the first value of each name, so a repeated name adds just
            // its first value to the signed string.
            val query = newUrl.queryParameterNames
            // Each parameter becomes "name=value". The set drops exact duplicates, and the whole
            // strings are sorted before the secret is appended last, e.g.
            // "a=1&timestamp=…&uuid=…&secret=…", then MD5'd and upper-cased.
            val sign = query.map { "$it=${newUrl.queryParameter(it)}" }
                    .toSet()
                    .sorted()
                    .joinToString(separator = "&")
                    .also { Log.d("okhttp", "query:$it") }
                    .let { "$it&secret=${ServiceFactory.getInstance().options.appletAppSecret}" }
                    .let { MD5Utils.getMD5String(it).toUpperCase() }
            // Built from the original request, so method, headers and body stay the same and only
            // the URL is replaced.
            val builder = chain.request().newBuilder()
            val newUrlBuilder = newUrl.newBuilder()
            // Added after hashing, so the signature is never part of its own input.
            newUrlBuilder.addQueryParameter("sign", sign)
            builder.url(newUrlBuilder.build())
            builder.header(
                    "mop-sdk-key",
                    ServiceFactory.getInstance().options.appletAppKey
            )
            chain.proceed(builder.build())
        }
        // Registered as a network interceptor, which runs after the signing interceptor, so the
        // logs show the signed URL and header as sent.
        if (ServiceFactory.getInstance().options.isAppDebug) {
            addNetworkInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
        }
    }
    retrofitBuilder.client(okhttpBuilder.build())
    // Retrofit rejects a base URL that does not end in "/", so the URL plus prefix must end with
    // one.
    val retrofit = retrofitBuilder
            .baseUrl(
                    ServiceFactory.getInstance().options.appletApiURL + ServiceFactory.getInstance().options.appletApiPrefix
            )
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    return retrofit.create(AppletApi::class.java)
}

fun createCollectReq(userId: String, appId: String): CollectReq {
    val timestamp = System.currentTimeMillis() / 1000
    val uuid = UUID.randomUUID().toString()
    // Fields are written in the same alphabetical order the interceptor gets by sorting, with the
    // secret last. Values are not URL-encoded.
    val sign =
            "appId=$appId&timestamp=$timestamp&userId=$userId&uuid=$uuid&secret=${ServiceFactory.getInstance().options.appletAppSecret}"
                    .let { MD5Utils.getMD5String(it).toUpperCase() }
    return CollectReq(userId, appId, timestamp, uuid, sign)
}

val Applet.logoUrl: String
    get() {
        // "http" matches both http and https. Otherwise the path is appended without the prefix
        // and with no slash added, e.g. "/img/a.png" becomes appletApiURL + "/img/a.png".
        val logo = if (this.logo.startsWith("http")) {
            this.logo
        } else {
            ServiceFactory.getInstance().options.appletApiURL + this.logo
        }
        return logo
    }

/**
 * getFinStoreApps as the Kotlin callers name it (the query and the owner flag), the other
 * arguments at the defaults FinStoreApiDefaultImpls gives: the current user, every developer,
 * one page of all.
 */
@Suppress("UNCHECKED_CAST")
fun FinStoreApi.getFinStoreApps(query: String = "", isOwner: Boolean = false): Single<FinStoreAppResp> =
        FinStoreApi.FinStoreApiDefaultImpls.getFinStoreApps(this, null, null, query, isOwner, 0, 0, null, 1 or 2 or 16 or 32 or 64, null) as Single<FinStoreAppResp>
