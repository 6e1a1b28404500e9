// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location, not on Maven
// Central; a device location service). There is no location provider here: startLocation reports
// a failed fix to the listener on the main thread, and there is never a last known location.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void startLocation() {
        final AMapLocationListener l = listener;
        if (l == null) return;
        final AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        failed.setErrorInfo("no location provider");
        new Handler(Looper.getMainLooper()).post(() -> l.onLocationChanged(failed));
    }

    /** Null: no position was ever fixed. */
    public AMapLocation getLastKnownLocation() { return null; }

    public void onDestroy() { listener = null; }
}
