/*
 * Static RxJava helpers, written in Kotlin extension style, that decorate Single, Completable,
 * Flowable and Observable chains. They run work on the computation or IO scheduler and deliver
 * results on the Android main thread. They also bind a Single to a lifecycle and report loading
 * state through a boolean callback. The error helpers turn HTTP error bodies into CommonRsp
 * objects for callbacks. Each helper returns a new decorated stream, and nothing runs until the
 * caller subscribes. The onError variants all rely on throwable2CommonRsp, which parses the
 * Retrofit error body with the shared Gson instance.
 */
package com.syvonix.finochat.components.utils;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.CommonRsp;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscription;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.HttpException;
import retrofit2.Response;

import okhttp3.ResponseBody;

import java.util.concurrent.CancellationException;

public final class ReactiveXKt {
    /**
     * subscribeOn moves the subscription and the upstream work to the computation pool, and
     * observeOn hands the result to the main thread. Operators chained after this call therefore
     * run on the main thread, while those chained before it run on the computation pool.
     */
    @NotNull
    public static final <T> Single<T> asyncComputation(@NotNull Single<T> single) {
        Intrinsics.checkNotNullParameter(single, "$this$asyncComputation");
        Single<T> scheduled = single.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        // checkNotNullExpressionValue throws if the chain returned null; the string is only the
        // message used in that case.
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.c\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * Same scheduling as the Single version, applied to every emission of the Observable.
     */
    @NotNull
    public static final <T> Observable<T> asyncComputation(@NotNull Observable<T> observable) {
        Intrinsics.checkNotNullParameter(observable, "$this$asyncComputation");
        Observable<T> scheduled = observable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.c\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * The IO scheduler suits blocking work such as network or disk calls; the success or error
     * still arrives on the main thread.
     */
    @NotNull
    public static final <T> Single<T> asyncIO(@NotNull Single<T> single) {
        Intrinsics.checkNotNullParameter(single, "$this$asyncIO");
        Single<T> scheduled = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.i\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * Completable version: only the completion or error signal is moved to the main thread.
     */
    @NotNull
    public static final Completable asyncIO(@NotNull Completable completable) {
        Intrinsics.checkNotNullParameter(completable, "$this$asyncIO");
        Completable scheduled = completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.i\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * Flowable version; each item emitted on the IO pool is passed to the main thread through
     * observeOn.
     */
    @NotNull
    public static final <T> Flowable<T> asyncIO(@NotNull Flowable<T> flowable) {
        Intrinsics.checkNotNullParameter(flowable, "$this$asyncIO");
        Flowable<T> scheduled = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.i\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * Observable version of the IO-to-main-thread scheduling.
     */
    @NotNull
    public static final <T> Observable<T> asyncIO(@NotNull Observable<T> observable) {
        Intrinsics.checkNotNullParameter(observable, "$this$asyncIO");
        Observable<T> scheduled = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkNotNullExpressionValue(scheduled, "subscribeOn(Schedulers.i\u2026dSchedulers.mainThread())");
        return scheduled;
    }

    /**
     * Binds the Single to the provider's lifecycle through RxLifecycle, which ends the Single with
     * a CancellationException when the lifecycle ends. That exception is swapped for a Single that
     * never emits, so subscribers see neither success nor error after the lifecycle has ended. Any
     * other error is passed on unchanged as Single.error.
     */
    @NotNull
    public static final <T> Single<T> bindToLifecycleSafely(@NotNull Single<T> single, @NotNull LifecycleProvider<?> provider) {
        Intrinsics.checkNotNullParameter(single, "$this$bindToLifecycleSafely");
        Intrinsics.checkNotNullParameter(provider, "provider");
        Single<T> bound = RxlifecycleKt.bindToLifecycle(single, provider).onErrorResumeNext(new Function<Throwable, SingleSource<? extends T>>() {
            @Override
            @NotNull
            public final SingleSource<? extends T> apply(@NotNull Throwable it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // a cancelled lifecycle never emits instead of failing
                return it instanceof CancellationException ? Single.<T>never() : Single.<T>error(it);
            }
        });
        Intrinsics.checkNotNullExpressionValue(bound, "bindToLifecycle(provider\u2026se Single.error(it)\n    }");
        return bound;
    }

    /**
     * Adds a side effect that calls commonError only when the failure is an HTTP error whose body
     * parses into a CommonRsp with a non-null error. doOnError does not consume the error, so the
     * subscriber still receives it after the callback runs.
     */
    @NotNull
    public static final <T> Single<T> onError(@NotNull Single<T> single, @NotNull final Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkNotNullParameter(single, "$this$onError");
        Intrinsics.checkNotNullParameter(commonError, "commonError");
        Single<T> withHandler = single.doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkNotNullExpressionValue(throwable, "throwable");
                CommonRsp rsp;
                // Both checks matter. Non-HTTP errors, missing bodies and unparseable bodies give
                // null, and a parsed body with no error value is not reported.
                if ((rsp = ReactiveXKt.throwable2CommonRsp(throwable)) != null && rsp.getError() != null) {
                    commonError.invoke(rsp);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(withHandler, "doOnError { throwable ->\u2026        }\n        }\n    }");
        return withHandler;
    }

    /**
     * Completable version of the same CommonRsp error callback; the error still propagates.
     */
    @NotNull
    public static final Completable onError(@NotNull Completable completable, @NotNull final Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkNotNullParameter(completable, "$this$onError");
        Intrinsics.checkNotNullParameter(commonError, "commonError");
        Completable withHandler = completable.doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkNotNullExpressionValue(throwable, "throwable");
                CommonRsp rsp;
                if ((rsp = ReactiveXKt.throwable2CommonRsp(throwable)) != null && rsp.getError() != null) {
                    commonError.invoke(rsp);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(withHandler, "doOnError { throwable ->\u2026        }\n        }\n    }");
        return withHandler;
    }

    /**
     * Flowable version of the CommonRsp error callback, with the same null and error checks.
     */
    @NotNull
    public static final <T> Flowable<T> onError(@NotNull Flowable<T> flowable, @NotNull final Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkNotNullParameter(flowable, "$this$onError");
        Intrinsics.checkNotNullParameter(commonError, "commonError");
        Flowable<T> withHandler = flowable.doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkNotNullExpressionValue(throwable, "throwable");
                CommonRsp rsp;
                if ((rsp = ReactiveXKt.throwable2CommonRsp(throwable)) != null && rsp.getError() != null) {
                    commonError.invoke(rsp);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(withHandler, "doOnError { throwable ->\u2026        }\n        }\n    }");
        return withHandler;
    }

    /**
     * Observable version of the CommonRsp error callback, with the same null and error checks.
     */
    @NotNull
    public static final <T> Observable<T> onError(@NotNull Observable<T> observable, @NotNull final Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkNotNullParameter(observable, "$this$onError");
        Intrinsics.checkNotNullParameter(commonError, "commonError");
        Observable<T> withHandler = observable.doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkNotNullExpressionValue(throwable, "throwable");
                CommonRsp rsp;
                if ((rsp = ReactiveXKt.throwable2CommonRsp(throwable)) != null && rsp.getError() != null) {
                    commonError.invoke(rsp);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(withHandler, "doOnError { throwable ->\u2026        }\n        }\n    }");
        return withHandler;
    }

    /**
     * Calls error with the HttpException when the failure is one; any other throwable is ignored
     * by the callback. In both cases the error still reaches the subscriber.
     */
    @NotNull
    public static final <T> Single<T> onHttpError(@NotNull Single<T> single, @NotNull final Function1<? super HttpException, Unit> error) {
        Intrinsics.checkNotNullParameter(single, "$this$onHttpError");
        Intrinsics.checkNotNullParameter(error, "error");
        Single<T> withHandler = single.doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // A safe cast: a non-HTTP throwable becomes null here, so the callback is skipped.
                HttpException it = (HttpException)(throwable instanceof HttpException ? throwable : null);
                if (it != null) {
                    error.invoke(it);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(withHandler, "doOnError { throwable ->\u2026xception)?.apply(error) }");
        return withHandler;
    }

    /**
     * loading(true) runs when a subscriber subscribes, and loading(false) runs in doFinally after
     * success, error or disposal, so a loading indicator is cleared on every exit path. Each
     * subscription triggers its own true/false pair.
     */
    @NotNull
    public static final <T> Single<T> onLoading(@NotNull Single<T> single, @NotNull final Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkNotNullParameter(single, "$this$onLoading");
        Intrinsics.checkNotNullParameter(loading, "loading");
        Single<T> withLoading = single.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                loading.invoke(true);
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                loading.invoke(false);
            }
        });
        Intrinsics.checkNotNullExpressionValue(withLoading, "doOnSubscribe { loading(\u2026inally { loading(false) }");
        return withLoading;
    }

    /**
     * Completable version; loading(false) runs after completion, error or disposal.
     */
    @NotNull
    public static final Completable onLoading(@NotNull Completable completable, @NotNull final Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkNotNullParameter(completable, "$this$onLoading");
        Intrinsics.checkNotNullParameter(loading, "loading");
        Completable withLoading = completable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                loading.invoke(true);
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                loading.invoke(false);
            }
        });
        Intrinsics.checkNotNullExpressionValue(withLoading, "doOnSubscribe { loading(\u2026inally { loading(false) }");
        return withLoading;
    }

    /**
     * Flowable version of the loading callbacks.
     */
    @NotNull
    public static final <T> Flowable<T> onLoading(@NotNull Flowable<T> flowable, @NotNull final Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkNotNullParameter(flowable, "$this$onLoading");
        Intrinsics.checkNotNullParameter(loading, "loading");
        // Flowable's doOnSubscribe receives a Subscription rather than a Disposable, so the
        // consumer type differs from the other variants.
        Flowable<T> withLoading = flowable.doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public final void accept(Subscription subscription) {
                loading.invoke(true);
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                loading.invoke(false);
            }
        });
        Intrinsics.checkNotNullExpressionValue(withLoading, "doOnSubscribe { loading(\u2026inally { loading(false) }");
        return withLoading;
    }

    /**
     * Observable version of the loading callbacks, paired in the same way.
     */
    @NotNull
    public static final <T> Observable<T> onLoading(@NotNull Observable<T> observable, @NotNull final Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkNotNullParameter(observable, "$this$onLoading");
        Intrinsics.checkNotNullParameter(loading, "loading");
        Observable<T> withLoading = observable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                loading.invoke(true);
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                loading.invoke(false);
            }
        });
        Intrinsics.checkNotNullExpressionValue(withLoading, "doOnSubscribe { loading(\u2026inally { loading(false) }");
        return withLoading;
    }

    /**
     * Returns null unless e is an HttpException whose response has an error body. The body is read
     * as a character stream and parsed into CommonRsp by the shared Gson. Any exception while
     * reading or parsing also yields null, so callers only need a null check.
     */
    @Nullable
    public static final CommonRsp throwable2CommonRsp(@NotNull Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        ResponseBody errorBody;
        if ((((HttpException)(e instanceof HttpException ? e : null)))!=null) {
            Response response;
            if ((response = ((HttpException)(e instanceof HttpException ? e : null)).response()) != null && (errorBody = response.errorBody()) != null) {
                ResponseBody body = errorBody;

                try {
                    // A body that parses but lacks some fields gives a CommonRsp with those fields
                    // unset. onError then skips its callback when the error value is null.
                    return GsonKt.getGson().fromJson(body.charStream(), CommonRsp.class);
                } catch (Exception parseError) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

    }
}
