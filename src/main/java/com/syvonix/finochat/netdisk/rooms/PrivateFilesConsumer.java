/*
 * Hands the private event list from the network call to DbApplyAction under the private space
 * type. Each event is applied before the success passes on.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.functions.Consumer;

final class PrivateFilesConsumer implements Consumer<List<SpaceFile>> {
    final DbApplyAction $applyAction;

    PrivateFilesConsumer(DbApplyAction dbApplyAction) {
        this.$applyAction = dbApplyAction;
    }

    @Override
    public final void accept(List<SpaceFile> list) {
        this.$applyAction.invoke(list, "private");
    }
}
