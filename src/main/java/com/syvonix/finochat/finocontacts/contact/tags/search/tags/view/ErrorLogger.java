/*
 * Logs any error from the initial load of all tags in TagsSearcherActivity, with "initData" as the
 * message, through one shared instance.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger instance;
    static {
        instance = new ErrorLogger();
    }
   
    @Override
    public final void accept(final Throwable it) {
        Log.e("TagsSearcherActivity", "initData", it);
    }
}
