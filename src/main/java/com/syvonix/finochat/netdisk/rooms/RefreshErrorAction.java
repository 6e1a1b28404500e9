/*
 * Handles a failed reload from the local table. It logs the message, or an empty string when the
 * throwable or its message is null, and posts the throwable to the view model's error LiveData.
 */
package com.syvonix.finochat.netdisk.rooms;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class RefreshErrorAction implements Consumer<Throwable> {
    final RefreshTask task;

    @Override
    public final void accept(Throwable th) {
        String localizedMessage;
        if (th == null || (localizedMessage = th.getLocalizedMessage()) == null) {
            localizedMessage = "";
        }
        Log.e("FileViwModel", localizedMessage);
        this.task.viewModel.getError().postValue(th);
    }

    RefreshErrorAction(RefreshTask refreshTask) {
        this.task = refreshTask;
    }
}
