/*
 * Feeds a room listing into DbDispatchAction under the room space type. Rows missing from the
 * listing are removed and the listed files saved before the success passes on.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.functions.Consumer;

final class RoomFilesConsumer implements Consumer<List<SpaceFile>> {
    final DbDispatchAction $dispatchAction;

    RoomFilesConsumer(DbDispatchAction dbDispatchAction) {
        this.$dispatchAction = dbDispatchAction;
    }

    @Override
    public final void accept(List<SpaceFile> list) {
        DbDispatchAction dbDispatchAction = this.$dispatchAction;
        dbDispatchAction.invoke(list, "room");
    }
}
