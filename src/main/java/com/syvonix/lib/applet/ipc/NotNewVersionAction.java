/*
 * Condition for OpenAppletAction's addFlagsIf call: it returns true for a cold start and false for
 * a hot start, so isHotStart true gives false.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotNewVersionAction extends Lambda implements Function0 {
    final boolean isHotStart;

    NotNewVersionAction(boolean isHotStart) {
        super(0);
        this.isHotStart = isHotStart;
    }

    @Override
    public Object invoke() {
        return this.check();
    }

    public final boolean check() {
        return !this.isHotStart;
    }
}
