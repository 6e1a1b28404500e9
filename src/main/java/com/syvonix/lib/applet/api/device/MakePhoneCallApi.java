/*
 * Handles "makePhoneCall" by opening the dialer with "phoneNumber" filled in through an
 * ACTION_DIAL intent, which leaves the user to place the call.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

public class MakePhoneCallApi extends BaseApi {

    public MakePhoneCallApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{"makePhoneCall"};
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {
        // optString gives an empty string for a missing key, so a missing number and an empty one
        // both reach onFail without starting anything.
        String phoneNumber = param.optString("phoneNumber");

        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            getContext().startActivity(intent);
            callback.onSuccess(null);
            return;
        }

        callback.onFail();
    }

}
