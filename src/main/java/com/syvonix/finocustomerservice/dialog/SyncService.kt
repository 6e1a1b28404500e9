/*
 * SyncService turns server pushes and account-data changes from the current chat session into
 * RxBus posts, system notifications and in-app dialogs. init wires everything up: it attaches a
 * to-device event listener now or once the session finishes initializing, tracks the most recently
 * resumed activity through lifecycle callbacks, and attaches an account-data listener to the
 * current session and again on each later session init. That weakly held activity is the shared
 * state here: dialogs appear only while one is tracked, and notifications fall back to the
 * application context. The show* helpers each build a PendingIntent and hand it to
 * postNotification, which creates the channel and posts with a time-based id.
 */
package com.syvonix.finocustomerservice.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.waitRoomReady
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AppUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.NotificationUtils
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.OrderGroup
import com.syvonix.finocustomerservice.model.OrderType
import com.syvonix.finocustomerservice.model.PushClue
import com.syvonix.finocustomerservice.model.PushIntegral
import com.syvonix.finocustomerservice.model.PushOrder
import com.syvonix.finocustomerservice.model.PushTransfer
import com.syvonix.finocustomerservice.orders.OrderActivity
import com.syvonix.finocustomerservice.wallet.WalletActivity
import com.syvonix.finocustomerserviceapi.DispatchState

import java.lang.ref.WeakReference

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event

object SyncService {

    /**
     * A getter rather than a stored value, so each access goes back to ServiceFactory and picks up
     * whatever session manager it holds at that moment.
     */
    private val sessionManager get() = ServiceFactory.getInstance().sessionManager
    /**
     * Null until the first activity resumes; set on each resume and cleared only when that same
     * activity is destroyed.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * One shared instance, so every addEventListener call hands the same listener object to the
     * session's data handler.
     */
    private val eventListener = ToDeviceEventListener()

    private class ToDeviceEventListener: MXEventListener() {

        // Dispatches on the event type string; any type not matched below is only logged.
        override fun onToDeviceEvent(event: Event) {
            Log.d("SyncService", "onToDeviceEvent:${event.content},${event.type}")
            when (event.type) {
                "m.swan.push_staff.rush" -> {
                    //放单或抢单推送通知
                    //放单开关（默认为true开启）
                    val dispatchNoticeSwitch = ServiceFactory.getInstance().sessionManager.getApplicationContext()
                                                .getSharedPreferences("ext", Context.MODE_PRIVATE)
                                                .getBoolean("dispatchNotice",true)
                    //抢单开关（默认为true开启）
                    val grabNoticeSwitch = ServiceFactory.getInstance().sessionManager.getApplicationContext()
                                                .getSharedPreferences("ext", Context.MODE_PRIVATE)
                                                .getBoolean("grabNotice",true)
                    //如果放单和抢单开关都关闭了，就直接return掉
                    if(!dispatchNoticeSwitch && !grabNoticeSwitch) return
                    //放单或抢单提醒
                    val order = gson.fromJson(event.getContent(), PushOrder::class.java)
                    // Posting and notifyEvent happen before the per-group checks, so subscribers
                    // see every order once at least one switch is on. For example, with dispatch
                    // off and grab on, a dispatch order is still posted, but no system
                    // notification is shown.
                    RxBus.post(order)
                    ServiceFactory.getInstance().notificationManager
                            .notifyEvent("fino.order", mapOf("orderId" to order.orderId))
                    //放单
                    if (order.orderGroup == OrderGroup.DISPATCH.value) {
                        // orderGroup picks which switch gates the notification; a group that
                        // matches neither DISPATCH nor GRAB gets no notification at all.
                        val orderDispatchRemind = ServiceFactory.getInstance().sessionManager.getApplicationContext()
                                .getSharedPreferences("ext", Context.MODE_PRIVATE)
                                .getBoolean("dispatchNotice",true)
                        if(orderDispatchRemind) showOrderNotification(order.orderGroup, order.orderType, order.city) //显示放单通知
                    }
                    //抢单
                    if (order.orderGroup == OrderGroup.GRAB.value) {
                        val orderGrabRemind = ServiceFactory.getInstance().sessionManager.getApplicationContext()
                                .getSharedPreferences("ext", Context.MODE_PRIVATE)
                                .getBoolean("grabNotice",true)
                        if (orderGrabRemind) showOrderNotification(order.orderGroup, order.orderType, order.city) //显示抢单通知
                    }
                }

                "m.score" -> {
                    //积分推送通知
                    val integral = gson.fromJson(event.getContent(), PushIntegral::class.java)
                    // Falls back to the application context when no activity is alive, so score
                    // pushes still produce a notification in the background.
                    val context = currentActivity?.get() ?: ServiceFactory.getInstance().sessionManager.getApplicationContext()
                    showIntegralNotification(context, integral)
                }

                "m.swan.push_staff.sales" -> {
                    //销售线索推送通知
                    val clue = gson.fromJson(event.getContent(), PushClue::class.java)
                    RxBus.post(clue)
                    val context = currentActivity?.get() ?: ServiceFactory.getInstance().sessionManager.getApplicationContext()
                    showClueNotification(context, clue)
                }

                "m.swan.push_retail.transfer" -> {
                    //转接推送通知
                    val transfer = gson.fromJson(event.getContent(), PushTransfer::class.java)
                    // The dialog needs a live activity; with none tracked, the whole chain
                    // short-circuits to null and the transfer push is dropped without any
                    // notification.
                    currentActivity?.get()?.alert(appcompat) {

                        title = "进入新的客服房间"

                        positiveButton("进入房间") {
                            // currentActivity is read again at click time, because the tracked
                            // activity may have changed since the dialog was built.
                            FinoChatClient.getInstance().chatUIManager().startRoomChat(
                                currentActivity?.get() ?: ServiceFactory.getInstance().sessionManager.getApplicationContext(),
                                transfer.newRoomId
                            )
                        }
                        // The empty handler only dismisses the dialog; the user can reach the room
                        // later by other means.
                        negativeButton("稍后进入") {}
                    }?.show()
                }
            }
        }
    }

    /**
     * Registers the push listener, activity tracking and account-data listener. Each call adds
     * another set of lifecycle callbacks and listeners, because nothing here checks for an earlier
     * registration.
     */
    @SuppressLint("CheckResult")
    fun init(context: Context) {
        Log.d("SyncService", "init")
        // If the session is not ready yet, the event listener is attached from an init observer;
        // otherwise it is attached at once.
        if (!sessionManager.isSessionInitSuccess) {
            object : SimpleCallBack<Void>() {
                //session初始化成功后给事件监听添加回调（addListener，onToDeviceEvent）
                override fun onSuccess(info: Void?) {
                    Log.d("SyncService", "session init success")
                    addEventListener()
                }
            }.also {
                sessionManager.addInitStatusObserver(it)
            }
        } else {
            addEventListener()
        }

        // Lifecycle callbacks keep currentActivity pointing at the last resumed activity across
        // the whole application.
        val app = context.applicationContext as Application?
        app?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {}


            override fun onActivityStarted(activity: Activity?) {}


            override fun onActivityDestroyed(activity: Activity?) {
                // The identity check keeps the destruction of a background activity from clearing
                // the reference to the foreground one.
                if (currentActivity?.get() === activity) currentActivity = null
            }


            override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}


            override fun onActivityStopped(activity: Activity?) {}


            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}


            override fun onActivityResumed(activity: Activity) {
                // The latest resume always wins, and pausing or stopping does not clear the
                // reference, so a stopped but undestroyed activity can still be the dialog host.
                currentActivity = WeakReference(activity)
            }
        })

        // Attached at once to a session that exists (its first sync's state is seen), and on every
        // session init, so a login after start gets it too.
        val accountDataListener = object :
            MXDataHandler.OnAccountDataChangeListener {
            // Shows the "staff ready" dialog only when dispatchState is ACCEPTED, acceptRoomId is
            // present, and the current activity's simple class name is not RoomActivity. For
            // example, if the user is already in RoomActivity, nothing is shown; if no activity is
            // tracked, the name is "unknown" and the safe-call skips the dialog.
            override fun onAccountDataChange(content: MutableMap<String, Any>) {
                val activity = currentActivity?.get()
                val activityName = activity?.javaClass?.simpleName ?: "unknown"

                val dispatchState = content["dispatchState"] as? String
                val accpectRoomId = content["acceptRoomId"] as? String

                if (dispatchState == DispatchState.ACCEPTED.name
                    && activityName != "RoomActivity"
                    && accpectRoomId != null
                ) {
                    activity?.alert(appcompat) {
                        // Strings come from the context passed to init, not from the activity
                        // hosting the dialog.
                        title = context.getString(R.string.swan_staff_ready_hint)

                        positiveButton(context.getString(R.string.swan_enter_room)) {
                            openRoom(accpectRoomId)
                        }

                        negativeButton(
                            context.getString(R.string.swan_enter_later),
                            EmptyDialogCallback.instance
                        )
                    }?.show()
                }
            }

        }
        // Attaching at once covers a session that already exists; a null session or data handler
        // makes this a no-op.
        sessionManager.getCurrentSession()?.dataHandler?.addOnAccountDataChangeListener(accountDataListener)
        sessionManager.addInitStatusObserver(object : SimpleCallBack<Void>() {
            override fun onSuccess(info: Void?) {
                // Removing before adding keeps a repeated init of the same session from attaching
                // the listener twice.
                sessionManager.getCurrentSession()?.dataHandler?.apply {
                    removeOnAccountDataChangeListener(accountDataListener)
                    addOnAccountDataChangeListener(accountDataListener)
                }
            }
        })
    }

    /**
     * Does nothing when there is no current session.
     */
    private fun addEventListener() {
        Log.d("SyncService", "addEventListener")
        sessionManager.getCurrentSession()?.dataHandler?.addListener(eventListener)
    }

    //展示积分推送通知
    private fun showIntegralNotification(context: Context, integral: PushIntegral) {
        // The context parameter is used only to build the WalletActivity intent; the PendingIntent
        // itself is created from the application context.
        val content = integral.content
        val channelId = "integral"
        val titleStr = "积分"
        val description = "积分推送通知"
        val intent = Intent(context, WalletActivity::class.java)
        // The request code is the current millis truncated to Int, so each call usually gets its
        // own PendingIntent. Two calls in the same millisecond share one, and FLAG_UPDATE_CURRENT
        // lets the later extras replace the earlier.
        val pendingIntent =
            PendingIntent.getActivity(ServiceFactory.getInstance().sessionManager.getApplicationContext(), System.currentTimeMillis().toInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        postNotification(pendingIntent, titleStr, content, description, channelId)
    }

    //展示销售线索推送通知
    fun showClueNotification(context: Context, clue: PushClue) {
        val content = clue.message
        val channelId = "clue"
        val titleStr = "销售线索"
        val description = "销售线索推送通知"
        val intent = AppUtils.getHomeIntent(context)
        // Extra "tab" = 2 goes with the home intent. NEW_TASK is set because the PendingIntent is
        // built on the application context rather than an activity.
        intent.putExtra("tab", 2)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent =
            PendingIntent.getActivity(ServiceFactory.getInstance().sessionManager.getApplicationContext(), System.currentTimeMillis().toInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        postNotification(pendingIntent, titleStr, content, description, channelId)
    }

    /**
     * 展示放单抢单提醒推送通知
     *
     * @param orderGroup 分组（放单或抢单）
     * @param orderType  工单类型
     * @param city 城市信息
     */
    private fun showOrderNotification(orderGroup: Int, orderType: Int, city: String?) {
        // Built on the application context, which is why FLAG_ACTIVITY_NEW_TASK is set on the
        // intent.
        val context = ServiceFactory.getInstance().sessionManager.getApplicationContext()
        val intent = Intent(context, OrderActivity::class.java)
        intent.putExtra("orderGroup", orderGroup)
        intent.putExtra("orderType", orderType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val channelId = "order"
        val titleStr = "工单提醒"
        val description = "工单推送通知"

        // 拼接消息主体
        var orderTypeStr: String
        // Maps the numeric order type to a label; any value other than the three known types is
        // labelled "未知工单".
        if (orderType == OrderType.CONSULT.value) {
            orderTypeStr = "咨询工单"

        } else if (orderType == OrderType.LEAVE_MSG.value) {
            orderTypeStr = "留言工单"

        } else if (orderType == OrderType.KNOWLEDGE.value) {
            orderTypeStr = "知识库工单"
        } else {
            orderTypeStr = "未知工单"
        }

        // An empty or null city drops the location phrase entirely.
        var locationInfo =  if (city.isNullOrEmpty()) "" else "一笔来自${city}的"
        // Any group other than GRAB gets the "assigned to you" wording. Example: city "上海",
        // CONSULT, GRAB gives "您有一笔来自上海的新的【咨询工单】待抢单，请及时查看".
        val content =
            "您有${locationInfo}新的【${orderTypeStr}】${if (orderGroup == OrderGroup.GRAB.value) "待抢单，请及时查看" else "指派给您，请及时查看"}"
        val pendingIntent = PendingIntent.getActivity(ServiceFactory.getInstance().sessionManager.getApplicationContext(), System.currentTimeMillis().toInt(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT)
        postNotification(pendingIntent, titleStr, content, description, channelId)
    }

    //推送通知
    private fun postNotification(
        intent: PendingIntent,
        titleStr: String,
        content: String,
        description: String,
        channelId: String
    ) {
        // On Android O and later, posting needs a channel for channelId. That channel is created
        // below; creating it again with the same id only refreshes its name and description.
        NotificationUtils.addNotificationChannels(ServiceFactory.getInstance().sessionManager.getApplicationContext())
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(ServiceFactory.getInstance().sessionManager.getApplicationContext(), channelId)
        builder.setContentTitle(titleStr)
            .setSmallIcon(ServiceFactory.getInstance().options.getNotification().notificationIcon)
            .setContentIntent(intent)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setAutoCancel(true)
        // Channels exist only from API 26; on older versions the builder's priority and defaults
        // decide how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                titleStr, NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = description
            val notificationManager =
                ServiceFactory.getInstance().sessionManager.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val notificationManagerCompat = NotificationManagerCompat.from(ServiceFactory.getInstance().sessionManager.getApplicationContext())
        // A time-based id makes successive notifications stack instead of replacing each other,
        // except for two posted in the same millisecond.
        val notifyId = System.currentTimeMillis().toInt()
        notificationManagerCompat.notify(notifyId, builder.build())
    }

    private fun openRoom(roomId: String) {
        // Throws if there is no current session; openRoom is reached only from the account-data
        // dialog button.
        val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
        // Navigation waits until the room is ready, then routes by path with the roomId extra and
        // CLEAR_TOP. The navigation context is null when no activity is tracked.
        session.waitRoomReady(roomId) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/roomActivity")
                .apply {
                    this.withString("roomId", roomId)
                    this.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }.apply {
                    this.navigation(currentActivity?.get())
                }
        }
    }
}
