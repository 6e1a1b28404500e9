/*
 * Reports an invocation's result as success, failure or cancel, each optionally with JSON, and can
 * launch activities for results.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

public interface ICallback {
    void startActivityForResult(Intent intent, int requestCode);

    void onFail();

    void onFail(JSONObject result);

    void onSuccess(JSONObject result);

    void onCancel();

    void onCancel(JSONObject result);
}
