/*
 * Records usage statistics in a local table and uploads them in batches. Individual events become
 * one row each, while counters keep one aggregate "count" row per event name per day whose params
 * map is updated in place. All table writes, and the deletion after a successful upload, run on
 * one single-thread executor, so they happen in order with no overlap. An upload is triggered when
 * the configured interval has passed since the last one, when the table holds more than the record
 * limit, or at once for share events. After a failed upload, automatic checks hold back for an
 * hour.
 */
package com.syvonix.finochat.repository.statistics

import android.annotation.SuppressLint
import android.os.Build

import com.syvonix.finochat.components.content.PrefDelegate
import com.syvonix.finochat.components.content.androidId
import com.syvonix.finochat.components.content.getAppVersion
import com.syvonix.finochat.components.text.zeroTimeDate
import com.syvonix.finochat.model.db.StatisticsEvent
import com.syvonix.finochat.model.db.StatisticsEventDao
import com.syvonix.finochat.model.statistics.AppInfo
import com.syvonix.finochat.model.statistics.DeviceInfo
import com.syvonix.finochat.model.statistics.Event
import com.syvonix.finochat.model.statistics.NetworkInfo
import com.syvonix.finochat.model.statistics.Stat
import com.syvonix.finochat.model.statistics.StatisticsReq
import com.syvonix.finochat.model.statistics.UserInfo
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.rest.ApmApi
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ISdkVersion
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.NetWorkUtils

import java.util.UUID
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.min

import com.alibaba.android.arouter.launcher.ARouter

import io.reactivex.schedulers.Schedulers

@SuppressLint("StaticFieldLeak")
object StatisticsManager {
    /**
     * checkReport uploads early once the table holds more than this many rows, counting both event
     * rows and daily count rows.
     */
    private const val RECORD_COUNT_LIMIT = 1000
    /**
     * Only one worker thread, so the read-modify-write in onEventIncrease and the delete after
     * upload never overlap with inserts.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Set by onAppLaunch; if it was never set, the launch time measured in onAppLaunchComplete
     * would be the whole epoch time.
     */
    private var launchTime = 0L

    /**
     * A new random id each time the process loads this object, so every event tagged with it can
     * be grouped by app run.
     */
    val appSessionId = UUID.randomUUID().toString()

    /**
     * A fresh array on each read, so mid reflects whatever session is current at the moment of the
     * call.
     */
    val appParams: Array<out Pair<String, String>>
        get() = arrayOf("app_session_id" to appSessionId, "mid" to mid)

    val mid: String
        get() {
            return ServiceFactory.getInstance().sessionManager.currentSession?.credentials?.mid
                    ?: "M00000"
        }

    /**
     * The path is not used, so every API call adds to one counter: key "all" of the daily
     * "api_count" row.
     */
    fun onApiInvoke(@Suppress("UNUSED_PARAMETER") path: String) {
        onEventCounted("api_count", "all")
    }

    fun onAppLaunch() {
        launchTime = System.currentTimeMillis()
    }

    /**
     * Converts the elapsed milliseconds to seconds and folds them into the day's launch row as a
     * running mean, max and min. Example: count 2, mean 1.5, new time 3.0 gives (1.5*2+3)/3 = 2.0.
     */
    fun onAppLaunchComplete() {
        val time: Double = (System.currentTimeMillis() - launchTime).toDouble() / 1000
        onEventIncrease("launch_count") {
            val count: Int = (it.params["launch_count"] as Number?)?.toInt() ?: 0
            val mean: Double = (it.params["launch_time_mean"] as Number?)?.toDouble() ?: 0.0
            val max: Double = (it.params["launch_time_max"] as Number?)?.toDouble() ?: 0.0
            val min: Double = (it.params["launch_time_min"] as Number?)?.toDouble() ?: 0.0
            val newMean = if (count > 0) (mean * count + time) / (count + 1) else time
            val newMax = max(max, time)
            // A stored min of 0.0 is taken to mean "not yet set", so the first launch of the day
            // becomes the min.
            val newMin = if (min != 0.0) min(min, time) else time
            it.params["launch_count"] = count + 1
            it.params["launch_time_mean"] = newMean
            it.params["launch_time_max"] = newMax
            it.params["launch_time_min"] = newMin
        }

        onEvent("enter", "enter_app", *appParams)
    }

    /**
     * The debug log is written before the enabled check, so events are logged even when reporting
     * is off. The insert and the report decision run on the executor.
     */
    fun onEvent(eventType: String, eventName: String, vararg params: Pair<String, Any>) {
        Log.d(
            TAG, "eventType: $eventType, name: $eventName," +
                    params.joinToString(",") { "${it.first}:${it.second}" })
        if (!isReportEnable()) return
        executor.execute {
            val event = StatisticsEvent(
                generateEventId(),
                eventType,
                eventName,
                System.currentTimeMillis(),
                null,
                params.toMap()
            )
            statisticsDao.insert(event)
            // Share events force an upload at once, skipping the hourly backoff and interval
            // checks. They still wait if an upload is already running.
            if ((eventName == "shareToFriend" || eventName == "shareToMoments") && !isReporting) {
                doReport()
            } else {
                checkReport()
            }
        }
    }

    fun onEventCounted(eventName: String, key: String) {
        onEventIncrease(eventName) {
            val count: Int = (it.params[key] as Number?)?.toInt() ?: 0
            it.params[key] = count + 1
        }
    }

    /**
     * The day key from zeroTimeDate is both the row's timestamp and part of its id
     * "count<name><day>". Each name therefore gets at most one row per day. The first call of a
     * day starts from an empty params map, which block then fills.
     */
    fun onEventIncrease(eventName: String, block: (StatisticsEvent) -> Unit) {
        if (!isReportEnable()) return
        executor.execute {
            val date = zeroTimeDate(System.currentTimeMillis())
            val event = statisticsDao.queryBuilder()
                .where(
                    StatisticsEventDao.Properties.Event_type.eq("count"),
                    StatisticsEventDao.Properties.Event_name.eq(eventName),
                    StatisticsEventDao.Properties.Timestamp.eq(date)
                )
                .unique() ?: StatisticsEvent(
                "count$eventName$date",
                "count",
                eventName,
                date,
                null,
                mutableMapOf()
            )
            block(event)
            // insertOrReplace is used because the row may be new or already stored; either way the
            // id stays the same.
            statisticsDao.insertOrReplace(event)
            checkReport()
        }
    }

    private fun recordCount(): Long {
        return statisticsDao.count()
    }

    /**
     * The interval comes from the config in seconds, so it is multiplied by 1000. Example: 300
     * means an upload at most every 300000 ms, unless more than 1000 rows are waiting.
     */
    fun checkReport() {
        // For one hour (3600000 ms) after a failed upload, both the time and row-count triggers
        // are skipped.
        if (System.currentTimeMillis() - lastReportFail > 60 * 60 * 1000) {
            if (!isReporting && isReportEnable()) {
                val dur = System.currentTimeMillis() - lastReport
                val interval = ServiceFactory.getInstance().options.appConfig.setting.apmUploadInterval
                if (dur > interval * 1000 || recordCount() > RECORD_COUNT_LIMIT) {
                    doReport()
                }
            }
        }
    }

    fun onMessageReceive(
        isLive: Boolean,
        roomId: String,
        messageId: String,
        msgType: String,
        sender: String,
        serverTs: Long,
        delay: Long,
        batch: String
    ) {
        // Live and history messages get different event types. The batch token is stored as
        // next_batch for live messages and as m_start for history.
        val type = if (isLive) "msg_receive" else "h_msg_receive"
        onEvent(
            type, type,
            "room_id" to roomId,
            "message_id" to messageId,
            "message_type" to msgType,
            "sender" to sender,
            "server_ts" to serverTs,
            "delay" to delay,
            if (isLive) "next_batch" to batch else "m_start" to batch
        )
    }

    fun onMessageSend(
        roomId: String,
        messageId: String,
        msgType: String,
        sender: String,
        delay: Long,
        res: Int
    ) {
        onEvent(
            "msg_send", "msg_send",
            "room_id" to roomId,
            "message_id" to messageId,
            "message_type" to msgType,
            "sender" to sender,
            "delay" to delay,
            "res" to res
        )
    }

    fun onSendMsg() {
        onEventCounted("msg_count", "msg_send")
    }

    private fun generateEventId() = UUID.randomUUID().toString()

    /**
     * The flags let the caller leave out the stats or the events. doReport always passes true for
     * both.
     */
    private fun buildReq(withStats: Boolean, withEvents: Boolean): StatisticsReq {
        return StatisticsReq(
            buildAppInfo(),
            buildDeviceInfo(),
            buildNetworkInfo(),
            buildUserInfo(),
            if (withStats) buildStats() else emptyList(),
            if (withEvents) buildEvents() else emptyList()
        )
    }

    private fun buildDeviceInfo(): DeviceInfo {
        val androidId = ServiceFactory.getInstance().sessionManager.applicationContext.androidId()
        val sysVersion = Build.VERSION.RELEASE
        val displayMetrics = ServiceFactory.getInstance().sessionManager.applicationContext
            .resources.displayMetrics
        // Height comes first, so a 1080-wide, 2400-tall screen gives "2400*1080".
        val resolution = "${displayMetrics.heightPixels}*${displayMetrics.widthPixels}"
        return DeviceInfo(
            androidId,
            null,
            null,
            "Android",
            sysVersion,
            resolution,
            Build.BRAND,
            Build.MODEL
        )
    }

    private fun buildAppInfo(): AppInfo {
        val appName = ServiceFactory.getInstance().sessionManager.applicationContext.packageName
        val appVersion =
            ServiceFactory.getInstance().sessionManager.applicationContext.getAppVersion()
        val sdkVersion =
            ARouter.getInstance().navigation(ISdkVersion::class.java).sdkVersion()
        return AppInfo(
            package_name = appName,
            app_version = appVersion,
            sdk_version = sdkVersion,
            channel = ServiceFactory.getInstance().options.channelId,
            platform = "app_android"
        )
    }

    private fun buildNetworkInfo(): NetworkInfo {
        val network = NetWorkUtils.getAPNType(ServiceFactory.getInstance().sessionManager.applicationContext)
        return NetworkInfo(
            network = network,
            carrier = "",
            app_local_ip = "",
            outside_ip = ""
        )
    }

    private fun buildUserInfo(): UserInfo {
        // Falls back to the user id captured in report(), then to an empty string. The account is
        // the part before the first colon, e.g. "@u1:host" gives "@u1".
        val myUserId =
            ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: userId ?: ""
        return UserInfo(
            uid = myUserId,
            account = myUserId.substringBefore(":"),
            from = ServiceFactory.getInstance().options.appType
        )
    }

    /**
     * Daily aggregate rows go into stats and every other row goes into events, so each stored row
     * lands in exactly one of the two lists.
     */
    private fun buildStats(): List<Stat> {
        return statisticsDao.queryBuilder()
            .where(StatisticsEventDao.Properties.Event_type.eq("count"))
            .list().map { it.toStat() }
    }

    private fun buildEvents(): List<Event> {
        return statisticsDao.queryBuilder()
            .where(StatisticsEventDao.Properties.Event_type.notEq("count"))
            .list().map {
                it.toEvent()
            }
    }

    /**
     * Reads the current user id on the calling thread before queuing, so buildUserInfo still has
     * an id if the session is gone when the upload runs.
     */
    fun report() {
        if (!isReportEnable())
            return
        userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
        executor.execute {
            try {
                doReport()
            } catch (e: Exception) {
                //ignored
            }
        }
    }

    /**
     * Written from the executor and from the Rx callbacks, so it is volatile. It stops a second
     * upload from starting while one is running.
     */
    @Volatile
    private var isReporting = false

    private var lastReportFail = 0L

    /**
     * Kept through PrefDelegate under "lastReport" with default 0L. With that default, the first
     * interval check sees a very large gap and uploads.
     */
    private var lastReport by PrefDelegate(
        ServiceFactory.getInstance().sessionManager.applicationContext,
        "lastReport",
        0L
    )

    /**
     * Fetched again from DbService on each access, not cached.
     */
    internal val statisticsDao: StatisticsEventDao
        get() = DbService.getDaoSession().statisticsEventDao

    @android.annotation.SuppressLint("CheckResult")
    internal fun doReport() {
        isReporting = true
        // This snapshot is what gets deleted on success. Rows added after this point stay for the
        // next upload.
        val sent = statisticsDao.loadAll()
        val req = buildReq(true, true)
        Log.d(TAG, "doReport")
        RetrofitUtil.retrofit().create(ApmApi::class.java).report(req)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Deletion is sent back to the executor so it runs in order with the inserts.
                // isReporting is cleared only after the rows are gone, so a new upload cannot
                // resend them.
                executor.execute {
                    statisticsDao.deleteInTx(sent)
                    lastReport = System.currentTimeMillis()
                    isReporting = false
                }
            }, { e ->
                Log.e(TAG, "report", e)
                // On failure nothing is deleted. The rows stay for a later attempt, and
                // lastReportFail starts the one-hour backoff in checkReport.
                isReporting = false
                lastReportFail = System.currentTimeMillis()
            })
    }

    /**
     * Read from the live config on each call, so turning apm off stops new records and automatic
     * uploads right away.
     */
    private fun isReportEnable() =
        ServiceFactory.getInstance().options.appConfig.setting.apm

    const val TAG = "StatisticsManager"
    private var userId: String? = null
}
