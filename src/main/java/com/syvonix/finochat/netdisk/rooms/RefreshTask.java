package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.components.utils.ReactiveXKt;

import r.Unit;
import r.e0.c.Function0;
import r.e0.d.Lambda;

final class RefreshTask extends Lambda<Unit> implements Function0<Unit> {
    final FileViewModel viewModel;

    /**
     * Reloads files from the local store only; RefreshFinallyAction clears the loading flag and
     * RefreshErrorAction reports failures.
     */
    public final void invokeRefresh() {
        ReactiveXKt.asyncIO(FileViewModel.fileLoaderOf(this.viewModel)).a(new RefreshFinallyAction(this)).a(new RefreshSuccessAction(this), new RefreshErrorAction(this));
    }

    @Override
    public Unit invoke() {
        invokeRefresh();
        return Unit.INSTANCE;
    }

    RefreshTask(FileViewModel fileViewModel) {
        super(0);
        this.viewModel = fileViewModel;
    }
}
