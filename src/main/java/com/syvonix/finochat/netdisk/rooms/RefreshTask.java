/*
 * Reloads the screen's list from the local table. It subscribes to the view model's file loader
 * through asyncIO, publishes the result or the error, and clears loading state in doFinally. The
 * network success and failure paths of refresh both call invokeRefresh.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.components.utils.ReactiveXKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RefreshTask extends Lambda<Unit> implements Function0<Unit> {
    final FileViewModel viewModel;

    public final void invokeRefresh() {
        ReactiveXKt.asyncIO(FileViewModel.fileLoaderOf(this.viewModel)).doFinally(new RefreshFinallyAction(this)).subscribe(new RefreshSuccessAction(this), new RefreshErrorAction(this));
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
