/*
 * Logs a failed channel load under the ChannelConversationsViewModel tag and does nothing else. A
 * throwable with no message is logged as the text null.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class ChannelLoadErrorHandler<T> implements Consumer<Throwable> {
    public static final ChannelLoadErrorHandler INSTANCE = new ChannelLoadErrorHandler();

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("ChannelConversationsViewModel", "loadConversations : " + it.getLocalizedMessage());
    }

}
