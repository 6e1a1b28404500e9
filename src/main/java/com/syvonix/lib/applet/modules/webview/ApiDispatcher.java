/*
 * Dispatches web API calls from a page to extension APIs registered with FinAppClient and relays
 * their results back. invoke looks up the IApi by the event's name, records the event with that
 * API and a per-call callback in a concurrent map, and then calls the API. The callback removes
 * that entry when the API reports success, failure or cancel, and sends a JSON result with errMsg
 * set to name:status through the IReporter. While a call is pending, notifyActivityResult forwards
 * activity results to its API. The lifecycle methods treat each registered API as ILifecycle,
 * forward create, new intent, pause, resume and destroy to it, and destroy also clears the
 * registry and the pending calls.
 */
package com.syvonix.lib.applet.modules.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.ILifecycle;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.model.Event;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiDispatcher {

    private static final String TAG = "a";
    /**
     * Pending calls, added by invoke and removed by the callback's result methods; a
     * ConcurrentHashMap lets entries be removed while notifyActivityResult iterates.
     */
    private final Map<Event, Pair<IApi, ICallback>> apiCallbacks = new ConcurrentHashMap<>();

    private Activity activity;

    /**
     * Per-call callback bound to one event and reporter; each result method removes the event
     * before reporting, so later activity results no longer reach that call.
     */
    private class ApiCallback2 implements ICallback {
        private Event event;
        private IReporter reporter;

        ApiCallback2(Event event, IReporter iReporter) {
            this.event = event;
            this.reporter = iReporter;
        }

        private String buildResult(JSONObject jSONObject, String apiName, String status) {
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            try {
                // Writes into the caller's object, replacing any errMsg it had; with a null object
                // and API name foo, success gives {"errMsg":"foo:ok"}.
                jSONObject.put("errMsg", String.format("%s:%s", apiName, status));
            } catch (JSONException unused) {
                FinAppTrace.e("Api", "assemble result exception!");
            }
            return jSONObject.toString();
        }

        // Delivers the result; subclasses provide the actual delivery
        public void sendResult(IReporter iReporter, String callbackId, String result) {
            throw null;
        }

        @Override
        public void onCancel() {
            // The no-argument variants pass null, which buildResult turns into an object holding
            // only errMsg.
            onCancel((JSONObject) null);
        }

        @Override
        public void onFail() {
            onFail((JSONObject) null);
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            ApiDispatcher.this.apiCallbacks.remove(this.event);
            IReporter iReporter = this.reporter;
            // With a null reporter the pending entry is still removed, but no result is sent.
            if (iReporter != null) {
                sendResult(iReporter, this.event.getCallbackId(), buildResult(jSONObject, this.event.getName(), "ok"));
            }
        }

        @Override
        public void onFail(JSONObject jSONObject) {
            ApiDispatcher.this.apiCallbacks.remove(this.event);
            IReporter iReporter = this.reporter;
            if (iReporter != null) {
                sendResult(iReporter, this.event.getCallbackId(), buildResult(jSONObject, this.event.getName(), "fail"));
            }
        }

        @Override
        public void onCancel(JSONObject jSONObject) {
            ApiDispatcher.this.apiCallbacks.remove(this.event);
            IReporter iReporter = this.reporter;
            if (iReporter != null) {
                sendResult(iReporter, this.event.getCallbackId(), buildResult(jSONObject, this.event.getName(), "cancel"));
            }
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // resolveActivity returns null when no installed activity handles the intent; the call
            // then fails through onFail, which removes the entry and reports fail.
            if (intent.resolveActivity(ApiDispatcher.this.activity.getPackageManager()) != null) {
                ApiDispatcher.this.activity.startActivityForResult(intent, requestCode);
            } else {
                onFail();
            }
        }
    }

    /**
     * Sends each result by logging it on the reporter under the event's callback id.
     */
    private class DefaultCallback extends ApiCallback2 {
        private DefaultCallback(Event event, IReporter iReporter) {
            super(event, iReporter);
        }

        @Override
        public void sendResult(IReporter iReporter, String callbackId, String result) {
            iReporter.logEvent(callbackId, result);
        }
    }

    public ApiDispatcher(Activity activity) {
        FinAppTrace.d(TAG, "FinAppletApisManager create");
        this.activity = activity;
    }

    /**
     * Every call gets a DefaultCallback, so results always go out through IReporter.logEvent.
     */
    private ApiCallback2 createCallback(Event event, IReporter iReporter) {
        return new DefaultCallback(event, iReporter);
    }

    public void destroy() {
        // Each registered API gets onDestroy before the map returned by getRegisteredApis is
        // cleared.
        Map<String, IApi> registeredApis = FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis();
        for (Map.Entry<String, IApi> value : registeredApis.entrySet()) {
            ILifecycle iLifecycle = (ILifecycle) value.getValue();
            if (iLifecycle != null) {
                iLifecycle.onDestroy();
            }
        }
        registeredApis.clear();
        // Pending calls are dropped without any result being reported to them.
        this.apiCallbacks.clear();
    }

    public void invoke(Event event, IReporter iReporter) {
        ICallback createCallback = createCallback(event, iReporter);
        // When no API is registered under the event's name, nothing is stored and no result is
        // ever sent.
        IApi iApi = FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().get(event.getName());
        if (iApi != null) {
            // Stored before invoking so that an API completing synchronously removes its own entry
            // instead of leaving a stale one.
            this.apiCallbacks.put(event, Pair.create(iApi, createCallback));
            iApi.invoke(event.getName(), event.getParam(), createCallback);
        }
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent intent) {
        for (Map.Entry<Event, Pair<IApi, ICallback>> value : this.apiCallbacks.entrySet()) {
            Pair pair = (Pair) value.getValue();
            IApi iApi = (IApi) pair.first;
            // Only APIs whose apis() is non-null get the result, and it goes once per pending
            // call, so an API with two pending calls sees it twice with different callbacks.
            if (!(iApi == null || iApi.apis() == null)) {
                iApi.onActivityResult(requestCode, resultCode, intent, (ICallback) pair.second);
            }
        }
    }

    public void notifyCreate() {
        // Copying the values into a LinkedHashSet means an instance registered under several names
        // gets onCreate once; the other lifecycle methods walk entries and notify it once per
        // name.
        for (IApi value : new LinkedHashSet<>(FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().values())) {
            ILifecycle iLifecycle = (ILifecycle) value;
            if (iLifecycle != null) {
                iLifecycle.onCreate();
            }
        }
    }

    public void notifyNewIntent(Intent intent) {
        for (Map.Entry<String, IApi> value : FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().entrySet()) {
            ILifecycle iLifecycle = (ILifecycle) value.getValue();
            if (iLifecycle != null) {
                iLifecycle.onNewIntent(intent);
            }
        }
    }

    public void pause() {
        for (Map.Entry<String, IApi> value : FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().entrySet()) {
            ILifecycle iLifecycle = (ILifecycle) value.getValue();
            if (iLifecycle != null) {
                iLifecycle.onPause();
            }
        }
    }

    public void resume() {
        for (Map.Entry<String, IApi> value : FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().entrySet()) {
            ILifecycle iLifecycle = (ILifecycle) value.getValue();
            if (iLifecycle != null) {
                iLifecycle.onResume();
            }
        }
    }
}
