package com.syvonix.finochatapp

import android.app.Application
import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.reflect.TypeToken
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.sdk.INotificationManager

/**
 * The app's Application: builds the SDK options from their defaults and the settings the login
 * screens keep in the "ext" preferences, starts the chat session, and relaunches the app when a
 * logout is announced.
 */
class FinoChatApp : Application() {

    override fun onCreate() {
        super.onCreate()
        var started = true
        FinoChatClient.getInstance().initFinoChatSession(this, options(this), object : FinoCallBack<Any?> {
            override fun onSuccess(result: Any?) {}

            override fun onError(code: Int, error: String?) {
                Log.e(TAG, "initFinoChatSession: $code $error")
                // Too little storage: the SDK has not started and asks for a new start later.
                if (code == 20000) started = false
            }

            override fun onProgress(status: Int, message: String?) {}
        })
        if (started) {
            // Logout screens leave the way back to the observers of the logout when there are any.
            FinoChatClient.getInstance().notificationManager.addObserver(INotificationManager.EVENT_LOGOUT) { _, _ ->
                gotoLaunch()
            }
            // The applet store: the applet runtime, the host's APIs the applets call and the store's client.
            ARouter.getInstance().navigation(AppletService::class.java)?.initFinApplet(this)
            // Customer service's order pushes (new and grabbed orders, scores, the customer's enter-room dialog).
            ARouter.getInstance().navigation(ConsultService::class.java)?.orderPush()
        }
    }

    companion object {
        private const val TAG = "FinoChatApp"

        /**
         * The settings screens write "apiUrl" (ServerSettingActivity), "isSaas" and "dispatchMode"
         * (LoginSettingsActivity); "appType" chooses between the STAFF and RETAIL app. The host's
         * share settings are one JSON value each: "inviteParams" (InviteParams, null when unset),
         * "shareAppletParams" (name to ShareAppletParams) and "shareParams" (ShareParams).
         */
        fun options(context: Context): FinoChatOption {
            val sp = context.getSharedPreferences("ext", Context.MODE_PRIVATE)
            return FinoChatOption().apply {
                appType = sp.getString("appType", appType)
                // The applet address falls back to this one while it is unset.
                apiURL = sp.getString("apiUrl", apiURL)
                settings.isSaas = sp.getBoolean("isSaas", settings.isSaas)
                swan.dispatchMode = sp.getString("dispatchMode", swan.dispatchMode)
                val invite = gson.fromJson(sp.getString("inviteParams", null), FinoChatOption.InviteParams::class.java)
                swan.inviteCallback = FinoChatOption.IInviteCallback { invite }
                gson.fromJson<Map<String, FinoChatOption.ShareAppletParams>>(sp.getString("shareAppletParams", null),
                        object : TypeToken<Map<String, FinoChatOption.ShareAppletParams>>() {}.type)
                        ?.forEach { (name, applet) -> swan.shareAppletParams[name] = FinoChatOption.IShareWxAppletCallback { applet } }
                sp.getString("shareParams", null)?.let { shareParams = gson.fromJson(it, FinoChatOption.ShareParams::class.java) }
            }
        }
    }
}
