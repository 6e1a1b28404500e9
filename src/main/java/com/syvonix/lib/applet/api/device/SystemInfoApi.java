/*
 * Answers "getSystemInfo" with the JSON built by a SystemInfo created once in the constructor, so
 * its cached density, status bar height and device strings date from construction. A null result
 * is reported through onCancel, not onFail.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class SystemInfoApi extends BaseApi {
    private final static String GET_SYSTEM_INFO = "getSystemInfo";
    private final SystemInfo systemInfo;

    public SystemInfoApi(@NotNull Context context) {
        super(context);
        systemInfo = new SystemInfo(context);
    }

    private void respondSystemInfo(ICallback callback) {

        JSONObject systemInfo = this.systemInfo.getSystemInfo();
        if (systemInfo == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(systemInfo);
        }
    }


    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        if (!event.equals(GET_SYSTEM_INFO)) {
            // Any other event returns without calling the callback.
            return;
        }
        respondSystemInfo(callback);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{GET_SYSTEM_INFO};
    }
}
