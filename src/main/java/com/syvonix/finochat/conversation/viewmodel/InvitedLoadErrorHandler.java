package com.syvonix.finochat.conversation.viewmodel;

import n.b.k0.Consumer;

import org.gallarel.androidsdk.util.Log;

final class InvitedLoadErrorHandler<T> implements Consumer<Throwable> {
    public static final InvitedLoadErrorHandler INSTANCE = new InvitedLoadErrorHandler();

    @Override
    public final void accept(Throwable it) {
        Log.e("InvitedConversationsVM", "loadConversations : " + it.getLocalizedMessage());
    }

}
