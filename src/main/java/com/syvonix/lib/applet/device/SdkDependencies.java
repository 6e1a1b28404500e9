/*
 * Provides lazily created shared objects: a Gson instance, a readable Android version string and
 * an EventRecorder. Each getter reads a Kotlin Lazy whose initializer function runs on first
 * access and is cached afterwards. Kotlin's default lazy is synchronized, so concurrent first
 * calls still produce one instance per value.
 */
package com.syvonix.lib.applet.device;

import android.os.Build;

import com.syvonix.lib.applet.report.EventRecorder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.reflect.KProperty;

public final class SdkDependencies {

    static final KProperty[] delegates = {
            Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(SdkDependencies.class, "finapplet_release"), "gSon", "getGSon()Lcom/google/gson/Gson;")),
            Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(SdkDependencies.class, "finapplet_release"), "androidSystemVersion", "getAndroidSystemVersion()Ljava/lang/String;")),
            Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(SdkDependencies.class, "finapplet_release"), "eventRecorder", "getEventRecorder()Lcom/syvonix/lib/applet/modules/report/EventRecorder;")),
    };

    /**
     * Gson
     */
    private static final Lazy gsonDelegate = LazyKt.lazy(GsonInit.INSTANCE);

    /**
     * Used by LicenseConfigManager to parse decoded license JSON; the instance has plain
     * GsonBuilder defaults.
     */
    public static final Gson getGSon() {
        return (Gson) gsonDelegate.getValue();
    }

    /**
     * 获取android版本号信息
     */
    @NotNull
    private static final Lazy androidVersionDelegate = LazyKt.lazy(AndroidVersionInit.INSTANCE);

    @NotNull
    public static final String getAndroidSystemVersion() {
        return (String) androidVersionDelegate.getValue();
    }

    @NotNull
    private static final Lazy eventRecorderDelegate = LazyKt.lazy(EventRecorderInit.INSTANCE);

    @NotNull
    public static final EventRecorder getEventRecorder() {
        // Every caller shares the single EventRecorder made on the first call.
        return (EventRecorder) eventRecorderDelegate.getValue();
    }

    /**
     * Gson
     */
    static final class GsonInit extends Lambda<Gson> implements Function0<Gson> {
        /**
         * Stateless singleton passed to lazy; super(0) marks it as a zero-argument function.
         */
        public static final GsonInit INSTANCE = new GsonInit();

        GsonInit() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            return new GsonBuilder().create();
        }
    }

    /**
     * 获取 AndroidV
     */
    static final class AndroidVersionInit extends Lambda<String> implements Function0<String> {
        public static final AndroidVersionInit INSTANCE = new AndroidVersionInit();

        AndroidVersionInit() {
            super(0);
        }

        @Override
        @NotNull
        public final String invoke() {
            // Prefixes the release string, e.g. a release of "11" gives "Android 11".
            return "Android " + Build.VERSION.RELEASE;
        }
    }

    /**
     * 获取 EventRecorderInit
     */
    static final class EventRecorderInit extends Lambda<EventRecorder> implements Function0<EventRecorder> {
        public static final EventRecorderInit INSTANCE = new EventRecorderInit();

        EventRecorderInit() {
            super(0);
        }

        @Override
        @NotNull
        public final EventRecorder invoke() {
            return new EventRecorder();
        }
    }


}
