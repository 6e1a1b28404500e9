package com.syvonix.finochat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/** The device's network state. */
public final class NetWorkUtils {

    private NetWorkUtils() {
    }

    @Nullable
    private static NetworkInfo activeNetwork(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Whether some network is connected (a missing context counts as not). */
    public static boolean isNetworkConnected(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The kind of the connected network: "WIFI", "MOBILE", "ETHERNET", "OTHER", or "NONE". */
    public static String getAPNType(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "OTHER";
        }
    }
}
