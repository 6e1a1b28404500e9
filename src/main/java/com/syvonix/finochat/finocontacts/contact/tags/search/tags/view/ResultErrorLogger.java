/*
 * Logs any error from the tag reload in TagsSearcherActivity.onActivityResult, with
 * "onActivityResult" as the message, through one shared instance.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ResultErrorLogger<T> implements Consumer<Throwable> {
    public static final ResultErrorLogger instance;
    static {
        instance = new ResultErrorLogger();
    }
    @Override
    public final void accept(final Throwable it) {
        Log.e("TagsSearcherActivity", "onActivityResult", it);
    }
}
