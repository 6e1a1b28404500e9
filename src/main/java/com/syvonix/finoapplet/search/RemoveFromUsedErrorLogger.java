/*
 * Handles errors from the chain that reloads the used list after a used applet is removed. It
 * passes the Throwable to Log.Companion.e with the tag "AppletViewModel".
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class RemoveFromUsedErrorLogger<T> implements Consumer<Throwable> {
    public static final RemoveFromUsedErrorLogger INSTANCE = new RemoveFromUsedErrorLogger();

    RemoveFromUsedErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletViewModel";
        Log.Companion companion = Log.Companion;
        companion.e(tag, "removeAppletFromUsed", error);
    }
}
