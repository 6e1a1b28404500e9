/*
 * Runs the bring-to-front action when the one-second timer in RequestLocationPermissionsActivity
 * emits; the emitted value is ignored.
 */
package com.syvonix.lib.applet.modules.grayversion;

import io.reactivex.functions.Consumer;

final class TimerSuccessConsumer<T> implements Consumer<Long> {
    final BringToFrontAction bringToFront;

    TimerSuccessConsumer(BringToFrontAction bringToFront) {
        this.bringToFront = bringToFront;
    }

    public final void accept(Long it) {
        this.bringToFront.execute();
    }
}
