/*
 * Collects key-value parameters about the device, network and location, and turns them into the
 * config list used for gray version grouping. State is static and shared with this package's
 * location classes through the accessor methods: collectDeviceInfo, putNetType and
 * LocationUpdateCallback fill requestParams, and ProvinceUpdater sets province. collectDeviceInfo
 * starts the chain by recording the model and system version, then the network type, and then
 * calls requestLocation, which either locates at once or opens RequestLocationPermissionsActivity.
 * getGrayVersionConfigs reads whatever has arrived so far, so location entries appear only after
 * the asynchronous location callback has run.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.syvonix.lib.applet.device.NetworkManager;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.location.CoordinateTransform;
import com.syvonix.lib.applet.location.LocationHelper;
import com.syvonix.lib.applet.core.location.ProvinceResolver;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

public final class GrayVersionManager {

    /**
     * LinkedHashMap keeps insertion order, so configs come out in the order keys were first put;
     * putting a key again replaces its value but keeps its place.
     */
    private static final Map<String, Object> requestParams = new LinkedHashMap<>();
    private static String province;
    private static LocationHelper locationHelper;

    private static final Lazy coordinateConverter = LazyKt.lazy(CoordinateConverterFactory.INSTANCE);

    private GrayVersionManager() {
    }

    // Accessors used by the location callbacks of this package
    public static final CoordinateTransform accessCoordinateConverter(GrayVersionManager manager) {
        return manager.getCoordinateConverter();
    }

    /**
     * The manager argument is not used; every accessor here reads or writes the static fields, so
     * all callers see the same values.
     */
    public static final void setLocationHelper(GrayVersionManager manager, LocationHelper helper) {
        locationHelper = helper;
    }

    public static final void setProvince(GrayVersionManager manager, String value) {
        province = value;
    }

    public static final Map<String, Object> getRequestParams(GrayVersionManager manager) {
        return requestParams;
    }

    public static final LocationHelper getLocationHelper(GrayVersionManager manager) {
        return locationHelper;
    }

    public static final String accessProvince(GrayVersionManager manager) {
        return province;
    }

    private CoordinateTransform getCoordinateConverter() {
        Lazy lazy = coordinateConverter;
        KProperty property = delegates[0];
        return (CoordinateTransform) lazy.getValue();
    }

    /**
     * Refreshes netType on each call. When getNetworkType returns null, any earlier value stays in
     * the map.
     */
    private void putNetType() {
        Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
        // Throws NullPointerException while the client has no Application, so the client must be
        // initialised before anything here runs.
        if (application == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String netType = NetworkManager.getNetworkType(application);
        if (netType != null) {
            requestParams.put("netType", netType);
        }
    }

    /**
     * @param appId 小程序id
     * @return 用于分组的数据
     */
    @NotNull
    public List<GrayAppletVersionConfig> getGrayVersionConfigs(@NotNull String appId) {
        putNetType();

        // Each map entry becomes one config. For example, netType and longitude give two configs,
        // and the handler's configs for appId are appended after them.
        List<GrayAppletVersionConfig> grayAppletVersionConfigs = new ArrayList<>(requestParams.size());
        Set<Map.Entry<String, Object>> entrySet = requestParams.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            grayAppletVersionConfigs.add(new GrayAppletVersionConfig(entry.getKey(), entry.getValue()));
        }
        List<GrayAppletVersionConfig> list = CollectionsKt.toMutableList(grayAppletVersionConfigs);

        List<GrayAppletVersionConfig> handlerConfigs =
                FinAppClient.INSTANCE.getAppletHandler$finapplet_release().getGrayAppletVersionConfigs(appId);
        // A null result from the applet handler counts as no extra configs.
        if (handlerConfigs == null) {
            handlerConfigs = CollectionsKt.emptyList();
        }
        list.addAll(handlerConfigs);

        FinAppTrace.d("GrayVersionManager", "grayAppletVersionConfigs : " + list);
        return list;
    }

    @SuppressLint("CheckResult")
    public void requestLocation() {
        LocationStarter starter = LocationStarter.INSTANCE;
        Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (app == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // When PermissionUtils reports the location permissions as granted, locating starts at
        // once through LocationStarter.
        if (PermissionUtils.isPermissionGranted(app, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            starter.execute();
        } else {
            FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
            // With no config, or with permission requests disabled by the host, nothing is started
            // and no location is gathered.
            if (config != null && !config.isDisableRequestPermissions()) {
                Intent intent = new Intent(app, RequestLocationPermissionsActivity.class);
                // Starting an activity from the Application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        }
    }

    @Nullable
    public String getProvince() {
        // The stored raw value stays null until ProvinceUpdater has run, and it is passed through
        // ProvinceResolver on every read.
        String province = ProvinceResolver.resolve(GrayVersionManager.province);
        FinAppTrace.d("GrayVersionManager", "province : " + province);
        return province;
    }

    public void collectDeviceInfo() {
        requestParams.put("phoneModels", Build.MODEL);
        requestParams.put("aSysVer", SdkDependencies.getAndroidSystemVersion());
        // The runtime version is a fixed string and is not read from the build.
        requestParams.put("aRunTimeVer", "2.11.43");
        // putNetType runs before requestLocation, so netType is present even if locating never
        // completes.
        putNetType();
        requestLocation();
    }

    static final KProperty[] delegates;

    static {
        KProperty[] propertyReferences = new KProperty[1];
        PropertyReference1Impl propertyReference1 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GrayVersionManager.class), "coordinateConverter", "getCoordinateConverter()Lcom/syvonix/lib/applet/modules/location/CoordinateConverter;");
        Reflection.property1(propertyReference1);
        propertyReferences[0] = propertyReference1;
        delegates = propertyReferences;
    }

    /**
     * The single instance that the package's callbacks pass to the static accessors.
     */
    public static final GrayVersionManager INSTANCE = new GrayVersionManager();
}
