// Stand-in for the Weibo share SDK 4.x (com.sina.weibo.sdk), which no registry serves (Central
// has only 11.x, another API): Weibo is never installed here, so nothing is shared.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
    }

    /** The Weibo app can't be had here: always false, so callers report it not installed. */
    public static boolean isWbInstall(Context context) {
        return false;
    }

    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
