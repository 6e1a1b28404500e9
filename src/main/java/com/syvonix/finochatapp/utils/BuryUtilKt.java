/*
 * Helpers for analytics and location. One records a login-success event tagged with the current
 * user, one starts a location request, and one formats the last known location. The location
 * request logs the address when a fix arrives. The formatting helper reads a cached fix and does
 * not depend on that request having run.
 */
package com.syvonix.finochatapp.utils;

import android.app.Activity;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.CommonKt;
import com.syvonix.finochat.utils.Log;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class BuryUtilKt {
    /**
     * Sends a "login_success" event with two string pairs, the current user's id and the given
     * content.
     */
    public static final void buryLoginSuccess(@NotNull String content) {
        StatisticsManager manager = StatisticsManager.INSTANCE;
        Pair[] pairArray = new Pair[2];
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession mxSession = sessionManager.getCurrentSession();
        String userId = null;
        if (mxSession != null) {
            userId = mxSession.getMyUserId();
        }
        // When there is no current session, or it has no user id, the id is sent as an empty
        // string rather than null.
        pairArray[0] = TuplesKt.to("id", userId != null ? userId : "");
        pairArray[1] = TuplesKt.to("content", content);
        manager.onEvent("done", "login_success", pairArray);
    }

    public static final void locate(@NotNull Activity activity) {
        // The client stays bound to this activity. No stop or destroy call is made here, so
        // updates go on for as long as the client keeps delivering them.
        AMapLocationClient client = new AMapLocationClient(activity);
        try {
            AMapLocationClientOption option = new AMapLocationClientOption();
            // The SignIn purpose asks the AMap client for a single, quick fix suited to sign-in.
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            client.setLocationOption(option);
            client.setLocationListener(location -> Log.Companion.e("locate", location.getAddress()));
            client.startLocation();
        }
        catch (Exception e) {
            // Errors while setting up or starting the client are only logged. The caller gets no
            // signal that locating failed.
            Log.Companion.e("locate", "locate()", e);
        }
    }

    // Joins the province, city and district of the last known location with "_"; missing values
    // become empty.
    @NotNull
    public static final String location(@NotNull Context context) {
        AMapLocation lastKnowLocation = CommonKt.lastKnowLocation(context);
        String leading = null;
        if (lastKnowLocation != null) {
            leading = lastKnowLocation.getProvince();
        }
        if (leading == null) {
            leading = "";
        }
        String middle = null;
        if (lastKnowLocation != null) {
            middle = lastKnowLocation.getCity();
        }
        if (middle == null) {
            middle = "";
        }
        String trailing = null;
        if (lastKnowLocation != null) {
            trailing = lastKnowLocation.getDistrict();
        }
        // With no cached location every part is empty, giving "__". Province "A", a null city and
        // district "C" give "A__C".
        return leading + "_" + middle + "_" + (trailing == null ? "" : trailing);
    }
}
