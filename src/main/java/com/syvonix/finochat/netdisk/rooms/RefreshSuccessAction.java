/*
 * Publishes the list reloaded from the local table to files. LiveData.setValue must run on the
 * main thread, so this consumer has to be delivered there.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.functions.Consumer;

final class RefreshSuccessAction implements Consumer<List<SpaceFile>> {
    final RefreshTask task;

    @Override
    public final void accept(List<SpaceFile> list) {
        this.task.viewModel.getFiles().setValue(list);
    }

    RefreshSuccessAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
