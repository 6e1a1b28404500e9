/*
 * Runs the bring-to-front action when the one-second timer in RequestLocationPermissionsActivity
 * reports an error; the Throwable itself is ignored.
 */
package com.syvonix.lib.applet.modules.grayversion;

import io.reactivex.functions.Consumer;

final class TimerErrorConsumer<T> implements Consumer<Throwable> {
    final BringToFrontAction bringToFront;

    TimerErrorConsumer(BringToFrontAction bringToFront) {
        this.bringToFront = bringToFront;
    }

    public final void accept(Throwable it) {
        this.bringToFront.execute();
    }
}
