/*
 * Gives LivePagedListBuilder a new WalletDataSource each time it asks, since a data source serves
 * only one PagedList.
 */
package com.syvonix.finocustomerservice.wallet;

import androidx.paging.DataSource;

import com.syvonix.finocustomerservice.model.WorkOrder;

import org.jetbrains.annotations.NotNull;

public final class WalletDataSourceFactory extends DataSource.Factory<Long, WorkOrder> {
    @Override
    @NotNull
    public DataSource<Long, WorkOrder> create() {
        return new WalletDataSource();
    }
}
