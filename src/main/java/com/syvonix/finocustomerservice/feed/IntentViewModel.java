/*
 * Loads two separate lists, intention notices and intents, each into its own LiveData of Resource.
 * Both loaders share a shape: request on the IO scheduler, map a CommonRsp error to Resource.Error
 * through a small inner Function1, post Resource.Success with the list, and pass thrown errors to
 * a logging handler that posts nothing. Neither keeps a loading flag or paging, so repeated calls
 * just run more requests. Every subscription is held in one CompositeDisposable that onCleared
 * disposes.
 */
package com.syvonix.finocustomerservice.feed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.IntentNotice;
import com.syvonix.finocustomerservice.model.Intention;
import com.syvonix.finocustomerservice.model.Resource;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IntentViewModel extends ViewModel {
    /**
     * Holds the subscriptions of both loaders so onCleared can cancel any still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NotNull
    private final MutableLiveData<Resource<List<IntentNotice>>> intentNotices;

    @NotNull
    private final MutableLiveData<Resource<List<Intention>>> intents;

    static {
        new Companion(null);
    }

    @NotNull
    public final MutableLiveData<Resource<List<IntentNotice>>> getIntentNotices() {
        return intentNotices;
    }

    @NotNull
    public final MutableLiveData<Resource<List<Intention>>> getIntents() {
        return intents;
    }

    public final void loadIntentNotices() {
        final CustomerServiceApi orderApi = PosterApiKt.providePosterApi();
        final Disposable disposable = ReactiveXKt.onError(
                ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.intentionNotice(orderApi, null, 1, null)),
                new NoticesError())
                .subscribe(new Consumer<List<? extends IntentNotice>>() {
                    @Override
                    public final void accept(List<? extends IntentNotice> it) {
                        // The list is wrapped as given, so an empty list is still a Success.
                        intentNotices.postValue(new Resource.Success(it));
                    }
                }, IntentNoticesErrorHandler.instance);
        // Without adding it here, a request still running after onCleared could post to this
        // LiveData.
        disposables.add(disposable);
    }

    public final void loadIntents() {
        final CustomerServiceApi orderApi = PosterApiKt.providePosterApi();
        final Disposable disposable = ReactiveXKt.onError(
                ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.intents(orderApi, null, 1, null)),
                new IntentsError())
                .subscribe(new Consumer<List<? extends Intention>>() {
                    @Override
                    public final void accept(List<? extends Intention> it) {
                        intents.postValue(new Resource.Success(it));
                    }
                }, IntentsErrorHandler.instance);
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing here cancels both kinds of pending request when the ViewModel is destroyed.
        disposables.dispose();
    }

    public IntentViewModel() {
        // Both LiveData objects are made here, before any load can post to them.
        this.intentNotices = new MutableLiveData<>();
        this.intents = new MutableLiveData<>();
    }

    /**
     * Arity 1 matches the one CommonRsp argument; invoke casts its input, so anything else throws
     * ClassCastException.
     */
    private final class NoticesError extends Lambda implements Function1 {
        NoticesError() {
            super(1);
        }

        void onError(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // The error message goes in with null data, so observers get no stale list alongside
            // it.
            intentNotices.postValue(new Resource.Error(it.getError(), null));
        }

        @Override
        public Object invoke(Object o) {
            onError((CommonRsp) o);
            return Unit.INSTANCE;
        }

    };

    /**
     * Same as NoticesError but targets the intents LiveData through its getter.
     */
    private final class IntentsError extends Lambda implements Function1 {
        IntentsError() {
            super(1);
        }

        void onError(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // The error message is posted with null data.
            getIntents().postValue(new Resource.Error(it.getError(), null));
        }

        @Override
        public Object invoke(Object o) {
            onError((CommonRsp) o);
            return Unit.INSTANCE;
        }

    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
