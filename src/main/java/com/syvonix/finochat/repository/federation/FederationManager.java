/*
 * Keeps a process-wide list of federations fetched from the API and maps user IDs to federation
 * display names. load() starts an asynchronous fetch on the io scheduler after cancelling any
 * fetch still running, and its success callback swaps the whole list into the volatile
 * federationList field. getList() and getName() read that field once into a local, so each call
 * works on one consistent list. Until a fetch succeeds, getList() returns a shared empty list and
 * getName() returns the caller's default.
 */
package com.syvonix.finochat.repository.federation;

import com.syvonix.finochat.model.federation.Federation;
import com.syvonix.finochat.model.federation.FederationResp;
import com.syvonix.finochat.rest.ApiServiceKt;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FederationManager {

    private FederationManager() {

    }

    public static final FederationManager INSTANCE = new FederationManager();

    /**
     * Only ever replaced as a whole by the success callback; volatile so readers on other threads
     * see the list set by the io-thread callback.
     */
    @Nullable
    static volatile ArrayList<Federation> federationList;
    @NotNull
    private static final ArrayList<Federation> emptyList = new ArrayList<>();

    @NotNull
    public final ArrayList<Federation> getList() {
        final ArrayList<Federation> list = federationList;
        // An empty fetched list is treated like no list, so callers get the shared emptyList in
        // both cases.
        return (list == null || list.isEmpty()) ? emptyList : list;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @NotNull
    public final String getName(@NotNull String userId, @NotNull String defString) {
        final ArrayList<Federation> list = federationList;
        if (null == list) {
            return defString;
        } else {
            // Compare the part after ':' with each federation's domain
            String domain = StringsKt.substringAfter(userId, ':', userId);
            // For "@user:host" the domain is "host"; an ID with no ':' is compared whole, and a
            // blank domain such as from "@user:" returns defString.
            if (StringsKt.isBlank((CharSequence) domain)) {
                return defString;
            }

            for (Federation federation : list) {
                if (Intrinsics.areEqual(domain, federation.domain)) {
                    // The first matching domain wins, and its name gets an '@' prefix.
                    return "@" + federation.name;
                }
            }
            return defString;
        }
    }

    public final void load() {
        // Cancels a fetch still in flight so only the latest request can write federationList.
        if (disposable != null && !disposable.isDisposed()) {
            Disposable current = disposable;
            if (current != null) {
                current.dispose();
            }
        }
        disposable = ApiServiceKt.getApiService().getFederationName().subscribeOn(Schedulers.io()).subscribe(new Consumer<FederationResp>() {
            @Override
            public void accept(FederationResp response) {
                final ArrayList<Federation> list = response.config;
                // A missing config is stored as an empty list, which getList() still reports as
                // emptyList.
                federationList = null == list ? new ArrayList<>() : list;
                disposable = null;

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

                Log.Companion companion = Log.Companion;
                companion.e("FederationManager", "inti", throwable);
                // On failure any earlier list is kept, and clearing disposable means the next
                // load() has nothing to cancel.
                disposable = null;

            }
        });
    }

    /**
     * Handle of the pending fetch, or null when none is running; both callbacks reset it.
     */
    @Nullable
    static Disposable disposable;

}
