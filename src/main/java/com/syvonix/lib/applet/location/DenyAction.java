/*
 * Zero-argument function object that forwards its invocation to the wrapped callback's onFailure
 * and returns Unit. LocationHelper hands it to PermissionUtils.checkPermissions next to
 * FailureAction, which behaves the same way.
 */
package com.syvonix.lib.applet.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DenyAction extends Lambda implements Function0 {
    final LocationCallback callback;

    DenyAction(LocationCallback callback) {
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
