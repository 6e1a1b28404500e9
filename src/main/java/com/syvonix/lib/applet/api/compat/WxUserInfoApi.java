/*
 * Answers "operateWXData" requests whose data.api_name is "webapi_getuserinfo" by fetching the
 * nickname and avatar from the host over the AIDL server. It returns them in a fixed-shape
 * user-info object. Every other field gets a fixed value: gender "0", empty city, province and
 * country, language "zh-CN", and empty signature, encryptedData, rawData and iv.
 */
package com.syvonix.lib.applet.api.compat;

import android.content.Context;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfoApi extends BaseApi {
    private static final String TAG = "c";
    private ApiListener apiListener;

    public WxUserInfoApi(Context context, ApiListener apiListener) {
        super(context);
        this.apiListener = apiListener;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "operateWXData"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s", event));
        try {
            // getJSONObject and getString throw when "data" or "api_name" is missing, sending the
            // call to the outer catch and onFail.
            JSONObject data = param.getJSONObject("data");
            String api_name = data.getString("api_name");
            // Any other api_name is answered with a failure callback.
            if ("webapi_getuserinfo".equals(api_name)) {
                apiListener.invokeAidlServerApi("getUserInfo", server -> {
                    try {
                        Map<String, String> userInfo = server.getUserInfo();
                        // A null map is swapped for an empty one so the lookups below return null
                        // instead of throwing; JSONObject.put with a null value leaves that key
                        // out.
                        if (userInfo == null) {
                            userInfo = new HashMap<>();
                        }
                        JSONObject object = new JSONObject();
                        JSONObject result = new JSONObject();
                        result.put("nickName", userInfo.get("nickName"));
                        result.put("avatarUrl", userInfo.get("avatarUrl"));
                        result.put("gender", "0");
                        result.put("city", "");
                        result.put("province", "");
                        result.put("country", "");
                        result.put("language", "zh-CN");
                        object.put("userInfo", result);
                        object.put("signature", "");
                        object.put("encryptedData", "");
                        object.put("rawData", "");
                        object.put("iv", "");
                        JSONObject success = new JSONObject();
                        // The user-info object is wrapped under "data" before being passed to the
                        // callback.
                        success.put("data", object);
                        callback.onSuccess(success);
                        // Returning here keeps onFail below for the paths where an exception was
                        // caught.
                        return null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFail();
                    return null;
                });
            } else {
                callback.onFail();
            }
        } catch (JSONException e) {
            FinAppTrace.e(TAG, e);
            callback.onFail();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
