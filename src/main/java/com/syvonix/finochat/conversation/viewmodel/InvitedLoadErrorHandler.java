/*
 * Logs a failed invitation load under the InvitedConversationsVM tag with the throwable's
 * localized message. Nothing is rethrown.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class InvitedLoadErrorHandler<T> implements Consumer<Throwable> {
    public static final InvitedLoadErrorHandler INSTANCE = new InvitedLoadErrorHandler();

    @Override
    public final void accept(Throwable it) {
        Log.e("InvitedConversationsVM", "loadConversations : " + it.getLocalizedMessage());
    }

}
