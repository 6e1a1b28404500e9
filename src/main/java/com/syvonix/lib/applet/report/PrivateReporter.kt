/*
 * Uploads recorded events to the private APM report endpoint, with a separate path for one
 * oversized event. reportPendingEvents loads the events recorded since the stored last report
 * time. It sends them only when 100 have built up, when no report has run yet, or when 12 hours
 * have passed, and wraps them with app and device info into one request. The upload runs on the io
 * scheduler and its result is handled on the main thread. After a success, or after the single
 * retry also fails, the sent events are deleted and the last report time moves forward, while the
 * volatile reporting flag keeps a second batch from starting while one is in flight.
 */
package com.syvonix.lib.applet.report

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.device.DeviceIdManager
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.display.ContextUtils
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.modules.report.model.AppInfo
import com.syvonix.lib.applet.modules.report.model.DeviceInfo
import com.syvonix.lib.applet.modules.report.model.Event
import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord
import com.syvonix.lib.applet.modules.report.model.toEvent
import com.syvonix.lib.applet.network.ApiHelper
import com.syvonix.lib.applet.network.api.AppletApiFactory
import com.syvonix.lib.applet.network.RetrofitManager
import com.syvonix.lib.applet.rest.model.PrivateReportReq
import com.syvonix.lib.applet.utils.AppInfoUtils
import com.syvonix.lib.applet.utils.PreferenceDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class PrivateReporter(private val appContext: Context) {

    companion object {
        private const val TAG = "PrivateReporter"
        /**
         * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
         */
        private const val REPORT_INTERVAL = 12 * 60 * 60 * 1000L
        private const val BATCH_REPORT_THRESHOLD = 100
        /**
         * 10 KiB, compared against the byte length of the single-event request's JSON.
         */
        private const val MAX_REQUEST_SIZE = 10 * 1024
        /**
         * One retry, so a request is sent at most twice.
         */
        private const val REQ_RETRY_COUNT = 1
    }

    /**
     * Marks a batch in flight; volatile makes it visible across the calling thread and the main
     * thread, where the upload callbacks clear it.
     */
    @Volatile
    private var reporting = false

    /**
     * Stored through PreferenceDelegate under "lastReportTime" with default 0, meaning no batch
     * has finished yet; it also sets which stored events are loaded.
     */
    private var lastReportTime by PreferenceDelegate(appContext, "lastReportTime", 0L)

    fun reportPendingEvents() {
        if (reporting) {
            FinAppTrace.d(TAG, "Is reporting……")
            return
        }
        reporting = true
        val events = SdkDependencies.getEventRecorder().loadEventsSince(lastReportTime)
        FinAppTrace.d(TAG, "checkReport events : $events")
        // Nothing recorded since the last report, so the flag is released and nothing is sent.
        if (events.isNullOrEmpty()) {
            reporting = false
            return
        }
        // Example: 40 events with the last report 3 hours ago gives 3h < 12h, so it returns
        // without sending; with lastReportTime 0 the same 40 go out at once; 100 or more are
        // always sent.
        if (events.size < BATCH_REPORT_THRESHOLD) {
            FinAppTrace.d(TAG, "checkReport lastReportTime : $lastReportTime")
            if (lastReportTime > 0 && System.currentTimeMillis() - lastReportTime < REPORT_INTERVAL) {
                // 未超过12小时，且未到上报数量，不上报
                reporting = false
                return
            }
        }

        val convertedEvents = ArrayList<Event<Any>>(events.size)
        events.forEach { event ->
            convertedEvents.add(event.toEvent())
        }

        // The stored events go along with the request so they can be deleted once the upload
        // settles.
        reportEvents(events, convertedEvents)
    }

    /**
     * Sends the event on its own right away and returns true only when its request is larger than
     * MAX_REQUEST_SIZE; otherwise it returns false and nothing is sent. This path does not touch
     * reporting or lastReportTime.
     */
    fun reportSingleEvent(event: Event<Any>): Boolean {
        val appInfo = buildAppInfo()
        val deviceInfo = buildDeviceInfo()
        val events = listOf(event)
        val record = PrivateReportRecord(
            appInfo,
            deviceInfo,
            events,
            System.currentTimeMillis(),
            FinAppClient.finAppConfig?.apmExtendInfo ?: mapOf()
        )
        val req = PrivateReportReq(record)
        // Measures the serialized request in bytes; a null result falls back through
        // NumberUtils.orZero.
        val reqSize = NumberUtils.orZero(SdkDependencies.getGSon().toJson(req)?.toByteArray()?.size)
        FinAppTrace.d(TAG, "checkSingleReport reqSize : $reqSize")
        if (reqSize > MAX_REQUEST_SIZE) {
            sendSingleReport(req)
            return true
        }
        return false
    }

    private fun buildAppInfo(): AppInfo {
        val name = AppInfoUtils.getAppName(appContext).orEmpty()
        val code = AppInfoUtils.getVersionCode(appContext).orEmpty()
        val version = AppInfoUtils.getVersionName(appContext).orEmpty()
        val appKey = FinAppClient.finAppConfig?.appKey.orEmpty()
        val sdkVersion = "2.11.43"
        return AppInfo(name, code, version, appKey, sdkVersion)
    }

    @SuppressLint("HardwareIds")
    private fun buildDeviceInfo(): DeviceInfo {
        val deviceUuid = DeviceIdManager(appContext).getUniqueId()
        // Height comes first: a screen 2400 high and 1080 wide gives "2400*1080".
        val resolution =
            ContextUtils.getScreenHeight(appContext).toString() + "*" + ContextUtils.getScreenWidth(
                appContext
            )
        return DeviceInfo(deviceUuid, "Android", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, resolution)
    }

    private fun reportEvents(events: List<ReportEvent>, convertedEvents: List<Event<Any>>) {
        val appInfo = buildAppInfo()
        val deviceInfo = buildDeviceInfo()
        val record = PrivateReportRecord(
            appInfo,
            deviceInfo,
            convertedEvents,
            System.currentTimeMillis(),
            FinAppClient.finAppConfig?.apmExtendInfo ?: mapOf()
        )
        sendRecord(events, record)
    }

    @SuppressLint("CheckResult")
    private fun sendRecord(events: List<ReportEvent>, record: PrivateReportRecord) {
        FinAppTrace.d(TAG, "report : $record")
        sendBatch(events, PrivateReportReq(record))
    }

    @SuppressLint("CheckResult")
    private fun sendBatch(events: List<ReportEvent>, req: PrivateReportReq, retry: Int = 0) {
        // Final step after a success or the last failure: it moves lastReportTime to now, deletes
        // the sent events and frees the flag, so a batch that failed twice is dropped, not kept
        // for the next run.
        fun clearReported() {
            lastReportTime = System.currentTimeMillis()
            SdkDependencies.getEventRecorder().deleteEvents(events)
            reporting = false
        }

        val completable = AppletApiFactory.createApi().reportAPMPrivate(req)
        val url = RetrofitManager.baseUrl + "runtime/data-report/apm/private"
        // The request is subscribed only when reporting is enabled or ApiHelper treats this URL as
        // a config-info API; otherwise o is null.
        val o = if (ApiHelper.isReportEnabled() || ApiHelper.isConfigInfoApi(url)) {
            completable
        } else {
            null
        }
        o?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    FinAppTrace.d(TAG, "report success")
                    clearReported()
                },
                {
                    ApiHelper.reportError(url, it)
                    FinAppTrace.e(TAG, "report error : ${it.localizedMessage}")
                    // First failure (retry 0): the request data is reset through initData and sent
                    // again with retry 1; a second failure gives up.
                    if (retry < REQ_RETRY_COUNT) {
                        req.initData()
                        sendBatch(events, req, retry + 1)
                    } else {
                        clearReported()
                    }
                }
            )
        // When no upload was started, the flag must be freed here, or every later batch would
        // return at the reporting check.
        if (o == null) {
            reporting = false
        }
    }

    @SuppressLint("CheckResult")
    private fun sendSingleReport(req: PrivateReportReq, retry: Int = 0) {
        val completable = AppletApiFactory.createApi().reportAPMPrivate(req)
        val url = RetrofitManager.baseUrl + "runtime/data-report/apm/private"
        val o = if (ApiHelper.isReportEnabled() || ApiHelper.isConfigInfoApi(url)) {
            completable
        } else {
            null
        }
        o?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    FinAppTrace.d(TAG, "singleReport success")
                },
                {
                    ApiHelper.reportError(url, it)
                    FinAppTrace.e(TAG, "singleReport error : ${it.localizedMessage}")
                    if (retry < REQ_RETRY_COUNT) {
                        req.initData()
                        sendSingleReport(req, retry + 1)
                    }
                }
            )
    }

}
