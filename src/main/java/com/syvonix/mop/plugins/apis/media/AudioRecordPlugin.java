package com.syvonix.mop.plugins.apis.media;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AudioRecordPlugin extends BaseApi {

    private void startRecord(JSONObject param, ICallback callback) {
    }

    private void stopRecord(JSONObject param, ICallback callback) {
    }

    protected AudioRecordPlugin() {
        super(null);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Only startRecord and stopRecord are dispatched; any other event is dropped without
        // calling the callback.
        switch (event) {
            case "startRecord":
                startRecord(param, callback);
                break;
            case "stopRecord":
                stopRecord(param, callback);
                break;
            default:
                break;
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        // Must stay in step with the case labels in invoke.
        return new String[]{"startRecord", "stopRecord"};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
