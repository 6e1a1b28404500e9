/*
 * Logs a failed conversation load under the NormalConversationsVM tag with the throwable's
 * localized message. Nothing is rethrown, and the conversations LiveData is left untouched.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class NormalLoadErrorHandler<T> implements Consumer<Throwable> {
    public static final NormalLoadErrorHandler INSTANCE = new NormalLoadErrorHandler();

    @Override
    public final void accept(Throwable it) {
        Log.e("NormalConversationsVM", "loadConversations : " + it.getLocalizedMessage());
    }

}
