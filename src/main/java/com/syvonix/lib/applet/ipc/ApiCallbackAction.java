/*
 * Captures one API result (state, data, code and the callback stub) for a FinAppProcess. When
 * invoked with an AppEventListener, it forwards them all to that listener's evaluateJavascript.
 * sendApiCallback builds it and dispatches it with the process as target, so it runs only for the
 * listener whose process id matches.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApiCallbackAction extends Lambda implements Function1 {

    final FinAppProcess finAppProcess;

    final String state;

    final String data;

    final int code;

    final IApiCallback.ApiCallbackStub apiCallback;

    ApiCallbackAction(FinAppProcess finAppProcess,
                      String state,
                      String data,
                      int code,
                      IApiCallback.ApiCallbackStub apiCallback) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.state = state;
        this.data = data;
        this.code = code;
        this.apiCallback = apiCallback;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.evaluateJavascript(this.finAppProcess, this.state, this.data, this.code, this.apiCallback);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        // Returns Unit because it is called through the generic Function1 interface, which needs
        // an Object result.
        return Unit.INSTANCE;
    }
}
