/*
 * A no-argument Kotlin function given to checkPermissions as saveImage's granted action. Invoking
 * it runs the wrapped SaveImageTask.
 */
package com.syvonix.lib.applet.api.image;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SaveImageAction extends Lambda implements Function0 {
    final SaveImageTask task;

    SaveImageAction(SaveImageTask task) {
        super(0);
        this.task = task;
    }

    public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
    }

    public final void execute() {
        task.execute();
    }
}
