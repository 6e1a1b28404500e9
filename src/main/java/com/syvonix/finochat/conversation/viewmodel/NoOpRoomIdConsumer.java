/*
 * Success handler that ignores the RoomId result; rejectInvitation uses it because it reports only
 * failures.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.model.contact.RoomId;

import io.reactivex.functions.Consumer;

final class NoOpRoomIdConsumer<T> implements Consumer<RoomId> {

    public static final NoOpRoomIdConsumer INSTANCE = new NoOpRoomIdConsumer();

    @Override
    public final void accept(RoomId it) {
    }
}
