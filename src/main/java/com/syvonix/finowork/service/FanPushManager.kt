package com.syvonix.finowork.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.content.getBaseActivity
import com.syvonix.finochat.components.content.isBaseActivity
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AppUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.NotificationUtils
import com.syvonix.finowork.api.createNoticeApi
import com.syvonix.finowork.model.FanPush
import com.syvonix.finowork.model.TaskPush
import com.syvonix.finowork.notice.NoticeDetailActivity
import com.syvonix.finowork.notice.NoticeDialogFragment
import com.syvonix.finowork.task.TaskPushDialogFragment
import org.jetbrains.anko.internals.AnkoInternals
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event

object FanPushManager {

    private val fanPushes: MutableList<FanPush> = mutableListOf()
    private val taskPushes: MutableList<TaskPush> = mutableListOf()

    init {
        TaskManager.addListener(object : TaskManager.Listener {
            override fun onBecameForeground() {
                showFanDialogs()
                showTaskDialogs()
            }

            override fun onBecameBackground() {

            }
        })
    }

    private fun showNoticeNotification(context: Context, noticeId: String, message: String) {
        val intent = AnkoInternals.createIntent(context, NoticeDetailActivity::class.java, arrayOf("noticeId" to noticeId))
        val commandPendingIntent = PendingIntent.getActivity(ServiceFactory.getInstance().sessionManager.applicationContext, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        NotificationUtils.addNotificationChannels(ServiceFactory.getInstance().sessionManager.applicationContext)
        val builder = NotificationCompat.Builder(ServiceFactory.getInstance().sessionManager.applicationContext, "notice")
                .setContentTitle("通知")
                .setSmallIcon(ServiceFactory.getInstance().options.notification.notificationIcon)
                .setContentIntent(commandPendingIntent)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("notice", "通知", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "通知推送消息"
            }
            (ServiceFactory.getInstance().sessionManager.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(notificationChannel)
        }
        NotificationManagerCompat.from(ServiceFactory.getInstance().sessionManager.applicationContext).notify(System.currentTimeMillis().toInt(), builder.build())
    }

    private fun handleFanPush(push: FanPush) {

        if (TaskManager.isBackground()) {
            showNoticeNotification(ServiceFactory.getInstance().sessionManager.applicationContext, push.id, "[通知]${push.creator.name}:${push.content.message}${
                if(push.file?.size ?: 0L == 0L) "" else "[通知附件]"}")
            fanPushes.add(push)
            return
        }

        fanPushes.add(push)
        showFanDialogs()
    }

    private fun handleTaskPush(push: TaskPush) {
        taskPushes.add(push)
        if (TaskManager.isForeground()) {
            showTaskDialogs()
        }
    }

    private object ShowFanDialogsTask : Runnable {
        override fun run() {
            showFanDialogs()
        }
    }

    private fun showFanDialogs() {
        val activity = TaskManager.currentActivity() ?: return

        if (activity is NoticeDetailActivity) return

        val baseActivityName = activity.getBaseActivity()?.className ?: return
        val homeActivityName = AppUtils.getHomeIntent(activity).run {
            if (action != Intent.ACTION_MAIN) component?.className else null
        }

        // A base activity other than home is in front: try again later
        val currentActivityName = activity.javaClass.name
        if (currentActivityName == baseActivityName && currentActivityName != homeActivityName) {
            Handler(Looper.getMainLooper()).postDelayed(ShowFanDialogsTask, 3000L)
            return
        }

        val fanPushIterator = fanPushes.iterator()
        while (fanPushIterator.hasNext()) {
            val fanPush = fanPushIterator.next()
            val fragmentManager = (TaskManager.currentActivity() as? FragmentActivity)?.supportFragmentManager
            NoticeDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_FAN_PUSH", fanPush)
                }
            }.also {
                fragmentManager?.also { fm ->
                    it.show(fm, "NoticeDialogFragment")
                }
            }
            fanPushIterator.remove()
        }
    }

    private object ShowTaskDialogsTask : Runnable {
        override fun run() {
            showTaskDialogs()
        }
    }

    private fun showTaskDialogs() {
        val activity = TaskManager.currentActivity() ?: return

        // A base activity other than home is in front: try again later
        if (activity.isBaseActivity() && !AppUtils.isHomeActivity(activity)) {
            Handler(Looper.getMainLooper()).postDelayed(ShowTaskDialogsTask, 3000L)
            return
        }

        val taskPushIterator = taskPushes.iterator()
        while (taskPushIterator.hasNext()) {
            val taskPush = taskPushIterator.next()
            val fragmentManager = (TaskManager.currentActivity() as? FragmentActivity)?.supportFragmentManager
            TaskPushDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("taskPush", taskPush)
                }
            }.also {
                fragmentManager?.also { fm ->
                    it.show(fm, "TaskPushDialogFragment")
                }
            }
            taskPushIterator.remove()
        }
    }

    fun startListening() {
        fanPushes.clear()

        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.addListener(object : MXEventListener() {
            override fun onToDeviceEvent(event: Event) {
                if (event.type == "m.fan") {
                    val fanPush = gson.fromJson(event.content, FanPush::class.java)
                    fanPush.id ?: return
                    handleFanPush(fanPush)
                    refreshUnreadNoticeCount()
                } else if (event.type == "m.task") {
                    val taskPush = gson.fromJson(event.content, TaskPush::class.java)
                    handleTaskPush(taskPush)
                }
            }
        })
    }

    fun removeFanPush(id: String) {
        fanPushes.removeAll { it.id == id }
        refreshUnreadNoticeCount()
    }

    fun refreshUnreadNoticeCount() {
        val noticeApi = createNoticeApi()
        noticeApi.getUnreadNoticeCount(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "")
                .asyncIO()
                .subscribe(
                        {
                            FinoChatClient.getInstance().badgeManager.setUnReadNoticeCount(it.unread)
                        },
                        {
                            Log.e("FanPushManager", "unreadNotice", it)
                        }
                )
    }
}
