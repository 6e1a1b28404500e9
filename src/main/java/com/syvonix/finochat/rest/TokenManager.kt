/*
 * Keeps the session's access token fresh by setting an exact wake-up alarm ahead of its expiry and
 * running the refresh request on a dedicated background thread. initRefreshWork works out the
 * alarm time from the stored credentials, registers the broadcast receiver and a network listener
 * the first time, and replaces any earlier alarm. refreshToken shares one in-flight subject among
 * concurrent callers, saves the credentials on success, and calls initRefreshWork again to
 * schedule the next cycle or a retry. showTokenInvalidDialog keeps at most one dialog open,
 * offering logout and a return to launch.
 */
package com.syvonix.finochat.rest

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import androidx.appcompat.app.AlertDialog

import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.repository.login.LoginStorage
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import androidx.core.content.ContextCompat

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import org.gallarel.androidsdk.HomeServerConnectionConfig
import org.gallarel.androidsdk.listeners.IMXNetworkEventListener
import org.gallarel.androidsdk.rest.client.LoginRestClient
import org.gallarel.androidsdk.rest.model.login.RefreshTokenParams
import org.gallarel.androidsdk.rest.model.login.RefreshTokenResponse

import retrofit2.Response

import java.net.HttpURLConnection

import kotlin.math.max

object TokenManager {
    private const val TAG = "RefreshTokenManager"
    private const val refreshTokenAction = "com.syvonix.refreshtokenaction"
    /**
     * Refresh requests run in order on this one background looper, never on the caller's thread.
     */
    private val handler = Handler(HandlerThread("tokenManager").apply { start() }.looper)
    private val receiver = RefreshTokenBroadcastReceiver()
    @Volatile
    private var task: Subject<Response<RefreshTokenResponse>>? = null
    /**
     * Holds the open expiry dialog so a second one is not stacked on top of it.
     */
    private var dialog: Dialog? = null

    /**
     * defDelay is extra milliseconds added after the computed time, used to retry failed refreshes
     * later.
     */
    fun initRefreshWork(defDelay: Long = 0) {
        ServiceFactory.getInstance().sessionManager.currentSession?.homeServerConfig?.let { config ->
            if (config.credentials.expiresIn == 0L || config.credentials.refreshTime == 0L) {
                return
            }

            val now = System.currentTimeMillis()
            // refreshTime is taken as epoch milliseconds, and expiresIn as seconds, given the
            // factor of 1000 below.
            val gap = now - config.credentials.refreshTime
            val expire = config.credentials.expiresIn
            // Schedule the refresh this long before the token expires
            val refreshGap = when {
                expire <= 120 -> 60 * 1000
                expire < 900 -> 5 * 60 * 1000
                else -> 10 * 60 * 1000
            }
            // Example: expire 600 s picks a 5-minute gap; if 100 s have passed, delay = 600000 -
            // 100000 - 300000 = 200000 ms.
            val delay = expire * 1000 - gap - refreshGap
            Log.d(TAG, "init work :${delay}" + if (defDelay != 0L) " wait:$defDelay" else "")
            // Guards against registering the receiver and the network listener again on every
            // reschedule.
            if (!hasRegister) {
                ServiceFactory.getInstance().sessionManager.applicationContext.registerReceiver(receiver, IntentFilter(refreshTokenAction))
                ServiceFactory.getInstance().sessionManager.currentSession?.networkConnectivityReceiver?.addEventListener(object :
                    IMXNetworkEventListener {
                    override fun onNetworkConnectionUpdate(isConnected: Boolean) {
                        if (isConnected) {
                            Log.d(TAG, "network connected")
                            // After a reconnect, the alarm is computed again at once with no extra
                            // wait.
                            initRefreshWork()
                        }
                    }
                })
                hasRegister = true
            }
            val alarmManager = ContextCompat.getSystemService(ServiceFactory.getInstance().sessionManager.applicationContext, AlarmManager::class.java)!!
            // An overdue token (negative delay) fires as soon as possible, plus any retry wait.
            val t = System.currentTimeMillis() + max(delay, 0L) + defDelay
            val intent = Intent(refreshTokenAction)
            // The fixed request code and FLAG_CANCEL_CURRENT mean each call cancels and replaces
            // the previous alarm, so only one is pending.
            val pendingIntent = PendingIntent.getBroadcast(ServiceFactory.getInstance().sessionManager.applicationContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t, pendingIntent)
            else alarmManager.setExact(AlarmManager.RTC_WAKEUP, t, pendingIntent)
        }
    }

    /**
     * Set once and never reset, so the registration above happens once per process.
     */
    private var hasRegister: Boolean = false

    /**
     * The returned subject emits a single response or error; a call made while one is pending gets
     * that same subject.
     */
    fun refreshToken(config: HomeServerConnectionConfig): Subject<Response<RefreshTokenResponse>> {
        synchronized(this) {
            if (task != null) {
                Log.d(TAG, "already refreshing, return task")
                return task!!
            }
            Log.d(TAG, "create refresh task")
            task = PublishSubject.create()
            val subject = task!!
            handler.post {
                try {
                    val restClient = LoginRestClient(config, ServiceFactory.getInstance().options.apiURL)
                    val refreshTokenParams = RefreshTokenParams()
                    refreshTokenParams.userId = config.credentials.userId
                    refreshTokenParams.refreshToken = config.credentials.refreshToken
                    Log.d(TAG, "refresh token:$refreshTokenParams")
                    val result = restClient.refreshToken(refreshTokenParams)
                    if (result.isSuccessful()) {
                        // The credentials are saved from the current session's config, not from
                        // the config passed in.
                        LoginStorage(ServiceFactory.getInstance().sessionManager.applicationContext).replaceCredentials(ServiceFactory.getInstance().sessionManager.currentSession?.homeServerConfig)
                    }
                    // Cleared before the answer goes out: a caller arriving after it starts a new
                    // request instead of waiting on this finished one.
                    task = null
                    subject.onNext(result)
                    if (result.isSuccessful) {
                        initRefreshWork()
                    } else if (result.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        initRefreshWork(2 * 60 * 1000 /*two minutes*/)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "refresh token", e)
                    task = null
                    subject.onError(e)
                    // Network or parsing failures also retry after two minutes.
                    initRefreshWork(2 * 60 * 1000 /*two minutes*/)
                } finally {
                    // Cleared on every outcome so the next call starts a new request, unless a
                    // newer request has already taken its place.
                    synchronized(this) {
                        // The identity check keeps this block from clearing a newer task created
                        // after the early reset above.
                        if (task === subject) task = null
                    }
                }
            }
            return task!!
        }
    }

    fun showTokenInvalidDialog() {
        // Returns quietly while a dialog is already on screen.
        if (null != dialog) {
            return
        }
        TaskManager.currentActivity()?.takeIf {
            // Showing on a finishing or destroyed activity would fail, so such an activity is
            // skipped and no dialog appears.
            !it.isFinishing && !it.isDestroyed
        }?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage("很抱歉，您的登录信息已过期，建议您重新登录")
            builder.setPositiveButton("重新登录") { _, _ ->
                ServiceFactory.getInstance().accountManager.logout()
                gotoLaunch(it)
            }
            // A null listener only dismisses the dialog, which clears the field through the
            // dismiss listener.
            builder.setNegativeButton("再次尝试", null)
            builder.setOnDismissListener(DialogInterface.OnDismissListener {
                dialog = null
            })
            dialog = builder.create()
            try {
                dialog?.show()
            } catch (e: Exception) {
                // If show throws, the field is reset so a later call can try again.
                dialog = null
                Log.e(TAG, "show", e)
            }
        }
    }
}
