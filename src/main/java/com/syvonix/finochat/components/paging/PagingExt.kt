package com.syvonix.finochat.components.paging

import androidx.paging.DataSource

// The Kotlin form of DataSourceKt's function, as the Kotlin callers call it.

fun <Key, Value> dataSourceFactory(dataSource: () -> DataSource<Key, Value>): DataSource.Factory<Key, Value> =
    DataSourceKt.dataSourceFactory(dataSource)
