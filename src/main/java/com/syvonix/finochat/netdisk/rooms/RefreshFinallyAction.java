/*
 * Ends a refresh's loading indicator. After the local reload succeeds or fails, it posts false to
 * loading state, but only when that refresh was not silent.
 */
package com.syvonix.finochat.netdisk.rooms;

import io.reactivex.functions.Action;

final class RefreshFinallyAction implements Action {
    final RefreshTask task;

    @Override
    public final void run() {
        if (this.task.viewModel.getShowProgress()) {
            this.task.viewModel.getLoadingState().postValue(Boolean.valueOf(false));
        }
    }

    RefreshFinallyAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
