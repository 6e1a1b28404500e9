package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import n.b.k0.Consumer;

final class RefreshSuccessAction implements Consumer<List<SpaceFile>> {
    final RefreshTask task;

    @Override
    public final void accept(List<SpaceFile> list) {
        // Receives the list read from the local store, not the remote reply.
        this.task.viewModel.getFiles().b(list);
    }

    RefreshSuccessAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
