/*
 * Collects device and host-app details into a SuperviseInfo and defers the work to an RxJava
 * Single, so nothing is read until a subscriber runs it, on whatever scheduler the caller chooses.
 * Device identifiers come from a DeviceIdManager created lazily around the stored context. The
 * Android version comes from SdkDependencies, the local IP address from NetworkManager, and the
 * app name and version from AppInfoUtils. Some nullable values are replaced with empty strings,
 * and several SuperviseInfo fields are always passed as empty.
 */
package com.syvonix.lib.applet.supervise;

import android.content.Context;

import com.syvonix.lib.applet.device.DeviceIdManager;
import com.syvonix.lib.applet.device.NetworkManager;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.modules.supervise.model.SuperviseInfo;
import com.syvonix.lib.applet.utils.AppInfoUtils;

import java.util.concurrent.Callable;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SuperviseInfoProvider {

    @NotNull
    private final Context context;
    /**
     * Built on first access, so constructing the provider does not create a DeviceIdManager.
     */
    private final Lazy deviceManager$delegate = LazyKt.lazy(new DeviceManagerProvider());

    private final class DeviceManagerProvider extends Lambda<DeviceIdManager> implements Function0<DeviceIdManager> {

        DeviceManagerProvider() {
            super(0);
        }

        @Override
        @NotNull
        public final DeviceIdManager invoke() {
            // Uses the same context the provider was constructed with.
            return new DeviceIdManager(SuperviseInfoProvider.this.context);
        }
    }

    /**
     * Returns the lazily created manager, building it on the first call.
     */
    private final DeviceIdManager getDeviceManager() {
        Lazy lazy = SuperviseInfoProvider.this.deviceManager$delegate;
        KProperty property = SuperviseInfoProvider.properties[0];
        return (DeviceIdManager) lazy.getValue();
    }

    /**
     * 获取 SuperviseInfo
     *
     * @return Single
     */
    @NotNull
    final public Single<SuperviseInfo> fetchSuperviseInfo() {
        // fromCallable runs the body again on each subscription, so every subscriber gets freshly
        // read values. An exception thrown inside reaches the subscriber as onError.
        Single single = Single.fromCallable((Callable) (new Callable() {

            @NotNull
            public final SuperviseInfo call() {
                String androidVersion = SdkDependencies.getAndroidSystemVersion();
                String deviceUUID = SuperviseInfoProvider.this.getDeviceManager().getImei2();
                // Only the IMEI, IP address, app name and version are null-guarded. The unique id
                // and MAC address are passed on exactly as the manager returns them.
                if (deviceUUID == null) {
                    deviceUUID = "";
                }
                String serialID = SuperviseInfoProvider.this.getDeviceManager().getUniqueId();
                String wifiMacAddr = SuperviseInfoProvider.this.getDeviceManager().getMacAddress();
                String ipv4Addr = NetworkManager.getLocalIpAddress();
                if (ipv4Addr == null) {
                    ipv4Addr = "";
                }
                String name = AppInfoUtils.getAppName(SuperviseInfoProvider.this.context);
                if (name == null) {
                    name = "";
                }
                String version = AppInfoUtils.getAppVersion(SuperviseInfoProvider.this.context);
                if (version == null) {
                    version = "";
                }
                // Fields with no source here are filled with empty strings, in the constructor's
                // positional order.
                return new SuperviseInfo(androidVersion, "", deviceUUID, serialID, "", "", "", "", wifiMacAddr, ipv4Addr, "", "", name, version);
            }
        }));
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable {\n  \u2026me, appVersion)\n        }");
        return single;
    }

    /**
     * The context is kept for the provider's lifetime and is reused by the lazy device manager and
     * the app-info lookups.
     */
    public SuperviseInfoProvider(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    static final KProperty[] properties;
    static {
        KProperty[] delegatedProperties = new KProperty[1];
        // Metadata for the lazy deviceManager property. getDeviceManager reads it, but it does not
        // affect the value returned.
        PropertyReference1Impl deviceManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SuperviseInfoProvider.class), "deviceManager", "getDeviceManager()Lcom/syvonix/lib/applet/modules/common/DeviceManager;");
        Reflection.property1(deviceManagerProperty);
        delegatedProperties[0] = deviceManagerProperty;
        properties = delegatedProperties;
    }

}
