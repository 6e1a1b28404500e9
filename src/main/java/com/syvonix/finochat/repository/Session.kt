package com.syvonix.finochat.repository

import com.syvonix.finochat.sdk.AppConfig
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.sdkcore.model.FinoFeature
import com.syvonix.finochat.services.ServiceFactory

/** The options the SDK was started with. */
fun getFinoOptions(): FinoChatOption = ServiceFactory.getInstance().options

fun getFinoAppConfig(): AppConfig = getFinoOptions().appConfig

/** The features the licence grants. */
fun getFinoFeature(): FinoFeature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature

/**
 * Runs block now if the session is initialised, and again on each later successful init.
 */
fun onSessionInit(block: () -> Unit) {
    val sessionManager = ServiceFactory.getInstance().sessionManager
    if (sessionManager.isSessionInitSuccess) {
        block()
    }
    sessionManager.addInitStatusObserver(InitObserver(block, false))
}

/**
 * Runs block once: now if the session is initialised, else on the first successful init.
 */
fun onSessionInitOnce(block: () -> Unit) {
    val sessionManager = ServiceFactory.getInstance().sessionManager
    if (sessionManager.isSessionInitSuccess) {
        block()
    } else {
        sessionManager.addInitStatusObserver(InitObserver(block, true))
    }
}

private class InitObserver(private val block: () -> Unit, private val once: Boolean) : FinoCallBack<Void> {
    override fun onSuccess(result: Void?) {
        if (once) {
            ServiceFactory.getInstance().sessionManager.removeInitStatusObserver(this)
        }
        block()
    }

    override fun onError(code: Int, error: String?) {}

    override fun onProgress(status: Int, message: String?) {}
}
