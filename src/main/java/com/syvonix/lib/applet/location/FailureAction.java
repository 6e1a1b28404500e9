/*
 * Zero-argument function object that calls the wrapped callback's onFailure and returns Unit when
 * invoked. LocationHelper passes it to PermissionUtils.checkPermissions alongside DenyAction,
 * which does the same thing.
 */
package com.syvonix.lib.applet.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FailureAction extends Lambda implements Function0 {
    final LocationCallback callback;

    FailureAction(LocationCallback callback) {
        super(0);
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        this.notifyFailure();
        return Unit.INSTANCE;
    }

    public final void notifyFailure() {
        callback.onFailure();
    }
}
