/*
 * Holds small app-wide helpers: a shared consult timestamp, a check that decides whether applets
 * may be shared, a one-shot last-known location lookup, and launching an applet through the app's
 * own URI scheme. The applet launcher also has a Context extension form that forwards to the plain
 * function.
 */
@file:JvmName("CommonKt")

package com.syvonix.finochat.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory

var consultTime: Long? = null

/**
 * Returns true unless the SaaS setting is on and the current user id contains neither fixed
 * marker; a matching configured API URL also gives true. With no session, both markers count as
 * absent.
 */
fun canShareApplet(): Boolean {
    val isSaaS = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId?.contains(":000000")
        ?: false
    val isLargeOrg = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId?.contains(":666666")
        ?: false
    val isTestEnv = !(ServiceFactory.getInstance().options.settings.isSaas
            && !isSaaS
            && !isLargeOrg)
            || ServiceFactory.getInstance().options.apiURL == "https://applet-host.example"
    return isTestEnv
}

/**
 * Creates a throwaway client, reads its cached location and destroys it in finally, so the client
 * is released even if the read throws.
 */
fun lastKnowLocation(ctx: Context): AMapLocation? = AMapLocationClient(ctx).let { client ->
    try {
        client.lastKnownLocation
    } finally {
        client.onDestroy()
    }
}

fun startApplet(context: Context, appId: String, path: String, query: String, scene: String = "1001") {
    val customerAction = Intent()
    customerAction.action = Intent.ACTION_VIEW
    // Path, query and scene are inserted as given, without encoding, so they must already be
    // URI-safe; the scheme comes from a string resource.
    val uri = Uri.parse("${context.getString(R.string.app_scheme)}://applet/appid/$appId?path=$path&query=$query&scene=$scene")
    customerAction.data = uri
    context.startActivity(customerAction)
}

/** The same, called on the context. */
@JvmName("startAppletOn")
fun Context.startApplet(appId: String, path: String, query: String, scene: String = "1001") = startApplet(this, appId, path, query, scene)
