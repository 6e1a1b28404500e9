package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.model.FinStoreApp;
import com.syvonix.finoapplet.model.FinStoreAppResp;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless, so the single INSTANCE is shared.
 */
final class ResponseToAppList<T, R> implements Function<FinStoreAppResp, List<FinStoreApp>> {
    public static final ResponseToAppList INSTANCE = new ResponseToAppList();

    @Override
    public final List<FinStoreApp> apply(@NotNull FinStoreAppResp resp) {
        // The list is returned as is; a missing list is returned as empty.
        return resp.getList() != null ? resp.getList() : new java.util.ArrayList<FinStoreApp>();
    }
}
