/*
 * Records applet telemetry events (starts, start failures, access exceptions, APM data, sandbox
 * crashes, page show and hide) by building a typed Event for each and handing it to a lazily
 * created PrivateReporter. When reportSingleEvent returns false, the event is turned into a
 * ReportEvent row and stored through the greenDAO ReportEventDao, and the reporter is then asked
 * to send pending rows. Stored rows can later be read with loadEventsSince and removed with
 * deleteEvents. When DbManager has no session, storing, loading and deleting quietly do nothing.
 */
package com.syvonix.lib.applet.report;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.DaoSession;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.db.entity.ReportEventDao;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEventPayload;
import com.syvonix.lib.applet.modules.report.model.ApmMonitorEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartEventPayload;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEventPayload;
import com.syvonix.lib.applet.modules.report.model.Event;
import com.syvonix.lib.applet.modules.report.model.EventKt;
import com.syvonix.lib.applet.modules.report.model.PageHideEvent;
import com.syvonix.lib.applet.modules.report.model.PageHideEventPayload;
import com.syvonix.lib.applet.modules.report.model.PageShowEvent;
import com.syvonix.lib.applet.modules.report.model.PageShowEventPayload;
import com.syvonix.lib.applet.modules.report.model.SandboxCrashEvent;
import com.syvonix.lib.applet.modules.report.model.SandboxCrashEventPayload;
import com.google.gson.JsonObject;

import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 事件记录器
 *
 */
public final class EventRecorder {

    /**
     * Lazy initializer for the reporter: builds a PrivateReporter around the application held by
     * FinAppClient, and throws a null-pointer exception if no application is set yet, so the first
     * recorded event must come after the client has an application.
     */
    static final class ReporterProvider extends Lambda<PrivateReporter> implements Function0<PrivateReporter> {

        /**
         * One shared instance is enough because the initializer keeps no state of its own.
         */
        public static final ReporterProvider INSTANCE = new ReporterProvider();

        ReporterProvider() {
            // Arity 0, matching Function0.
            super(0);
        }

        @Override
        @NotNull
        public final PrivateReporter invoke() {
            Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
            if (app != null) {
                return new PrivateReporter(app);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Created on first use, not with the recorder, so an EventRecorder can exist before the
     * application is known; Kotlin's default lazy mode is synchronized, so concurrent first calls
     * share one reporter.
     */
    private final Lazy eventReporter$delegate = LazyKt.lazy(EventRecorder.ReporterProvider.INSTANCE);

    /**
     * Returns the lazily built reporter, running ReporterProvider on the first call only.
     */
    private final PrivateReporter getEventReporter() {
        Lazy lazy = EventRecorder.this.eventReporter$delegate;
        KProperty property = EventRecorder.properties[0];
        return (PrivateReporter) lazy.getValue();
    }

    /**
     * 记录上报事件
     *
     * @param event event
     */
    private final void recordReportEvent(final ReportEvent event) {
        FinAppTrace.d("EventRecorder", "recordReportEvent : " + event);
        // Insert-or-replace in a transaction: a row whose key matches an existing one overwrites
        // it instead of adding a second copy. With no DAO the event is not stored.
        AbstractDao it = getReportEventDao();
        if (it != null) {
            it.insertOrReplaceInTx(new ReportEvent[]{
                    event
            });
        }
        // Runs even when nothing was stored, asking the reporter to send whatever rows are
        // pending.
        getEventReporter().reportPendingEvents();
    }

    /**
     * Tries to send at once. The event is converted to a ReportEvent and back, so the reporter
     * gets the same form that stored rows have. Only when that send returns false is the event
     * kept for later.
     */
    private final <Payload> void reportEvent(final Event<Payload> event) {
        Event<?> reportEvent = EventKt.toEvent(EventKt.toReportEvent(event));
        // The raw cast widens the payload type to Object, because reportSingleEvent takes
        // Event<Object>.
        if (!getEventReporter().reportSingleEvent((Event<Object>) (Event) reportEvent)) {
            // toReportEvent is called a second time, so the stored row is a new object built from
            // the original event.
            recordReportEvent(EventKt.toReportEvent(event));
        }
    }

    /**
     * Returns null when DbManager has no session; every caller treats that as having no storage.
     */
    private final ReportEventDao getReportEventDao() {
        DaoSession it = DbManager.getDaoSession();
        if (it != null) {
            return it.getReportEventDao();
        } else {
            return null;
        }
    }

    /**
     * Reads the whole table, then filters in memory. For seconds > 0 it keeps only rows whose
     * timestamp is strictly greater. For zero or less it returns the full list. The result is null
     * when there is no DAO. Example: rows at 100, 200 and 300 with seconds = 200 give only the row
     * at 300, since 200 is not greater than itself.
     */
    @Nullable
    final public List<ReportEvent> loadEventsSince(long seconds) {
        AbstractDao it = getReportEventDao();
        List<ReportEvent> reportEvents = null;
        if (it != null) {
            reportEvents = it.loadAll();
        }
        List<ReportEvent> results = null;
        if (seconds > 0) {
            if (reportEvents != null) {
                results = new ArrayList();
                Iterator iterator = reportEvents.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    ReportEvent reportEvent = (ReportEvent) element;
                    boolean isNewer =
                            reportEvent.getTimestamp() > seconds ? true : false;
                    if (isNewer) {
                        results.add(reportEvent);
                    }
                }
            }
        } else {
            results = reportEvents;
        }
        return results;
    }

    /**
     * 记录小程序启动事件
     *
     * @param appletId      小程序ID； 必填
     * @param appletVersion 小程序版本； 必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号； 必填
     * @param timestamp     时间戳； 必填
     * @param desc          描述； 必填
     * @param tti           TTI； 必填
     */
    final public void recordAppletStart(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, final long timestamp, @NotNull final String desc, final long tti) {
        // Kotlin parameter checks: a null argument throws here, before any event is built or
        // stored.
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        // Like the other events, the first argument is the timestamp. The tti travels in the
        // payload, together with the province read at record time.
        Event event = (Event) (new AppletStartEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new AppletStartEventPayload(tti, desc, GrayVersionManager.INSTANCE.getProvince())));
        reportEvent(event);
    }

    /**
     * 记录小程序启动失败事件
     *
     * @param appletId      小程序ID；   必填
     * @param appletVersion 小程序版本；必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；    必填
     * @param desc          描述；  必填
     * @param timestamp     时间戳；    必填
     */
    final public void recordAppletStartFail(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        // The failure payload carries only the description, with no tti or province as in the
        // start event.
        Event event = (Event) (new AppletStartFailEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new AppletStartFailEventPayload(desc)));
        reportEvent(event);
    }

    /**
     * 记录访问异常事件
     *
     * @param appletId      小程序ID；必填
     * @param appletVersion 小程序版本；必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；必填
     * @param url           请求地址；必填
     * @param desc          异常描述；必填
     * @param timestamp     时间戳；必填
     */
    final public void recordAccessException(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String url, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        // The url and description go into the payload, while the identity fields and timestamp
        // form the event header as in the other events.
        Event event = (Event) (new AccessExceptionEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new AccessExceptionEventPayload(url, desc)));
        reportEvent(event);
    }

    /**
     * 记录APM监控事件
     *
     * @param appletId      小程序ID；必填
     * @param appletVersion 小程序版本；必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；必填
     * @param eventType     事件类型；必填
     * @param eventName     事件名称；必填
     * @param timestamp     时间戳；必填
     * @param payload       APM内容（JSON）；必填
     */
    final public void recordApmMonitor(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String eventType, @NotNull final String eventName, final long timestamp, @NotNull final String payload) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        // The payload text must parse as a JSON object: malformed text makes Gson throw, and a
        // JSON null result fails the not-null check below, so nothing is reported in either case.
        Object o = SdkDependencies.getGSon().fromJson(payload, JsonObject.class);
        Intrinsics.checkExpressionValueIsNotNull(o, "gSon.fromJson(payload, JsonObject::class.java)");
        JsonObject jsonObject = (JsonObject) o;
        // Argument order differs from the other events: type and name come before the timestamp,
        // and the parsed JsonObject is passed directly instead of a payload class.
        Event event = (Event) (new ApmMonitorEvent(eventType, eventName, timestamp, appletId, appletVersion, appVersionId, sequence, jsonObject));
        reportEvent(event);
    }

    /**
     * 删除  事件
     *
     * @param events events
     */
    final public void deleteEvents(@NotNull final List<? extends ReportEvent> events) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        AbstractDao it = getReportEventDao();
        if (it != null) {
            // Removes the given rows in one transaction, for example rows returned by
            // loadEventsSince. With no DAO nothing is removed.
            it.deleteInTx(events);
        }
    }

    /**
     * 记录小程序进程崩溃
     *
     * @param appletId      小程序ID；   必填
     * @param appletVersion 小程序版本；   必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；   必填
     * @param desc          描述；   必填
     * @param timestamp     时间戳；   必填
     */
    final public void recordSandboxCrash(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        // Same header fields as the start-fail event; only the description goes into the payload.
        Event event = (Event) (new SandboxCrashEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new SandboxCrashEventPayload(desc)));
        reportEvent(event);
    }

    /**
     * 小程序页面被隐藏
     *
     * @param appletId      小程序ID；必填
     * @param appletVersion 小程序版本；必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；必填
     * @param pageId        页面ID；必填
     * @param pagePath      页面路径；必填
     * @param timestamp     时间戳；必填
     */
    final public void recordPageHide(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String pageId, @NotNull final String pagePath, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        // Page id and path form the payload, mirroring recordPageShow so hide and show events
        // carry matching fields.
        Event event = (Event) (new PageHideEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new PageHideEventPayload(pageId, pagePath)));
        reportEvent(event);
    }

    /**
     * 小程序页面显示
     *
     * @param appletId      小程序ID；必填
     * @param appletVersion 小程序版本；必填
     * @param appVersionId  小程序版本Id 必填
     * @param sequence      序列号；必填
     * @param pageId        页面ID；必填
     * @param pagePath      页面路径；必填
     * @param timestamp     时间戳；必填
     */
    final public void recordPageShow(@NotNull final String appletId, @NotNull final String appletVersion, final int appVersionId, final boolean sequence, @NotNull final String pageId, @NotNull final String pagePath, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        // Same shape as the page-hide event, built with the show event type.
        Event event = (Event) (new PageShowEvent(timestamp, appletId, appletVersion, appVersionId, sequence, new PageShowEventPayload(pageId, pagePath)));
        reportEvent(event);
    }

    /**
     * Delegated-property metadata for eventReporter, filled once in the static block;
     * getEventReporter reads index 0.
     */
    static final KProperty[] properties;

    static {
        KProperty[] delegatedProperties = new KProperty[1];
        // The string is the getter's JVM descriptor. It is metadata only and does not change how
        // the reporter is created.
        PropertyReference1Impl eventReporterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventRecorder.class), "eventReporter", "getEventReporter()Lcom/syvonix/lib/applet/modules/report/PrivateReporter;");
        Reflection.property1(eventReporterProperty);
        delegatedProperties[0] = eventReporterProperty;
        properties = delegatedProperties;
        new Companion(null);
    }

    /**
     * Empty companion holder. The constructor that takes DefaultConstructorMarker delegates to the
     * private one.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
