// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// there is no X5 engine to load or download, so every web view is the system one.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core is false: pages show in the system web view. */
        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static boolean canLoadX5(Context context) {
        return false;
    }

    public static void reset(Context context) {
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    /** Reports, on the main thread, that initialising is over and the system web view serves. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
