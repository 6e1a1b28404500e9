/*
 * Supplies order integral records page by page to the Paging library, keyed by page number.
 * loadInitial fetches page 1, and InitialLoadConsumer answers with 2 as the next key. Each
 * loadAfter fetches the page named by its key, and AfterLoadConsumer answers with that key plus
 * one. Failures go to the two error consumers, which only log, and paging runs forward only.
 */
package com.syvonix.finocustomerservice.wallet;

import androidx.paging.PageKeyedDataSource;

import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.WorkOrder;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class WalletDataSource extends PageKeyedDataSource<Long, WorkOrder> {

    static {
        new Companion(null);
    }

    @Override
    public void loadInitial(@NotNull PageKeyedDataSource.LoadInitialParams<Long> params, @NotNull PageKeyedDataSource.LoadInitialCallback<Long, WorkOrder> callback) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The size sent is the requested load size, so the paged list config decides how many
        // records page 1 holds.
        Disposable disposable = CustomerServiceApi.OrderApi.orderIntegralRecord(PosterApiKt.providePosterApi(), null, 0, 0, null, 1, params.requestedLoadSize, null, null, 207, null).subscribe(new InitialLoadConsumer(callback), InitialLoadErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.orderIntegralRe…G, it.localizedMessage) }");
    }

    @Override
    public void loadAfter(@NotNull PageKeyedDataSource.LoadParams<Long> params, @NotNull PageKeyedDataSource.LoadCallback<Long, WorkOrder> callback) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The Long key is narrowed to int for the request; AfterLoadConsumer derives the following
        // key from the same params.
        Disposable disposable = CustomerServiceApi.OrderApi.orderIntegralRecord(PosterApiKt.providePosterApi(), null, 0, 0, null, (int) params.key.longValue(), params.requestedLoadSize, null, null, 207, null).subscribe(new AfterLoadConsumer(params, callback), AfterLoadErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.orderIntegralRe…G, it.localizedMessage) }");
    }

    /**
     * No request is made and the callback is never called, so no pages before page 1 are ever
     * loaded.
     */
    @Override
    public void loadBefore(@NotNull PageKeyedDataSource.LoadParams<Long> params, @NotNull PageKeyedDataSource.LoadCallback<Long, WorkOrder> callback) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
