/*
 * Runs one broadcast over the service's RemoteCallbackList, applying a stored action to its
 * listeners. With a null process, the action goes to every listener in list order. With a process,
 * it goes only to the first listener whose getProcessId equals that process's id, and the loop
 * stops there. FinAppAIDLService calls runCallbacks directly and reuses the same instance for its
 * delayed retry.
 */
package com.syvonix.lib.applet.ipc;

import android.os.IInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RemoteCallbacksRunner extends Lambda implements Function0 {
    final FinAppProcess finAppProcess;

    final Function1 action;

    final FinAppAIDLService service;

    RemoteCallbacksRunner(FinAppAIDLService service,
                      FinAppProcess finAppProcess,
                          Function1 action) {
        super(0);
        this.service = service;
        this.finAppProcess = finAppProcess;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        runCallbacks();
        return Unit.INSTANCE;
    }

    public final void runCallbacks() {
        int i = 0;
        // beginBroadcast snapshots the registered listeners and returns their count. With zero,
        // the loop is skipped and the broadcast is just closed.
        int count = FinAppAIDLService.getCallbackList(service).beginBroadcast();

        try {
            // Without a process every callback is notified; otherwise only the one whose process id matches.
            for (i = 0; i < count; ++i) {
                if (finAppProcess == null) {
                    Function1 handler = action;
                    IInterface item = FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                    Intrinsics.checkExpressionValueIsNotNull(item, "callbackList.getBroadcastItem(i)");
                    handler.invoke(item);
                } else {
                    Object itemSetCall = FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                    AppEventListener callback = (AppEventListener) (itemSetCall);

                    Intrinsics.checkExpressionValueIsNotNull(callback, "callback");
                    // Example: listeners with ids 10, 42, 42 and target 42. Index 0 is skipped,
                    // the action runs at index 1, and the break means index 2 is never called.
                    if (callback.getProcessId() == finAppProcess.getProcessId()) {
                        Function1 handler = action;
                        // Fetches the same item at index i again, already held as callback.
                        IInterface item = FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                        Intrinsics.checkExpressionValueIsNotNull(item, "callbackList.getBroadcastItem(i)");
                        handler.invoke(item);
                        break;
                    }
                }
            }
        } finally {
            // Closes the broadcast even after an exception, so the next beginBroadcast, such as
            // the 500 ms retry, does not throw IllegalStateException.
            FinAppAIDLService.getCallbackList(service).finishBroadcast();
        }
    }
}
