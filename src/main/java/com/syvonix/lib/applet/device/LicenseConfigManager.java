/*
 * Holds the current license configuration, which arrives as ciphertext, is decoded to JSON by the
 * SDK core license service and parsed with Gson. At class load the last ciphertext kept in
 * preferences is parsed into currentLicense; fetchLicenseConfig requests a fresh one and, on
 * success, applyLicenseResponse stores it and replaces currentLicense only if it parses.
 * isDomainAllowed checks the configured API URL against the domain patterns in that license.
 * Loading the class requires the client's application to be set already.
 */
package com.syvonix.lib.applet.device;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.ApiHelper;
import com.syvonix.lib.applet.network.api.AppletApi;
import com.syvonix.lib.applet.network.api.AppletApiFactory;
import com.syvonix.lib.applet.network.RetrofitManager;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;
import com.syvonix.lib.applet.rest.model.Response;
import com.syvonix.lib.applet.utils.PreferenceDelegate;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class LicenseConfigManager {

    /**
     * Property metadata handed to the preference delegate on each read and write of the stored
     * ciphertext.
     */
    static final /* synthetic */ KProperty[] delegates = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LicenseConfigManager.class), "licenseConfigPref", "getLicenseConfigPref()Ljava/lang/String;"))
    };

    /**
     * INSTANCE
     */
    public static final LicenseConfigManager INSTANCE = new LicenseConfigManager();

    /**
     * licence
     */
    @Nullable
    private static LicenseConfig currentLicense;
    private static final PreferenceDelegate licenseConfigStore;

    static {
        // Static initialization throws NullPointerException when no application is available, so
        // the first use of this class must come after the client has been given one.
        Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (application == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Preference key "licenseConfig" with an empty default, which parseLicenseConfig treats as
        // no license.
        licenseConfigStore = new PreferenceDelegate<>(application, "licenseConfig", "");
        currentLicense = INSTANCE.parseLicenseConfig(INSTANCE.getLicenseConfigPref());
    }

    private LicenseConfigManager() {
    }

    /**
     * Returns null for blank input, when neither decoder yields non-blank text, or when Gson
     * cannot parse the text; otherwise the parsed LicenseConfig.
     */
    private final LicenseConfig parseLicenseConfig(String ciphertext) {
        if (StringsKt.isBlank((CharSequence) ciphertext)) {
            return null;
        }

        String decryptedText;
        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        boolean decodeKeyBySM4 = false;

        // decodeKeyBySMx is tried first; only when its result is null or blank is decodeKey tried
        // on the same input.
        decryptedText = licenseService.decodeKeyBySMx(ciphertext, ciphertext.length());
        if (decryptedText == null || StringsKt.isBlank((CharSequence) decryptedText)) {
            decodeKeyBySM4 = true;
        }
        if (decodeKeyBySM4) {
            decryptedText = licenseService.decodeKey(ciphertext, ciphertext.length());
        }
        if (decryptedText == null || StringsKt.isBlank((CharSequence) decryptedText)) {
            return null;
        }
        try {
            Gson sGson = SdkDependencies.getGSon();
            return sGson.fromJson(decryptedText, LicenseConfig.class);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * A response whose ciphertext does not parse leaves both the stored ciphertext and
     * currentLicense unchanged, so the previous license stays in force.
     */
    private final void applyLicenseResponse(LicenseConfigCipherText licenseConfigCipherText) {
        String configCipherText = licenseConfigCipherText.getConfigCipherText();

        LicenseConfig licenseConfig = parseLicenseConfig(configCipherText);
        if (licenseConfig == null) {
            return;
        }

        // Persisted before the in-memory swap, so the next class load restores this same license.
        setLicenseConfigPref(configCipherText);
        currentLicense = licenseConfig;
    }

    private final void setLicenseConfigPref(String str) {
        licenseConfigStore.setValue(this, delegates[0], str);
    }

    private final String getLicenseConfigPref() {
        return (String) licenseConfigStore.getValue(this, delegates[0]);

    }

    @Nullable
    public final LicenseConfig getLicenseConfig() {
        return currentLicense;
    }

    /**
     * True when there is no license, no config or a blank domain, or when the domain is exactly
     * ".*"; otherwise the domain is split into entries and the result is true if any entry is ".*"
     * or is a regex matching the whole API URL from the app config.
     */
    public final boolean isDomainAllowed() {
        LicenseConfig licenseConfig = currentLicense;
        LicenseConfigInfo config;
        String domain = null;
        if (licenseConfig != null && (config = licenseConfig.getConfig()) != null) {
            domain = config.getDomain();
        }

        if (domain == null || StringsKt.isBlank((CharSequence) domain)) {
            return true;
        }

        if (Intrinsics.areEqual(domain, ".*")) {
            return true;
        }

        // Splits on both the ASCII comma and the full-width comma; entries are not trimmed, so a
        // space after a comma becomes part of that pattern.
        List<String> domains = StringsKt.split(domain, new String[]{",", "，"}, false, 0);
        Iterator iterator = domains.iterator();
        boolean z;
        Object obj;
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();
            String str = (String) obj;
            z = false;
            if (Intrinsics.areEqual(".*", str)) {
                z = true;
            } else {
                FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
                // The domain variable is reused to hold the API URL; when the config or its URL is
                // null, only ".*" entries can match.
                if (finAppConfig != null && (domain = finAppConfig.getApiUrl()) != null) {
                    // Regex.matches needs the entire URL to match: with URL "api-2", the entry
                    // "api-.*" matches but "api" does not.
                    Boolean isMatch = new Regex(str).matches(domain);
                    z = Intrinsics.areEqual(isMatch, true);
                }
            }
            if (z) break;
        }

        // obj is non-null only when the loop broke on a match, because running out of entries sets
        // it to null.
        return obj != null;
    }

    @SuppressLint({"CheckResult"})
    public final void fetchLicenseConfig() {
        AppletApi api = AppletApiFactory.createApi();
        Single<Response<LicenseConfigCipherText>> request = api.getLicenseConfig();

        // The same url feeds both the enable check and the error report.
        String url = RetrofitManager.getBaseUrl() + "runtime/control/config-info";
        boolean check;
        // The request is subscribed only when one of these checks passes; otherwise no call is
        // made.
        if (ApiHelper.isReportEnabled() || ApiHelper.isConfigInfoApi(url)) {
            check = true;
        } else {
            check = false;
        }

        Consumer<? super Response<LicenseConfigCipherText>> consumer;
        Consumer<? super Throwable> consumer1;
        if (check) {
            // Network work runs on the IO scheduler and callbacks on the main thread, so
            // currentLicense is replaced on the main thread.
            request = request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            consumer = new LicenseResponseHandler();
            consumer1 = new LicenseErrorHandler(url);
            request.subscribe(consumer, consumer1);
        }


    }

    /**
     * Success callback: unwraps the response data and hands it to applyLicenseResponse through
     * onLicenseResponse.
     */
    public static final class LicenseResponseHandler<T> implements Consumer<T> {
        @Override
        public final void accept(T value) {
            Response response = (Response) value;
            onLicenseResponse(INSTANCE, (LicenseConfigCipherText) response.getData());
        }
    }

    /**
     * Error callback: reports the failure against the config URL, then logs its message.
     */
    public static final class LicenseErrorHandler<T> implements Consumer<Throwable> {
        public LicenseErrorHandler(String url) {
            this.url = url;
        }

        final String url;

        @Override
        public final void accept(Throwable throwable) throws IOException {
            String url = this.url;

            Intrinsics.checkExpressionValueIsNotNull(throwable, "throwable");
            ApiHelper.reportError(url, throwable);
            FinAppTrace.e("LicenseConfigManager", "getLicenseConfig : " + throwable.getLocalizedMessage());
        }
    }

    public static final void onLicenseResponse(LicenseConfigManager thiz, LicenseConfigCipherText licenseConfigCipherText) {
        thiz.applyLicenseResponse(licenseConfigCipherText);
    }


}
