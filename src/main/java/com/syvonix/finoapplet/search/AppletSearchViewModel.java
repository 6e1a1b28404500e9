/*
 * Backs an applet search screen. It matches applet names locally, queries the remote search
 * endpoint, and publishes each result set to its own LiveData. It also keeps a search history
 * persisted through a preferences delegate. Every history change is written with setSearchHistory
 * and then followed by refreshSearchHistory, so observers always get the stored list in reverse
 * order. The searchUsed flag chooses which pair of local and remote LiveData receives results, and
 * emptyState combines the local and remote outcomes.
 */
package com.syvonix.finoapplet.search;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finoapplet.api.AppletApi;
import com.syvonix.finoapplet.api.AppletUtils;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.model.Page;
import com.syvonix.finoapplet.model.Resp;
import com.syvonix.finochat.components.content.PrefDelegate;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class AppletSearchViewModel extends AndroidViewModel {
    /**
     * Index 0 holds the appletApiManager reference and index 1 holds searchHistory. The history
     * accessors pass index 1 to the delegate, so the order set in the static block must not
     * change.
     */
    static final KProperty[] delegatedProperties;

    @NotNull
    private final MutableLiveData<Boolean> emptyState;
    /**
     * This delegate stores the history list under the preferences key "appletSearchHistory" and
     * returns an empty list when nothing has been saved.
     */
    private final PrefDelegate searchHistory$delegate;

    @NotNull
    private final MutableLiveData<List<String>> searchHistoryLiveData;
    /**
     * This field is only stored and returned. searchApplets takes its query as an argument and
     * does not read it.
     */
    @Nullable
    private String searchText;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Property references handed to the delegates
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl appletApiManager = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletSearchViewModel.class), "appletApiManager",
                "getAppletApiManager()Lcom/syvonix/lib/applet/sdk/api/IAppletApiManager;");
        Reflection.property1(appletApiManager);
        properties[0] = appletApiManager;
        MutablePropertyReference1Impl searchHistory = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletSearchViewModel.class), "searchHistory", "getSearchHistory()Ljava/util/List;");
        Reflection.mutableProperty1(searchHistory);
        properties[1] = searchHistory;
        delegatedProperties = properties;
        new Companion(null);
    }

    private final List<String> getSearchHistory() {
        return (List) searchHistory$delegate.getValue(this, delegatedProperties[1]);
    }

    private final void setSearchHistory(List<String> list) {
        searchHistory$delegate.setValue(this, delegatedProperties[1], list);
    }


    /**
     * Kotlin's toMutableSet keeps insertion order, so a repeated name is not added again and stays
     * where it was. For example, stored [a, b] plus a stays [a, b] and is shown as [b, a].
     */
    public final void addSearchHistory(@NotNull String name) {
        Set history = CollectionsKt.toMutableSet(getSearchHistory());
        history.add(name);
        setSearchHistory(CollectionsKt.toList(history));
        refreshSearchHistory();
    }

    /**
     * This stores an empty list instead of removing the key, so later reads get an empty history.
     */
    public final void clearSearchHistory() {
        setSearchHistory(CollectionsKt.emptyList());
        refreshSearchHistory();
    }

    @NotNull
    public final MutableLiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getLocalMyApplets() {
        return localMyApplets;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getLocalUsedApplets() {
        return localUsedApplets;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getRemoteMyApplets() {
        return remoteMyApplets;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getRemoteUsedApplets() {
        return remoteUsedApplets;
    }

    @NotNull
    public final MutableLiveData<List<String>> getSearchHistoryLiveData() {
        return searchHistoryLiveData;
    }

    @Nullable
    public final String getSearchText() {
        return searchText;
    }

    public final void refreshSearchHistory() {
        MutableLiveData<List<String>> liveData = searchHistoryLiveData;
        // The stored list is kept oldest first, and reversing it puts the newest entry first for
        // display. For example, [a, b, c] is shown as [c, b, a].
        liveData.setValue(CollectionsKt.reversed(getSearchHistory()));
    }

    /**
     * Only the first equal entry is removed. A name that is not present leaves the list unchanged,
     * but the list is still written back and republished.
     */
    public final void removeSearchHistory(@NotNull String name) {
        List history = CollectionsKt.toMutableList((Collection) getSearchHistory());
        history.remove(name);
        setSearchHistory(history);
        refreshSearchHistory();
    }

    @SuppressLint({"CheckResult"})
    public final void searchApplets(boolean searchUsed, @NotNull String searchText) {
        // Local matches are drawn from the used-applet list of the AppletService found through
        // ARouter.
        List<Applet> usedApplets = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService.class).getUsedApplets();
        List<Applet> matches = new ArrayList<>();
        for (Applet applet : usedApplets) {
            // The match is a case-insensitive substring test, so "ma" matches "Email".
            if (StringsKt.contains(applet.getName(), searchText, true)) {
                matches.add(applet);
            }
        }
        (searchUsed ? localUsedApplets : localMyApplets).setValue(matches);

        // Mask 6 replaces the 0, 0 page arguments with page 1 and size Integer.MAX_VALUE, so every
        // remote match arrives in one response. On failure SearchErrorLogger receives the error,
        // and neither the remote LiveData nor emptyState is updated.
        ReactiveXKt.asyncIO(AppletApi.AppletApiDefaultImpls.searchApplet(AppletUtils.getApiService(), searchText, 0, 0, 6, null)).subscribe(new Consumer<Resp<Page<Applet>>>() {
            @Override
            public final void accept(Resp<Page<Applet>> resp) {
                List<Applet> list = resp.getData().getList();

                if (searchUsed) {
                    getRemoteUsedApplets().setValue(list);
                } else {
                    getRemoteMyApplets().setValue(list);
                }
                // Empty only when neither the local nor the remote search found anything
                getEmptyState().setValue((matches == null || matches.isEmpty()) && (list == null || list.isEmpty()));
            }
        }, SearchErrorLogger.INSTANCE);

    }

    public final void setSearchText(@Nullable String searchText) {
        this.searchText = searchText;
    }

    private final MutableLiveData<List<Applet>> localUsedApplets;
    private final MutableLiveData<List<Applet>> remoteUsedApplets;
    private final MutableLiveData<List<Applet>> localMyApplets;
    private final MutableLiveData<List<Applet>> remoteMyApplets;

    /**
     * The history delegate uses the application context from the session manager, not the
     * Application passed to this constructor.
     */
    public AppletSearchViewModel(@NotNull Application context) {
        super(context);
        // The api manager delegate is created but never read
        LazyKt.lazy(AppletApiManagerGetter.INSTANCE);
        Context applicationContext;
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        applicationContext = sessionManager.getApplicationContext();
        List list = CollectionsKt.emptyList();
        searchHistory$delegate = new PrefDelegate<>(applicationContext, "appletSearchHistory", list, null);

        // Each LiveData starts with no value until the first search or history refresh sets one.
        emptyState = new MutableLiveData<>();
        searchHistoryLiveData = new MutableLiveData<>();
        localUsedApplets = new MutableLiveData<>();
        remoteUsedApplets = new MutableLiveData<>();
        localMyApplets = new MutableLiveData<>();
        remoteMyApplets = new MutableLiveData<>();
    }


}
