/*
 * Handles errors from the used-applets refresh chain. It passes the Throwable to Log.Companion.e
 * with the tag "AppletViewModel" and the label "loadUsedApplets".
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class LoadUsedAppletsErrorLogger<T> implements Consumer<Throwable> {
    public static final LoadUsedAppletsErrorLogger INSTANCE = new LoadUsedAppletsErrorLogger();

    LoadUsedAppletsErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletViewModel";
        Log.Companion companion = Log.Companion;
        companion.e(tag, "loadUsedApplets", error);
    }

}
