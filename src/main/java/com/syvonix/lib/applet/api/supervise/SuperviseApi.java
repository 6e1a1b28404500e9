/*
 * Serves the single "getSuperviseInfo" bridge event by asking a SuperviseInfoProvider for data and
 * answering through the callback. The provider is built lazily by SuperviseManagerFactory on the
 * first request and reused afterwards. The fetch runs on the RxJava io scheduler and results come
 * back on the Android main thread. There SuperviseInfoConsumer sends the JSON on success, and
 * ErrorConsumer calls onFail on error.
 */
package com.syvonix.lib.applet.api.supervise;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.supervise.SuperviseInfoProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SuperviseApi extends BaseApi {

    static final KProperty[] $$delegatedProperties;

    private final Lazy superviseManager$delegate;

    static {
        // The property reference is stored at index 0 of $$delegatedProperties, which
        // getSuperviseManager reads alongside the lazy delegate.
        PropertyReference1Impl superviseManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SuperviseApi.class), "superviseManager",
                "getSuperviseManager()Lcom/syvonix/lib/applet/modules/supervise/SuperviseManager;");
        Reflection.property1(superviseManagerProperty);
        $$delegatedProperties = new KProperty[]{superviseManagerProperty};
        new Companion(null);
    }

    public SuperviseApi(@NotNull Context context) {
        super(context);
        // Only the Context is captured here; no provider exists until the first getSuperviseInfo
        // call.
        this.superviseManager$delegate = LazyKt.lazy(new SuperviseManagerFactory(context));
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"getSuperviseInfo"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Any other event name is ignored without calling the callback, so that caller receives no
        // reply.
        if (event.equals("getSuperviseInfo"))
            requestSuperviseInfo(callback);
    }

    private final SuperviseInfoProvider getSuperviseManager() {
        Lazy lazy = this.superviseManager$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (SuperviseInfoProvider) lazy.getValue();
    }

    @SuppressLint({"CheckResult"})
    private final void requestSuperviseInfo(ICallback callback) {
        // The Disposable returned by subscribe is not kept, so nothing here can cancel an
        // in-flight fetch; the SuppressLint annotation silences the lint check for that.
        getSuperviseManager().fetchSuperviseInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SuperviseInfoConsumer<>(callback), new ErrorConsumer<>(callback));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
