/*
 * Creates a new SearchApi proxy from RetrofitUtil's Retrofit instance on each call, and also holds
 * the constant SEARCH_CONTACTS.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class SearchApiKt {
    @NotNull
    public static final SearchApi getSearchApi() {
        return RetrofitUtil.retrofit().create(SearchApi.class);
    }

    public static final int SEARCH_CONTACTS = 4;
}
