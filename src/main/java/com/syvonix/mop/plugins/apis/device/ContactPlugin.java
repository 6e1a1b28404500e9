package com.syvonix.mop.plugins.apis.device;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ContactPlugin extends BaseApi {

    private void addPhoneContact(JSONObject param, ICallback callback) {
    }

    protected ContactPlugin() {
        super(null);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Event names other than addPhoneContact fall through, and the callback is never invoked
        // for them.
        switch (event) {
            case "addPhoneContact":
                addPhoneContact(param, callback);
                break;
            default:
                break;
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        // Each name here needs a matching case in invoke, otherwise it is silently ignored.
        return new String[]{"addPhoneContact"};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
