/*
 * Delivers a fetched SuperviseInfo to the bridge callback as a JSONObject through onSuccess.
 */
package com.syvonix.lib.applet.api.supervise;

import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.modules.supervise.model.SuperviseInfo;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class SuperviseInfoConsumer<T> implements Consumer<SuperviseInfo> {
    final ICallback callback;

    SuperviseInfoConsumer(ICallback iCallback) {
        this.callback = iCallback;
    }

    @Override
    public final void accept(SuperviseInfo superviseInfo) throws JSONException {
        // The object is serialized with the shared Gson instance and the string is parsed back by
        // org.json, so field names follow Gson's mapping; a parse failure surfaces as
        // JSONException.
        this.callback.onSuccess(new JSONObject(SdkDependencies.getGSon().toJson(superviseInfo)));
    }
}
