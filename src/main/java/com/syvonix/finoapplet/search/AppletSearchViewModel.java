package com.syvonix.finoapplet.search;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.x;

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

import n.b.k0.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.LazyKt;
import r.e0.d.DefaultConstructorMarker;
import r.e0.d.MutablePropertyReference1Impl;
import r.e0.d.PropertyReference1Impl;
import r.e0.d.Reflection;
import r.i0.KProperty;
import r.k0.StringsKt;
import r.z.CollectionsKt;

/**
 * Holds the search screen state: persisted history, local matches from used applets, remote search
 * results and an empty flag.
 */
public final class AppletSearchViewModel extends AndroidViewModel {
    /**
     * Index 0 is appletApiManager and index 1 is searchHistory. The history accessors read index
     * 1, so the order must stay as built in the static block.
     */
    static final KProperty[] delegatedProperties;

    @NotNull
    private final x<Boolean> emptyState;
    private final PrefDelegate searchHistory$delegate;

    @NotNull
    private final x<List<String>> searchHistoryLiveData;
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
     * The history passes through a Set, so adding a name that is already there leaves a single
     * entry.
     */
    public final void addSearchHistory(@NotNull String name) {
        Set history = CollectionsKt.o(getSearchHistory());
        history.add(name);
        setSearchHistory(CollectionsKt.m(history));
        // Observers see the stored history only after this refresh.
        refreshSearchHistory();
    }

    public final void clearSearchHistory() {
        setSearchHistory(CollectionsKt.emptyList());
        refreshSearchHistory();
    }

    @NotNull
    public final x<Boolean> getEmptyState() {
        return emptyState;
    }

    @NotNull
    public final x<List<Applet>> getLocalMyApplets() {
        return localMyApplets;
    }

    @NotNull
    public final x<List<Applet>> getLocalUsedApplets() {
        return localUsedApplets;
    }

    @NotNull
    public final x<List<Applet>> getRemoteMyApplets() {
        return remoteMyApplets;
    }

    @NotNull
    public final x<List<Applet>> getRemoteUsedApplets() {
        return remoteUsedApplets;
    }

    @NotNull
    public final x<List<String>> getSearchHistoryLiveData() {
        return searchHistoryLiveData;
    }

    @Nullable
    public final String getSearchText() {
        return searchText;
    }

    /**
     * Reads the stored history again rather than keeping an in-memory copy.
     */
    public final void refreshSearchHistory() {
        x<List<String>> liveData = searchHistoryLiveData;
        liveData.b(CollectionsKt.i(getSearchHistory()));
    }

    public final void removeSearchHistory(@NotNull String name) {
        List history = CollectionsKt.toMutableList((Collection) getSearchHistory());
        // List.remove(Object) drops only the first equal entry; addSearchHistory keeps entries
        // unique.
        history.remove(name);
        setSearchHistory(history);
        refreshSearchHistory();
    }

    @SuppressLint({"CheckResult"})
    public final void searchApplets(boolean searchUsed, @NotNull String searchText) {
        List<Applet> usedApplets = m.a.a.a.d.a.b().a(AppletService.class).getUsedApplets();
        List<Applet> matches = new ArrayList<>();
        for (Applet applet : usedApplets) {
            if (StringsKt.a(applet.getName(), searchText, true)) {
                matches.add(applet);
            }
        }
        (searchUsed ? localUsedApplets : localMyApplets).b(matches);

        // Mask 6 overrides the 0, 0 passed here, so the request asks for page 1 with pageSize
        // Integer.MAX_VALUE.
        ReactiveXKt.asyncIO(AppletApi.AppletApiDefaultImpls.searchApplet(AppletUtils.getApiService(), searchText, 0, 0, 6, null)).subscribe(new Consumer<Resp<Page<Applet>>>() {
            @Override
            public final void accept(Resp<Page<Applet>> resp) {
                // The remote list may be null; the empty check below treats null as empty.
                List<Applet> list = resp.getData().getList();

                if (searchUsed) {
                    getRemoteUsedApplets().b(list);
                } else {
                    getRemoteMyApplets().b(list);
                }
                // Empty only when neither the local nor the remote search found anything
                getEmptyState().b((matches == null || matches.isEmpty()) && (list == null || list.isEmpty()));
            }
        }, SearchErrorLogger.INSTANCE);

    }

    public final void setSearchText(@Nullable String searchText) {
        this.searchText = searchText;
    }

    private final x<List<Applet>> localUsedApplets;
    private final x<List<Applet>> remoteUsedApplets;
    private final x<List<Applet>> localMyApplets;
    private final x<List<Applet>> remoteMyApplets;

    /**
     * The history preference uses the session manager's application context, not the Application
     * passed in.
     */
    public AppletSearchViewModel(@NotNull Application context) {
        super(context);
        // The api manager delegate is created but never read
        LazyKt.lazy(AppletApiManagerGetter.INSTANCE);
        Context applicationContext;
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        applicationContext = sessionManager.getApplicationContext();
        List list = CollectionsKt.emptyList();
        // Stored under "appletSearchHistory", with an empty list as default until the first save.
        searchHistory$delegate = new PrefDelegate<>(applicationContext, "appletSearchHistory", list, null);

        emptyState = new x<>();
        searchHistoryLiveData = new x<>();
        localUsedApplets = new x<>();
        remoteUsedApplets = new x<>();
        localMyApplets = new x<>();
        remoteMyApplets = new x<>();
    }


}
