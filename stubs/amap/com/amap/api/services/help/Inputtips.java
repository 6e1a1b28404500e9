// Stand-in for the AMap search SDK's Inputtips (com.amap.api.services, not on Maven Central; an
// online service): the service can't be reached from here, so each request reports that error
// code to the listener on the main thread, with no tips.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.ServiceCodes;

import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) { this.query = query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        final InputtipsListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(null, ServiceCodes.NO_SERVICE));
    }
}
