/*
 * Holds LiveData lists of "my" applets and used applets, and refreshes or edits them through an
 * AppletService that is resolved lazily. Each public operation builds an RxJava chain, sometimes a
 * removal followed by a reload, passes it through asyncIO and publishes the reloaded list on
 * success. Failures go to a stateless logger singleton for that operation. Used-applet reads are
 * synchronous service calls wrapped in Single.fromCallable, so they run only when the chain is
 * subscribed.
 */
package com.syvonix.finoapplet.search;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.components.utils.ReactiveXKt;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AppletViewModel extends AndroidViewModel {
    /**
     * This array has a single entry, the appletService property reference that getAppletService
     * looks up.
     */
    static final KProperty[] delegatedProperties;
    /**
     * The service is resolved on the first getAppletService call, not when the view model is
     * built.
     */
    private final Lazy appletServiceLazy = LazyKt.lazy(AppletServiceProvider.INSTANCE);

    @NotNull
    private final MutableLiveData<List<Applet>> myApplets = new MutableLiveData<>();

    @NotNull
    private final MutableLiveData<List<Applet>> usedApplets = new MutableLiveData<>();

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl appletService = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletViewModel.class), "appletService",
                "getAppletService()Lcom/syvonix/finoapplet/finoappletapi/AppletService;");
        Reflection.property1(appletService);
        properties[0] = appletService;
        delegatedProperties = properties;
        new Companion(null);
    }


    @SuppressLint({"CheckResult"})
    public final void removeAppletFromMy(@NotNull String id) {
        // andThen starts the reload only after the cancel completes. If the cancel fails, the
        // reload is skipped, myApplets keeps its old value and RemoveFromMyErrorLogger receives
        // the error.
        Single<List<Applet>> single = cancelMyApplet(id).andThen(loadMyApplets());
        ReactiveXKt.asyncIO(single).subscribe(new Consumer<List<Applet>>() {
            @Override
            public final void accept(List<Applet> list) {
                getMyApplets().setValue(list);
            }
        }, RemoveFromMyErrorLogger.INSTANCE);
    }


    @SuppressLint({"CheckResult"})
    public final void refreshUsedApplets() {
        // fromCallable defers the service read until subscription.
        Single<List<Applet>> single = Single.fromCallable(new Callable<List<Applet>>() {
            @Override
            @NotNull
            public final List<Applet> call() {
                return fetchUsedApplets();
            }
        });
        ReactiveXKt.asyncIO(single).subscribe(new Consumer<List<Applet>>() {
            @Override
            public final void accept(List<Applet> list) {
                getUsedApplets().setValue(list);
            }
        }, LoadUsedAppletsErrorLogger.INSTANCE);
    }

    @SuppressLint({"CheckResult"})
    public final void removeAppletFromUsed(@NotNull String appId) {
        // This removal is invoked directly, outside the Rx chain and before the reload Single is
        // built.
        getAppletService().removeUsedApplet(appId);
        Single<List<Applet>> single = Single.fromCallable(new Callable<List<Applet>>() {
            @Override
            @NotNull
            public final List<Applet> call() {
                return fetchUsedApplets();
            }
        });
        ReactiveXKt.asyncIO(single).subscribe(new Consumer<List<Applet>>() {
            @Override
            public final void accept(List<Applet> list) {
                getUsedApplets().setValue(list);
            }
        }, RemoveFromUsedErrorLogger.INSTANCE);
    }

    @SuppressLint({"CheckResult"})
    public final void refreshMyApplets() {
        ReactiveXKt.asyncIO(loadMyApplets()).subscribe(new Consumer<List<Applet>>() {
            @Override
            public final void accept(List<Applet> list) {
                getMyApplets().setValue(list);
            }
        }, GetMyAppletsErrorLogger.INSTANCE);
    }

    @SuppressLint({"CheckResult"})
    public final void removeAppletFromMyAndUsed(@NotNull String id) {
        // This path removes the applet from "my" and then reloads only the used list. myApplets is
        // not updated here and changes only when refreshMyApplets runs.
        Single<List<Applet>> single = cancelMyApplet(id).andThen(Single.fromCallable(new Callable<List<Applet>>() {
            @Override
            @NotNull
            public final List<Applet> call() {
                return fetchUsedApplets();
            }
        }));
        ReactiveXKt.asyncIO(single).subscribe(new Consumer<List<Applet>>() {
            @Override
            public final void accept(List<Applet> list) {
                getUsedApplets().setValue(list);
            }
        }, RemoveFromMyUsedErrorLogger.INSTANCE);
    }

    private final List<Applet> fetchUsedApplets() {
        return getAppletService().getUsedApplets();
    }

    private final Completable cancelMyApplet(String id) {
        return getAppletService().cancelAddToMyApplet(id);
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getMyApplets() {
        return myApplets;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getUsedApplets() {
        return usedApplets;
    }

    /**
     * Every service access goes through this lazy, so ARouter is asked at most once per view
     * model.
     */
    private final AppletService getAppletService() {
        Lazy lazy = this.appletServiceLazy;
        KProperty kProperty = delegatedProperties[0];
        return (AppletService) lazy.getValue();
    }

    private final Single<List<Applet>> loadMyApplets() {
        return getAppletService().getMyApplets();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * No work happens at construction, and both lists stay unset until a refresh or removal
     * publishes them.
     */
    public AppletViewModel(@NotNull Application context) {
        super(context);
    }
}
