/*
 * Applet API that opens the personal detail screen and later answers the caller with whether the
 * profile changed. invoke stores the callback and starts PersonalDetailActivity. apis() subscribes
 * to the RxBus for ModifiedEvent; on the main thread, each event answers the stored callback with
 * a modified flag and then clears it. apis() must have been called for events to reach a callback.
 */
package com.syvonix.finocustomerservice.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finocustomerservice.mine.PersonalDetailActivity;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenPersonalCardApi extends BaseApi {
    /**
     * Holds the latest invoke's callback; a second invoke before an event replaces it, and the
     * first caller then gets no answer.
     */
    private ICallback pendingCallback;

    @Override
    @SuppressLint("CheckResult")
    @NotNull
    public String[] apis() {
        RxBus.INSTANCE.asObservable().filter(EventTypeFilter.INSTANCE).cast(ModifiedEvent.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModifiedEvent>() {
                    @Override
                    public final void accept(ModifiedEvent event) throws JSONException {
                        JSONObject result = new JSONObject();
                        result.put("modified", event.getModified());
                        ICallback callback = OpenPersonalCardApi.this.pendingCallback;
                        // An event that arrives with no pending callback is dropped.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        // Each card request is answered once
                        OpenPersonalCardApi.this.pendingCallback = null;
                    }
                });
        return new String[]{"openPersonalCard"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject params, @NotNull ICallback callback) {
        params.optString("staffId");
        boolean optBoolean = params.optBoolean("isAudit", false);
        this.pendingCallback = callback;
        Intent intent = new Intent(getContext(), PersonalDetailActivity.class);
        // Android requires NEW_TASK when an activity is started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (optBoolean) {
            intent.putExtra("isAudit", true);
        }
        getContext().startActivity(intent);
    }

    public OpenPersonalCardApi(@NotNull Context context) {
        super(context);
    }
}
