/*
 * Lets an applet choose a place in LocationActivity and get back its name, address and
 * coordinates. invoke stores the callback in a field and starts the picker. The chosen place does
 * not come back as an activity result: it arrives as a LocationEvent on the shared EventBus.
 * apis() subscribes to that event, so a place is only delivered after apis() has run, and each
 * call to apis() adds one more subscription. The subscriber answers the stored callback with JSON,
 * or with onFail when no place came or the JSON could not be built.
 */
package com.syvonix.mop.plugins.apis.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.mop.plugins.events.EventBus;
import com.syvonix.mop.plugins.events.LocationEvent;
import com.syvonix.mop.plugins.modules.location.LocationActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class LocationPlugin extends BaseApi {

    /**
     * This holds the callback of the latest chooseLocation request. Each launch overwrites it, and
     * the bus subscriber reads it, so only the most recent request gets an answer.
     */
    private ICallback callback;

    public LocationPlugin(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("CheckResult")
    @NotNull
    public String[] apis() {
        // The bus carries every kind of event, so the filter keeps only LocationEvent before the
        // cast.
        EventBus.instance.getObservable().filter(new Predicate<Object>() {
            @Override
            public final boolean test(@NotNull Object it) {
                return it instanceof LocationEvent;
            }
        }).cast(LocationEvent.class).subscribe(new Consumer<LocationEvent>() {
            @Override
            public final void accept(LocationEvent event) {
                ICallback callback;
                if (event == null) {
                    callback = LocationPlugin.this.callback;
                    if (callback == null) {
                        return;
                    }
                } else {
                    // A null place means nothing was chosen, and it falls through to onFail below.
                    LocationActivity.PlaceInfo location = event.getLocation();
                    if (location == null) {
                        callback = LocationPlugin.this.callback;
                        if (callback == null) {
                            return;
                        }
                    } else {
                        // If building the JSON throws, the error is logged and the request is
                        // answered with onFail.
                        try {
                            JSONObject json = new JSONObject().put("name", location.getName())
                                    .put("address", location.getAddress())
                                    .put("latitude", location.getLatitude())
                                    .put("longitude", location.getLongitude());
                            // The field is read when the answer is sent; if no picker was ever
                            // started, the place is dropped without any answer.
                            ICallback currentCallback = LocationPlugin.this.callback;
                            if (currentCallback != null) {
                                currentCallback.onSuccess(json);
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback = LocationPlugin.this.callback;
                            if (callback == null) {
                                return;
                            }
                        }
                    }
                }
                // This is reached for a missing event, a missing place or a failed JSON build, and
                // only when a callback is stored.
                callback.onFail();
            }
        });
        return new String[]{"chooseLocation"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case "chooseLocation":
                launchPicker(callback);
                break;
            default:
                break;
        }
    }

    private void launchPicker(ICallback callback) {
        // The callback is stored before the picker starts, so it is already in place when the
        // subscriber receives the event.
        this.callback = callback;
        Intent intent = LocationActivity.Companion.createIntent();
        // setClass sends the intent to LocationActivity in this app, whatever createIntent set as
        // its target.
        intent.setClass(getContext(), LocationActivity.class);
        // Starting an activity from a non-activity context requires a new task
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
