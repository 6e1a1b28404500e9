package com.syvonix.lib.applet.api;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one JS API call and answers it to the page that made it: the result gets errMsg
 * "name:ok|fail|cancel" and goes to the reporter under the call's callback id.
 */
public final class WebApiInvoker {

    private WebApiInvoker() {
    }

    public static class InvokeCallback implements ICallback {
        private final Activity activity;
        private final Event event;
        private final IReporter reporter;

        public InvokeCallback(Activity activity, Event event, IReporter reporter) {
            this.activity = activity;
            this.event = event;
            this.reporter = reporter;
        }

        public IReporter getReporter() {
            return reporter;
        }

        private void answer(JSONObject result, String status) {
            if (result == null) {
                result = new JSONObject();
            }
            try {
                result.put("errMsg", event.getName() + ":" + status);
            } catch (JSONException e) {
                FinAppTrace.e("Api", "assemble result exception!");
            }
            if (reporter != null) {
                reporter.logEvent(event.getCallbackId(), result.toString());
            }
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                onFail();
            }
        }

        @Override
        public void onFail() {
            onFail(null);
        }

        @Override
        public void onFail(JSONObject result) {
            answer(result, "fail");
        }

        @Override
        public void onSuccess(JSONObject result) {
            answer(result, "ok");
        }

        @Override
        public void onCancel() {
            onCancel(null);
        }

        @Override
        public void onCancel(JSONObject result) {
            answer(result, "cancel");
        }
    }
}
