/*
 * Feeds a public listing into DbDispatchAction under the public space type. Stale local rows are
 * unpublished or removed, and the listed files saved, before the success passes on.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.functions.Consumer;

final class PublicFilesConsumer implements Consumer<List<SpaceFile>> {
    final DbDispatchAction $dispatchAction;

    PublicFilesConsumer(DbDispatchAction dbDispatchAction) {
        this.$dispatchAction = dbDispatchAction;
    }

    @Override
    public final void accept(List<SpaceFile> list) {
        DbDispatchAction dbDispatchAction = this.$dispatchAction;
        dbDispatchAction.invoke(list, "public");
    }
}
