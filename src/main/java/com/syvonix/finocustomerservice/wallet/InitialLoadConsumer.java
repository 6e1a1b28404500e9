/*
 * Delivers the first page of order records to the paging callback with no previous key and 2 as
 * the next page key, since the initial request asks for page 1.
 */
package com.syvonix.finocustomerservice.wallet;

import androidx.paging.PageKeyedDataSource;

import com.syvonix.finocustomerservice.model.OrderRecordRsp;

import io.reactivex.functions.Consumer;

final class InitialLoadConsumer<T> implements Consumer<OrderRecordRsp> {
    final PageKeyedDataSource.LoadInitialCallback callback;

    InitialLoadConsumer(PageKeyedDataSource.LoadInitialCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(OrderRecordRsp rsp) {
        if (rsp.getRecords() != null && !rsp.getRecords().isEmpty()) {
            this.callback.onResult(rsp.getRecords(), null, 2L);
        }
    }
}
