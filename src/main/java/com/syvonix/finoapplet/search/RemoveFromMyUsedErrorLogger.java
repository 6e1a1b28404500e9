/*
 * Handles errors from the chain that cancels a "my" applet and then reloads the used list. It
 * passes the Throwable to Log.Companion.e with the tag "AppletViewModel".
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class RemoveFromMyUsedErrorLogger<T> implements Consumer<Throwable> {
    public static final RemoveFromMyUsedErrorLogger INSTANCE = new RemoveFromMyUsedErrorLogger();

    RemoveFromMyUsedErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        String tag = "AppletViewModel";
        Log.Companion companion = Log.Companion;
        companion.e(tag, "removeAppletFromMy", error);
    }
}
