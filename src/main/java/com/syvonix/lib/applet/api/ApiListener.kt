package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.ipc.FinAppAidlServer

/**
 * What the JS APIs ask of the applet's home screen: the applet's config (its folders) and calls
 * into the runtime's AIDL server.
 */
interface ApiListener {
    fun getAppConfig(): AppConfig

    fun invokeAidlServerApi(name: String, api: (api: FinAppAidlServer) -> Any)
}
