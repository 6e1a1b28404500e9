/*
 * Handles each later page of order records for the wallet paging source. It logs the page number
 * and the computed page count, then passes a non-empty page on with the next page key.
 */
package com.syvonix.finocustomerservice.wallet;

import androidx.paging.PageKeyedDataSource;

import com.syvonix.finochat.utils.Log;
import com.syvonix.finocustomerservice.model.OrderRecordRsp;

import io.reactivex.functions.Consumer;

final class AfterLoadConsumer<T> implements Consumer<OrderRecordRsp> {
    final PageKeyedDataSource.LoadParams params;
    final PageKeyedDataSource.LoadCallback callback;

    AfterLoadConsumer(PageKeyedDataSource.LoadParams params, PageKeyedDataSource.LoadCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(OrderRecordRsp rsp) {
        Log.Companion.e("WalletDataSource", String.valueOf(rsp.getCurrent()));
        Log.Companion.e("WalletDataSource", String.valueOf(rsp.getTotal() / this.params.requestedLoadSize));
        // A page is delivered only when it is non-empty and within the last page. For example,
        // total 45 with size 20 gives 45/20 + 1 = 3.
        if (rsp.getRecords() != null && !rsp.getRecords().isEmpty() && rsp.getCurrent() <= ((rsp.getTotal() / this.params.requestedLoadSize) + 1)) {
            this.callback.onResult(rsp.getRecords(), Long.valueOf(((Number) this.params.key).longValue() + 1));
        }
    }
}
