/*
 * Handles errors from the chain that cancels a "my" applet and reloads that list. It passes the
 * Throwable to Log.Companion.e with the tag "AppletViewModel".
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class RemoveFromMyErrorLogger<T> implements Consumer<Throwable> {
    public static final RemoveFromMyErrorLogger INSTANCE = new RemoveFromMyErrorLogger();

    RemoveFromMyErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletViewModel";
        Log.Companion companion = Log.Companion;
        companion.e(tag, "removeAppletFromMy", error);
    }
}
