/*
 * Acts as a gate for incoming route links: it waits until the account is logged in, the network is
 * up and the SDK session has initialised, then passes the intent's URI to FinoRouter and, if
 * FinoRouter declines it, to ARouter. onCreate starts a main-thread coroutine that awaits the
 * Deferred built by waitLogin. The observer and job fields let onDestroy unregister the session
 * callback and cancel a wait that is still pending.
 */
package com.syvonix.finochat.modules.common

import android.os.Bundle
import android.widget.Toast
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.launcher.ARouter

class RouterActivity : BaseActivity() {

    /**
     * Kept as a field so onDestroy can remove it; stays null unless waitLogin reached the
     * pending-session branch.
     */
    private var observer: FinoCallBack<Void>? = null

    private var routeJob: Job? = null

    /**
     * Completes true at once when logged in, online and session-ready, or later through the
     * observer once the session callback reports success or error; completes false at once,
     * finishing the activity, when offline or logged out.
     */
    private fun waitLogin(): Deferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        if (FinoChatClient.getInstance().accountManager().isLogin) {
            if (FinoChatClient.getInstance().networkManager().isNetworkConnected) {
                if (FinoChatClient.getInstance().isSessionInitSuccess) {
                    deferred.complete(true)
                } else {
                    observer = object : FinoCallBack<Void> {
                        override fun onSuccess(info: Void?) {
                            deferred.complete(true)
                        }

                        override fun onError(errCode: Int, err: String?) {
                            deferred.complete(false)
                        }

                        override fun onProgress(code: Int, extra: String?) {}
                    }
                    FinoChatClient.getInstance().addSessionInitStatusObserver(observer)
                    // The deferred stays open after gotoLaunch until the session observer fires.
                    gotoLaunch()
                }
            } else {
                Toast.makeText(this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show()
                finish()
                deferred.complete(false)
            }
        } else {
            gotoLaunch()
            deferred.complete(false)
            finish()
        }
        return deferred
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        routeJob = GlobalScope.launch(Dispatchers.Main) {
            val isLogin = waitLogin().await()
            if (isLogin) {
                val uri = intent.data
                // A missing URI becomes an empty string for FinoRouter; ARouter is only tried when
                // navigate returns false.
                if (!FinoRouter.navigate(this@RouterActivity, uri?.toString() ?: "")) {
                    ARouter.getInstance().build(uri).navigation(this@RouterActivity)
                }
                finish()
            }
        }
    }

    override fun onDestroy() {
        FinoChatClient.getInstance().removeSessionInitStatusObserver(observer)
        // Cancelling stops a pending await, so neither navigation nor finish runs after
        // destruction.
        routeJob?.cancel()
        super.onDestroy()
    }

}
