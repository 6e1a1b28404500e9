/*
 * Watches phone-state broadcasts and, when a ringing call's number matches a phone or hotline of a
 * user fetched from the API, shows a repeating centred toast with that user's name and position
 * and posts a notification. Construction registers the receiver, starts the user fetch, creates a
 * high-importance channel on Android O and later, and after five seconds asks the foreground
 * activity for the phone-state and call-log permissions. The user list is written on a background
 * thread and read when a broadcast arrives. The toast and its repeat loop are shared between
 * showing and hiding. Idle and off-hook states, or onDestroy, stop the toast.
 */
package com.syvonix.finochat.widget

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.contact.FscUser
import com.syvonix.finochat.rest.getApiService
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class IncomingPhoneCallNoticeManager(private val context: Context) {

    /**
     * Waits five seconds, then asks only if an activity is current and still alive; with none,
     * nothing is requested and there is no retry.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        Single.timer(5, TimeUnit.SECONDS)
            .asyncIO()
            .subscribe({
                val activity = TaskManager.currentActivity()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    activity.checkPermissions(
                        *arrayOf(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CALL_LOG
                        )
                    )
                }
            }, {
                Log.e(LOG_TAG, "checkPermissions : ${it.localizedMessage}")
            })
    }

    /**
     * The toast most recently shown, so hideToast can cancel whichever one is on screen.
     */
    private var toast: Toast? = null

    /**
     * The repeat loop; whether it is null or disposed decides if showToast starts a new loop.
     */
    private var toastDisposable: Disposable? = null

    private var phoneStateReceiver: PhoneStateReceiver? = null

    private val notificationCompat: NotificationManagerCompat = NotificationManagerCompat.from(context)

    /**
     * Disposing first stops the loop before the visible toast is cancelled, so a later tick does
     * not bring a new one back.
     */
    private fun hideToast() {
        toastDisposable?.dispose()
        toast?.cancel()
    }

    @Volatile
    private var fscUsers: List<FscUser>? = null

    @SuppressLint("CheckResult")
    private fun initData() {
        getApiService().getFscUsers()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ users ->
                // Keep only users that can be matched by phone or hotline
                val tmp = arrayListOf<FscUser>()
                // A user with a null phone and an empty hotline is dropped, because neither field
                // could equal an incoming number.
                users.forEach { user ->
                    if (!user.phone.isNullOrEmpty() || !user.hotline.isNullOrEmpty()) {
                        tmp.add(user)
                    }
                }
                // Dashes are removed only from hotlines, so "400-123-4567" is stored as
                // "4001234567"; phones are compared as received.
                tmp.forEach { user ->
                    user.hotline = user.hotline?.replace("-", "")
                }
                // Assigned once, after the list is complete, so a reader never sees a partly built
                // list.
                fscUsers = tmp
            }, { error ->
                Log.e(LOG_TAG, "getFscUsers :${error.localizedMessage}")
            })
    }

    private fun initNotification() {
        // Notification channels exist only from API 26, so older versions return without creating
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val name = INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_NAME
        val descriptionText = INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_NAME
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_ID, name, importance)
        mChannel.description = descriptionText
        val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Grants this package read access to the default notification sound URI before it is set
        // as the channel sound.
        context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mChannel.setSound(uri, null)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }

    private fun onPhotoStateChanged(state: Int, number: String?) {
        // Idle and off-hook both only hide the toast; only ringing triggers a lookup.
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                hideToast()
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                hideToast()
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                if (number.isNullOrBlank()) return
                if (fscUsers.isNullOrEmpty()) return
                // Exact string match, with the first hit winning: an incoming "4001234567" matches
                // the stored hotline from the example above.
                val fscUser = fscUsers?.firstOrNull { it.phone == number || it.hotline == number } ?: return
                showToast("${fscUser.name} \n ${fscUser.position}")
                val notification = NotificationCompat.Builder(context, "DEFAULT_SILENT_NOTIFICATION_CHANNEL_ID")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("来电提醒")
                    .setContentText("${fscUser.name} ${fscUser.position}")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setSmallIcon(ServiceFactory.getInstance().options.notification.notificationIcon)
                    .setFullScreenIntent(
                        PendingIntent.getActivity(
                            context,
                            0,
                            Intent(),
                            PendingIntent.FLAG_UPDATE_CURRENT
                        ),
                        true
                    )
                    .build()
                // The fixed ID 99 makes each new match replace the previous notification instead
                // of adding another.
                notificationCompat.notify(NOTIFY_ID_INCOMING_PHONE_CALL, notification)
            }
        }
    }

    private fun registerReceiver() {
        // The same receiver instance is kept so unRegisterReceiver can remove exactly this
        // registration.
        phoneStateReceiver = PhoneStateReceiver { state, number ->
            onPhotoStateChanged(state, number)
        }
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PHONE_STATE")
        // Highest priority, so this receiver is ordered first among receivers of the broadcast.
        filter.priority = Integer.MAX_VALUE
        context.registerReceiver(phoneStateReceiver, filter)
    }

    @SuppressLint("CheckResult")
    private fun showToast(message: String) {
        // Stores each new toast in the field so hideToast always cancels the latest one.
        val displayToast: (() -> Unit) = {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            this.toast = toast
        }
        displayToast()
        // Re-show the toast every 3 seconds until it is hidden
        if (this.toastDisposable == null || toastDisposable?.isDisposed() == true) {
            // An initial delay of 0 fires at once, so the toast is shown twice at the start and
            // then again every 3000 ms until the loop is disposed.
            this.toastDisposable = Observable.interval(0, 3000, TimeUnit.MILLISECONDS)
                .asyncIO()
                .subscribe({
                    displayToast()
                }, {
                    Log.e(LOG_TAG, "showToast : ${it.localizedMessage}")
                })
        }
    }

    private fun unRegisterReceiver() {
        context.unregisterReceiver(phoneStateReceiver)
    }

    fun onDestroy() {
        // Stops broadcasts before hiding, so a late ringing event cannot start a new loop after
        // the toast is hidden.
        unRegisterReceiver()
        hideToast()
    }

    /**
     * The receiver is registered before the users arrive, so early broadcasts are handled but find
     * no match.
     */
    init {
        registerReceiver()
        initData()
        initNotification()
        checkPermissions()
    }

    companion object {
        private val LOG_TAG = IncomingPhoneCallNoticeManager::class.java.simpleName
        private const val NOTIFY_ID_INCOMING_PHONE_CALL = 99
        private const val INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_ID = "INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_ID"
        private const val INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_NAME = "来电提醒通知"
    }
}
