/*
 * Handles errors from the remote applet search. It logs under the tag "AppletSearchViewModel", and
 * its single stateless INSTANCE is shared by every search subscription.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class SearchErrorLogger<T> implements Consumer<Throwable> {
    public static final SearchErrorLogger INSTANCE;

    static {
        SearchErrorLogger searchErrorLogger = new SearchErrorLogger();
        INSTANCE = searchErrorLogger;
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletSearchViewModel";
        Log.Companion companion = Log.Companion;
        // Only the message text is logged, not the Throwable itself. If the error has no localized
        // message, string concatenation appends "null".
        companion.e(tag, "searchAppletsByName : " + error.getLocalizedMessage());
    }
}
