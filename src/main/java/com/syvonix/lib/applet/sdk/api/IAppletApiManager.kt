/*
 * Declares how callers launch, close, capture and inspect applets keyed by appId, with
 * asynchronous results returned as RxJava Single values. The three startApplet overloads differ
 * only in how launch data is passed: a string map, an optional Int id with optional
 * FinAppInfo.StartParams, or nothing extra. A handler and a lifecycle callback are registered
 * through setters.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.lib.applet.anim.Anim
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.modules.webview.FinAppletWebView
import io.reactivex.Single

interface IAppletApiManager {
    fun startApplet(
        context: Context,
        appId: String,
        params: Map<String, String>
    );

    /**
     * Because id and params both default to null, a Kotlin call with only context and appId
     * matches this overload and the two-argument one. Kotlin picks the one that needs no defaults.
     */
    fun startApplet(
        context: Context,
        appId: String,
        id: Int? = null,
        params: FinAppInfo.StartParams? = null
    )

    /**
     * The script result comes back as a Single of String, so callers must subscribe to receive it.
     */
    fun callJS(appId: String, event: String?, data: String?, webViewId: Int): Single<String>

    fun startApplet(
        context: Context,
        appId: String
    );

    fun setActivityTransitionAnim(anim: Anim)

    fun closeApplet(appId: String)

    fun getAppletSourcePath(context: Context, appId: String): String?

    fun getAppletTempPath(context: Context, appId: String): String?

    fun getUsedApplets(): List<FinApplet>

    fun getUsedApplet(appId: String): FinApplet?

    fun isUsedApplet(appId: String): Boolean

    fun removeUsedApplet(appId: String)

    fun removeAllUsedApplets()

    fun closeApplets()

    fun clearApplets()

    fun captureAppletPicture(appId: String): Single<Bitmap>

    fun setAppletHandler(handler: IAppletHandler)

    fun setAppletLifecycleCallback(callback: IAppletLifecycleCallback)

    fun finishAllRunningApplets()

    fun getCurrentAppletId(): String?

    fun createFinAppletWebView(context: Context): FinAppletWebView
}
