/*
 * Runs after the network fetch and its table write succeed. It ignores the fetched list and
 * reloads files from the table instead.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.functions.Consumer;

final class RetryAction implements Consumer<List<SpaceFile>> {
    final RefreshTask task;

    @Override
    public final void accept(List<SpaceFile> list) {
        this.task.invokeRefresh();
    }

    RetryAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
