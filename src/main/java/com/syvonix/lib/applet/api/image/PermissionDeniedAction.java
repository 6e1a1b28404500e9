/*
 * A no-argument Kotlin function used by saveImage as the permission-denied handler. Invoking it
 * reports failure through the wrapped callback and returns Unit.
 */
package com.syvonix.lib.applet.api.image;

import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PermissionDeniedAction extends Lambda implements Function0 {
    final ICallback callback;

    PermissionDeniedAction(ICallback callback) {
        // Arity 0 matches Function0.
        super(0);
        this.callback = callback;
    }

    public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
    }

    public final void execute() {
        callback.onFail();
    }
}
