/*
 * Sends a report of app, device and environment info to the APM address from the license config,
 * but only when its content differs from the last record the server accepted. reportIfChanged
 * checks the config flag, the URL and ApiHelper, builds the record, and compares its Gson JSON
 * with the stored copy before calling sendReport. sendReport cancels any call still in flight,
 * then signs the request and posts it asynchronously with OkHttp. ReportCallback stores the
 * record's JSON only on a 200 reply, so a failed or cancelled send is tried again on the next
 * check.
 */
package com.syvonix.lib.applet.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.DeviceIdManager;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.modules.report.model.CommonAppInfo;
import com.syvonix.lib.applet.modules.report.model.CommonDeviceInfo;
import com.syvonix.lib.applet.modules.report.model.CommonReportRecord;
import com.syvonix.lib.applet.modules.report.model.EnvInfo;
import com.syvonix.lib.applet.modules.report.model.ExtendInfo;
import com.syvonix.lib.applet.rest.model.CommonReportExp;
import com.syvonix.lib.applet.network.ApiHelper;
import com.syvonix.lib.applet.rest.model.CommonReportReq;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;
import com.syvonix.lib.applet.utils.AppInfoUtils;
import com.syvonix.lib.applet.utils.PreferenceDelegate;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CommonReporter {

    private final Context context;
    private final OkHttpClient httpClient;
    /**
     * Holds the JSON of the last record the server accepted, or an empty string before any
     * success; reportIfChanged compares each new record against it.
     */
    private final PreferenceDelegate lastCommonReportData;
    /**
     * The latest enqueued request, kept so the next sendReport can cancel it.
     */
    private Call currentCall;

    /**
     * Parsed once, on first use, through JsonMediaTypeProvider.
     */
    private final Lazy mediaTypeJson;

    /**
     * Index 0 is the lastCommonReportData property and index 1 is mediaTypeJson; the accessors
     * below pass them to the delegates.
     */
    private static final KProperty[] propertyDelegates;

    public CommonReporter(@NotNull Context context) {
        this.context = context;
        this.lastCommonReportData = new PreferenceDelegate<>(this.context, "lastCommonReportData", "");
        this.mediaTypeJson = LazyKt.lazy(JsonMediaTypeProvider.INSTANCE);

        // Connect and read each time out after 10 seconds; requests run through enqueue, so the
        // caller never blocks.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    /**
     * May return null, so each caller below supplies a fallback.
     */
    private final FinAppConfig getFinAppConfig() {
        return FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    }

    private final void setLastCommonReportData(String value) {
        lastCommonReportData.setValue(this, propertyDelegates[0], value);
    }

    private final String getLastCommonReportData2() {
        return (String) lastCommonReportData.getValue(this, propertyDelegates[0]);
    }

    private final MediaType getMediaType() {
        Lazy lazy = this.mediaTypeJson;
        KProperty kProperty = propertyDelegates[1];
        return (MediaType) lazy.getValue();
    }

    /**
     * Only the exact value "SM" selects the SMx key map; any other type, null included, uses the
     * default map. sendReport reads the "key" and "secret" entries from the result.
     */
    private final Map<String, String> getSdkKeys() {
        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinAppConfig finAppConfig = getFinAppConfig();
        String encryptionType = finAppConfig != null ? finAppConfig.getEncryptionType() : null;
        if ("SM".equals(encryptionType)) {
            return service.getSDKKeyBySMx();
        }
        return service.getSDKKey();
    }

    /**
     * Safe to call repeatedly: it sends only when the freshly built record serializes differently
     * from the last accepted one.
     */
    public final void reportIfChanged() {
        LicenseConfigInfo licenseConfigInfo = null;
        LicenseConfig licenseConfig = LicenseConfigManager.INSTANCE.getLicenseConfig();
        String str = null;
        if (licenseConfig != null) {
            licenseConfigInfo = licenseConfig.getConfig();
        }
        // The double negation reduces to "openCommonAPM equals false", so only an explicit false
        // stops here. A missing config gives null, which passes, but then str stays null and the
        // URL check below returns.
        if (!(!Intrinsics.areEqual((Object) (licenseConfigInfo != null ? Boolean.valueOf(licenseConfigInfo.getOpenCommonAPM()) : null), (Object) false))) {
            return;
        }
        if (licenseConfigInfo != null) {
            str = licenseConfigInfo.getCommonAPMUrl();
        }
        // Rejects null and anything that is not an http or https address.
        if (!URLUtil.isNetworkUrl(str)) {
            return;
        }
        if (!ApiHelper.isReportEnabled()) {
            return;
        }
        // str is non-null once the URL check has passed; the empty fallback only satisfies the
        // parameter type.
        CommonReportRecord buildReportRecord = buildReportRecord(str != null ? str : "");
        // Equal JSON means nothing changed since the last successful send, so no request is made.
        if (Intrinsics.areEqual((Object) SdkDependencies.getGSon().toJson(buildReportRecord), (Object) getLastCommonReportData2())) {
            FinAppTrace.d("CommonReporter", "common info does not change");
        } else {
            sendReport(buildReportRecord);
        }
    }

    /**
     * Reduces the URL to its scheme and host, then assembles app, device and environment info into
     * one record.
     */
    private final CommonReportRecord buildReportRecord(String url) {
        String finAppVersion;
        String scheme = "http://";
        // keep only the scheme and the host of the url
        if (StringsKt.startsWith(url, "http://", false)) {
            StringBuilder builder = new StringBuilder(scheme);
            builder.append(StringsKt.substringBefore(StringsKt.removePrefix(url, (CharSequence) scheme), "/", StringsKt.removePrefix(url, (CharSequence) scheme)));
            url = builder.toString();
        } else {
            // The prefix checks are case-sensitive, so a URL starting with neither lowercase
            // prefix is used unchanged.
            scheme = "https://";
            if (StringsKt.startsWith(url, "https://", false)) {
                StringBuilder builder = new StringBuilder(scheme);
                builder.append(StringsKt.substringBefore(StringsKt.removePrefix(url, (CharSequence) scheme), "/", StringsKt.removePrefix(url, (CharSequence) scheme)));
                url = builder.toString();
            }
        }
        // Despite its name, appId holds the cached framework info JSON; null becomes empty.
        String appId = new FrameworkManager().getCachedFrameworkInfo(this.context);
        if (appId == null) {
            appId = "";
        }
        FrameworkInfo frameworkInfo = null;
        try {
            // Gson returns null for empty input, so a missing cache also leaves the version empty.
            frameworkInfo = SdkDependencies.getGSon().fromJson(appId, FrameworkInfo.class);
        } catch (Exception e) {
            // malformed cached framework info leaves the version empty
        }
        // Despite its name, frameworkVersion holds the value of AppInfoUtils.getAppId; null
        // becomes empty.
        String frameworkVersion = AppInfoUtils.getAppId(this.context);
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        if (frameworkInfo != null) {
            finAppVersion = frameworkInfo.getVersion();
        } else {
            finAppVersion = null;
        }
        String frameworkInfoVersion = finAppVersion != null ? finAppVersion : "";

        // Fields in order: the getAppId value, the cached framework version, and a fixed literal.
        CommonAppInfo commonAppInfo = new CommonAppInfo(frameworkVersion, frameworkInfoVersion, "2.11.43");

        String stringId = new DeviceIdManager(this.context).getUniqueId();

        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        // The platform name is fixed as "Android"; the model and OS release come from
        // android.os.Build.
        CommonDeviceInfo commonDeviceInfo = new CommonDeviceInfo(stringId, model, "Android", osVersion);
        // The trimmed scheme-plus-host URL becomes the domain, which sendReport uses as the base
        // of the request URL.
        EnvInfo envInfo = new EnvInfo(url);
        return new CommonReportRecord(commonAppInfo, commonDeviceInfo, envInfo, new ExtendInfo());
    }

    /**
     * Posts the record without waiting for the result; the stored copy is updated later, in the
     * callback, and only on success.
     */
    public final void sendReport(@NotNull CommonReportRecord commonReportRecord) {
        FinAppTrace.d("CommonReporter", "report commonInfo : " + commonReportRecord);
        // Cancel any earlier request first, so only the latest record is sent.
        Call call = this.currentCall;
        if (call != null) {
            call.cancel();
        }
        // A missing key or secret becomes an empty string rather than aborting the send.
        Map<String, String> sdkKeys = getSdkKeys();
        String stringValue = sdkKeys.get("key");
        if (stringValue == null) {
            stringValue = "";
        }
        String stringSecret = sdkKeys.get("secret");
        if (stringSecret == null) {
            stringSecret = "";
        }
        Request.Builder builder = new Request.Builder();
        builder.addHeader("mop-sdk-key", stringValue);
        String encryptionType;
        FinAppConfig finAppConfig = getFinAppConfig();
        // Falls back to "MD5" when there is no config or it has no encryption type.
        if (finAppConfig == null || (encryptionType = finAppConfig.getEncryptionType()) == null) {
            encryptionType = "MD5";
        }
        builder.addHeader("mop-encryption-type", encryptionType);

        // Domain, API prefix and path are joined with no separators added, so any slash between
        // them must come from the API prefix.
        StringBuilder urlBuilder = new StringBuilder(commonReportRecord.getEnv_info().getDomain());

        FinAppConfig finAppConfig2 = getFinAppConfig();
        urlBuilder.append(finAppConfig2 != null ? finAppConfig2.getApiPrefix() : null);
        urlBuilder.append("runtime/data-report/apm/common");
        builder.url(urlBuilder.toString());

        MediaType mediaType = getMediaType();
        Gson gSon = SdkDependencies.getGSon();
        CommonReportReq commonReportReq = new CommonReportReq(commonReportRecord, new CommonReportExp());

        // The signature covers the request's own timestamp and uuid plus the secret, each passed
        // as a "name=value" string.
        commonReportReq.setSign(ApiHelper.buildSignature("timestamp=" + commonReportReq.getTimestamp(),
                "uuid=" + commonReportReq.getUuid(), "secret=" + stringSecret));
        // The whole request object, including the signature just set, is serialized as the JSON
        // body.
        builder.post(RequestBody.create(mediaType, gSon.toJson(commonReportReq)));

        Request request = builder.build();
        // Stored before enqueue so that a later sendReport can cancel this call.
        this.currentCall = httpClient.newCall(request);
        Call newCall = this.currentCall;
        if (newCall != null) {
            // Each call gets its own callback carrying this record, so a slow reply cannot save a
            // newer record by mistake.
            newCall.enqueue(callback.withRecord(request, commonReportRecord));
        }
    }

    /**
     * Template instance; withRecord gives each send its own callback holding that send's record.
     */
    private final ReportCallback callback = new ReportCallback();

    /**
     * Stores the reported record once the server accepted it.
     */
    private final class ReportCallback implements Callback {

        @NotNull
        public final Callback withRecord(@NotNull Request request, @NotNull CommonReportRecord commonReportRecord) {
            // A new instance per send keeps each record apart from the template field and from
            // other sends.
            ReportCallback reportCallback = new ReportCallback();
            reportCallback.record = commonReportRecord;
            return reportCallback;
        }

        /**
         * The record this callback saves on success; it is set only through withRecord.
         */
        private CommonReportRecord record;

        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException iOException) {
            // OkHttp also reports cancelled calls here, so a send replaced by a newer one saves
            // nothing.
            FinAppTrace.e("CommonReporter", "okHttpCallback : " + iOException.getLocalizedMessage());
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) {
            // Only the status code is read, and it stays available after the body is closed.
            response.close();
            // Any status other than 200 leaves the stored JSON unchanged, so the next
            // reportIfChanged sends again.
            if (response.code() != 200) {
                Log.e("CommonReporter", response.toString());
                return;
            }
            FinAppTrace.d("CommonReporter", "report succeed");
            CommonReporter commonReporter = CommonReporter.this;
            String gsonRecord = SdkDependencies.getGSon().toJson(this.record);
            // Saves the same Gson JSON form that reportIfChanged compares against.
            CommonReporter.saveLastReport(commonReporter, gsonRecord);
        }
    }

    /**
     * Lets the inner callback write the private stored-report property.
     */
    public static final void saveLastReport(CommonReporter commonReporter, String data) {
        commonReporter.setLastCommonReportData(data);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        // Builds the two property references once, at class load, before any accessor can index
        // propertyDelegates.
        KProperty[] properties = new KProperty[2];
        MutablePropertyReference1Impl lastDataProperty = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CommonReporter.class), "lastCommonReportData",
                "getLastCommonReportData()Ljava/lang/String;");
        Reflection.mutableProperty1(lastDataProperty);
        properties[0] = lastDataProperty;
        PropertyReference1Impl mediaTypeProperty = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CommonReporter.class), "mediaTypeJson",
                "getMediaTypeJson()Lokhttp3/MediaType;");
        Reflection.property1(mediaTypeProperty);
        properties[1] = mediaTypeProperty;
        propertyDelegates = properties;
        new Companion(null);
    }
}
