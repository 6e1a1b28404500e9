/*
 * Drives the main conversation list and a live network-status flag. reportNetworkError reloads the
 * current session's summaries through CurrentRoomSummariesLoader and SummaryListMapper, skipping
 * the reload when the consult time is within the last two seconds, and sets the result on the
 * conversations LiveData. Network status reaches networkStatus either from a listener registered
 * with the network manager or from an on-demand query. unregisterNetworkListener removes whichever
 * listener the last registerNetworkListener call stored, so the two calls should be paired.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.CommonKt;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class NormalConversationsViewModel extends ConversationsViewModel {

    /**
     * Set by each registerNetworkListener call. A second call replaces the reference, so only the
     * newest listener can later be removed.
     */
    private INetworkManager.NetworkEventListener networkEventListener;
    @NotNull
    private final MutableLiveData<Boolean> networkStatus;

    static {
        new NormalConversationsViewModel.Companion();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void reportNetworkError() {
        // getConsultTime may return null, in which case the reload proceeds without the time
        // check.
        Number lastTime = CommonKt.getConsultTime();
        if (lastTime != null) {
            long consultTime = lastTime.longValue();
            long duration = System.currentTimeMillis() - consultTime;
            // Skip reloading within two seconds of the last consult time
            if (0L <= duration ? 2000 >= duration : false) {
                return;
            }

            Log.d("NormalConversationsVM", "duration " + duration);
        }

        Observable conversationModels = Observable.fromCallable((Callable)CurrentRoomSummariesLoader.INSTANCE).map((Function)SummaryListMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(conversationModels, "Observable.fromCallable \u2026      }\n                }");
        ReactiveXKt.asyncIO(conversationModels).subscribe(new Consumer<List<BaseModel>>() {
            @Override
            public final void accept(List<BaseModel> models) {
                // setValue is only valid on the main thread, so this consumer needs to run there.
                NormalConversationsViewModel.this.getConversations().setValue(models);
            }
        }, (Consumer) NormalLoadErrorHandler.INSTANCE);
    }

    public final void registerNetworkListener() {
        networkEventListener = (INetworkManager.NetworkEventListener) (new INetworkManager.NetworkEventListener() {
            @Override
            public final void onNetworkConnectionUpdate(boolean connected) {
                NormalConversationsViewModel.this.getNetworkStatus().postValue(Boolean.valueOf(connected));
            }
        });
        ServiceFactory.getInstance().getNetworkManager().addNetworkEventListener(this.networkEventListener);
    }

    public final void refreshNetworkStatus() {
        MutableLiveData<Boolean> status = this.networkStatus;
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        // Posts the network manager's current answer, so observers get a value even before any
        // connection change arrives.
        status.postValue(Boolean.valueOf(instance.getNetworkManager().isNetworkConnected()));
    }

    @NotNull
    public final MutableLiveData<Boolean> getNetworkStatus() {
        return this.networkStatus;
    }

    public final void unregisterNetworkListener() {
        ServiceFactory.getInstance().getNetworkManager().removeNetworkEventListener(this.networkEventListener);
    }

    public NormalConversationsViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.networkStatus = new MutableLiveData<>();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
