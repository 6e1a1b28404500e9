/*
 * Handles errors from the my-applets refresh chain. It passes the Throwable to Log.Companion.e
 * with the tag "AppletViewModel" and the label "getMyApplets".
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class GetMyAppletsErrorLogger<T> implements Consumer<Throwable> {
    public static final GetMyAppletsErrorLogger INSTANCE = new GetMyAppletsErrorLogger();

    GetMyAppletsErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletViewModel";
        Log.Companion companion = Log.Companion;
        companion.e(tag, "getMyApplets", error);
    }
}
