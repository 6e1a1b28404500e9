package com.syvonix.finochat.netdisk.rooms;

import n.b.k0.Action;

final class RefreshFinallyAction implements Action {
    final RefreshTask task;

    @Override
    public final void run() {
        // Guarded by showProgress so a silent refresh never changes loadingState.
        if (this.task.viewModel.getShowProgress()) {
            this.task.viewModel.getLoadingState().a(Boolean.valueOf(false));
        }
    }

    RefreshFinallyAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
