/*
 * Backs a web-app search screen: search sends two app store requests for the same name text, posts
 * each list into its own LiveData, then zips them to set noResults. Past search terms live in
 * preferences through a PrefDelegate, and each history change is saved first and then republished
 * in reverse order through searchHistory. The app lists are delivered with postValue, while
 * noResults and searchHistory are set with setValue, so the history methods must run on the main
 * thread.
 */
package com.syvonix.finoapplet.search;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finoapplet.api.FinStoreApi;
import com.syvonix.finoapplet.api.FinStoreApiFactory;
import com.syvonix.finoapplet.model.FinStoreApp;
import com.syvonix.finochat.components.content.PrefDelegate;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import static com.syvonix.finoapplet.model.FinStoreAppKt.APP_TYPE_WEB;

public final class WebAppSearchViewModel extends AndroidViewModel {

    static {
        new Companion(null);
    }

    /**
     * The preference opens with the session manager's application context rather than the
     * Application passed in, under key webAppSearchHistory with an empty list as its default
     * argument.
     */
    public WebAppSearchViewModel(@NotNull Application context) {
        super(context);
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Context applicationContext = sessionManager.getApplicationContext();

        searchHistoryPref = new PrefDelegate<>(applicationContext, "webAppSearchHistory", CollectionsKt.emptyList(), null);
    }

    /**
     * Holds one property reference, for mSearchHistory; index 0 is passed with every getValue and
     * setValue call on searchHistoryPref.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection
            .mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebAppSearchViewModel.class), "mSearchHistory", "getMSearchHistory()Ljava/util/List;"))};

    // Search history persisted in preferences
    private final PrefDelegate<List<String>> searchHistoryPref;

    private final void saveHistory(List<String> histories) {
        searchHistoryPref.setValue(this, $$delegatedProperties[0], histories);
    }

    private final List<String> loadHistory() {
        return searchHistoryPref.getValue(this, $$delegatedProperties[0]);
    }

    private final MutableLiveData<Boolean> noResults = new MutableLiveData<>();

    private final MutableLiveData<List<String>> searchHistory = new MutableLiveData<>();

    /**
     * Takes the first request's list when inMyApps is true, while searchedOtherApps takes it
     * otherwise; myApps and otherApps below take the second request's list by the same flag.
     */
    private final MutableLiveData<List<FinStoreApp>> searchedMyApps =
            new MutableLiveData<>();

    private final MutableLiveData<List<FinStoreApp>> myApps =
            new MutableLiveData<>();

    private final MutableLiveData<List<FinStoreApp>> searchedOtherApps =
            new MutableLiveData<>();

    private final MutableLiveData<List<FinStoreApp>> otherApps =
            new MutableLiveData<>();

    /**
     * Only stored and returned here; search neither reads nor sets it.
     */
    @Nullable
    private String lastSearchText;

    @NotNull
    public final MutableLiveData<Boolean> getNoResults() {
        return noResults;
    }

    @NotNull
    public final MutableLiveData<List<String>> getSearchHistory() {
        return searchHistory;
    }

    @NotNull
    public final MutableLiveData<List<FinStoreApp>> getSearchedMyApps() {
        return searchedMyApps;
    }

    @NotNull
    public final MutableLiveData<List<FinStoreApp>> getMyApps() {
        return myApps;
    }

    @NotNull
    public final MutableLiveData<List<FinStoreApp>> getSearchedOtherApps() {
        return searchedOtherApps;
    }

    @NotNull
    public final MutableLiveData<List<FinStoreApp>> getOtherApps() {
        return otherApps;
    }

    @Nullable
    public final String getLastSearchText() {
        return lastSearchText;
    }

    public final void setLastSearchText(@Nullable String lastSearchText) {
        this.lastSearchText = lastSearchText;
    }

    public final void clearSearchHistory() {
        saveHistory(CollectionsKt.emptyList());
        publishHistory();
    }

    @SuppressLint("CheckResult")
    public final void search(boolean inMyApps, @NotNull String searchText) {
        JSONObject query = new JSONObject();
        try {
            query.put("appType", APP_TYPE_WEB);
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException, and rethrow lets it leave this
            // method unwrapped.
            throw rethrow(e);
        }
        // Both requests share the appType filter and these params, which send searchFields=name
        // and the raw searchText; empty text is not filtered out here.
        Map<String, String> params = MapsKt.mapOf(TuplesKt.to("searchFields", "name"), TuplesKt
                .to("searchText", searchText));

        FinStoreApi appletApi = FinStoreApiFactory.createFinStoreApi();

        String queryText = query.toString();
        // Differs from otherSearch in the true flag and its map step; with subscribeOn(io) it may
        // succeed off the main thread, so doOnSuccess uses postValue.
        Single<List<FinStoreApp>> mySearch = FinStoreApi.FinStoreApiDefaultImpls.getFinStoreApps(appletApi, null, null, queryText, true, 0,
                0, params, 51, null).subscribeOn(Schedulers.io()).map(SearchResponseToAppList.INSTANCE).doOnSuccess(
                new Consumer<List<FinStoreApp>>() {
                    @Override
                    public final void accept(List<FinStoreApp> apps) {
                        (inMyApps ? getSearchedMyApps() : getSearchedOtherApps()).postValue(apps);
                    }
                });

        FinStoreApi appletApi2 = FinStoreApiFactory.createFinStoreApi();

        String queryText2 = query.toString();
        // Same filter with the flag set to false; its list goes to myApps or otherApps, again by
        // postValue.
        Single<List<FinStoreApp>> otherSearch = FinStoreApi.FinStoreApiDefaultImpls.getFinStoreApps(appletApi2, null, null, queryText2,
                false, 0, 0, params, 59, null).subscribeOn(Schedulers.io())
                .map(ResponseToAppList.INSTANCE).
                doOnSuccess(
                        new Consumer<List<FinStoreApp>>() {
                            @Override
                            public final void accept(List<FinStoreApp> apps) {
                                (inMyApps ? getMyApps() : getOtherApps()).postValue(apps);
                            }
                        });

        // zipWith waits for both lists, and if either request fails the error consumer runs
        // instead; observeOn moves both consumers to the main thread so setValue is allowed.
        // Example: my=[] with all=[a] gives noResults false, and two empty lists give true.
        mySearch.zipWith(otherSearch, MyAndAllAppsZipper.INSTANCE).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<List<FinStoreApp>>>() {
                            @Override
                            public final void accept(List<List<FinStoreApp>> it) {
                                getNoResults().setValue((it.get(0) == null || it.get(0).isEmpty())
                                        && (it.get(1) == null || it.get(1).isEmpty()));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable it) {
                                // A failure is logged and reported as no results, but a list
                                // already posted by the other request is not cleared.
                                Log.Companion.e("WebAppSearchViewModel", "search : " + it.getLocalizedMessage());
                                getNoResults().setValue(true);
                            }
                        }
                );
    }

    public final void addToHistory(@NotNull String name) {
        // toMutableSet keeps insertion order and drops duplicates, so re-adding a term keeps its
        // old position. Example: [a, b] plus a stays [a, b] and publishes [b, a]; plus c becomes
        // [a, b, c] and publishes [c, b, a].
        Set<String> set = CollectionsKt.toMutableSet(loadHistory());
        set.add(name);
        saveHistory(CollectionsKt.toList(set));
        publishHistory();
    }

    public final void removeFromHistory(@NotNull String name) {
        List<String> list = CollectionsKt.toMutableList(loadHistory());
        // Removes only the first match and does nothing if the name is absent; the list is still
        // saved and published.
        list.remove(name);
        saveHistory(list);
        publishHistory();
    }

    public final void publishHistory() {
        // Reverses the stored order so the last-added term comes first.
        searchHistory.setValue(CollectionsKt.reversed(loadHistory()));
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates; the RuntimeException
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Holds no members; the static initializer only builds it through the marker constructor,
     * which delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
